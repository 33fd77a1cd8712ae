/*
 * Shows a ranking list for one question. initEvents reads the question code from the launching
 * intent, sets the title and configures pull-to-refresh; onLoadData looks up the student's head
 * picture in the local database, and onLoadComplete asks RankPresenter for the ranking using the
 * cached value, question code and user id. The presenter answers through RankView: showRank builds
 * a fresh adapter and shows the list, while the error and no-network callbacks switch the
 * NetWorkLayout state, whose tap handler retries or opens wireless settings. Every rank request
 * uses the same three arguments, whether it comes from the first load, a pull refresh or a retry.
 */
package com.gardavio.eng100.listening.pro.mine;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.gardavio.eng100.base.db.LocalDbDao;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.bean.RankInfo;
import com.gardavio.eng100.listening.pro.mine.adapter.RankListAdapter;
import com.gardavio.eng100.listening.pro.mine.presenter.RankPresenter;
import com.gardavio.eng100.listening.pro.mine.view.RankView;

/**
 * 排行页
 *
 */
public class RankListActivity extends BaseActivity implements RankView {
    TextView titleView;
    ConstraintLayout backLayout;
    ConstraintLayout toolbarLayout;
    RecyclerView rankListView;
    TwinklingRefreshLayout refreshLayout;
    NetWorkLayout netStateLayout;

    private RankPresenter presenter;
    private String headPicUrl;
    /**
     * The last ranking shown, replaced on each successful load.
     */
    private RankInfo rankInfo = null;
    /**
     * The question whose ranking is requested, filled from the launching intent in initEvents.
     */
    private String questionCode = "";

    @Override
    protected void createPresenter() {
        presenter = new RankPresenter(activity);
        presenter.setTitle(getClass().getName());
        bindPresenter(presenter, this);
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.toolbarTitle);
        backLayout = findViewById(R.id.cons_toolbar_Back);
        toolbarLayout = findViewById(R.id.toolbar);
        refreshLayout = findViewById(R.id.refresh_layout);
        netStateLayout = findViewById(R.id.netWorkLayout);
        rankListView = findViewById(R.id.rankListView);
        backLayout.setOnClickListener(this);
    }

    @Override
    protected void onLoadData() {
        LocalDbDao sqlPmManager = new LocalDbDao(AndroidUtils.getAppContext());
        // Looks up the stored student for cachedValue and keeps its head picture value in
        // headPicUrl.
        headPicUrl=sqlPmManager.getStudentByUserCode(cachedValue).getHeadPic();
    }

    @Override
    protected void onLoadComplete() {
        // Initial ranking load; onRefresh and the NET_ERROR tap repeat this exact call.
        presenter.loadRank(cachedValue, questionCode, userId);
    }

    private void initRefresh() {
        // Only pull-down refresh and overscroll are on; load more stays off.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableOverScroll(true);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);
        // 设置RecyclerView
        rankListView.setLayoutManager(new NoLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rankListView.setItemAnimator(new DefaultItemAnimator());

        // 设置Progress动画
        ProgressLayout headerView = new ProgressLayout(context);
        // The refresh header is a progress spinner tinted with the app's main color.
        headerView.setColorSchemeColors(AndroidUtils.getColor(R.color.app_main_color));
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A pull refresh reloads the ranking; showRank or showRankError then calls
                // finishRefreshing to close the header.
                presenter.loadRank(cachedValue, questionCode, userId);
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
    protected void initEvents() {
        Intent intent = getIntent();
        if (intent != null) {
            // Replaces the "" default; getStringExtra returns null when the QuestionCode extra is
            // absent.
            questionCode = intent.getStringExtra("QuestionCode");
        }
        titleView.setText("排行榜");
        backLayout.setVisibility(View.VISIBLE);
        setTranslucentStatusBar(true);

        initRefresh();
        // Tap handling mirrors the callbacks: NET_ERROR from showRankError retries loadRank, and
        // NET_NULL from loadUserInfo opens the wireless settings.
        netStateLayout.setOnNetWorkClickListener(new NetWorkLayout.OnNetWorkClickListener() {


            @Override
            public void onNetWorkClick(View view, NetWorkLayout.NetState netState) {
                if (netState == NetWorkLayout.NetState.NET_ERROR) {
                    presenter.loadRank(cachedValue,questionCode,userId);
                } else if (netState == NetWorkLayout.NetState.NET_NULL) {
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
            }
        });

    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rank_list;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cons_toolbar_Back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void showLoading() {
        startLoading();
    }

    @Override
    public void hideLoading() {
        stopLoading();
    }

    @Override
    public void onRetry() {
        // Switches to the empty-data state without reloading.
        netStateLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
    }

    @Override
    public void showRank(RankInfo rankInfo) {
        netStateLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        // Refreshing is finished on success and on error alike, so the pull header does not stay
        // open after a request.
        if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
        }
        this.rankInfo = rankInfo;
        // Each result gets a new adapter, and the head picture path comes from
        // AppUtils.getUserHeaderPath for cachedValue.
        RankListAdapter adapter = new RankListAdapter(this, rankInfo);
        String headPath = AppUtils.getUserHeaderPath(cachedValue);
        adapter.setHeadPicPath(headPath);
        rankListView.setAdapter(adapter);
    }

    @Override
    public void showRankError(String msg) {
        netStateLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
        }
    }

    @Override
    public void loadUserInfo() {
        netStateLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
    }

    @Override
    public void hideRankLoading() {

    }




}
