package com.xy.banner;

import androidx.viewpager.widget.ViewPager;

/**
 * Page change animations for Banner.setBannerAnimation.
 */
public class Transformer {
    public static final Class<? extends ViewPager.PageTransformer> DEFAULT = PageTransformers.defaultTransformer;
}
