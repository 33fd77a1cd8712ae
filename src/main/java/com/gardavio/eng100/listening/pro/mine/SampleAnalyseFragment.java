/*
 * Shows an analysis list for one question and class. initOnce reads the question code, class code,
 * right rate and answer type from the fragment arguments and turns off every pull gesture on the
 * list. initPresenter creates the presenter, and onLoadComplete asks it to load the analysis. The
 * presenter answers through the DataListView callbacks: they fill the shared dataList, move the
 * NetWorkLayout between its states, and start or stop the host activity's loading indicator.
 */
package com.gardavio.eng100.listening.pro.mine;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.gardavio.eng100.base.mvp.view.DataListView;
import com.gardavio.eng100.base.ui.BaseFragment;
import com.gardavio.eng100.base.ui.event.ItemClickListener;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.bean.SimpleAnalyseInfo;
import com.gardavio.eng100.listening.pro.mine.adapter.SampleAnalyseAdapter;
import com.gardavio.eng100.listening.pro.mine.presenter.AnalyseQuestionPresenter;

import java.util.ArrayList;
import java.util.List;

public class SampleAnalyseFragment extends BaseFragment implements DataListView<SimpleAnalyseInfo.TableBean> {

    RecyclerView      sampleListView;
    TwinklingRefreshLayout refreshLayout;
    NetWorkLayout     netWorkLayout;

    private AnalyseQuestionPresenter presenter;
    /**
     * These defaults hold only when there are no arguments. When a bundle is present, any absent
     * key gives null, because Bundle.getString returns null for missing keys.
     */
    private String questionCode = "";
    private String classCode = "";
    private String rightRate = "0";
    private String answerType;
    private List<SimpleAnalyseInfo.TableBean> dataList = new ArrayList<>();
    private SampleAnalyseAdapter adapter;

    @Override
    protected void initView(View rootView) {
        sampleListView = (RecyclerView) rootView.findViewById(R.id.sample_list_view);
        refreshLayout = (TwinklingRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        netWorkLayout = (NetWorkLayout) rootView.findViewById(R.id.netWorkLayout);
    }

    @Override
    protected void onDataLoaded() {

    }

    @Override
    protected void onLoadComplete() {
        // The presenter must already exist from initPresenter. The four values sent are the ones
        // initOnce read from the arguments.
        presenter.loadAnalyse(questionCode, classCode, answerType, userId);
    }

    private void initRefreshAndList() {
        // Refresh, overscroll and load-more are all off, so the list changes only through
        // showData.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);

        sampleListView.setLayoutManager(new NoLinearLayoutManager(hostActivity, RecyclerView.VERTICAL, false));
    }

    @Override
    protected void initData(Bundle bundle) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sample_analyse;
    }

    @Override
    protected void initOnce() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            questionCode = bundle.getString("QuestionCode");
            classCode = bundle.getString("ClassCode");
            rightRate = bundle.getString("RightRate");
            answerType = bundle.getString("AnswerType");
        }
        initRefreshAndList();
    }

    @Override
    protected void initPresenter() {
        presenter = new AnalyseQuestionPresenter(hostActivity);
        attachPresenter(presenter, this);
    }

    @Override
    public void showData(List<SimpleAnalyseInfo.TableBean> list) {
        // The list is cleared and refilled in place rather than replaced. The object handed to the
        // adapter on the first call therefore stays the one that later calls update.
        dataList.clear();
        dataList.addAll(list);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            // The adapter is built on the first result, even for an empty list, and gets rightRate
            // as it stood at that moment. Row clicks do nothing.
            adapter = new SampleAnalyseAdapter(dataList, rightRate, new ItemClickListener() {
                @Override
                public void onItemClick(View view, int i) {

                }
            });
            sampleListView.setAdapter(adapter);
        }
    }

    @Override
    public void showMessage(String msg) {
        // Shows the text through the host with null as its first argument, then puts the network
        // layout in its error state.
        hostActivity.showMessage(null, msg);
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
    }

    @Override
    public void loadUserInfo() {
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
        // Only resets the network layout to normal; no reload is started here.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
    }
}
