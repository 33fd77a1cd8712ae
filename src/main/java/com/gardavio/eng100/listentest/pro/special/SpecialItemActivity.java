/*
 * Shows the question banks of one course and lets the user buy the course. The course comes in as
 * the "SpecialBookInfo" parcelable extra, and bookCode, which stays "0" until initEvents reads it,
 * keys both the item request and the payment request. Each item-list result replaces itemInfo and
 * builds a new adapter. The adapter's click callback routes on position: 0 opens a test screen
 * picked by question type, -1 starts a payment and -2 launches the class-code action. The
 * requesting flag allows one pay request at a time, and each pay callback clears it. A successful
 * payment marks the list as paid, closes the dialog, rewrites the locally cached item list and
 * drops cookies for the question-data address.
 */
package com.gardavio.eng100.listentest.pro.special;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lzy.okgo.OkGo;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.bean.PayInfo;
import com.gardavio.eng100.base.bean.eventbus.EventActivateCode;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.constant.PrefKeys;
import com.gardavio.eng100.base.mvp.view.PayView;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.event.ItemClickListener;
import com.gardavio.eng100.base.ui.event.PositionListener;
import com.gardavio.eng100.base.ui.event.StateValue;
import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.bean.SpecialBookInfo;
import com.gardavio.eng100.listentest.bean.SpecialItemInfo;
import com.gardavio.eng100.listentest.pro.sample.PayDialogFragment;
import com.gardavio.eng100.listentest.pro.sample.presenter.PayPresenter;
import com.gardavio.eng100.listentest.pro.special.adapter.SpecialItemAdapter;
import com.gardavio.eng100.listentest.pro.special.contract.SpecialItemCallback;
import com.gardavio.eng100.listentest.pro.special.presenter.SpecialItemPresenter;

import okhttp3.HttpUrl;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @func: 专项训练-次级页(有题库列表)
 */
public class SpecialItemActivity extends BaseActivity implements PayView, SpecialItemCallback {

    /**
     * The course received through the intent; it is handed unchanged to every new
     * SpecialItemAdapter.
     */
    private SpecialBookInfo.TableBean bookBean; // 课程
    TextView titleView;

    ConstraintLayout rightButtonLayout;

    ConstraintLayout backButtonLayout;

    ConstraintLayout toolbarLayout;

    RecyclerView recyclerView;
    TwinklingRefreshLayout refreshLayout;

    NetWorkLayout netWorkLayout;

    private SpecialItemPresenter itemPresenter;
    /**
     * Sent to the item presenter, the pay presenter, the pay dialog and the class-code intent, so
     * all of them must see the same course code.
     */
    private String bookCode = "0"; // 课程号
    /**
     * Starts as an empty object and is then replaced by each showItemInfo result; item clicks
     * index into its table.
     */
    private SpecialItemInfo itemInfo = new SpecialItemInfo();
    private String bookTitle = "";
    private SpecialItemAdapter adapter;
    private PayPresenter payPresenter;
    /**
     * Blocks a second pay request while one is pending. It is cleared by showPayInfo, showWarning,
     * showPayResult and showPayError.
     */
    private boolean requesting;
    /**
     * Kept as a field so the success callback and onDestroy can remove the same dialog instance
     * that showPayInfo added.
     */
    private PayDialogFragment payDialog;

    @Override
    protected void initViews() {
        toolbarLayout = findViewById(R.id.toolbar);
        rightButtonLayout = findViewById(R.id.cons_toolbar_Right);
        backButtonLayout = findViewById(R.id.cons_toolbar_Back);
        titleView = findViewById(R.id.toolbarTitle);

        recyclerView = findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.refresh_layout);
        netWorkLayout = findViewById(R.id.netWorkLayout);

