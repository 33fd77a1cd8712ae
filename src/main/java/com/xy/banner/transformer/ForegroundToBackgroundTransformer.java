/*
 * Shrinks pages left of centre about their centre, never below half size. Each page also gets an
 * extra shift that grows with its offset.
 */
package com.xy.banner.transformer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * 页面切换效果：前景到背景
 */
public class ForegroundToBackgroundTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(@NonNull View page, float position) {
        // Pages right of centre keep full size. A page left of centre scales to |1 + position|
        // with a 0.5 floor, so -0.3 gives 0.7.
        float scale = clamp(position > 0 ? 1f : Math.abs(1f + position));
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight() * 0.5f);
        // A right page gets extra shift equal to its offset: a 400 px page at 0.5 moves +200 px. A
        // left page shifts a quarter back, so -0.5 gives +50 px.
        page.setTranslationX(position > 0 ? page.getWidth() * position : -page.getWidth() * position * 0.25f);
    }

    private static float clamp(float value) {
        return Math.max(value, 0.5f);
    }
}
