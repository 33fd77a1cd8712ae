/*
 * Callbacks a recording reports: start, each chunk with volume, end.
 */
package com.wh.eng100.media;

public interface RecordListener {
    void onStartRecord();
    void onRecording(byte[] data,double volume);
    void onEndRecord(String path);
}
