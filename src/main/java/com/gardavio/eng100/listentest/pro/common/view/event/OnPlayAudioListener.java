/*
 * Single-method callback that hands a listener an int position.
 */
package com.gardavio.eng100.listentest.pro.common.view.event;

public interface OnPlayAudioListener {
    void onPlayAudio(int position);
}
