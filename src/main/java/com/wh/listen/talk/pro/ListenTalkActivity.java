/*
 * Shows the 听说专项 list for one book. Once the base activity finishes loading, it asks
 * ListenTalkPresenter for the list with cachedValue and userId, and the presenter answers through
 * the ListenTalkListView callbacks. Those callbacks fill the RecyclerView and also switch
 * NetWorkLayout between its normal, error, no-network and empty states. A tap on that layout
 * either opens the wireless settings or repeats the same request, and a sticky RefreshEvent of
 * type 1 repeats it too. Tapping a row opens ListenTalkSampleActivity for that part and passes
 * along the routed bookCode.
 */
package com.wh.listen.talk.pro;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.gardavio.eng100.base.callback.OnItemClickListener;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.wh.listen.talk.R;
import com.wh.listen.talk.bean.ListenTalkBean;
import com.wh.listen.talk.bean.RefreshEvent;
import com.wh.listen.talk.pro.adapter.ListenTalkAdapter;
import com.wh.listen.talk.pro.presenter.ListenTalkPresenter;
import com.wh.listen.talk.pro.view.ListenTalkListView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description 听说专项列表
 */
@Route(path = "/talk/booklist")
public class ListenTalkActivity extends BaseActivity implements ListenTalkListView {

    /**
     * Filled by ARouter autowiring from the /talk/booklist route. It is read only when a row is
     * tapped, and is then forwarded to the sample screen as BookCode.
     */
    @Autowired
    public String bookCode;

    /**
     * Created in createPresenter. Every data request in this class goes through it with the same
     * cachedValue and userId pair.
     */
    private ListenTalkPresenter presenter;
    TextView titleText;
    ConstraintLayout rightToolbar;
    ConstraintLayout backToolbar;
    AppCompatImageView backImage;
    ConstraintLayout toolbar;

    RecyclerView recyclerView;
    TwinklingRefreshLayout refreshLayout;
    NetWorkLayout netWorkLayout;

    /**
     * Built lazily by the first showData. Later results replace its items instead of creating a
     * new adapter, so the item click listener is set only once.
     */
    private ListenTalkAdapter adapter;

    @Override
    protected void initViews() {
        titleText = findViewById(R.id.toolbarTitle);
        rightToolbar = findViewById(R.id.cons_toolbar_Right);
        backToolbar = findViewById(R.id.cons_toolbar_Back);
        backImage = findViewById(R.id.toolbarImageBack);
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.refresh_layout);
        netWorkLayout = findViewById(R.id.netWorkLayout);
        backToolbar.setOnClickListener(this);
    }


    @Override
    protected void onLoadData() {
    }

    /**
     * The initial list request runs here rather than in the empty onLoadData, so it depends on
     * createPresenter having already run.
     */
    @Override
    protected void onLoadComplete() {
        presenter.getListenTalkData(cachedValue, userId);
    }

    @Override
    protected boolean useStatusBar() {
        return true;
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        immersionBar.titleBar(R.id.toolbar).init();
    }

    /**
     * Sticky, so an event posted before this activity subscribed is still delivered. Only
     * eventType 1 triggers a reload; every other type is ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void OnRefreshEvent(RefreshEvent event) {
        if (event.eventType == 1) {
            presenter.getListenTalkData(cachedValue, userId);
        }
    }

    @Override
    protected void initEvents() {
        toolbar.setVisibility(View.VISIBLE);
        titleText.setText("听说专项");
        backToolbar.setVisibility(View.VISIBLE);
        rightToolbar.setVisibility(View.GONE);
        backToolbar.setOnClickListener(this);
        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.OnNetWorkClickListener() {
            @Override
            public void onNetWorkClick(View view, NetWorkLayout.NetState netState) {
                // The state tapped is the one set by the view callbacks below: loadUserInfo sets
                // NET_NULL and showMessage sets NET_ERROR.
                if (netState == NetWorkLayout.NetState.NET_NULL) {
                    //跳转网络设置界面
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                } else if (netState == NetWorkLayout.NetState.NET_ERROR) {
                    //重新加载数据
                    presenter.getListenTalkData(cachedValue, userId);
                }
            }
        });
        initRefreshLayout();
    }

    private void initRefreshLayout() {
        // Pull-to-refresh, overscroll and load-more are all switched off, so the list shows
        // exactly what one request returned.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        //禁止加载更多功能
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);
        recyclerView.setLayoutManager(new NoLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Zero durations and no change animations make setItems swap rows instantly, without the
        // cross-fade a change animation would draw on rebound rows.
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        animator.setChangeDuration(0);
        animator.setAddDuration(0);
        animator.setRemoveDuration(0);
        recyclerView.setItemAnimator(animator);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout layout) {
                super.onRefresh(layout);
                LevelLogger.info("onRefresh");
                onRefreshData();
            }

            @Override
            public void onFinishRefresh() {
                super.onFinishRefresh();
                LevelLogger.info("onFinishRefresh");
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout layout) {
                super.onLoadMore(layout);
                LevelLogger.info("onLoadMore");
                // Only closes the load-more indicator after 2000 ms through the base class
                // handler; no data is requested here.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layout.finishLoadmore();
                    }
                }, 2000);
            }

            @Override
            public void onLoadmoreCanceled() {
                super.onLoadmoreCanceled();
                LevelLogger.info("onLoadmoreCanceled");
            }
        });
    }

    /**
     * 下拉刷新
     */
    private void onRefreshData() {

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The toolbar back area behaves like the system back key.
        if (view.getId() == R.id.cons_toolbar_Back) {
            this.onBackPressed();
        }
    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_toolbar_refreshlayout;
    }

    /**
     * 创建presenter
     */
    @Override
    protected void createPresenter() {
        // The presenter must exist before onLoadComplete, the event subscriber or the retry tap
        // call loadTalk.
        presenter = new ListenTalkPresenter(this);
        presenter.setNetTag(this.getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    public void showData(List<ListenTalkBean.TableBean> data) {
        if (netWorkLayout != null) {
            // Any successful result returns the network layout to its normal state before the list
            // is filled.
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        }
        if (adapter != null) {
            adapter.setItems(data);
        } else {
            adapter = new ListenTalkAdapter(this, data);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Reads from the adapter's current items rather than the list captured at
                    // creation, so the position matches after setItems has replaced the data.
                    ListenTalkBean.TableBean item = adapter.getItems().get(position);
                    Intent intent = new Intent(ListenTalkActivity.this, ListenTalkSampleActivity.class);
                    intent.putExtra("Part", item.getPartSign());
                    intent.putExtra("PartName", item.getPartName());
                    intent.putExtra("BookCode", bookCode);
                    ListenTalkActivity.this.startActivity(intent);
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void showMessage(String msg) {
        if (netWorkLayout != null) {
            // A failure marks the layout as NET_ERROR, whose tap reloads the list. The text is
            // then shown through the base class's two-argument showMessage.
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        }
        showMessage(null, msg);
    }

    @Override
    public void loadUserInfo() {
        if (netWorkLayout != null) {
            // Puts the layout in NET_NULL, whose tap opens the system wireless settings.
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
        }
    }

    @Override
    public void hideListLoading() {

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
        // Shows the empty-data state. Unlike the other state setters it has no null check, so
        // initViews must already have bound netWorkLayout.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
    }
}
