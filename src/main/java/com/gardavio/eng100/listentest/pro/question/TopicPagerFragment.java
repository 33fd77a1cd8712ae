/*
 * Lists the questions of one table from the activity-scoped QuestionRealViewModel in a vertical
 * RecyclerView, with the "position" argument picking the table. modelType comes from the view
 * model unless setModelType was called first, in which case the modelTypeSet flag keeps the
 * caller's value. Tapping a question opens the "/listen/commonquestion" route through ARouter with
 * that question's identifiers. setModelType also updates an adapter that is already built and
 * scrolls back to the top.
 */
package com.gardavio.eng100.listentest.pro.question;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.gardavio.eng100.base.ui.BaseFragment;
import com.gardavio.eng100.base.ui.event.PositionListener;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.bean.SampleQuestionInfo;
import com.gardavio.eng100.listentest.pro.question.adapter.TopicViewAdapter;
import com.gardavio.eng100.listentest.pro.question.model.QuestionRealViewModel;

import java.util.List;

public class TopicPagerFragment extends BaseFragment {

    RecyclerView questionRecycler;
    private TopicViewAdapter adapter;
    private String paperCode;
    private int modelType;
    /**
     * True once setModelType has run, so initData does not overwrite that value with the view
     * model's page index.
     */
    private boolean modelTypeSet;

    /**
     * Index of the table in the view model's list, also passed to the adapter as subject type;
     * defaults to 0.
     */
    private int position = 0;

    @Override
    protected void initView(View view) {
        questionRecycler = view.findViewById(R.id.question_view);
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void onDataLoaded() {

    }

    @Override
    protected void onLoadComplete() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            position = bundle.getInt("position");
        }
        // Scoped to the host activity, so every fragment under that activity gets the same view
        // model instance.
        QuestionRealViewModel questionRealViewModel = ViewModelProviders.of(hostActivity).get(QuestionRealViewModel.class);
        paperCode = questionRealViewModel.getAnswerText();
        if (!modelTypeSet) {
            modelType = questionRealViewModel.getPageIndex();
        }
        List<SampleQuestionInfo.TableBean> tableBeans = questionRealViewModel.getTableBeans();
        // position must be a valid index into tableBeans; a null or empty list leaves the recycler
        // without an adapter.
        if (tableBeans != null && tableBeans.size() > 0) {
            setupRecycler(tableBeans.get(position).getQuestionList());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_question_pager;
    }

    @Override
    protected void initOnce() {

    }

    private void setupRecycler(final List<SampleQuestionInfo.TableBean.QuestionListBean> questions) {
        questionRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        questionRecycler.setItemAnimator(new DefaultItemAnimator());
        adapter = new TopicViewAdapter(questions, modelType);
        adapter.setExamType(modelType);
        adapter.setSubtitle(paperCode);
        adapter.setSubjectType(position);
        adapter.setOnClickActionListener(new PositionListener() {
            @Override
            public void onPositionChanged(int pager, int position) {
                // Here position is the tapped row and hides the field; it indexes the same list
                // that was given to the adapter.
                SampleQuestionInfo.TableBean.QuestionListBean questionListBean = questions.get(position);
                ARouter.getInstance().build("/listen/commonquestion")
                        .withString("itemID", questionListBean.getItemID())
                        .withString("itemName", questionListBean.getItemName())
                        .withString("workID", questionListBean.getWorkID())
                        .withString("questionCode", questionListBean.getQuestionCode())
                        .withString("answerCode", questionListBean.getCommonAnswerCode())
                        .navigation();

            }
        });
        questionRecycler.setAdapter(adapter);
        // Posted so the scroll runs after the adapter is attached and a layout pass can happen.
        questionRecycler.post(new Runnable() {
            @Override
            public void run() {
                if (questionRecycler != null) {
                    questionRecycler.scrollToPosition(0);
                }
            }
        });
    }

    public void setModelType(int modelType) {
        LevelLogger.info("TopicPagerFragment--modelType:" + modelType);
        this.modelType = modelType;
        modelTypeSet = true;
        // Before initData builds the adapter, the value is only stored and applied when the
        // adapter is created.
        if (adapter != null) {
            adapter.setExamType(modelType);
            adapter.notifyDataSetChanged();
            questionRecycler.post(new Runnable() {
                @Override
                public void run() {
                    if (questionRecycler != null) {
                        questionRecycler.scrollToPosition(0);
                    }
                }
            });
        }
    }
}
