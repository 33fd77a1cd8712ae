/*
 * Lists saved records as either a download history or an answer card, chosen by the ModelType
 * extra, and opens the question screen for a tapped record. initEvents reads the mode, sets the
 * title and the list, and wires the network-state view; onLoadComplete then asks RecordPresenter
 * for the records of cachedValue in that mode. The presenter answers through the DataListView
 * callbacks: showData fills the list, while onRetry, showMessage and loadUserInfo switch the
 * network view to its empty, error and no-network states, and taps on the last two either reload
 * or open the wireless settings.
 */
package com.gardavio.eng100.listening.pro.mine;

import android.content.Intent;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.gardavio.eng100.base.bean.RecordInfo;
import com.gardavio.eng100.base.mvp.view.DataListView;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.event.ItemClickListener;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.pro.mine.adapter.RecordAdapter;
import com.gardavio.eng100.listening.pro.mine.presenter.RecordPresenter;
import com.gardavio.eng100.listentest.bean.SampleInfo;
import com.gardavio.eng100.listentest.bean.SampleQuestionInfo;
import com.gardavio.eng100.listentest.pro.question.QuestionV1Activity;

import java.util.ArrayList;
import java.util.List;

public class DownloadRecordActivity extends BaseActivity implements DataListView<RecordInfo> {
    TextView titleView;
    ConstraintLayout backLayout;
    ConstraintLayout toolbarLayout;
    RecyclerView recordList;
    TwinklingRefreshLayout refreshLayout;
    NetWorkLayout netWorkLayout;

    private RecordPresenter recordPresenter;
    private RecordAdapter recordAdapter;

    // Data
    private int modelType;
    /**
     * This list belongs to the activity and is handed to each new RecordAdapter, and click
     * positions index into this same list.
     */
    private List<RecordInfo> records = new ArrayList<>();

    @Override
    protected void createPresenter() {
        recordPresenter = new RecordPresenter(activity);
        recordPresenter.setTitle(this.getClass().getName());
        attachPresenter(recordPresenter, this);
    }

    @Override
    protected void initViews() {
        titleView = findViewById(R.id.toolbarTitle);
        backLayout = findViewById(R.id.cons_toolbar_Back);
        toolbarLayout = findViewById(R.id.toolbar);
        recordList = findViewById(R.id.recordList);
        refreshLayout = findViewById(R.id.refreshLayout);
        netWorkLayout = findViewById(R.id.netWorkLayout);
        backLayout.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        // The screen reuses the question-card layout, which supplies the toolbar, recordList,
        // refreshLayout and netWorkLayout ids found in initViews.
        return R.layout.activity_question_card;
    }

    // 配置刷新控件
    private void setupRefreshLayout() {
        // Pull-to-refresh, load-more and overscroll are all switched off, so the refresh layout
        // only wraps the list, and the listener below only logs.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);
        refreshLayout.setEnableKeepIView(false);

        recordList.setLayoutManager(new NoLinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        recordList.setItemAnimator(new DefaultItemAnimator());
        recordList.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));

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

    // 更新标题栏
    private void updateTitle() {
        toolbarLayout.setVisibility(View.VISIBLE);
        // Mode 1 gets the download-record title; any other mode, including 3, gets the answer-card
        // title.
        if (modelType == 1) {
            titleView.setText("下载记录");
        } else {
            titleView.setText("答题卡");
        }
        backLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {
        // Besides this call, a load starts only from a tap on the network view while it is in its
        // error state.
        recordPresenter.loadRecords(cachedValue, modelType);
    }

    @Override
    protected void initEvents() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra falls back to mode 1, the download history. The same ModelType is
            // later forwarded to the question screen.
            modelType = intent.getIntExtra("ModelType", 1);
        }
        updateTitle();

