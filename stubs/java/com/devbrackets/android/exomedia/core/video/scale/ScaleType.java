// Stand-in for ExoMedia 4.x (com.devbrackets.android.exomedia, 4.x not served here):
// how VideoView fits the picture; FIT_CENTER keeps the aspect ratio inside the view.
package com.devbrackets.android.exomedia.core.video.scale;

public enum ScaleType {
    FIT_CENTER
}
