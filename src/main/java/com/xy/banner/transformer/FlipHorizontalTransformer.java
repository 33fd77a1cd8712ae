/*
 * Flips pages about their vertical centre line during the swipe.
 */
package com.xy.banner.transformer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * 页面切换效果：水平翻转
 */
public class FlipHorizontalTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(@NonNull View page, float position) {
        // Rotation is 180 degrees per page of offset. Beyond 90 degrees either way, that is
        // |position| > 0.5, the page is hidden, so its back never shows.
        float rotation = 180f * position;
        page.setAlpha(rotation > 90f || rotation < -90f ? 0 : 1);
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(rotation);
    }
}
