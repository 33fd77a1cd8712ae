/*
 * LinearLayoutManager for RecyclerViews whose data can change out of step with the adapter: an
 * IndexOutOfBoundsException during layout is printed instead of thrown, and predictive animations
 * are off.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 不因数据变化与布局不同步而崩溃的 LinearLayoutManager：布局时的 IndexOutOfBoundsException 只打印
 */
public class NoLinearLayoutManager extends LinearLayoutManager {

    public NoLinearLayoutManager(Context context) {
        super(context);
    }

    public NoLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public NoLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // That layout pass is dropped; the list redraws on the next layout.
            e.printStackTrace();
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // false skips the pre-layout pass that predictive item animations need.
        return false;
    }
}
