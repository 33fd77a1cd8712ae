/*
 * Lists the sample papers for one book and class and opens an analysis screen for the tapped
 * paper. initOnce reads the book, class and answer-type arguments, styles the status bar and
 * title, then wires the list. initPresenter creates a PaperPresenter, which onLoadComplete asks
 * for the papers. Results return through the SampleView callbacks: showSample appends rows,
 * showTitle and loadUserInfo move the network layout to its error or null state, and onRetry
 * restores the normal state and shows the hint again. Several SampleView callbacks, including the
 * payment ones, have empty bodies here.
 */
package com.gardavio.eng100.listening.pro.mine;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.gardavio.eng100.base.ui.BaseFragment;
import com.gardavio.eng100.base.ui.event.ItemClickListener;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.pro.mine.adapter.StudySampleAdapter;
import com.gardavio.eng100.listentest.bean.BookInfo;
import com.gardavio.eng100.listentest.bean.SampleInfo;
import com.gardavio.eng100.listentest.pro.sample.presenter.PaperPresenter;
import com.gardavio.eng100.listentest.pro.sample.view.SampleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的样题
 */
public class SampleListFragment extends BaseFragment implements SampleView {

    TextView  titleView;
    ConstraintLayout backLayout;
    ConstraintLayout toolbarLayout;
    RecyclerView recyclerView;
    TwinklingRefreshLayout refreshLayout;
    NetWorkLayout     netWorkLayout;
    /**
     * This hint panel is hidden whenever a result, error or null state arrives, and shown again on
     * retry.
     */
    LinearLayout      hintLayout;

    private PaperPresenter presenter;
    /**
     * initOnce fills these from the arguments. Each stays null when there is no bundle or its key
     * is absent.
     */
    private String bookCode;
    private String classCode;
    private String bookName;
    private String schoolClassName;
    private String answerType;
    private StudySampleAdapter adapter;
    private List<SampleInfo.TableBean> dataList = new ArrayList<>();

    @Override
    protected void initView(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.toolbarTitle);
        backLayout = (ConstraintLayout) rootView.findViewById(R.id.cons_toolbar_Back);
        toolbarLayout = (ConstraintLayout) rootView.findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.sample_list_view);
        refreshLayout = (TwinklingRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        netWorkLayout = (NetWorkLayout) rootView.findViewById(R.id.netWorkLayout);
        hintLayout = (LinearLayout) rootView.findViewById(R.id.llHint);
        backLayout.setOnClickListener(this);
    }

    @Override
    protected void onDataLoaded() {

    }

    @Override
    protected void onLoadComplete() {
        // The presenter must already exist from initPresenter. cachedValue and userId are
        // inherited, not declared here.
        presenter.fetchPaper(cachedValue, classCode, bookCode, answerType, userId);
    }

    @Override
    protected void initData(Bundle bundle) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sample_list;
    }

    @Override
    protected void initOnce() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            bookCode = bundle.getString("BookCode");
            classCode = bundle.getString("ClassCode");
            bookName = bundle.getString("BookName");
            schoolClassName = bundle.getString("ClassName");
            answerType = bundle.getString("AnswerType");
        }

        // The title set in initImmersionBar reads schoolClassName and bookName, so the arguments must
        // be read first.
        initImmersionBar();
        // initList builds the adapter over dataList, and that adapter must exist before showSample
        // calls notifyDataSetChanged.
        initList();
    }

    private void initImmersionBar() {
        // The bar is kept in the inherited immersionBar field. titleBar keeps the toolbar clear of
        // the transparent status bar.
        immersionBar = ImmersionBar.with(this);
        immersionBar.titleBar(toolbarLayout)
                .transparentBar()
                .fullScreen(false)
                .statusBarDarkFont(true)
                .flymeOSStatusBarFontColor(R.color.statusBarFontColor);
        // The navigation bar colour is applied only on Android 8.0 (API 26) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            immersionBar.navigationBarColor(R.color.navigationBarColor);
        }
        // init applies the settings chained above.
        immersionBar.init();

        // Spaces in the book name are removed only when a class name exists. For example, class
        // "Class 3" and book "Book 1" give the title "Class 3  Book1". With an empty class name,
        // the book name keeps its spaces.
        if (!TextUtils.isEmpty(schoolClassName)) {
            bookName = bookName.replaceAll(" ", "");
        }

        // schoolClassName and bookName must both be non-null here, or concat throws.
        titleView.setText(schoolClassName.concat("  ").concat(bookName));
        backLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initPresenter() {
        presenter = new PaperPresenter(hostActivity);
        // The presenter receives this fragment's fully qualified class name as its title.
        presenter.setTitle(getClass().getName());
        attachPresenter(presenter, this);
    }

    private void initList() {
        // All pull gestures are off, so the listener below only logs, and its onRefresh does
        // nothing beyond the base call.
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

        // A click reads the tapped entry from dataList by position. It starts
        // StudyAnalyseCenterActivity with the argument class code and answer type plus the entry's
        // question code, rate and title. The rate travels under the key "RightRite".
        adapter = new StudySampleAdapter(dataList, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                SampleInfo.TableBean tableBean = dataList.get(position);
                Intent intent = new Intent(hostActivity, StudyAnalyseCenterActivity.class);
                intent.putExtra("ClassCode", classCode);
                intent.putExtra("QuestionCode", tableBean.getQCode());
                intent.putExtra("RightRite", tableBean.getRate());
                intent.putExtra("SampleTitle", tableBean.getTitleText());
                intent.putExtra("AnswerType", answerType);
                startActivity(intent);
            }
        });

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Back in the toolbar is passed to the host activity's back handling.
            case R.id.cons_toolbar_Back:
                hostActivity.onBackPressed();
                break;
        }
    }

    @Override
    public void showSample(SampleInfo sampleInfo) {
        // A successful result hides the hint and, if the network layout exists, returns it to
        // normal.
        hintLayout.setVisibility(View.GONE);
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        }

        List<SampleInfo.TableBean> newList = sampleInfo.getTable();
        // Rows are appended after those already shown, so a second call shows both batches.
        // getTable must return a non-null list, or addAll throws.
        dataList.addAll(newList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showTitle(String msg) {
        // This calls the inherited two-argument showMessage with null as the first argument, then
        // shows the error state.
        showMessage(null, msg);
        hintLayout.setVisibility(View.GONE);
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        }
    }

    @Override
    public void loadUserInfo() {
        hintLayout.setVisibility(View.GONE);
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
        }
    }

    @Override
    public void hideSample() {

    }

    @Override
    public void showBookTable(BookInfo.TableBean tableBean) {

    }

    @Override
    public void showError(String error) {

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
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        // Retry returns the layout to normal and brings the hint panel back.
        hintLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onOrderCreated(int payType,String ErrorMsg,String orderId) {

    }

    @Override
    public void onPayParamsReady(int payChannel,String appId,String prepayId,String packages,String nonceStr,String timeStamp,String paySign) {

    }
}
