/*
 * Wraps one long AudioLength value; this class does not fix its unit.
 */
package com.gardavio.eng100.word.bean;

/**
 * 音频时长
 */
public class AudioInfo {

    private long AudioLength;

    public long getAudioLength() {
        return AudioLength;
    }

    public void setAudioLength(long AudioLength) {
        this.AudioLength = AudioLength;
    }

}
