/*
 * Shrinks and fades pages within one page of centre. It leaves pages farther out unchanged.
 */
package com.xy.banner.transformer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * 页面切换效果：缩放滑动输出
 */
public class ZoomOutSlideTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(@NonNull View page, float position) {
        if (position >= -1 && position <= 1) {
            // Scale shrinks with offset but not below 0.85. Alpha maps scale 0.85..1 onto 0.5..1,
            // so position 0.1 gives scale 0.9 and alpha about 0.67.
            float scale = Math.max(0.85f, 1 - Math.abs(position));
            page.setPivotY(0.5f * page.getHeight());
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(0.5f + (scale - 0.85f) / 0.15f * 0.5f);
        }
    }
}
