/*
 * Lists the listening samples of one category and opens the unit screen for a tapped row. The
 * category id is kept in the fragment arguments under "ID". It is read in initOnce, replaced by
 * setCategoryId or re-read by reloadFromArguments, and each change or completed load asks
 * SampleListPresenter for the list. The presenter's callbacks drive a NetWorkLayout overlay: data
 * sets it normal, a message sets error, loadUserInfo sets no-network and onRetry sets empty.
 * Tapping the overlay either retries or opens wireless settings.
 */
package com.wh.listen.special;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.gardavio.eng100.base.callback.OnItemClickListener;
import com.gardavio.eng100.base.ui.BaseFragment;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.wh.listen.special.adapter.ListenSpecialSampleAdapter;
import com.wh.listen.special.bean.ListenSpecialSample;
import com.wh.listen.special.presenter.SampleListPresenter;
import com.wh.listen.special.view.SpecialSampleView;

import java.util.ArrayList;
import java.util.List;

public class ListenSpecialFragment extends BaseFragment implements SpecialSampleView {
    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private NetWorkLayout netWorkLayout;

    private SampleListPresenter presenter;

    /**
     * Shared with the adapter built in showData, so click positions index straight into it.
     */
    private List<ListenSpecialSample.TableBean> tableList = new ArrayList<>();
    private String categoryId;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_refreshlayout;
    }

    @Override
    protected void initData(Bundle args) {

    }

    @Override
    protected void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.listView);
        refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.refresh_layout);
        netWorkLayout = (NetWorkLayout) view.findViewById(R.id.netWorkLayout);
    }

    /**
     * Writes the id back into the arguments so reloadFromArguments sees it, and reloads at once if
     * the presenter exists. getArguments() must not be null here.
     */
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
        getArguments().putString("ID", categoryId);
        if (presenter != null) {
            presenter.loadSample(categoryId,
                    cachedValue,
                    userId);
        }
    }

    /**
     * Refresh, overscroll and load-more are all disabled, so the listener below only logs.
     */
    private void setupRefreshLayout() {
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);

        NoLinearLayoutManager layoutManager = new NoLinearLayoutManager(hostActivity);
        recyclerView.setLayoutManager(layoutManager);

        //DefaultItemAnimator 0毫秒
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        animator.setChangeDuration(0);
        animator.setAddDuration(0);
        animator.setRemoveDuration(0);
        recyclerView.setItemAnimator(animator);

        refreshLayout.setOnRefreshListener(new com.lcodecore.tkrefreshlayout.RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                LevelLogger.info("onRefresh");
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

    public void reloadFromArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryId = bundle.getString("ID");
        }
        if (presenter != null) {
            presenter.loadSample(categoryId,
                    cachedValue,
                    userId);
        }
    }

    @Override
    protected void initOnce() {
        // Needs arguments carrying "ID"; a missing key leaves categoryId null for the first load.
        categoryId = getArguments().getString("ID");
        setupRefreshLayout();
        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.OnNetWorkClickListener() {
            @Override
            public void onNetWorkClick(View view, NetWorkLayout.NetState state) {
                // With no connection the user is sent to wireless settings. If the connection is
                // back, or the overlay showed a load error, the list is requested again.
                if (state == NetWorkLayout.NetState.NET_NULL) {//无网络
                    if (!NetworkUtils.isNetworkConnected()) {//没有网络
                        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        startActivity(intent);
                    } else {//有网络后自动重新加载界面
                        onLoadComplete();
                    }
                } else if (state == NetWorkLayout.NetState.NET_ERROR) {
                    onLoadComplete();
                }
            }
        });
    }

    @Override
    protected void initPresenter() {
        presenter = new SampleListPresenter(hostActivity);
        attachPresenter(presenter, this);
    }

    @Override
    protected void onDataLoaded() {

    }

    @Override
    protected void onLoadComplete() {
        // Serves both the first load and retries from the overlay, always with the current
        // categoryId.
        presenter.loadSample(categoryId,
                cachedValue,
                userId);
    }

    @Override
    public void showData(List<ListenSpecialSample.TableBean> data) {
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        }

        // Refills the shared list in place rather than replacing it, then builds a new adapter on
        // every call.
        tableList.clear();
        tableList.addAll(data);

        ListenSpecialSampleAdapter adapter =
                new ListenSpecialSampleAdapter(hostActivity, tableList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Passes the category id, item id and name to the unit screen; this fragment stays
                // in place.
                ListenSpecialSample.TableBean bean = tableList.get(position);
                String unitName = bean.getItemName();
                Intent intent = new Intent(hostActivity, ListenSpecialUnitActivity.class);
                intent.putExtra("CateID", categoryId);
                intent.putExtra("ItemID", bean.getItemID());
                intent.putExtra("ItemName", unitName);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showMessage(String message) {
        showMessage(null, message);
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        }
    }

    /**
     * Here this callback only switches the overlay to the no-network state.
     */
    @Override
    public void loadUserInfo() {
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
        }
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
        if (netWorkLayout != null) {
            // An empty result from the presenter shows the overlay's empty-data state.
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
        }
    }
}
