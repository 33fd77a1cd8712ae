/*
 * Lists each student's answers for one sample question in a class and, on a tap, posts that
 * student's answers to the default EventBus. initOnce reads the title, question code, class code
 * and answer type from the arguments and sets up a list with every pull gesture off. initPresenter
 * creates a StudentAnalysePresenter, and onLoadComplete asks it for the analysis. showData refills
 * the shared list and creates the adapter on the first result. showMessage, loadUserInfo and
 * onRetry only switch the network layout, and the loading callbacks drive the host activity's
 * spinner.
 */
package com.gardavio.eng100.listening.pro.mine;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.gardavio.eng100.base.bean.eventbus.EventActionShowQuestionCardView;
import com.gardavio.eng100.base.mvp.view.DataListView;
import com.gardavio.eng100.base.ui.BaseFragment;
import com.gardavio.eng100.base.ui.event.ItemClickListener;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.bean.StudentAnalyseInfo;
import com.gardavio.eng100.listening.pro.mine.adapter.StudyAnalyseAdapter;
import com.gardavio.eng100.listening.pro.mine.presenter.StudentAnalysePresenter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class StudyAnalyFragment extends BaseFragment implements DataListView<StudentAnalyseInfo.DataBean> {

    RecyclerView recyclerView;
    TwinklingRefreshLayout refreshLayout;
    NetWorkLayout     netWorkLayout;

    private StudentAnalysePresenter presenter;
    /**
     * These stay null until initOnce runs, and remain null when there is no bundle or a key is
     * missing.
     */
    private String questionCode;
    private String classCode;
    private String sampleTitle;
    private String answerType;
    private List<StudentAnalyseInfo.DataBean> dataList = new ArrayList<>();
    private StudyAnalyseAdapter adapter;

    @Override
    protected void initView(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.sample_list_view);
        refreshLayout = (TwinklingRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        netWorkLayout = (NetWorkLayout) rootView.findViewById(R.id.netWorkLayout);
    }

    @Override
    protected void onDataLoaded() {

    }

    @Override
    protected void onLoadComplete() {
        // Class code goes first and question code second in this call. The presenter must already
        // be set by initPresenter.
        presenter.loadAnalyse(classCode, questionCode, answerType, userId);
    }

    @Override
    protected void initData(Bundle bundle) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_study_analyse;
    }

    @Override
    protected void initOnce() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            sampleTitle = bundle.getString("SampleTitle");
            questionCode = bundle.getString("QuestionCode");
            classCode = bundle.getString("ClassCode");
            answerType = bundle.getString("AnswerType");
        }
        initList();
    }

    @Override
    protected void initPresenter() {
        presenter = new StudentAnalysePresenter(hostActivity);
        attachPresenter(presenter, this);
    }

    private void initList() {
        // Refresh, overscroll and load-more are all off, so the listener below only logs and never
        // starts a reload.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);

        recyclerView.setLayoutManager(new NoLinearLayoutManager(hostActivity, RecyclerView.VERTICAL, false));
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
            }

            @Override
            public void onFinishRefresh() {
                super.onFinishRefresh();
                LevelLogger.info("onFinishRefresh");
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                LevelLogger.info("onLoadMore");
            }
            @Override
            public void onLoadmoreCanceled() {
                super.onLoadmoreCanceled();
                LevelLogger.info("onLoadmoreCanceled");
            }
        });
    }

    @Override
    public void showData(List<StudentAnalyseInfo.DataBean> list) {
        // The list is refilled in place, so the list the adapter was built with stays the one it
        // shows. The first call builds the adapter even for an empty list.
        dataList.clear();
        dataList.addAll(list);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new StudyAnalyseAdapter(dataList, new ItemClickListener() {
                @Override
                public void onItemClick(View view, int i) {
                    // The clicked row's right answer, user answer and real name are copied into a
                    // new event and posted. This fragment does not show the card itself; whichever
                    // subscriber is registered on the default bus handles it.
                    StudentAnalyseInfo.DataBean item = dataList.get(i);
                    String rightAnswer = item.getRightAnswer();
                    String userAnswer = item.getUserAnswer();
                    String realName = item.getRealName();
                    EventActionShowQuestionCardView eventActionShowQuestionCardView = new EventActionShowQuestionCardView();
                    eventActionShowQuestionCardView.realName = realName;
                    eventActionShowQuestionCardView.rightAnswer = rightAnswer;
                    eventActionShowQuestionCardView.userAnswer = userAnswer;
                    EventBus.getDefault().post(eventActionShowQuestionCardView);
                }
            });
            recyclerView.setAdapter(adapter);
        }

    }

    @Override
    public void showMessage(String msg) {
        // Shows the message through the host with null as the first argument, then puts the
        // network layout in its error state.
        hostActivity.showMessage(null, msg);
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
    }

    @Override
    public void loadUserInfo() {
        // Switches the layout to its null state without touching the list.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
    }

    @Override
    public void hideListLoading() {

    }

    @Override
    public void showLoading() {
        hostActivity.startLoading();
    }

    @Override
    public void hideLoading() {
        hostActivity.stopLoading();
    }

    @Override
    public void onRetry() {
        // Only resets the layout to normal; no reload is started here.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
    }
}
