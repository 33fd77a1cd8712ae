/*
 * A Scroller that runs every scroll for its own duration field instead of the duration the caller
 * passes. Both startScroll overloads read that field, so setDuration changes the time of every
 * later scroll.
 */
package com.xy.banner;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * <pre>
 *     desc   : 修改ViewPage的滑动速度
 * </pre>
 */
public class BannerScroller extends Scroller {

    /**
     * Scroll time in milliseconds; 800 until setDuration replaces it.
     */
    private int duration = 800;

    public BannerScroller(Context context) {
        super(context);
    }

    public BannerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public BannerScroller(Context context, Interpolator interpolator, boolean flywheel) {
        super(context, interpolator, flywheel);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is ignored on purpose, so a caller asking for 250 ms still gets
        // this.duration, 800 by default.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    /**
     * 滑动速度，数值越大，速度越慢
     *
     * @param duration
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }
}
