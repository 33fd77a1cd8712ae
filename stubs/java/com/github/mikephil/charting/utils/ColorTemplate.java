// Stand-in for com.github.mikephil.charting (MPAndroidChart 3.0 API, not served here): colour
// helper.
package com.github.mikephil.charting.utils;

public final class ColorTemplate {
    private ColorTemplate() {
    }

    /** Opaque colour from "#RRGGBB" (an "#AARRGGBB" alpha part is dropped). */
    public static int rgb(String hex) {
        int color = (int) Long.parseLong(hex.replace("#", ""), 16);
        return 0xFF000000 | (color & 0xFFFFFF);
    }
}
