/*
 * Supplies a fixed three pages, each a new RankFragment whose "grade" argument is "1", "2" or "3"
 * by position; every page title is empty.
 */
package com.gardavio.eng100.game;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class RankTabAdapter extends FragmentPagerAdapter {

    public RankTabAdapter(FragmentManager fm) {
        super(fm);
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    @Override
    public Fragment getItem(int position) {
        RankFragment fragment = new RankFragment();
        Bundle bundle = new Bundle();
        // Any position other than 0 or 1 gets "3", which with getCount of 3 means position 2.
        if (position == 0) {
            bundle.putString("grade", "1");
        } else if (position == 1) {
            bundle.putString("grade", "2");
        } else {
            bundle.putString("grade", "3");
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
