// Stand-in for ExoMedia 4.x (com.devbrackets.android.exomedia, 4.x not served here):
// called when the media source is prepared and playback can start.
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
