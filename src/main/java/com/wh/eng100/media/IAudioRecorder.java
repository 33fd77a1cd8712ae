/*
 * Contract for a recorder that is started with a file name, returns a long from stop, reports
 * volume to a listener and follows resume and pause.
 */
package com.wh.eng100.media;

public interface IAudioRecorder {
    void start(String fileName);

    long stop();

    void setAudioListener(AudioRecordListener listener);

    void onResume();

    void onPause();

}
