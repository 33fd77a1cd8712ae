/*
 * Lists the user's coupons and opens the book list when any coupon is tapped. onLoadComplete
 * clears the new-coupon preference flag and asks CouponPresenter for coupons. Results come back
 * through the DataListView callbacks: showData refills the coupons list and builds the adapter on
 * the first call only. NetWorkLayout shows the error state on failure, the no-network state from
 * loadUserInfo and the empty state from onRetry.
 */
package com.gardavio.eng100.listening.pro.mine;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.gardavio.eng100.base.constant.PrefKeys;
import com.gardavio.eng100.base.mvp.view.DataListView;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.event.ItemClickListener;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NetWorkLayout.NetState;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.bean.CouponInfo;
import com.gardavio.eng100.listening.pro.mine.adapter.CouponAdapter;
import com.gardavio.eng100.listening.pro.mine.presenter.CouponPresenter;
import com.gardavio.eng100.listentest.pro.book.BookListActivity;

import java.util.ArrayList;
import java.util.List;

public class MyCouponActivity extends BaseActivity implements DataListView<CouponInfo.TableBean> {

    TextView titleView;
    ConstraintLayout backLayout;
    ConstraintLayout toolbarLayout;
    RecyclerView recyclerView;
    TwinklingRefreshLayout refreshLayout;
    NetWorkLayout netWorkLayout;
    RelativeLayout container;

    private CouponPresenter presenter;
    private CouponAdapter adapter;
    /**
     * Refilled on each showData and handed to CouponAdapter when the adapter is first built. Later
     * loads only call notifyDataSetChanged on the existing adapter.
     */
    private List<CouponInfo.TableBean> coupons = new ArrayList<>();

    /**
     * 批量层级查找
     */
    @Override
    protected void initViews() {
        container = (RelativeLayout) findViewById(R.id.rlContainer);
        toolbarLayout = (ConstraintLayout) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.toolbarTitle);
        backLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.list_view);
        netWorkLayout = (NetWorkLayout) findViewById(R.id.netWorkLayout);
        backLayout.setOnClickListener(this);
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {
        // The new-coupon flag is cleared each time loading completes, before the request is sent,
        // whether or not the request then succeeds.
        SpUtils.putBoolean(PrefKeys.FILE_NAME, PrefKeys.KEY_NEW_COUPON, false);
        presenter.loadCoupons(cachedValue, userId);
    }

    @Override
    protected void initEvents() {
        initToolbar();
        initRecyclerView();
    }

    private void initToolbar() {
        // The translucent status bar is set here, which is why initPresenters is empty.
        setTranslucentStatusBar(true);
        titleView.setText("优惠券");
        backLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only the back area is handled, and super.onClick is not called. Clicks with any other id
        // do nothing.
        switch (v.getId()) {
            case R.id.cons_toolbar_Back:
                onBackPressed();
                break;
        }
    }

    private void initRecyclerView() {
        // Refresh and load-more are off and no refresh listener is attached, so the list is filled
        // only by the request in onLoadComplete.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        boolean loadmore = false;
        refreshLayout.setEnableLoadmore(loadmore);
        refreshLayout.setAutoLoadMore(loadmore);
        recyclerView.setLayoutManager(new NoLinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        animator.setChangeDuration(0);
        animator.setAddDuration(0);
        animator.setRemoveDuration(0);
        recyclerView.setItemAnimator(animator);
    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.container_toolbar_recyclerview;
    }


    @Override
    protected void createPresenter() {
        presenter = new CouponPresenter(activity);
        attachView(presenter, this);
    }

    /*
     * 数据展示
     * */
    @Override
    public void showData(List<CouponInfo.TableBean> data) {
        coupons.clear();
        coupons.addAll(data);
        // Later loads reuse the adapter and only notify it; the first load builds it and attaches
        // it to the list.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new CouponAdapter(coupons, new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent = new Intent(context, BookListActivity.class);
                    startActivity(intent);
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }

    /*
    * 失败信息展示
    * */
    @Override
    public void showMessage(String str) {
        // There is no null check, so initViews must have found netWorkLayout before this runs.
        netWorkLayout.setCurrentState(NetState.NET_ERROR);
        showMessage(null, str);
    }

    @Override
    public void loadUserInfo() {
        netWorkLayout.setCurrentState(NetState.NET_NULL);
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
        netWorkLayout.setCurrentState(NetState.NET_DATA_EMPTY);
    }
}
