/*
 * Holds recorder settings. The public defaults are mono, 2 bytes per sample, 16000 Hz, duration 0
 * and no save file, while the package-private fields hold the audio type and the frame size.
 * filterParams() rejects unsupported values with RecorderException. The copy constructor and
 * clone() both make shallow copies.
 */
package com.lanvatia.media;

import androidx.annotation.NonNull;

import java.io.File;

/*
 * 录音器参数
 *
 * 设置录音器参数。
 */
public class RecordParam implements Cloneable {
    public int duration = 0;
    public int channel = 1;     // number of channels by default
    public int sampleBytes = 2;     // bytes per sample by default
    public int sampleRate = 16000;    // sample points per second by default
    public File saveFile = null;    // you can assign a file path to save the wav file after recording.
    String saveAudioType = "wav";
    int frameSize = 4096;

    public RecordParam() {
    }

    /**
     * Copies field by field; the saveFile reference is shared with rhs.
     */
    public RecordParam(RecordParam rhs) {
        this.duration = rhs.duration;
        this.channel = rhs.channel;
        this.sampleBytes = rhs.sampleBytes;
        this.sampleRate = rhs.sampleRate;
        this.saveFile = rhs.saveFile;
        this.saveAudioType = rhs.saveAudioType;
        this.frameSize = rhs.frameSize;
    }

    /**
     * Checks run in order and throw for the first bad value: channel must be 1, sampleBytes 1 or
     * 2, and sampleRate 8000 or 16000, so 44100 is rejected. A negative duration becomes 0.
     */
    void filterParams() throws RecorderException {
        // only support mono record by now
        if (channel != 1) {
            throw new RecorderException("unsupported channel: " + channel);
        }

        if (sampleBytes != 1 && sampleBytes != 2) {
            throw new RecorderException("unsupported sampleBytes: " + sampleBytes);
        }

        if (sampleRate != 8000 && sampleRate != 16000) {
            throw new RecorderException("unsupported sampleRate: " + sampleRate);
        }

        if (duration <= 0) duration = 0;
    }

    File getSaveFile() {
        return saveFile;
    }

    @Override
    public @NonNull
    String toString() {
        return "RecordParam{" +
                "duration=" + duration +
                ", channel=" + channel +
                ", sampleBytes=" + sampleBytes +
                ", sampleRate=" + sampleRate +
                ", frameSize=" + frameSize +
                ", saveFile=" + saveFile +
                ", saveAudioType='" + saveAudioType + '\'' +
                '}';
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the copy shares saveFile as the copy
        // constructor does.
        return super.clone();
    }
}
