/*
 * ViewPager2 version of the word-id pager: each position gets a new StudyWordPerformFragment whose
 * "wordid" argument is the id at that index.
 */
package com.gardavio.eng100.word.pro.adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.gardavio.eng100.word.pro.StudyWordPerformFragment;

import java.util.List;

public class StudyWordPerformPagerAdapter2 extends FragmentStateAdapter {

    private final List<Integer> wordIds;

    public StudyWordPerformPagerAdapter2(@NonNull FragmentActivity fragmentActivity, List<Integer> wordIds) {
        super(fragmentActivity);
        this.wordIds = wordIds;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("wordid", wordIds.get(position));
        StudyWordPerformFragment fragment = new StudyWordPerformFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The page count follows the list size, so the list should only change together with an
     * adapter notification.
     */
    @Override
    public int getItemCount() {
        return wordIds.size();
    }
}
