/*
 * Pages through review words and then new words, creating a WordPerformFragment for each one with
 * its word id and a "studytype" flag of 0 for review or 1 for new.
 */
package com.gardavio.eng100.word.pro.adapter;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.gardavio.eng100.word.pro.WordPerformFragment;

import java.util.List;

public class WordPerformPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Integer> reviewWordIds;
    private final List<Integer> newWordIds;

    /**
     * The arguments come in the order new then review, which is the reverse of the page order.
     */
    public WordPerformPagerAdapter(FragmentManager fm, List<Integer> newWords, List<Integer> reviewWords) {
        super(fm);
        this.newWordIds = newWords;
        this.reviewWordIds = reviewWords;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        // review words come first, followed by the new words
        if (reviewWordIds.size() > 0 && reviewWordIds.size() > position) {
            bundle.putInt("wordid", reviewWordIds.get(position));
            bundle.putInt("studytype",0);
        } else {
            bundle.putInt("wordid", newWordIds.get(position - reviewWordIds.size()));
            bundle.putInt("studytype",1);
        }
        WordPerformFragment fragment = new WordPerformFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        // The total page count is the sum of both list sizes, so that example has 5 pages.
        return newWordIds.size() + reviewWordIds.size();
    }
}
