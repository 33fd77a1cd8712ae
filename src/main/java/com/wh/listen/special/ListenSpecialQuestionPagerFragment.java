/*
 * Shows one page of a listening question as a vertical list built by TopicViewAdapter. initData
 * takes the question, page position and answer mode from the arguments and builds the adapter at
 * once. setModelType can later switch the adapter's answer mode and redraw the list from the top.
 */
package com.wh.listen.special;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.ui.BaseFragment;
import com.wh.listen.special.adapter.TopicViewAdapter;
import com.wh.listen.special.bean.ListenSpecialQuestion;

public class ListenSpecialQuestionPagerFragment extends BaseFragment {

    private RecyclerView recyclerView;

    private ListenSpecialQuestion question;
    private int pagerPosition;
    private String sectionText;
    private int modelType;
    private TopicViewAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_listen_question_pager;
    }

    @Override
    protected void initData(Bundle args) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            question = bundle.getParcelable("ListenSpecialQuestion");
            pagerPosition = bundle.getInt("PagerPosition");
            modelType = bundle.getInt("ModelType");

            // The question must be present whenever arguments exist, since its section text is
            // read right away.
            sectionText = question.getSectionText();

            loadUserInfo();
        }
    }

    @Override
    protected void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.questionView);
    }

    @Override
    protected void initOnce() {
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void onDataLoaded() {

    }

    @Override
    protected void onLoadComplete() {

    }

    /**
     * Before the adapter exists, only the field is stored for loadUserInfo to pick up. Afterwards
     * every row is redrawn and the list scrolls back to the top once the new layout is posted.
     */
    public void setModelType(int modelType){
        this.modelType=modelType;
        if (adapter!=null) {
            adapter.setAnswerMode(modelType);
            adapter.notifyDataSetChanged();
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (recyclerView != null) {
                        recyclerView.scrollToPosition(0);
                    }
                }
            });
        }
    }

    /**
     * Uses recyclerView, so it needs initView to have bound it. pagerPosition sets both the
     * adapter's page and its display type.
     */
    private void loadUserInfo() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                RecyclerView.VERTICAL,
                false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new TopicViewAdapter(question,pagerPosition);
        adapter.setDisplayType(pagerPosition);
        adapter.setAnswerMode(modelType);
        adapter.setPassageText(sectionText);
        recyclerView.setAdapter(adapter);

        // Posted so the scroll to the first row applies after the adapter's first layout pass.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (recyclerView != null) {
                    recyclerView.scrollToPosition(0);
                }
            }
        });
    }
}
