/*
 * Swings pages about their top centre as they move off-centre.
 */
package com.xy.banner.transformer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * 页面切换效果：向上旋转
 */
public class RotateUpTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(@NonNull View page, float position) {
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(0f);
        page.setTranslationX(0f);
        // Rotation is -15 degrees per page of offset, so a page at position 1 turns -15. The shift
        // above is cleared to 0.
        page.setRotation(-15f * position);
    }
}
