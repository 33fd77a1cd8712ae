// Stand-in for ExoMedia 4.x (com.devbrackets.android.exomedia, 4.x not served here):
// called when playback reaches the end.
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}
