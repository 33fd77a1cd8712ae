/*
 * Turns pages about a vertical axis through their top centre as they move off-centre.
 */
package com.xy.banner.transformer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * 页面切换效果：平板
 */
public class TabletTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(@NonNull View page, float position) {
        page.setTranslationX(0f);
        // Rotation is -30 degrees per page of offset, so position 0.5 gives -15 and -0.5 gives 15.
        page.setRotationY(-30f * position);
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(0);
    }
}
