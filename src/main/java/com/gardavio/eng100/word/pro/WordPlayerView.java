/*
 * Declares the playback operations a view exposes: title, audio source, volume, seeking with a
 * volume, and the start, pause, stop, release and reset calls.
 */
package com.gardavio.eng100.word.pro;

public interface WordPlayerView {
    void setTitle(String title);
    void setSource(String url);
    void setSourceWithVolume(String url, float volume);
    void setVolume(float volume);
    void seekTo(long position, float volume);
    void start();
    void pause();
    void stop();
    void release();
    void reset();
}
