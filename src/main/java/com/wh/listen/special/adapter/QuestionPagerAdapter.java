/*
 * Supplies the pages of a question pager. Positions 0 through topicList.size() inclusive get a
 * ListenSpecialQuestionPagerFragment, and any later position gets a QuestionLastFragment. Each
 * page receives a bundle with its position, the mode, the work id and the whole question. Every
 * fragment created is recorded in a list, so setModelType can push a new mode into pages that
 * already exist.
 */
package com.wh.listen.special.adapter;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.wh.listen.special.ListenSpecialQuestionPagerFragment;
import com.wh.listen.special.QuestionLastFragment;
import com.wh.listen.special.bean.ListenSpecialQuestion;

import java.util.ArrayList;
import java.util.List;

public class QuestionPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();
    private final ListenSpecialQuestion listenSpecialQuestion;
    private int modelType;
    private final List<ListenSpecialQuestion.TopicListBean> topicList;
    private String workId;

    public QuestionPagerAdapter(FragmentManager fm, ListenSpecialQuestion listenSpecialQuestion) {
        // With this behaviour, only the current page is moved to the resumed state; the others
        // stop at started.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.listenSpecialQuestion = listenSpecialQuestion;
        this.topicList = listenSpecialQuestion.getTopicList();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // The comparison is <= rather than <, so position topicList.size() is still a question
        // page. With 3 topics, positions 0 to 3 get question fragments.
        if (position <= topicList.size()) {
            fragment = new ListenSpecialQuestionPagerFragment();
        } else {
            fragment = new QuestionLastFragment();
        }

        Bundle bundle = new Bundle();
        bundle.putInt("PagerPosition", position);
        bundle.putInt("ModelType", modelType);
        // workId is copied at creation time, so setWorkId must come before the pages are created.
        bundle.putString("WorkID", workId);
        bundle.putParcelable("ListenSpecialQuestion", listenSpecialQuestion);

        fragment.setArguments(bundle);
        // The adapter calls getItem only for fragments it has not yet created, so this list
        // records each fragment it creates.
        fragments.add(fragment);
        return fragment;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    @Override
    public int getCount() {
        // With 3 topics, mode 2 gives 4 pages, all question fragments. Any other mode gives 5
        // pages, the last being QuestionLastFragment.
        return modelType == 2 ? topicList.size() + 1 : topicList.size() + 2;
    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved for restoring.
        return null;
    }

    /**
     * The new mode is written into each recorded fragment's arguments and also applied directly
     * through its setModelType, together with the current workId.
     */
    public void setModelType(int modelType) {
        this.modelType = modelType;
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof ListenSpecialQuestionPagerFragment) {
                ListenSpecialQuestionPagerFragment pagerFragment = (ListenSpecialQuestionPagerFragment) fragment;
                Bundle bundle = fragment.getArguments();
                if (bundle != null) {
                    bundle.putInt("ModelType", modelType);
                    bundle.putString("WorkID", workId);
                }
                pagerFragment.setModelType(modelType);
            }
            if (fragment instanceof QuestionLastFragment) {
                QuestionLastFragment pagerFragment = (QuestionLastFragment) fragment;
                Bundle bundle = fragment.getArguments();
                if (bundle != null) {
                    bundle.putInt("ModelType", modelType);
                    bundle.putString("WorkID", workId);
                }
                pagerFragment.setModelType(modelType);
            }
        }
    }

    /**
     * Drops the last recorded fragment only when more than topicList.size()+1 are held. For
     * example, with 3 topics, a fifth entry is removed.
     */
    public void reset() {
        if (fragments.size() > topicList.size() + 1)
            fragments.remove(fragments.size() - 1);
    }
}
