/*
 * Serves a fixed list of Fragments to a ViewPager, one page per entry.
 */
package com.wh.listen.special.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 分类页的题型页面：每个 tab 一个 Fragment
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * The caller's list is kept by reference, so later changes to it alter what the pager reports.
     */
    private final List<Fragment> fragments;

    public ViewPagerAdapter(List<Fragment> fragments, FragmentManager fm) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
