/*
 * Shows one forum's resources in a RecyclerView with pull-to-refresh and load-more, reading the
 * forum code from the "ForumCode" argument. Every request goes through ResourcePresenter with a
 * type code (0 first load, 1 refresh, 2 load more). The same code comes back through the
 * ResourceListView callbacks, which update the shared resourceList and notify the adapter. A
 * NetWorkLayout shows the error and no-network states and turns taps on them into retries. Row
 * clicks open either a loader screen or a player, depending on the row's category.
 */
package com.gardavio.eng100.listening.pro.resource;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.BallPulseView;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.gardavio.eng100.base.bean.eventbus.NetEvent;
import com.gardavio.eng100.base.ui.BaseLazyFragment;
import com.gardavio.eng100.base.ui.event.ItemClickListener;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.bean.ResourceInfo;
import com.gardavio.eng100.listening.pro.resource.adapter.ResourceAdapter;
import com.gardavio.eng100.listening.pro.resource.presenter.ResourcePresenter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResourceChildFragment extends BaseLazyFragment implements ResourceListView<ResourceInfo.TableBean> {

    /**
     * Set in initViews from the "ForumCode" argument and passed to every presenter load; it stays
     * null when no arguments are given.
     */
    private String forumCode;

    private ResourcePresenter presenter;
    private ResourceAdapter adapter;
    /**
     * The one backing list shared with the adapter. Callbacks change it in place and then notify
     * the adapter, so it must never be reassigned. Click handling and the refresh and load-more
     * anchors also read it.
     */
    private List<ResourceInfo.TableBean> resourceList = new ArrayList<>();


    RecyclerView listView;
    TwinklingRefreshLayout refreshLayout;

    NetWorkLayout netWorkLayout;

    @Override
    protected void bindViews(View view) {
        listView = view.findViewById(R.id.list_view);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        netWorkLayout = view.findViewById(R.id.netWorkLayout);
    }

    @Override
    public void initPresenter() {
        presenter = new ResourcePresenter(activity);
        presenter.setTitle(getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_resource_child;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void loadData() {
        // An empty list means nothing has been shown yet, so a fresh first page is requested (type
        // 0, empty sort number). Otherwise the presenter's cached variant is called for the same
        // forum.
        if (resourceList != null && resourceList.size() == 0) {
            presenter.load(0, forumCode, "", deviceToken);
        } else {
            presenter.loadCached(1, 0, forumCode, "");
        }
    }

    @Override
    protected void onInitState(Bundle savedState) {

    }

    @Override
    protected void initViews(View view) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            forumCode = arguments.getString("ForumCode");
        }
        // Hidden until the first type-0 result arrives, so until then the network layout is the
        // only state shown.
        refreshLayout.setVisibility(View.GONE);
        initListeners();

    }

    @Override
    public boolean isPreloadEnabled() {
        return false;
    }

    private void initListeners() {
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableOverScroll(true);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setAutoLoadMore(true);
        listView.setLayoutManager(
                new NoLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // Change animations are switched off so that notify calls redraw rows in place, without
        // DefaultItemAnimator's cross-fade.
        listView.setItemAnimator(new DefaultItemAnimator());
        ((DefaultItemAnimator) listView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new ResourceAdapter(activity, resourceList, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes resourceList directly, so the adapter's rows must keep the
                // list's order.
                ResourceInfo.TableBean tableBean = resourceList.get(position);
                String type = tableBean.getSCate();
                // Category "1" and any unrecognised category open LoadResourceActivity with the
                // row's audio url, titles, thumbnail and share url. Only "2" opens the player.
                if ("1".equals(type)) {
                    Intent intent = new Intent(activity, LoadResourceActivity.class);
                    intent.putExtra("url", tableBean.getSAudio());
                    intent.putExtra("title", tableBean.getSTitle());
                    intent.putExtra("forum", tableBean.getFTitle());
                    intent.putExtra("imageUrl", tableBean.getSThumbPic());
                    intent.putExtra("shareUrl", tableBean.getShareUrl());
                    startActivity(intent);
                } else if ("2".equals(type)) {
                    Intent playerIntent = new Intent(activity, PlayerResourceActivity.class);
                    // The player gets the whole list plus the clicked position. The cast holds
                    // because resourceList is created as an ArrayList.
                    playerIntent.putParcelableArrayListExtra("ResourceInfoList", (ArrayList<? extends Parcelable>) resourceList);
                    playerIntent.putExtra("Position", position);
                    startActivity(playerIntent);
                } else {
                    Intent loadResourceIntent = new Intent(activity, LoadResourceActivity.class);
                    loadResourceIntent.putExtra("url", tableBean.getSAudio());
                    loadResourceIntent.putExtra("title", tableBean.getSTitle());
                    loadResourceIntent.putExtra("forum", tableBean.getFTitle());
                    loadResourceIntent.putExtra("imageUrl", tableBean.getSThumbPic());
                    loadResourceIntent.putExtra("shareUrl", tableBean.getShareUrl());
                    startActivity(loadResourceIntent);
                }
            }
        });
        listView.setAdapter(adapter);

        //下拉刷新的View(加载用的转圈对象)
        ProgressLayout headerView = new ProgressLayout(activity);
        headerView.setColorSchemeColors(AndroidUtils.getColor(R.color.app_main_color));
        refreshLayout.setHeaderView(headerView);
        //上拉加载更多的View
        BallPulseView bottomView = new BallPulseView(activity);
        bottomView.setIndicatorColor(AndroidUtils.getColor(R.color.app_main_color));
        bottomView.setAnimatingColor(AndroidUtils.getColor(R.color.app_main_color));
        bottomView.setNormalColor(AndroidUtils.getColor(R.color.app_main_color));
        refreshLayout.setBottomView(bottomView);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                LevelLogger.info("onRefresh");
                //下拉刷新
                if (resourceList != null && resourceList.size() > 0) {
                    // Asks for items newer than the top row by sending its sort number with type
                    // 1. With an empty list it falls back to a full type-0 load.
                    ResourceInfo.TableBean firstBean = resourceList.get(0);
                    presenter.load(1, forumCode, firstBean.getSortNum(), deviceToken);
                } else {
                    presenter.load(0, forumCode, "", deviceToken);
                }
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
                //上拉加载更多
                if (resourceList != null && resourceList.size() > 0) {
                    // Sends the last row's sort number with type 2. When the list is empty, no
                    // request is made.
                    ResourceInfo.TableBean lastBean = resourceList.get(resourceList.size() - 1);
                    presenter.load(2, forumCode, lastBean.getSortNum(), deviceToken);
                }

            }

            @Override
            public void onLoadmoreCanceled() {
                super.onLoadmoreCanceled();
                LevelLogger.info("onLoadmoreCanceled");
            }
        });
        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.OnNetWorkClickListener() {
            @Override
            public void onNetWorkClick(View view, NetWorkLayout.NetState type) {
                // NET_ERROR retries the first load. NET_NULL opens the wireless settings while
                // offline and otherwise retries.
                if (type == NetWorkLayout.NetState.NET_ERROR) {
                    presenter.load(0, forumCode, "", deviceToken);

                } else if (type == NetWorkLayout.NetState.NET_NULL) {
                    if (!NetworkUtils.isNetworkConnected()) {
                        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    } else {
                        presenter.load(0, forumCode, "", deviceToken);
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void netEventBus(NetEvent event) {
        // On reconnect, only a visible fragment resets the network layout, and it reloads only if
        // no rows have been loaded yet.
        if (event.isNetConnected()) {
            if (visibleToUser) {
                netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
                if (resourceList != null && resourceList.size() == 0) {
                    presenter.load(0, forumCode, "", deviceToken);
                }
            }
        }
    }

    @Override
    protected boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            adapter.release();
        }
        super.onDestroyView();
    }

    @Override
    public void showLoading() {
        activity.showLoading();
    }

    @Override
    public void hideLoading() {
        activity.hideLoading();
    }

    @Override
    public void onRetry() {
        // Shows the empty-data state; no request is made here.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
    }

    @Override
    public void onDataLoaded(int type, List<ResourceInfo.TableBean> dataList) {
        // Type 0 replaces the list and reveals the refresh container. Type 1 prepends and type 2
        // appends; each stops its own spinner and notifies only the inserted range.
        if (type == 0) {
            //首次加载
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
            refreshLayout.setVisibility(View.VISIBLE);
            refreshLayout.finishRefreshing();
            resourceList.clear();
            resourceList.addAll(dataList);
            adapter.notifyDataSetChanged();
        } else if (type == 1) {
            //下拉刷新
            refreshLayout.finishRefreshing();
            resourceList.addAll(0, dataList);
            // The new items take index 0 onward. For example, 5 new rows notify positions 0–4, and
            // the existing rows shift down.
            adapter.notifyItemRangeInserted(0, dataList.size());
        } else if (type == 2) {
            //上拉加载更多
            refreshLayout.finishLoadmore();
            resourceList.addAll(dataList);
            // The start index is the old size. With 20 rows and 10 loaded, the size becomes 30 and
            // rows 20–29 are notified.
            adapter.notifyItemRangeInserted(resourceList.size() - dataList.size(), dataList.size());
        }
    }

    @Override
    public void onError(int type, String message) {
        // A failed first load switches to the error view, whose tap retries. A failed refresh or
        // load more only stops its spinner and keeps the rows already shown. The message is shown
        // in every case.
        if (type == 0) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        } else if (type == 1) {
            refreshLayout.finishRefreshing();
        } else if (type == 2) {
            refreshLayout.finishLoadmore();
        }
        showMessage(null, message);
    }

    @Override
    public void showNoNetwork(int type) {
        // The type is ignored; every no-network report shows the NET_NULL state.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
    }

    @Override
    public void onRequestDone(int type) {

    }
}
