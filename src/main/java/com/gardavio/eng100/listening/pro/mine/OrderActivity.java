/*
 * Shows the user's orders in a pull-to-refresh list, loading them through OrderPresenter when the
 * base load completes, on pull-down, or when an error state in NetWorkLayout is tapped. The
 * presenter answers through the OrderView callbacks, which refill the shared orderItems list and
 * set the NetWorkLayout state. Tapping an unpaid order ("0") stores it in payOrder and asks the
 * presenter for its pay status. The answer arrives in showPayResult, which opens
 * PayDialogFragment; a successful payment marks the row paid and removes the dialog. Tapping a
 * paid order ("1") opens SampleTestActivity for that book.
 */
package com.gardavio.eng100.listening.pro.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.gardavio.eng100.base.bean.PayInfo;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.event.ItemClickListener;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.bean.OrderInfo;
import com.gardavio.eng100.listening.pro.mine.adapter.OrderListAdapter;
import com.gardavio.eng100.listening.pro.mine.presenter.OrderPresenter;
import com.gardavio.eng100.listening.pro.mine.view.OrderView;
import com.gardavio.eng100.listentest.bean.BookInfo;
import com.gardavio.eng100.listentest.pro.sample.PayDialogFragment;
import com.gardavio.eng100.listentest.pro.sample.SampleTestActivity;

