/*
 * Pages through a fixed list of views that are built in advance. instantiateItem adds the view at
 * a position to the container and returns that view as the page key. That is why isViewFromObject
 * compares by identity and destroyItem removes the key as a view.
 */
package com.gardavio.eng100.listening.pro.splash.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 引导页：每页一个已创建好的 View
 */
public class NavigationAdapter extends PagerAdapter {
    private final List<View> views;

    public NavigationAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A view can have only one parent, so it must be removed by destroyItem before the same
        // position is instantiated again.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
