/*
 * Squeezes pages horizontally toward their outer edge as they move away from the centre.
 */
package com.xy.banner.transformer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * 页面切换效果：手风琴
 */
public class AccordionTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(@NonNull View page, float position) {
        // A page half off to the left (position -0.5) is pinned at its left edge and shown at 0.5
        // width. At position 0 it has full width.
        page.setPivotX(position < 0 ? 0 : page.getWidth());
        page.setScaleX(position < 0 ? 1f + position : 1f - position);
    }
}
