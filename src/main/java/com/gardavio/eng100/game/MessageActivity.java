/*
 * Shows a scrolling list of message entries for the activity code passed in the launching Intent,
 * and loads further pages as the user reaches the bottom. initEvents reads the code, sets the
 * title, wires the network-state retry and calls loadUserInfo, which only configures the refresh
 * layout and list. The first page is requested in onLoadComplete, and showMessage replaces the
 * list with a fresh adapter. Each load-more asks the presenter for entries after the last shown
 * ID, and showMessageUpdate appends them. The messages field is the one list that both the paging
 * cursor and the appends work on.
 */
package com.gardavio.eng100.game;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.game.bean.GameMessage;
import com.gardavio.eng100.game.bean.GameRank;
import com.gardavio.eng100.game.presenter.MessagePresenter;
import com.gardavio.eng100.game.view.GameInfoView;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements GameInfoView {

    TextView titleView;
    ConstraintLayout rightToolbar;
    ConstraintLayout backToolbar;
    ConstraintLayout toolbar;
    RecyclerView messageList;
    TwinklingRefreshLayout refreshLayout;
    NetWorkLayout netWorkLayout;

    private MessagePresenter presenter;
    private MessageAdapter adapter;
    private String activityCode;
    /**
     * Cleared and refilled by showMessage, appended to by showMessageUpdate, and its last element
     * supplies the ID sent when the next page is requested.
     */
    private List<GameMessage.TableBean> messages = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.layout_toolbar_refreshlayout;
    }

    @Override
    protected void initPresenter() {
        presenter = new MessagePresenter(this);
        attachPresenter(presenter, this);
    }

    @Override
    protected void initViews() {
        toolbar = (ConstraintLayout) findViewById(R.id.toolbar);
        rightToolbar = (ConstraintLayout) findViewById(R.id.cons_toolbar_Right);
        backToolbar = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        titleView = (TextView) findViewById(R.id.toolbarTitle);
        messageList = (RecyclerView) findViewById(R.id.listView);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh_layout);
        netWorkLayout = (NetWorkLayout) findViewById(R.id.netWorkLayout);
        // Both toolbar areas route clicks to this activity's onClick, which only acts on the back
        // area.
        backToolbar.setOnClickListener(this);
        rightToolbar.setOnClickListener(this);
    }

    @Override
    protected void initEvents() {
        Intent intent = getIntent();
        if (intent != null) {
            // The code is passed unchanged to every presenter request in this class; if the extra
            // is absent it stays null.
            activityCode = intent.getStringExtra("ActivityCode");
        }
        immersionBar.titleBar(toolbar).init();
        titleView.setText("同学说");
        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.OnNetWorkClickListener() {
            @Override
            public void onNetWorkClick(View view, NetWorkLayout.NetState state) {
                if (state == NetWorkLayout.NetState.NET_NULL) {
                    // NET_NULL opens the system wireless settings; NET_ERROR repeats the
                    // first-page request with the same arguments as onLoadComplete.
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                } else if (state == NetWorkLayout.NetState.NET_ERROR) {
                    presenter.loadMessageDetail(cachedValue, activityCode, userId);
                }
            }
        });
        loadUserInfo();
    }

    @Override
    protected void onLoadComplete() {
        // Starts the first-page request only after the base class reports its loading complete.
        presenter.loadMessageDetail(cachedValue, activityCode, userId);
    }

    @Override
    protected void afterLoadComplete() {

    }

    @Override
    protected void beforeLoadData() {

    }

    private void loadUserInfo() {
        // Pull-down refresh and overscroll are off, so the only gesture is load-more at the
        // bottom, which fires automatically when the end is reached.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setAutoLoadMore(true);

        messageList.setLayoutManager(new NoLinearLayoutManager(context, RecyclerView.VERTICAL, false));
        // Change animations are disabled and every duration is zero, so appended pages appear at
        // once without animating.
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        animator.setChangeDuration(0);
        animator.setAddDuration(0);
        animator.setRemoveDuration(0);
        messageList.setItemAnimator(animator);

        // Only onLoadMore does work; the other callbacks call super and log.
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
                // With no messages there is no last ID to page from, so no request is made and finishLoadmore()
                // is called straight away.
                if (messages.size() > 0) {
                    // Load the next page after the last message shown
                    GameMessage.TableBean message = messages.get(messages.size() - 1);
                    // For example, with 20 messages shown, the ID of messages.get(19) is sent as
                    // the paging point.
                    presenter.replyMessage(
                            message.getID(),
                            cachedValue,
                            activityCode,
                            userId);
                } else {
                    refreshLayout.finishLoadmore();
                }
            }

            @Override
            public void onLoadmoreCanceled() {
                super.onLoadmoreCanceled();
                LevelLogger.info("onLoadmoreCanceled");
            }
        });

    }

    @Override
    public void showError(String msg) {
        // Errors appear as a tip; the network layout state is left as it was.
        showTip(null, msg);

        // finishLoadmore() is called on error too, as in showMessageUpdate.
        refreshLayout.finishLoadmore();

    }

    @Override
    public void showNotice(String msg) {

    }

    @Override
    public void showMessage(GameMessage redMessage) {
        if (netWorkLayout != null) {
            // Returns the network layout to NET_NORMAL before filling the list.
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        }
        // The list is replaced and a new adapter is built on each call, so a repeated first-page
        // load, such as the NET_ERROR retry, does not duplicate entries.
        messages.clear();
        messages.addAll(redMessage.getTable());
        adapter = new MessageAdapter(this, messages);
        messageList.setAdapter(adapter);
    }

    @Override
    public void showMessageUpdate(GameMessage redMessage) {
        // Called before the size check so the load-more indicator stops even when the page comes
        // back empty.
        refreshLayout.finishLoadmore();

        List<GameMessage.TableBean> table = redMessage.getTable();
        if (table.size() > 0) {
            messages.addAll(table);
            // The inserted range starts at the old size: with 20 messages and a page of 10,
            // messages grows to 30 and the call is notifyItemRangeInserted(20, 10). An empty page
            // changes nothing.
            adapter.notifyItemRangeInserted(messages.size() - table.size(), table.size());
        }
    }

    @Override
    public void showRank(GameRank gameRank) {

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
        if (netWorkLayout != null) {
            // A retry switches the network layout to NET_DATA_EMPTY.
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The right toolbar area reaches this method too but only goes to super.onClick.
        if (v.getId() == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // The adapter is null here if showMessage never ran.
            adapter.release();
        }
    }
}