import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends BaseActivity implements OrderView {
    TextView titleView;
    ConstraintLayout backLayout;
    RecyclerView orderListView;
    TwinklingRefreshLayout refreshLayout;

    NetWorkLayout netWorkLayout;

    private OrderPresenter orderPresenter;
    private OrderListAdapter orderAdapter;
    private PayDialogFragment payDialog;

    /**
     * Filled in place by showData and read by position in the click handler and in showPayResult;
     * it is the list instance handed to the adapter.
     */
    private List<OrderInfo.TableBean> orderItems = new ArrayList<>();

    // The unpaid order whose pay status was last asked for.
    private OrderInfo.TableBean payOrder;


    @Override
    protected void initViews() {
        titleView = findViewById(R.id.toolbarTitle);
        backLayout = findViewById(R.id.cons_toolbar_Back);
        netWorkLayout = findViewById(R.id.netWorkLayout);
        orderListView = findViewById(R.id.orderListView);
        refreshLayout = findViewById(R.id.refreshLayout);

        backLayout.setOnClickListener(this);
    }

    @Override
    protected void createPresenter() {
        orderPresenter = new OrderPresenter(activity);
        orderPresenter.setTitle(getClass().getName());
        attachPresenter(orderPresenter, this);
    }


    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {
        // First load of the list; cachedValue and userId come from the base class and go with
        // every orders and pay-status request.
        orderPresenter.loadOrders(cachedValue, userId);
    }

    @Override
    protected void initEvents() {
        initToolbar();
        initList();

        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.OnNetWorkClickListener() {
            @Override
            public void onNetWorkClick(View view, NetWorkLayout.NetState netState) {
                // NET_ERROR is set by showMessage, so tapping the error view retries the load;
                // NET_NULL is set by loadUserInfo and opens the system wireless settings instead.
                if (netState == NetWorkLayout.NetState.NET_ERROR) {
                    orderPresenter.loadOrders(cachedValue, userId);
                } else if (netState == NetWorkLayout.NetState.NET_NULL) {
                    Intent wifiSettingsIntent = new Intent("android.settings.WIRELESS_SETTINGS");
                    startActivity(wifiSettingsIntent);
                }
            }
        });
    }

    private void initToolbar() {
        setTranslucentStatusBar(true);

        titleView.setText("我的订单");
        backLayout.setVisibility(View.VISIBLE);
    }

    private void initList() {
        // Only pull-down refresh is used; load-more is switched off, so the load-more callbacks
        // below only call super.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableOverScroll(true);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);

        orderListView.setLayoutManager(new NoLinearLayoutManager(context, RecyclerView.VERTICAL, false));
        orderListView.setItemAnimator(new DefaultItemAnimator());
        // Position is taken from orderItems at tap time, so it is only valid against the list
        // contents current at that moment.
        orderAdapter = new OrderListAdapter(this, orderItems, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                OrderInfo.TableBean orderInfo = orderItems.get(position);

                String ordCode = orderInfo.getOCode();
                String ordState = orderInfo.getOState();//0：未支付 1：已支付
                String ordBook = orderInfo.getBookCode();
                String ordName = orderInfo.getBookName();
                String ordLogo = orderInfo.getPicture();
                String ordPrice = orderInfo.getBookPrice();

                // Paid state is a string code: "0" starts a pay-status query, "1" opens the test,
                // and "-1" is matched but does nothing; any other value is ignored as well.
                if ("0".equals(ordState)) {
                    // Remembered so showPayResult can check that the reply still belongs to this
                    // tap; each new tap on an unpaid order overwrites it.
                    payOrder = orderInfo;
                    orderPresenter.queryPayStatus(position, cachedValue, ordCode, userId);
                } else if ("1".equals(ordState)) {
                    //开始测试
                    Intent intent = new Intent(OrderActivity.this, SampleTestActivity.class);
                    // The order holds no BookInfo, so one is assembled from the order's code,
                    // name, picture and price plus fixed type, subject count and charge values.
                    BookInfo.TableBean bookInfo = new BookInfo.TableBean();
                    bookInfo.setBookCode(ordBook);
                    bookInfo.setBookName(ordName);
                    bookInfo.setBookType("2");
                    bookInfo.setSubjectCount("60");
                    bookInfo.setPicture(ordLogo);
                    bookInfo.setIsCharge("1");
                    bookInfo.setPrice(ordPrice);

                    intent.putExtra("BookInfo", bookInfo);
                    intent.putExtra("BookCode", orderInfo.getBookCode());
                    intent.putExtra("BookTitle", orderInfo.getBookName());
                    intent.putExtra("Page", 6);
                    startActivity(intent);
                } else if ("-1".equals(ordState)) {

                }
            }
        });
        orderListView.setAdapter(orderAdapter);

        ProgressLayout headerView = new ProgressLayout(context);
        headerView.setColorSchemeColors(AndroidUtils.getColor(R.color.app_main_color));
        refreshLayout.setHeaderView(headerView);
        // Each pull-down reloads the whole list; showData ends the refresh animation once data
        // arrives.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                //执行下拉刷新
                orderPresenter.loadOrders(cachedValue, userId);
            }

            @Override
            public void onFinishRefresh() {
                super.onFinishRefresh();
            }

            @Override
            public void onLoadmoreCanceled() {
                super.onLoadmoreCanceled();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
            }
        });
    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.cons_toolbar_Back:
                onBackPressed();
                break;
            default:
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
        // A retry from the presenter shows the empty-data state, not the error state.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
    }

    @Override
    public void showData(List<OrderInfo.TableBean> orderList) {
        // On success the list view is shown, the refresh header closed, and the list contents
        // replaced, so an empty result gives an empty list under NET_NORMAL.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);

        if (refreshLayout != null)
            refreshLayout.finishRefreshing();

        // Refilled in place instead of swapped for orderList, because the adapter and both click
        // paths read this same instance.
        orderItems.clear();
        orderItems.addAll(orderList);

        if (orderAdapter != null)
            orderAdapter.notifyDataSetChanged();
    }

    @Override
    public void showMessage(String message) {
        // Any presenter message also puts the layout in NET_ERROR, which makes a tap on it reload
        // the orders.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        showMessage(null, message);
    }

    @Override
    public void loadUserInfo() {
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
    }

    @Override
    public void hideListLoading() {

    }

    @Override
    public void showPayResult(int position, PayInfo payInfo) {
        // The position comes from the click that started queryPayStatus. It must still point at
        // that same order when the result arrives, else the result is dropped.
        if (position < 0 || position >= orderItems.size() || orderItems.get(position) != payOrder)
            return;
        OrderInfo.TableBean orderInfo = orderItems.get(position);

        String bookCode = orderInfo.getBookCode();
        String bookTitle = orderInfo.getBookName();

        // The dialog gets the book code, title, pay info from the presenter, and the same
        // cachedValue and userId used for the query, under the keys "UCode" and "DeviceToken".
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        payDialog = new PayDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("BookCode", bookCode);
        bundle.putString("BookTitle", bookTitle);
        bundle.putParcelable("PayInfo", payInfo);
        bundle.putString("UCode", cachedValue);
        bundle.putString("DeviceToken", userId);
        payDialog.setArguments(bundle);
        transaction.add(payDialog, "payDialog");
        // commitAllowingStateLoss still commits when the activity state has already been saved,
        // where commit would throw.
        transaction.commitAllowingStateLoss();
        payDialog.setOnPayListener(new PayDialogFragment.PayResultListener() {
            @Override
            public void onSuccess() {
                //刷新（UI）
                orderInfo.setOState("1");
                // Only this one row is redrawn, if it is still in the list.
                int index = orderItems.indexOf(orderInfo);
                if (index >= 0)
                    orderAdapter.notifyItemRangeChanged(index, 1);

                // Removes the dialog held in the field, which is the one created by the most
                // recent showPayResult.
                if (payDialog != null) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.remove(payDialog);
                    transaction.commitAllowingStateLoss();
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    @Override
    public void showError(String message) {
        showMessage(null, message);
    }

    @Override
    public void onBackPressed() {
        // Back goes to currentFragment first; only if it is absent or does not handle it does the
        // activity pop the fragment back stack, or finish when the stack is empty.
        if (currentFragment == null || !currentFragment.handleBackPressed()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }
}
