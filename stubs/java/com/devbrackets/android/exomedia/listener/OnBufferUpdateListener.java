// Stand-in for ExoMedia 4.x (com.devbrackets.android.exomedia, 4.x not served here):
// reports how much of the source is buffered, in percent.
package com.devbrackets.android.exomedia.listener;

public interface OnBufferUpdateListener {
    void onBufferingUpdate(int percent);
}
