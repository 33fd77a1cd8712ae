/*
 * Supplies the pages of a ViewPager2 question pager with the same layout as PagerAdapter: a topic
 * page per table, then, for display types 1 and 5, one extra page after the last table.
 * createFragment and getItemCount both read displayType, so they agree on that extra slot.
 * setDisplayType changes both the page count and which fragment fills the slot.
 */
package com.gardavio.eng100.listentest.pro.question.adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.gardavio.eng100.base.ui.BaseFragment;
import com.gardavio.eng100.listentest.bean.SampleQuestionInfo;
import com.gardavio.eng100.listentest.pro.question.QuestionCardFragment;
import com.gardavio.eng100.listentest.pro.question.QuestionTableFragment;
import com.gardavio.eng100.listentest.pro.question.TopicPagerFragment;

import java.util.ArrayList;
import java.util.List;

public class PagerAdapter2 extends FragmentStateAdapter {
    private final List<SampleQuestionInfo.TableBean> tables;
    private String mode = "1";
    private int displayType;
    private List<Fragment> fragments = new ArrayList<>();
    private String sectionName;

    /**
     * Hosts the pages in the given fragment's child fragment manager and ties them to that
     * fragment's lifecycle.
     */
    public PagerAdapter2(@NonNull Fragment fragment, List<SampleQuestionInfo.TableBean> tables,
                         String sectionName, int displayType) {
        super(fragment);

        this.tables = tables;
        this.sectionName = sectionName;
        this.displayType = displayType;
        fragments.clear();
    }

    /**
     * Hosts the pages in the activity's own fragment manager and ties them to the activity's
     * lifecycle.
     */
    public PagerAdapter2(@NonNull FragmentActivity fragmentActivity, List<SampleQuestionInfo.TableBean> tables,
                         String sectionName, int displayType) {
        super(fragmentActivity);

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

    @NonNull
    @Override
    public Fragment createFragment(int position) {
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
    public int getItemCount() {
        if (displayType == 1 || displayType == 5) {
            return tables.size() + 1;
        }
        return tables.size();
    }
}
