/*
 * Callbacks for a sliding row: the -ing methods fire when an open or close begins, and the -ed
 * methods fire when the motion settles.
 */
package com.gardavio.eng100.word.view.slidelayout;

/**
 * 滑动条目打开、关闭的回调
 */
public interface SlidingItemListener {
    void onOpening(SlideItemLayout layout);

    void onClosing(SlideItemLayout layout);

    void onOpened(SlideItemLayout layout);

    void onClosed(SlideItemLayout layout);
}
