package com.xy.banner;

import androidx.viewpager.widget.ViewPager;

import com.xy.banner.transformer.AccordionTransformer;
import com.xy.banner.transformer.BackgroundToForegroundTransformer;
import com.xy.banner.transformer.CubeInTransformer;
import com.xy.banner.transformer.CubeOutTransformer;
import com.xy.banner.transformer.DefaultTransformer;
import com.xy.banner.transformer.DepthPageTransformer;
import com.xy.banner.transformer.FlipHorizontalTransformer;
import com.xy.banner.transformer.FlipVerticalTransformer;
import com.xy.banner.transformer.ForegroundToBackgroundTransformer;
import com.xy.banner.transformer.RotateDownTransformer;
import com.xy.banner.transformer.RotateUpTransformer;
import com.xy.banner.transformer.ScaleInOutTransformer;
import com.xy.banner.transformer.StackTransformer;
import com.xy.banner.transformer.TabletTransformer;
import com.xy.banner.transformer.ZoomInTransformer;
import com.xy.banner.transformer.ZoomOutSlideTransformer;
import com.xy.banner.transformer.ZoomOutTranformer;

/**
 * PageTransformer包结构
 */
public class PageTransformers {

    //默认
    public static Class<? extends ViewPager.PageTransformer> defaultTransformer = DefaultTransformer.class;
    //手风琴
    public static Class<? extends ViewPager.PageTransformer> accordionTransformer = AccordionTransformer.class;
    //背景到前景
    public static Class<? extends ViewPager.PageTransformer> backgroundToForegroundTransformer = BackgroundToForegroundTransformer.class;
    //前景到背景
    public static Class<? extends ViewPager.PageTransformer> foregroundToBackgroundTransformer = ForegroundToBackgroundTransformer.class;
    //立方体内
    public static Class<? extends ViewPager.PageTransformer> cubeInTransformer = CubeInTransformer.class;
    //立方体外
    public static Class<? extends ViewPager.PageTransformer> cubeOutTransformer = CubeOutTransformer.class;
    //深度
    public static Class<? extends ViewPager.PageTransformer> depthPageTransformer = DepthPageTransformer.class;
    //水平翻转
    public static Class<? extends ViewPager.PageTransformer> flipHorizontalTransformer = FlipHorizontalTransformer.class;
    //垂直翻转
    public static Class<? extends ViewPager.PageTransformer> flipVerticalTransformer = FlipVerticalTransformer.class;
    //向下旋转
    public static Class<? extends ViewPager.PageTransformer> rotateDownTransformer = RotateDownTransformer.class;
    //向上旋转
    public static Class<? extends ViewPager.PageTransformer> rotateUpTransformer = RotateUpTransformer.class;
    //缩放输入输出
    public static Class<? extends ViewPager.PageTransformer> scaleInOutTransformer = ScaleInOutTransformer.class;
    //栈
    public static Class<? extends ViewPager.PageTransformer> stackTransformer = StackTransformer.class;
    //平板
    public static Class<? extends ViewPager.PageTransformer> tabletTransformer = TabletTransformer.class;
    //缩放输入
    public static Class<? extends ViewPager.PageTransformer> zoomInTransformer = ZoomInTransformer.class;
    //缩放输出
    public static Class<? extends ViewPager.PageTransformer> zoomOutTransformer = ZoomOutTranformer.class;
    //缩放滑动输出
    public static Class<? extends ViewPager.PageTransformer> zoomOutSlideTransformer = ZoomOutSlideTransformer.class;
}
