/*
 * Resource lookups, dp conversion and main-thread posting for callers using this name, each
 * forwarded unchanged to AndroidUtils.
 */
package com.gardavio.eng100.base.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 资源与主线程工具，交给 AndroidUtils
 */
public class UIUtils {

    public static Context getContext() {
        return AndroidUtils.getAppContext();
    }

    public static int getColor(int colorId) {
        return AndroidUtils.getColor(colorId);
    }

    /**
     * Returns whole pixels, not the raw float dimension.
     */
    public static int getDimens(int resId) {
        return AndroidUtils.getDimensionPixelSize(resId);
    }

    public static Drawable getDrawable(int resId) {
        return AndroidUtils.getDrawable(resId);
    }

    public static String getString(int resId) {
        return AndroidUtils.getString(resId);
    }

    public static int dip2px(int value) {
        // Converts dp to pixels using AndroidUtils' conversion.
        return AndroidUtils.dpToPx(value);
    }

    public static void runOnUIThread(Runnable runnable) {
        AndroidUtils.runOnUiThread(runnable);
    }
}
