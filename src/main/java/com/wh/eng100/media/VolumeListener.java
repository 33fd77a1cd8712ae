/*
 * Receives the RMS amplitude LameRecorder computes for each chunk read.
 */
package com.wh.eng100.media;

public interface VolumeListener {

    void onVolume(int volume);
}
