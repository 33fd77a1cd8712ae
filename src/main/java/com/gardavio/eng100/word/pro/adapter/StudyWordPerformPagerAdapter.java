/*
 * Gives a ViewPager one StudyWordPerformFragment per word id, passing the id under the argument
 * key "wordid"; only the current page's fragment is resumed.
 */
package com.gardavio.eng100.word.pro.adapter;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.gardavio.eng100.word.pro.StudyWordPerformFragment;

import java.util.List;

public class StudyWordPerformPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Integer> wordIds;

    public StudyWordPerformPagerAdapter(FragmentManager fm, List<Integer> wordIds) {
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps off-screen pages at STARTED, so only the
        // visible page receives onResume.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.wordIds = wordIds;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    /**
     * Builds a new fragment on each call. FragmentStatePagerAdapter calls this when a page needs a
     * fragment and restores any saved state into it.
     */
    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("wordid", wordIds.get(position));
        StudyWordPerformFragment fragment = new StudyWordPerformFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return wordIds.size();
    }
}
