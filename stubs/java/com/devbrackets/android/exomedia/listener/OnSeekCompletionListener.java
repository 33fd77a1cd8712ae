// Stand-in for ExoMedia 4.x (com.devbrackets.android.exomedia, 4.x not served here):
// called when a seekTo has finished.
package com.devbrackets.android.exomedia.listener;

public interface OnSeekCompletionListener {
    void onSeekComplete();
}
