/*
 * A FrameLayout with no added behaviour. SlideItemLayout treats its first child by index, not by
 * type, so any view can fill this role.
 */
package com.gardavio.eng100.word.view.slidelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 滑动条目的内容部分，SlideItemLayout 的第一个子控件
 */
public class SlideContentLayout extends FrameLayout {

    public SlideContentLayout(Context context) {
        super(context);
    }

    public SlideContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
