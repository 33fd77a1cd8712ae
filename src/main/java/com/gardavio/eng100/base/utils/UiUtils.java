package com.gardavio.eng100.base.utils;

import android.graphics.drawable.Drawable;

/**
 * 资源工具，交给 AndroidUtils
 */
public class UiUtils {

    public static int getColor(int colorId) {
        return AndroidUtils.getColor2(colorId);
    }

    public static int getColor2(int colorId) {
        return AndroidUtils.getColor2(colorId);
    }

    public static Drawable getDrawable(int resId) {
        return AndroidUtils.getDrawable2(resId);
    }

    public static int getDimensionPixelSize2(int resId) {
        return AndroidUtils.getDimensionPixelSize2(resId);
    }

    public static int getDimension(int resId) {
        return AndroidUtils.getDimensionPixelSize2(resId);
    }

    public static int getDimen(int resId) {
        return AndroidUtils.getDimensionPixelSize2(resId);
    }
}
