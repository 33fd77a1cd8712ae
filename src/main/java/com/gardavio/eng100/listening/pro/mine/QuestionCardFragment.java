/*
 * Lists answer records and opens a chosen one for review. onLoadComplete asks RecordPresenter to
 * load records with the cached value and mode 3; the presenter reports back through the
 * DataListView callbacks, which switch the NetWorkLayout state and, on success, rebuild the list.
 * Tapping a record parses its stored JSON into a SampleQuestionInfo and starts QuestionV1Activity
 * with the question list and the record's details. A login event or a sticky refresh event reloads
 * the list, and the network layout's tap handler retries or opens wireless settings depending on
 * its state.
 */
package com.gardavio.eng100.listening.pro.mine;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.gardavio.eng100.base.bean.RecordInfo;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.mvp.view.DataListView;
import com.gardavio.eng100.base.ui.BaseFragment;
import com.gardavio.eng100.base.ui.event.ItemClickListener;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.pro.mine.adapter.RecordAdapter;
import com.gardavio.eng100.listening.pro.mine.presenter.RecordPresenter;
import com.gardavio.eng100.listentest.bean.SampleQuestionInfo;
import com.gardavio.eng100.listentest.pro.question.QuestionV1Activity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 答题卡页
 *
 */

public class QuestionCardFragment extends BaseFragment implements DataListView<RecordInfo> {

    TextView titleView;
    ConstraintLayout backLayout;
    ConstraintLayout toolbarLayout;
    RecyclerView recordListView;
    TwinklingRefreshLayout refreshLayout;
    NetWorkLayout netStateLayout;

    private RecordPresenter presenter;
    private RecordAdapter adapter;
    /**
     * A single list instance that showData clears and refills; the click handler reads from it by
     * position, so it always matches what the adapter shows.
     */
    private List<RecordInfo> records = new ArrayList<>();

    @Override
    protected void initView(View view) {
        titleView = view.findViewById(R.id.toolbarTitle);
        backLayout = view.findViewById(R.id.cons_toolbar_Back);
        toolbarLayout = view.findViewById(R.id.toolbar);
        recordListView = view.findViewById(R.id.recordList);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        netStateLayout = view.findViewById(R.id.netWorkLayout);
        backLayout.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_question_card;
    }

    @Override
    protected void initOnce() {
        initImmersionBar();
        initRefresh();
        // Tap handling depends on the state the view callbacks set: NET_ERROR (from showMessage)
        // reloads records, NET_NULL (from loadUserInfo) opens the system wireless settings, and
        // other states do nothing.
        netStateLayout.setOnNetWorkClickListener(new NetWorkLayout.OnNetWorkClickListener() {

            @Override
            public void onNetWorkClick(View view, NetWorkLayout.NetState netState) {
                if (netState == NetWorkLayout.NetState.NET_ERROR) {
                    presenter.loadRecords(cachedValue, 3);
                } else if (netState == NetWorkLayout.NetState.NET_NULL) {
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
            }
        });
    }

    @Override
    protected void createPresenter() {
        presenter = new RecordPresenter(hostActivity);
        presenter.setTitle(getClass().getName());
        bindPresenter(presenter, this);
    }

    /**
     * Pull refresh, load more and overscroll are all disabled, so the listener below only logs;
     * reloads come from events and the network layout instead.
     */
    private void initRefresh() {
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);
        refreshLayout.setEnableKeepIView(false);
        // Vertical list with default item animations and a divider between rows.
        recordListView.setLayoutManager(new NoLinearLayoutManager(hostActivity, LinearLayoutManager.VERTICAL, false));
        recordListView.setItemAnimator(new DefaultItemAnimator());
        recordListView.addItemDecoration(new DividerItemDecoration(hostActivity, DividerItemDecoration.VERTICAL));
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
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

    private void initImmersionBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.titleBar(toolbarLayout)
                .statusBarColor(R.color.statusBarTranslateColor)
                .statusBarDarkFont(true)
                .flymeOSStatusBarFontColor(R.color.statusBarFontColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            immersionBar.navigationBarColor(R.color.navigationBarColor);
        }
        immersionBar.init();
        toolbarLayout.setVisibility(View.VISIBLE);
        titleView.setText("答题卡");
        // The title is fixed to "答题卡" and the back area is hidden on this page.
        backLayout.setVisibility(View.GONE);
    }

    @Override
    public void onEventAllMain(EventBusType eventBusType) {
        super.onEventAllMain(eventBusType);
        // Both a login event and a refresh request reload with the same arguments as the first
        // load; the reload is skipped while no presenter has been created.
        if (eventBusType.equals(EventBusType.LGOIN)) {
            if(presenter!=null){
                presenter.loadRecords(cachedValue,3);
            }
        } else if (eventBusType == EventBusType.REFRESH_QUESTION_CARD) {
            if(presenter!=null){
                presenter.loadRecords(cachedValue,3);
            }
            // Removing the sticky event keeps EventBus from delivering it again to later sticky
            // subscribers, so one refresh request leads to one reload.
            EventBus.getDefault().removeStickyEvent(eventBusType);
        }
    }

    @Override
    protected void onDataLoaded() {

    }

    @Override
    protected void onLoadComplete() {
        // First load of records, with the cached value and mode 3 that every reload in this class
        // also uses.
        presenter.loadRecords(cachedValue,3);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cons_toolbar_Back:
                handleBackPressed();
                break;
        }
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
        // The retry callback only switches the layout to its empty-data state; it does not reload
        // by itself.
        netStateLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
    }

    @Override
    public void showData(List<RecordInfo> recordInfos) {
        netStateLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        records.clear();
        records.addAll(recordInfos);

        // A new adapter is built on every successful load, over the shared records list.
        adapter = new RecordAdapter(records, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the records list that backs this adapter.
                RecordInfo recordInfo = records.get(position);
                SampleQuestionInfo sampleQuestionInfo = JsonHelper.fromJson(recordInfo.getJson(), SampleQuestionInfo.class);
                List<SampleQuestionInfo.TableBean> sample = sampleQuestionInfo.getTable();

                // 答案类型为空时默认为"1"
                String answerType = recordInfo.getAnswerType();
                if (TextUtils.isEmpty(answerType)) {
                    answerType = "1";
                }

                Intent i = new Intent(hostActivity, QuestionV1Activity.class);
                // 通过 Parcelable 序列化机制传递
                i.putParcelableArrayListExtra("SampleQuestionList", (ArrayList<? extends android.os.Parcelable>) sample);

                i.putExtra("QCode", recordInfo.getQCode());
                i.putExtra("QTitle", recordInfo.getQTitle());
                i.putExtra("BookType", recordInfo.getBookType());
                i.putExtra("BookCode", recordInfo.getBookCode());
                i.putExtra("BookTitle", recordInfo.getBookTitle());
                i.putExtra("TitleAudio", recordInfo.getTitleAudio());
                i.putExtra("TitleText", recordInfo.getTitleText());
                i.putExtra("AnswerType",answerType);

                // ModelType uses the same value 3 that this class passes to loadRecords.
                i.putExtra("ModelType", 3);
                startActivity(i);
            }
        });
        recordListView.setAdapter(adapter);
    }

    @Override
    public void showMessage(String msg) {
        // An error message puts the layout into NET_ERROR, where a tap reloads the records.
        netStateLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        showTip(null,msg);
    }

    @Override
    public void loadUserInfo() {
        // NET_NULL makes a tap on the layout open the wireless settings screen.
        netStateLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
    }

    @Override
    public void hideListLoading() {

    }

}
