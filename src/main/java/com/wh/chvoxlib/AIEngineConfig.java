package com.wh.chvoxlib;

/**
 * Engine account and audio settings shared by the engine front ends. The keys are placeholders:
 * the engine here is a local stand-in that ignores them.
 */
public final class AIEngineConfig {
    public static String appKey = "YOUR_APP_KEY";
    public static String secretKey = "YOUR_SECRET_KEY";
    public static String logOutput = "";
    public static String audioType = "wav";
    public static int sampleRate = 16000;
    public static int channel = 1;
    public static int sampleBytes = 2;

    private AIEngineConfig() {
    }
}
