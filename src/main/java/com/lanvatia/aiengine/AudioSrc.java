package com.lanvatia.aiengine;

import com.lanvatia.media.RecordParam;

/**
 * Where an evaluation takes its audio from.
 */
public abstract class AudioSrc {

    /**
     * Audio recorded by the SDK's own Recorder with these parameters.
     */
    public static class InnerRecorder extends AudioSrc {
        public final RecordParam recordParam = new RecordParam();
    }
}
