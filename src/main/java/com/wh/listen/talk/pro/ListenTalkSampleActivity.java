/*
 * Shows one part's listening and speaking samples in a three-column grid, and sends a tapped item
 * to the right follow-up screen. initEvents reads Part, PartName and BookCode from the intent. The
 * presenter's load is started from onLoadComplete, from a tap on the NET_ERROR state and from a
 * type-2 RefreshEvent; showData then fills the shared tableItems list. A tap asks a user whose
 * cachedValue is "0" to log in. For anyone else, the tap opens ListenTalkFirstActivity or
 * ListenTalkQuestionActivity, based on the answered flag or saved progress. The action listener
 * first checks the OkDownload task and file hash, and may go through storage, network and Wi-Fi
 * checks to DownloadSampleDialog.
 */
package com.wh.listen.talk.pro;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.callback.OnItemClickListener;
import com.gardavio.eng100.base.constant.AppDirs;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.DownloadPromptDialog;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.ui.event.PositionListener;
import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.view.GridSpacingItemDecoration;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.wh.listen.talk.R;
import com.wh.listen.talk.bean.ListenTalkSampleBean;
import com.wh.listen.talk.bean.RefreshEvent;
import com.wh.listen.talk.constant.TalkConstants;
import com.wh.listen.talk.io.TalkPathHelper;
import com.wh.listen.talk.pro.adapter.ListenTalkSampleAdapter;
import com.wh.listen.talk.pro.presenter.ListenTalkSamplePresenter;
import com.wh.listen.talk.pro.view.ListenTalkSampleView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 听说示例列表页面
 */
public class ListenTalkSampleActivity extends BaseActivity implements ListenTalkSampleView {

    private GridLayoutManager gridLayoutManager;
    TwinklingRefreshLayout refreshLayout;
    RecyclerView listView;
    NetWorkLayout netWorkLayout;
    ConstraintLayout toolbarLayout;
    ConstraintLayout toolbarRightContainer;
    TextView toolbarTitleView;
    ConstraintLayout toolbarBackContainer;
    AppCompatImageView toolbarBackImage;
    /**
     * Set from the "Part" extra. It is sent to the presenter and the adapter, and it is written
     * into each bean's QPart before that bean is sent on.
     */
    private String partCode;
    private String partName;
    /**
     * Used only to forward the "BookCode" extra to the next screen.
     */
    private String bookCode;

    private ListenTalkSampleAdapter sampleAdapter;
    private ListenTalkSamplePresenter presenter;

    /**
     * showData refills this list in place rather than replacing it. Every click handler looks up
     * its item here by position, so the indexes must match the rows the adapter shows.
     */
    private List<ListenTalkSampleBean.TableBean> tableItems = new ArrayList<>();