        setupRefreshLayout();

        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.OnNetWorkClickListener() {
            @Override
            public void onNetWorkClick(View view, NetWorkLayout.NetState state) {
                // NET_ERROR, set by showMessage, retries the load with the same user and mode;
                // NET_NULL, set by loadUserInfo, opens the system wireless settings. Taps in any
                // other state are ignored.
                if (state == NetWorkLayout.NetState.NET_ERROR) {
                    recordPresenter.loadRecords(cachedValue, modelType);
                } else if (state == NetWorkLayout.NetState.NET_NULL) {
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
            }
        });
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        // Registers the toolbar with ImmersionBar as the title bar so that it is kept clear of the
        // status bar.
        immersionBar.titleBar(toolbarLayout).init();
    }

    @Override
    protected void initPresenters() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            this.onBackPressed();
        }
    }

    @Override
    public void showLoading() {
        startLoading();
    }

    @Override
    public void hideLoading() {
        this.stopLoading();
    }

    @Override
    public void hideListLoading() {

    }

    @Override
    public void onRetry() {
        // Shows the empty state, and taps on it start nothing because the click listener handles
        // only the error and no-network states.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
    }

    @Override
    public void showData(List<RecordInfo> dataBeans) {
        // Each call replaces the whole list and builds a new adapter rather than appending, so a
        // repeated load shows only the latest records.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);

        records.clear();
        records.addAll(dataBeans);

        recordAdapter = new RecordAdapter(records, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                RecordInfo listBean = records.get(position);
                String json = listBean.getJson();
                // ModelType 3 opens only the tapped record's questions, parsed from its stored
                // JSON. ModelType 1 passes the tapped record's QCode and BookCode, by which the
                // question screen loads the paper, with every record and the tapped index. Other
                // values do nothing.
                if (modelType == 3) {
                    // The cast below holds only if getTable returns an ArrayList of Parcelable
                    // elements; the questions then travel inside the intent as SampleQuestionList.
                    SampleQuestionInfo sampleQuestionInfo = JsonHelper.fromJson(json, SampleQuestionInfo.class);
                    List<SampleQuestionInfo.TableBean> table = sampleQuestionInfo.getTable();

                    Intent intent = new Intent(context, QuestionV1Activity.class);
                    intent.putParcelableArrayListExtra("SampleQuestionList", (ArrayList<? extends Parcelable>) table);
                    intent.putExtra("QCode", listBean.getQCode());
                    intent.putExtra("QTitle", listBean.getQTitle());
                    intent.putExtra("BookType", listBean.getBookType());
                    intent.putExtra("BookCode", listBean.getBookCode());
                    intent.putExtra("BookTitle", listBean.getBookTitle());
                    intent.putExtra("TitleAudio", listBean.getTitleAudio());
                    intent.putExtra("TitleText", listBean.getTitleText());
                    intent.putExtra("ModelType", modelType);

                    LevelLogger.info("TitleAudio:" + listBean.getTitleAudio());
                    LevelLogger.info("TitleText:" + listBean.getTitleText());
                    startActivity(intent);
                } else if (modelType == 1) {
                    // Every record, not only the tapped one, becomes a SampleInfo.TableBean, so
                    // the question list lines up with records and QuestionIndex points at the
                    // tapped item. For example, tapping the third of five records sends five beans
                    // and index 2.
                    List<SampleInfo.TableBean> list = new ArrayList<>();
                    for (RecordInfo info : records) {
                        SampleInfo.TableBean tableBean = new SampleInfo.TableBean();
                        tableBean.setBookCode(info.getBookCode());
                        tableBean.setQCode(info.getQCode());
                        tableBean.setQType(info.getBookType());
                        tableBean.setTitleText(info.getQTitle());
                        tableBean.setTitleAudio(info.getTitleAudio());
                        tableBean.setTitleText(info.getTitleText());
                        list.add(tableBean);
                    }

                    Intent intent = new Intent(context, QuestionV1Activity.class);
                    intent.putParcelableArrayListExtra("QuestionList", (ArrayList<? extends Parcelable>) list);
                    intent.putExtra("QuestionIndex", position);
                    intent.putExtra("QCode", listBean.getQCode());
                    intent.putExtra("BookCode", listBean.getBookCode());
                    intent.putExtra("BookTitle", listBean.getBookTitle());
                    intent.putExtra("BookType", listBean.getBookType());
                    intent.putExtra("TitleAudio", listBean.getTitleAudio());
                    intent.putExtra("TitleText", listBean.getTitleText());
                    intent.putExtra("ModelType", modelType);

                    startActivity(intent);
                }
            }
        });
        recordList.setAdapter(recordAdapter);
    }

    @Override
    public void showMessage(String message) {
        // The error state both shows the message and lets a tap on the network view retry the
        // load.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        this.showMessage(null, message);
    }

    @Override
    public void loadUserInfo() {
        // Sets the no-network state, in which a tap on the view opens the wireless settings.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
    }
}
