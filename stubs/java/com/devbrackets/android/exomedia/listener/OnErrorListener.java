// Stand-in for ExoMedia 4.x (com.devbrackets.android.exomedia, 4.x not served here):
// called on a playback error; return true when handled.
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {
    boolean onError(Exception e);
}
