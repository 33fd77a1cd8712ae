/*
 * Tab container taking androidx FragmentTabHost as it is, with only its two constructors.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 底部标签页容器，每个标签对应一个 Fragment
 */
public class FragmentTabHost extends androidx.fragment.app.FragmentTabHost {

    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