    @Override
    protected void initViews() {
        toolbarTitleView = findViewById(R.id.toolbarTitle);
        toolbarRightContainer = findViewById(R.id.cons_toolbar_Right);
        toolbarBackContainer = findViewById(R.id.cons_toolbar_Back);
        toolbarBackImage = findViewById(R.id.toolbarImageBack);
        toolbarLayout = findViewById(R.id.toolbar);
        listView = findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.refresh_layout);
        netWorkLayout = findViewById(R.id.netWorkLayout);
        // initEvents sets the same listener again; onClick reacts only to the back container's id.
        toolbarBackContainer.setOnClickListener(this);
    }

    @Override
    protected void onLoadData() {
    }

    @Override
    protected void onLoadComplete() {
        // Asks for the sample list of the current part. The same call with the same three
        // arguments is repeated on a NET_ERROR tap and on a type-2 RefreshEvent.
        presenter.getListenTalkData(partCode, cachedValue, userId);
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

    @Override
    protected void initEvents() {
        initRefreshLayout();

        toolbarLayout.setVisibility(View.VISIBLE);
        toolbarBackContainer.setVisibility(View.VISIBLE);
        toolbarRightContainer.setVisibility(View.GONE);
        toolbarBackContainer.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            partCode = intent.getStringExtra("Part");
            partName = intent.getStringExtra("PartName");
            bookCode = intent.getStringExtra("BookCode");
        }
        // If there is no intent or no PartName extra, this passes null, and a TextView shows null
        // as empty text.
        toolbarTitleView.setText(partName);
        // NET_NULL opens the system wireless settings; NET_ERROR repeats the same load as
        // onLoadComplete. Other states do nothing on tap.
        netWorkLayout.setOnNetWorkClickListener((view, netState) -> {
            if (netState == NetWorkLayout.NetState.NET_NULL) {
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            } else if (netState == NetWorkLayout.NetState.NET_ERROR) {
                presenter.getListenTalkData(partCode, cachedValue, userId);
            }
        });
    }

    private void initRefreshLayout() {
        // Refresh, overscroll and load-more are all off, so this page never pulls new data; the
        // listener below only logs, and onLoadMore calls finishLoadmore on the layout 2000 ms later.
        refreshLayout.setEnableRefresh(false);//关闭刷新
        refreshLayout.setEnableOverScroll(false);//设置关闭越界回弹
        refreshLayout.setEnableLoadmore(false);//关闭加载更多

        refreshLayout.setAutoLoadMore(false);

        // The 3 here must match the column count given to GridSpacingItemDecoration on the next
        // line.
        gridLayoutManager = new GridLayoutManager(context, 3);//3列
        listView.setLayoutManager(gridLayoutManager);//设置LayoutManager
        listView.addItemDecoration(new GridSpacingItemDecoration(3, AndroidUtils.getDimensionPixelSize(R.dimen.x6), true));
        // Change animations are off and every duration is zero, so notifyItemChanged from the
        // download dialog and notifyDataSetChanged from showData redraw cells at once.
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        //设置刷新时动画的执行周期
        itemAnimator.setSupportsChangeAnimations(false);
        itemAnimator.setChangeDuration(0);
        itemAnimator.setAddDuration(0);
        itemAnimator.setRemoveDuration(0);
        listView.setItemAnimator(itemAnimator);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);

                LevelLogger.info("onRefresh");
            }

            @Override
            public void onFinishRefresh() {
                super.onFinishRefresh();
                LevelLogger.info("onFinishRefresh");
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);

                LevelLogger.info("onLoadMore");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadmore();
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

    @Override
    protected void initPresenters() {
    }


    @Override
    protected int getLayoutId() {
        return R.layout.layout_toolbar_refreshlayout;
    }

    @Override
    protected void createPresenter() {
        presenter = new ListenTalkSamplePresenter(this);
        presenter.setNetTag(this.getClass().getName());
        attachPresenter(presenter, this);
    }

    /**
     * 接收刷新事件，eventType为2时重新加载数据
     *
     * @param event 刷新事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void OnRefreshEvent(RefreshEvent event) {
        // Because the subscription is sticky, EventBus hands the last posted RefreshEvent to this
        // method again when the activity registers. A type-2 event posted earlier can therefore
        // start a reload right away.
        if (event.eventType == 2) {
            presenter.getListenTalkData(partCode, cachedValue, userId);
        }
    }

    @Override
    public void showData(List<ListenTalkSampleBean.TableBean> sampleItems) {
        // Any successful result clears an earlier error, no-network or empty state from the status
        // layout.
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        }
        tableItems.clear();
        tableItems.addAll(sampleItems);
        // The adapter is built only on the first result. Later results just call
        // notifyDataSetChanged, so the user id, type and listeners set here stay as they were on
        // the first call.
        if (sampleAdapter == null) {
            sampleAdapter = new ListenTalkSampleAdapter(this, tableItems);
            sampleAdapter.applySpanSizeLookup(listView);
            sampleAdapter.setUserId(cachedValue);
            sampleAdapter.setType(partCode);
            sampleAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Compared as a string. A cachedValue of "0" opens LoginActivity, which gets
                    // this page's simple class name as toPageName, and nothing else happens.
                    if ("0".equals(cachedValue)) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("toPageName", context.getClass().getSimpleName());
                        context.startActivity(intent);
                    } else {
                        ListenTalkSampleBean.TableBean sampleBean = tableItems.get(position);
                        Class<?> targetActivity;
                        // Boolean.valueOf(String) is true only for "true" in any letter case. So
                        // "True" opens the first screen, while "1", "yes" and null fall through to
                        // the progress check.
                        if (Boolean.valueOf(sampleBean.getIsAnswered())) {
                            targetActivity = ListenTalkFirstActivity.class;
                        } else {
                            //进度缓存key
                            String cacheKey = TalkConstants.ANSWER_PROGRESS_KEY.concat(sampleBean.getQCode());
                            // The key is ANSWER_PROGRESS_KEY followed by QCode, read from the
                            // MODULE_NAME store with a default of 0. Any positive stored value
                            // opens ListenTalkFirstActivity; zero or a missing key opens
                            // ListenTalkQuestionActivity.
                            if (SpUtils.getInt(TalkConstants.MODULE_NAME, cacheKey, 0) > 0) {
                                targetActivity = ListenTalkFirstActivity.class;
                            } else {
                                targetActivity = ListenTalkQuestionActivity.class;
                            }
                        }
                        Intent intent = new Intent(ListenTalkSampleActivity.this, targetActivity);
                        // Writes the page's part into the bean in tableItems itself, so the QPart
                        // extra is always this page's part.
                        sampleBean.setQPart(partCode);
                        intent.putExtra("QTitle", sampleBean.getQTitle());
                        intent.putExtra("QPart", sampleBean.getQPart());
                        intent.putExtra("QCode", sampleBean.getQCode());
                        // The bean's UserSLevel is sent under the key "UserLevel".
                        intent.putExtra("UserLevel", sampleBean.getUserSLevel());
                        intent.putExtra("UserMark", sampleBean.getUserMark());
                        intent.putExtra("AnswerInfo", sampleBean.getAnswerInfo());
                        intent.putExtra("AnswerDate", sampleBean.getAnswerDate());
                        intent.putExtra("FullMark", sampleBean.getFullMark());
                        intent.putExtra("BookCode", bookCode);
                        startActivity(intent);
                    }
                }
            });
            sampleAdapter.setOnClickActionListener(new PositionListener() {
                @Override
                public void onPositionChanged(int newPosition, int oldPosition) {
                    // Same login gate as a plain tap. Only oldPosition is used as the index;
                    // newPosition is ignored.
                    if ("0".equals(cachedValue)) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("toPageName", context.getClass().getSimpleName());
                        context.startActivity(intent);
                    } else {
                        ListenTalkSampleBean.TableBean sampleBean = tableItems.get(oldPosition);
                        //判断任务是否已经下载
                        String tag = cachedValue.concat(sampleBean.getQCode());
                        DownloadTask task = OkDownload.getInstance().getTask(tag);
                        // The screen opens directly only when all three hold: the task exists, its
                        // status is FINISH, and isFileOutdated returns true for this part and
                        // code. In every other case the download flow starts.
                        if (task != null && task.progress.status == Progress.FINISH &&
                                TalkPathHelper.isFileOutdated(sampleBean.getQPart(), sampleBean.getQCode())) {
                            String authorId = (String) task.progress.extra3;
                            // The finished task's extra3 is cast to String and checked against the
                            // item's QHash. A failed check starts the download flow again instead
                            // of opening the item.
                            if (!AppUtils.isFileHash(sampleBean.getQHash(), authorId)) {
                                startDownloadItem(oldPosition, sampleBean);
                            } else {
                                // Uses the same target rule as a plain tap: answered, or saved
                                // progress above 0, opens ListenTalkFirstActivity; otherwise
                                // ListenTalkQuestionActivity opens.
                                Class<?> targetActivity;
                                if (Boolean.valueOf(sampleBean.getIsAnswered())) {
                                    targetActivity = ListenTalkFirstActivity.class;
                                } else {
                                    //进度缓存key
                                    String cacheKey = TalkConstants.ANSWER_PROGRESS_KEY.concat(sampleBean.getQCode());
                                    if (SpUtils.getInt(TalkConstants.MODULE_NAME, cacheKey, 0) > 0) {
                                        targetActivity = ListenTalkFirstActivity.class;
                                    } else {
                                        targetActivity = ListenTalkQuestionActivity.class;
                                    }
                                }
                                Intent intent = new Intent(ListenTalkSampleActivity.this, targetActivity);
                                sampleBean.setQPart(partCode);
                                intent.putExtra("QTitle", sampleBean.getQTitle());
                                intent.putExtra("QPart", sampleBean.getQPart());
                                intent.putExtra("QCode", sampleBean.getQCode());
                                intent.putExtra("UserLevel", sampleBean.getUserSLevel());
                                intent.putExtra("UserMark", sampleBean.getUserMark());
                                intent.putExtra("AnswerInfo", sampleBean.getAnswerInfo());
                                intent.putExtra("AnswerDate", sampleBean.getAnswerDate());
                                intent.putExtra("FullMark", sampleBean.getFullMark());
                                intent.putExtra("BookCode", bookCode);
                                startActivity(intent);
                            }
                        } else {
                            startDownloadItem(oldPosition, sampleBean);
                        }
                    }
                }
            });
            listView.setAdapter(sampleAdapter);
        } else {
            sampleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only forwards to checkStorageAndDownload with the same position and bean.
     */
    private void startDownloadItem(int position, ListenTalkSampleBean.TableBean sampleBean) {
        checkStorageAndDownload(position, sampleBean);
    }

    private void checkStorageAndDownload(int position, ListenTalkSampleBean.TableBean sampleBean) {
        // The checks run in order: free space under listenDirPath, then any connection, then
        // Wi-Fi. Each failing check shows a message and stops, so no dialog opens.
        if (!AppUtils.isBlockEnoughSizeCanDownload(AppDirs.listenDirPath)) {
            showMessage(null, "手机磁盘空间不足，无法下载！");
        } else if (!NetworkUtils.isNetworkConnected()) {
            showMessage(null, AppUtils.getNoNetworkPrompt());
        } else {
            // On a connection that isn't Wi-Fi, a prompt appears first. Only onPrimary goes on to
            // the download dialog, and onSecondary does nothing, so declining drops the request.
            if (!NetworkUtils.isWifiConnected()) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                DownloadPromptDialog cancelActionDialog = new DownloadPromptDialog();
                ft.add(cancelActionDialog, "downloadpromptdialog");
                // commitAllowingStateLoss does not throw if the activity has already saved its
                // state, but the dialog may then be lost when the state is restored.
                ft.commitAllowingStateLoss();

                cancelActionDialog.setOnActionEventListener(new ActionListener() {
                    @Override
                    public void onPrimary() {
                        showDownloadSampleDialog(position, sampleBean);
                    }

                    @Override
                    public void onSecondary() {

                    }
                });
            } else {
                showDownloadSampleDialog(position, sampleBean);
            }
        }
    }

    /**
     * The dialog receives the item position, userId as DeviceToken, cachedValue as Ucode, and the
     * bean. The bean's QPart is set first, so the dialog sees this page's part.
     */
    private void showDownloadSampleDialog(int position, ListenTalkSampleBean.TableBean sampleBean) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        DownloadSampleDialog cancelActionDialog = new DownloadSampleDialog();
        Bundle args = new Bundle();
        args.putInt("Position", position);
        args.putString("DeviceToken", userId);
        args.putString("Ucode", cachedValue);
        sampleBean.setQPart(partCode);
        args.putParcelable("ListenTalkSample", sampleBean);
        cancelActionDialog.setArguments(args);
        ft.add(cancelActionDialog, "downloadSampleDialog");
        ft.commitAllowingStateLoss();

        cancelActionDialog.setOnClickActionListener(new PositionListener() {
            @Override
            public void onPositionChanged(int newPosition, int oldPosition) {
                // When the dialog reports back, the cell at oldPosition is redrawn so it shows the
                // new download state. The same routing as a tap then opens the next screen.
                sampleAdapter.notifyItemChanged(oldPosition);
                //进入下一页
                Class<?> targetActivity;
                if (Boolean.valueOf(sampleBean.getIsAnswered())) {
                    targetActivity = ListenTalkFirstActivity.class;
                } else {
                    //进度缓存key
                    String cacheKey = TalkConstants.ANSWER_PROGRESS_KEY.concat(sampleBean.getQCode());
                    if (SpUtils.getInt(TalkConstants.MODULE_NAME, cacheKey, 0) > 0) {
                        targetActivity = ListenTalkFirstActivity.class;
                    } else {
                        targetActivity = ListenTalkQuestionActivity.class;
                    }
                }
                Intent intent = new Intent(ListenTalkSampleActivity.this, targetActivity);
                sampleBean.setQPart(partCode);
                intent.putExtra("QTitle", sampleBean.getQTitle());
                intent.putExtra("QPart", sampleBean.getQPart());
                intent.putExtra("QCode", sampleBean.getQCode());
                intent.putExtra("UserLevel", sampleBean.getUserSLevel());
                intent.putExtra("UserMark", sampleBean.getUserMark());
                intent.putExtra("AnswerInfo", sampleBean.getAnswerInfo());
                intent.putExtra("AnswerDate", sampleBean.getAnswerDate());
                intent.putExtra("FullMark", sampleBean.getFullMark());
                intent.putExtra("BookCode", bookCode);
                startActivity(intent);
            }
        });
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
    public void hideListLoading() {

    }

    /**
     * The text goes to the base two-argument showMessage. The layout is also set to NET_ERROR, so
     * a tap on it repeats the load.
     */
    @Override
    public void showMessage(String message) {
        showMessage(null, message);
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        }
    }

    @Override
    public void loadUserInfo() {
        // NET_NULL is the state whose tap opens the system wireless settings, as set up in
        // initEvents.
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
        }
    }

    @Override
    public void onRetry() {
        // The tap listener ignores NET_DATA_EMPTY, so this state offers no way to retry.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
    }

    @Override
    public void onClick(View view) {
        // The base handler runs first; only the toolbar back container then leads to
        // onBackPressed.
        super.onClick(view);
        if (view.getId() == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