        backButtonLayout.setOnClickListener(this); // 后退按钮添加监听事件
        rightButtonLayout.setOnClickListener(this); // 右侧按钮添加监听事件
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_toolbar_refreshlayout;
    }

    @Override
    protected void onLoadData() {

    }

    /**
     * Also reused as the reload path: a tap on the NET_ERROR placeholder and an activation-code
     * event both call it.
     */
    @Override
    protected void onLoadComplete() {
        itemPresenter.loadItemList(cachedValue, bookCode, userId);
    }

    /**
     * The title and code must be read from the parcel before showToolbar, which puts bookTitle in
     * the toolbar.
     */
    @Override
    protected void initEvents() {
        Intent intent = getIntent();
        if (intent != null) {
            bookBean = intent.getParcelableExtra("SpecialBookInfo");
            bookTitle = bookBean.getBookName();
            bookCode = bookBean.getBookCode();
        }

        showToolbar();
        // A tap on the placeholder opens the system wireless settings when there is no network and
        // reloads the list after an error; other states do nothing.
        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.OnNetWorkClickListener() {
            @Override
            public void onNetWorkClick(View view, NetWorkLayout.NetState currentState) {
                if (currentState == NetWorkLayout.NetState.NET_NULL) {
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                } else if (currentState == NetWorkLayout.NetState.NET_ERROR) {
                    onLoadComplete();
                }
            }
        });

        setupRefreshLayout(); // 初始化列表相关参数
    }

    /**
     * Mirrors the list page's setup, except that onRefresh here reloads the items, though
     * pull-to-refresh and load-more are turned off above.
     */
    private void setupRefreshLayout() {
        refreshLayout.setEnableRefresh(false); // 设置是否允许下拉刷新
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);

        RecyclerView.LayoutManager manager = new NoLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        itemAnimator.setChangeDuration(0);
        itemAnimator.setAddDuration(0);
        itemAnimator.setRemoveDuration(0);
        recyclerView.setItemAnimator(itemAnimator);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() { // 设置刷新回调接口
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // 刷新
                itemPresenter.loadItemList(cachedValue, bookCode, userId);
            }

            @Override
            public void onFinishRefresh() {
                super.onFinishRefresh();
                LevelLogger.info("onFinishRefresh");
                // 完成刷新
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                LevelLogger.info("onLoadMore");
                // 加载更多
            }

            @Override
            public void onLoadmoreCanceled() {
                super.onLoadmoreCanceled();
                LevelLogger.info("onLoadmoreCanceled");
                // 取消加载更多
            }
        });
    }

    /**
     * Sticky, so a login event posted before registration still triggers a reload with the new
     * cachedValue.
     */
    @Override
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventAllMain(EventBusType busType) {
        super.onEventAllMain(busType);
        if (busType == EventBusType.LGOIN) {
            itemPresenter.loadItemList(cachedValue, bookCode, userId);
        }
    }

    /**
     * Not sticky, so only activation-code events posted while registered cause a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventActivateCode(EventActivateCode eventABCD) {
        onLoadComplete();
    }

    private void showToolbar() {
        toolbarLayout.setVisibility(View.VISIBLE);
        setTranslucentStatusBar(true);
        titleView.setText(bookTitle);
        backButtonLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initPresenters() {

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The right toolbar button is wired in initViews but currently has no action here.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.cons_toolbar_Right) {
        }
    }

    /**
     * While the loader dialog is showing, back does nothing. Otherwise the fragment back stack is
     * popped first, and the activity only finishes when that stack is empty. The pay dialog is
     * added without addToBackStack, so it does not count toward that stack.
     */
    @Override
    public void onBackPressed() {
        if (loader != null && loader.isShowing()) {
            // 对话框显示中时忽略返回键
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void attachPresenters() {
        // Both presenters are attached to this activity, which serves as the item callback and the
        // pay view.
        itemPresenter = new SpecialItemPresenter(context);
        itemPresenter.setTitle(getClass().getName());
        attachPresenter(itemPresenter, this);

        payPresenter = new PayPresenter(context);
        payPresenter.setTitle(getClass().getName());
        attachPresenter(payPresenter, this);
    }

    @Override
    public void showLoading() {
        startLoading();
    }

    @Override
    public void hideLoading() {
        stopLoading();
    }

    /**
     * A retry shows the empty-data placeholder rather than reloading.
     */
    @Override
    public void onRetry() {
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
    }

    /**
     * The adapter is released, and any pay dialog still added is removed before super.onDestroy.
     * commitAllowingStateLoss is used because state may already have been saved, and a plain
     * commit would then throw.
     */
    @Override
    protected void onDestroy() {
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }

        if (payDialog != null && payDialog.isAdded()) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(payDialog);
            ft.commitAllowingStateLoss();
        }
        super.onDestroy();
    }


    /**
     * Every result builds a brand-new adapter through bindAdapter rather than updating the old
     * one.
     */
    @Override
    public void showItemInfo(SpecialItemInfo info) {
        if (netWorkLayout != null) {netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);}

        itemInfo = info;

        bindAdapter();
    }

    /**
     * The NET_ERROR state makes a later placeholder tap call onLoadComplete through the listener
     * set in initEvents.
     */
    @Override
    public void showError(String message) {
        showMessage((StateValue) null, message);
        if (netWorkLayout != null) {netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);}
    }

    @Override
    public void loadUserInfo() {
        // The NET_NULL state makes a later placeholder tap open wireless settings.
        if (netWorkLayout != null) {netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);}
    }

    public void hideItemLoading() {

    }

    /**
     * It finishes any refresh animation, then swaps in a fresh adapter built from the current
     * itemInfo and user code. Clicks read itemInfo at click time, so they always use the latest
     * list.
     */
    private void bindAdapter() {
        if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
        }
        adapter = new SpecialItemAdapter(this, bookBean, itemInfo);
        adapter.setUserCode(cachedValue);
        adapter.setOnClickActionListener(new PositionListener() {
            @Override
            public void onPositionChanged(int position, int index) {
                // A cachedValue equal to defaultValue means the user is not logged in; every
                // action, including payment, goes to login first.
                if (defaultValue.equals(cachedValue)) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("toPageName", context.getClass().getSimpleName());
                    startActivity(intent);
                } else {
                    if (position == 0) { // 题目
                        // The table index is the adapter's index minus one; for example, index 1
                        // maps to the first table entry.
                        SpecialItemInfo.TableBean item = itemInfo.getTable().get(index - 1);
                        // qType "1", "2" and "3" open SpecialTestActivity, GrammarTestActivity and
                        // ModifyTestActivity, each with the same extras. Any other value opens
                        // nothing.
                        String qType = item.getQType(); // 题目类型
                        if ("1".equals(qType)) {
                            Intent intent = new Intent(context, SpecialTestActivity.class);
                            intent.putExtra("QuestionBean", item);
                            intent.putExtra("BookTitle", bookTitle);
                            startActivity(intent);
                        } else if ("2".equals(qType)) { //语法
                            Intent intent = new Intent(context, GrammarTestActivity.class);
                            intent.putExtra("QuestionBean", item);
                            intent.putExtra("BookTitle", bookTitle);
                            startActivity(intent);
                        } else if ("3".equals(qType)) { //改错
                            Intent intent = new Intent(context, ModifyTestActivity.class);
                            intent.putExtra("QuestionBean", item);
                            intent.putExtra("BookTitle", bookTitle);
                            startActivity(intent);
                        }
                    } else if (position == -1) {
                        // If a pay request is already pending, extra taps are dropped; one of the
                        // pay callbacks must clear the flag before another request can go out.
                        if (!requesting) {
                            requesting = true;
                            payPresenter.requestPay(cachedValue, bookCode, userId);
                        }
                    } else if (position == -2) {
                        // An implicit intent with a custom action and two categories. The receiver
                        // gets "from" = 1 and the course code.
                        Intent intent = new Intent();
                        intent.addCategory("eng100");
                        intent.addCategory("gardavio");
                        intent.setAction("com.gardavio.eng100.intent.action.app.classcode");
                        intent.putExtra("from", 1);
                        intent.putExtra("BookCode", bookCode);
                        startActivity(intent);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showPayInfo(PayInfo payInfo) {
        // The dialog's arguments carry the course, the pay details, the user code and the device
        // token it needs to complete the purchase.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        payDialog = new PayDialogFragment();
        Bundle data = new Bundle();
        data.putString("BookCode", bookCode);
        data.putString("BookTitle", bookTitle);
        data.putParcelable("PayInfo", payInfo);
        data.putString("UCode", cachedValue);
        data.putString("DeviceToken", userId);
        payDialog.setArguments(data);
        // The dialog is added by tag with no container view. commitAllowingStateLoss only
        // schedules the transaction, so the listener set next is already in place when the dialog
        // attaches.
        ft.add(payDialog, "payDialog");
        ft.commitAllowingStateLoss();
        payDialog.setOnPayListener(new PayDialogFragment.PayResultListener() {
            @Override
            public void onSuccess() {
                // Setting isPay to "1" and redrawing updates the current adapter without reloading
                // from the server.
                if (itemInfo != null) {
                    itemInfo.setIsPay("1");
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // The dialog is removed with a new transaction because the one from showPayInfo
                // has already been committed.
                if (payDialog != null) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft1 = fm.beginTransaction();
                    ft1.remove(payDialog);
                    ft1.commitAllowingStateLoss();
                }

                // 重新写入本地缓存的题目列表数据
                String bookItemsKey = itemPresenter.buildItemUrl(bookCode);
                // The cache key is the item URL built by the presenter for this course. If a
                // cached entry exists, it is parsed into BaseInfo, serialized again and stored
                // under the same key; nothing is written when the cache is empty.
                String bookItemsVal = SpUtils.getString(PrefKeys.cacheName, bookItemsKey);
                if (!TextUtils.isEmpty(bookItemsVal)) {
                    BaseInfo bookItemsBean = JsonHelper.fromJson(bookItemsVal, BaseInfo.class);
                    String bookItemsJson2 = JsonHelper.toJson(bookItemsBean);
                    SpUtils.putString(PrefKeys.cacheName, bookItemsKey, bookItemsJson2);
                }

                // 清除题目数据地址的Cookie
                String itemUrl = ApiUrls.prependBaseUrl("/QuestionPaper/GetData/");
                // Removes the cookies stored for the question-data address from OkGo's shared
                // cookie jar.
                OkGo.getInstance().getCookieJar().getCookieStore().removeCookie(HttpUrl.parse(itemUrl));
            }

            @Override
            public void onFailure() {

            }
        });
        // The flag is cleared as soon as the dialog is scheduled, so payment outcomes inside the
        // dialog do not block a new request.
        requesting = false;
    }

    /**
     * The pay request ended with a warning, so the flag is cleared and the message shown.
     */
    @Override
    public void showWarning(String message) {
        requesting = false;
        showMessage((StateValue) null, message);
    }

    @Override
    public void showPayResult(String code, String message) {
        // The flag is cleared, and the code and message are not shown.
        requesting = false;
    }

    @Override
    public void showPayError(String message) {
        requesting = false;
        showMessage((StateValue) null, message);
    }

    /**
     * The same login and position routing as bindAdapter's listener, but every positive position
     * opens SpecialTestActivity with "QuestionList", "QuestionIndex" and the item's type as
     * "BookType". The type does not decide which screen opens.
     */
    private class ItemClickHandler implements ItemClickListener {
        @Override
        public void onItemClick(View view, int position) {
            if (defaultValue.equals(cachedValue)) {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("toPageName", context.getClass().getSimpleName());
                startActivity(intent);
            } else {
                if (position > 0) {
                    // The click position is offset by one, as in bindAdapter; for example,
                    // position 3 reads table entry 2 and sends 2 as QuestionIndex.
                    SpecialItemInfo.TableBean item = itemInfo.getTable().get(position - 1);
                    Intent intent = new Intent(context, SpecialTestActivity.class);
                    intent.putExtra("QuestionList", item);
                    intent.putExtra("QuestionIndex", position - 1);
                    intent.putExtra("BookTitle", bookTitle);
                    intent.putExtra("BookType", item.getQType());
                    startActivity(intent);
                } else if (position == -1) {
                    // Uses the same requesting flag as bindAdapter, so only one pay request can be
                    // pending across both routes.
                    if (!requesting) {
                        requesting = true;
                        payPresenter.requestPay(cachedValue, bookCode, userId);
                    }
                } else if (position == -2) {
                    Intent intent = new Intent();
                    intent.addCategory("eng100");
                    intent.addCategory("gardavio");
                    intent.setAction("com.gardavio.eng100.intent.action.app.classcode");
                    intent.putExtra("from", 1);
                    intent.putExtra("BookCode", bookCode);
                    startActivity(intent);
                }
            }
        }
    }
}
