/*
 * Pages through a word test, one new WordTestFragment per page inside a FragmentStatePagerAdapter.
 * testType picks the source: types 0 and 2 page over word ids given at construction, type 1 over
 * WordTest objects given through setTests. Each fragment receives its item, the test type and its
 * position as arguments. Type and tests need to be set before the pager asks for the count, and as
 * with any PagerAdapter, changing them later requires notifyDataSetChanged.
 */
package com.gardavio.eng100.word.pro.adapter;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.gardavio.eng100.word.bean.WordTest;
import com.gardavio.eng100.word.pro.WordTestFragment;

import java.util.List;

public class WordTestPagerAdapter extends FragmentStatePagerAdapter {

    private List<Integer> wordIds;
    private List<WordTest> tests;
    private int testType = 0;

    public WordTestPagerAdapter(FragmentManager fm,List<Integer> wordIds) {
        super(fm);
        this.wordIds = wordIds;
    }

    public void setTests(List<WordTest> tests) {
        this.tests = tests;
    }

    public void setTestType(int testType) {
        this.testType = testType;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        // Type 1 passes the whole WordTest under "test"; types 0 and 2 pass only the id under
        // "wordid"; any other type passes neither, only "testtype" and "position".
        if (testType == 1) {
            bundle.putParcelable("test", tests.get(position));
        } else if (testType == 0 || testType == 2) {
            bundle.putInt("wordid", wordIds.get(position));
        }
        bundle.putInt("testtype",testType);
        bundle.putInt("position", position);
        WordTestFragment fragment = new WordTestFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        // An unknown type yields zero pages. For type 1, tests must already be set, or size()
        // throws NullPointerException.
        int count = 0;
        if (testType == 0 || testType == 2) {
            count = wordIds.size();
        } else if (testType == 1) {
            count = tests.size();
        }
        return count;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Only delegates to the superclass, which saves and restores fragment state per position.
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
    }
}
