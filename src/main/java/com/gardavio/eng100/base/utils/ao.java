package com.gardavio.eng100.base.utils;

/**
 * 混淆后的旧名称（listen/special 仍在使用）：颜色与尺寸资源，交给 AndroidUtils
 */
public class ao {

    public static int k(int colorId) {
        return AndroidUtils.getColor2(colorId);
    }

    public static int j(int resId) {
        return AndroidUtils.getDimensionPixelSize2(resId);
    }
}
