/*
 * Turns pages about a vertical edge as they move off-centre.
 */
package com.xy.banner.transformer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * 页面切换效果：立方体内
 */
public class CubeInTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(@NonNull View page, float position) {
        // A page right of centre hinges on its left edge and one left of it on its right edge.
        // Rotation is -90 degrees per page of offset, so position 0.5 gives -45.
        page.setPivotX(position > 0 ? 0 : page.getWidth());
        page.setPivotY(0);
        page.setRotationY(-90f * position);
    }
}
