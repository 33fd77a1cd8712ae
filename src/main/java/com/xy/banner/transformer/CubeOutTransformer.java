/*
 * Turns pages about a vertical edge at mid-height as they move away from the centre.
 */
package com.xy.banner.transformer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * 页面切换效果：立方体外
 */
public class CubeOutTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(@NonNull View page, float position) {
        // A left-side page hinges on its right edge and a right-side page on its left edge.
        // Rotation is 90 degrees per page, so position -0.5 gives -45.
        page.setPivotX(position < 0f ? page.getWidth() : 0f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(90f * position);
    }
}
