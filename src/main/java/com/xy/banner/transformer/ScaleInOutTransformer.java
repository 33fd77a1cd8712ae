/*
 * Shrinks pages toward their outer edge, at mid-height, as they move away from the centre.
 */
package com.xy.banner.transformer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * 页面切换效果：缩放输入输出
 */
public class ScaleInOutTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(@NonNull View page, float position) {
        page.setPivotX(position < 0 ? 0 : page.getWidth());
        page.setPivotY(page.getHeight() / 2f);
        // Scale falls linearly with offset on both sides, so position 0.25 or -0.25 gives 0.75.
        float scale = position < 0 ? 1f + position : 1f - position;
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
