/*
 * Builds the pages of a question pager: one TopicPagerFragment per table and, for display types 1
 * and 5, one extra page after the last table. getCount and getItem both read displayType, so the
 * extra slot they expose stays in step. setDisplayType therefore changes both the page count and
 * which fragment fills that slot. Topic pages receive only their index, under the "position" key.
 */
package com.gardavio.eng100.listentest.pro.question.adapter;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.gardavio.eng100.base.ui.BaseFragment;
import com.gardavio.eng100.listentest.bean.SampleQuestionInfo;
import com.gardavio.eng100.listentest.pro.question.QuestionCardFragment;
import com.gardavio.eng100.listentest.pro.question.QuestionTableFragment;
import com.gardavio.eng100.listentest.pro.question.TopicPagerFragment;

import java.util.ArrayList;
import java.util.List;

public class PagerAdapter extends FragmentPagerAdapter {
    private final List<SampleQuestionInfo.TableBean> tables;
    private String mode = "1";
    private int displayType;
    private List<Fragment> fragments = new ArrayList<>();
    private String sectionName;

    public PagerAdapter(FragmentManager fm, List<SampleQuestionInfo.TableBean> tables, String sectionName, int displayType) {
        // With this behavior only the page on screen is moved to the resumed state, while the
        // neighbouring pages the pager keeps stay started.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.tables = tables;
        this.sectionName = sectionName;
        this.displayType = displayType;
        fragments.clear();
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment baseFragment = null;
        Bundle bundle = new Bundle();

        if (tables.size() > position) {
            baseFragment = new TopicPagerFragment();
            bundle.putInt("position", position);
            baseFragment.setArguments(bundle);
            fragments.add(baseFragment);
        } else {
            if (displayType == 1) {
                baseFragment = new QuestionCardFragment();
                fragments.add(baseFragment);
            } else {
                baseFragment = new QuestionTableFragment();
                fragments.add(baseFragment);
            }
        }
        return baseFragment;
    }

    @Override
    public int getCount() {
        if (displayType == 1 || displayType == 5) {
            return tables.size() + 1;
        }
        return tables.size();
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

}
