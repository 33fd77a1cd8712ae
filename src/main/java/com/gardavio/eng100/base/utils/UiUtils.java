/*
 * Resource lookups forwarded to AndroidUtils, with three names for a dimension lookup.
 */
package com.gardavio.eng100.base.utils;

import android.graphics.drawable.Drawable;

/**
 * 资源工具，交给 AndroidUtils
 */
public class UiUtils {

    public static int getColor(int colorId) {
        return AndroidUtils.getColor(colorId);
    }

    public static Drawable getDrawable(int resId) {
        return AndroidUtils.getDrawable(resId);
    }

    public static int getDimensionPixelSize(int resId) {
        return AndroidUtils.getDimensionPixelSize(resId);
    }

    /**
     * Returns the same int pixel size as getDimensionPixelSize, not a float dimension.
     */
    public static int getDimension(int resId) {
        return AndroidUtils.getDimensionPixelSize(resId);
    }

    /**
     * Same int pixel size as getDimensionPixelSize.
     */
    public static int getDimen(int resId) {
        return AndroidUtils.getDimensionPixelSize(resId);
    }
}
