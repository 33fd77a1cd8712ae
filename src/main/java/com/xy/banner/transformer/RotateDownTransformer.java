/*
 * Swings pages about their bottom centre as they move off-centre.
 */
package com.xy.banner.transformer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * 页面切换效果：向下旋转
 */
public class RotateDownTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(@NonNull View page, float position) {
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight());
        // The two negative factors multiply to 18.75 degrees per page of offset, so position 1
        // tilts 18.75 and position -1 tilts -18.75.
        page.setRotation(-15f * position * -1.25f);
    }
}
