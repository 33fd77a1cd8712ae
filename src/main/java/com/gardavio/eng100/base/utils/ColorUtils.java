/*
 * Tints a drawable with a color resource through DrawableCompat, so tinting also works on API
 * levels without built-in drawable tint.
 */
package com.gardavio.eng100.base.utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * 颜色更换类
 */
public final class ColorUtils {

	/**
	 * 将色值写入图片中
	 * @param modeDrawable	图片资源
	 * @param colorResId	色值资源Id
	 */
	public static void setTintDrawableColor(Drawable modeDrawable,
			int colorResId) {
		Drawable temp= DrawableCompat.wrap(modeDrawable);
		ColorStateList colorStateList=ColorStateList.valueOf(UIUtils.getColor(colorResId));
		DrawableCompat.setTintList(temp, colorStateList);
	}

}
