/*
 * Serves a fixed list of fragments, supplied by the caller, to a ViewPager: getItem returns the
 * fragment at that index and getCount is the list size.
 */
package com.wh.listen.talk.pro.adapter;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 听说话页面，PagerAdapter
 */

public class ListenTalkPagerAdapter extends FragmentPagerAdapter {
    private String title;
    private List<Fragment> fragments;

    public ListenTalkPagerAdapter(FragmentManager fm, String title, List<Fragment> fragments) {
        super(fm);
        this.title = title;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragmentCount();
    }

    /**
     * Returning null means this adapter hands the pager no saved state to restore later.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    private int fragmentCount() {
        return fragments.size();
    }
}
