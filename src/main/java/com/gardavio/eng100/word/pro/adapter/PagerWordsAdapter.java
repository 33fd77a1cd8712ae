/*
 * Serves a caller-supplied list of fragments to a ViewPager, one page per entry, with each
 * position mapped directly to the list index and the list held by reference.
 */
package com.gardavio.eng100.word.pro.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class PagerWordsAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;


    public PagerWordsAdapter(FragmentManager fm, List<Fragment> fragments) {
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
