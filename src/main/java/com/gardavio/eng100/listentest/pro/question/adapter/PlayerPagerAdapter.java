/*
 * Serves pager pages straight from a fragment list: the page count is the list's size, and
 * position n returns element n.
 */
package com.gardavio.eng100.listentest.pro.question.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per fragment of the given list, in list order.
 */
public class PlayerPagerAdapter extends FragmentPagerAdapter {
    /**
     * Held by reference, not copied, so the caller's later edits to the list change what the pager
     * serves.
     */
    private final List<Fragment> fragments;

    public PlayerPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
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
