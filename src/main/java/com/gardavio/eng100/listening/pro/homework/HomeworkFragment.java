/*
 * Shows the user's homework list in a pull-to-refresh RecyclerView and sends a tapped item to the
 * screen that matches its work type and status. Every full reload goes through onLoadComplete,
 * which asks the class presenter for class info; showResultFailure then stores the class and, when
 * there is one, asks the table presenter for the first page (type 0, SortID "0"). showTableList
 * replaces the shared homeworkList on type 0 or appends to it on type 1, and load-more pages by
 * the last item's SortID. Without a connection, NetWorkLayout shows a no-network state. Clicking
 * it either opens wireless settings or retries. Class-code, login and sticky refresh events run
 * the same reload.
 */
package com.gardavio.eng100.listening.pro.homework;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.BallPulseView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.gardavio.eng100.base.bean.RefreshHomeworkEvent;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.ui.BaseFragment;
import com.gardavio.eng100.base.ui.event.PositionListener;
import com.gardavio.eng100.base.utils.ToastUtils;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.bean.HomeworkBean;
import com.gardavio.eng100.listening.pro.homework.adapter.HomeworkAdapter;
import com.gardavio.eng100.listening.pro.homework.presenter.ClassInfoPresenter;
import com.gardavio.eng100.listening.pro.homework.presenter.HomeworkTablePresenter;
import com.gardavio.eng100.listening.pro.homework.view.HomeworkDetailView;
import com.gardavio.eng100.listening.pro.homework.view.HomeworkListView;
import com.gardavio.eng100.listentest.pro.question.QuestionFirstActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述：作业
 */
public class HomeworkFragment extends BaseFragment implements
        HomeworkListView,HomeworkDetailView {
    //toolbar
    private ConstraintLayout toolbar;
    private TextView titleView;
    private ConstraintLayout backButton;

    private ConstraintLayout rootLayout;
    private RelativeLayout listContainer;
    private LinearLayout promptContainer;

    private TextView createClassText, promptText;
    private ConstraintLayout classCodeButton;

    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private NetWorkLayout netWorkLayout;

    /**
     * Created on the first showTableList call that has rows, so every notify call before that is
     * skipped by its null check.
     */
    private HomeworkAdapter adapter;
    /**
     * classCode is filled from showResultFailure's className argument; an empty or null value
     * makes updatePrompt show the "no class" prompt.
     */
    private String tabTitle, classCode;
    //描述：上一次SortID
    private String lastSortId = "0";
    private HomeworkTablePresenter homeworkPresenter;
    /**
     * Used only by onLoadComplete, whose addClass request starts each full reload.
     */
    private ClassInfoPresenter classPresenter;
    //描述：作业列表
    private List<HomeworkBean.TableBean> homeworkList = new ArrayList<>();
    private int selectedIndex = -1;
    private int loadState = 0;
    private String pendingWorkId;

    @Override
    protected void initView(View views) {
        // Every view is looked up here; initOnce and setupToolbar use them right away, so they
        // assume this has already run.
        listContainer = (RelativeLayout) views.findViewById(R.id.rlListView);
        titleView = views.findViewById(R.id.toolbarTitle);
        backButton = views.findViewById(R.id.cons_toolbar_Back);
        createClassText = (TextView) views.findViewById(R.id.tvCreateClass);
        toolbar = (ConstraintLayout) views.findViewById(R.id.toolbar);
        refreshLayout = (TwinklingRefreshLayout) views.findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) views.findViewById(R.id.listView);
        netWorkLayout = (NetWorkLayout) views.findViewById(R.id.netWorkLayout);
        classCodeButton = (ConstraintLayout) views.findViewById(R.id.consBtnContainer);
        promptText = (TextView) views.findViewById(R.id.tvPrompt);
        promptContainer = (LinearLayout) views.findViewById(R.id.llPromptContainer);
        classCodeButton.setOnClickListener(this);
        backButton.setVisibility(View.GONE);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_homework;
    }

    /**
     * tabTitle must be read before setupToolbar, which puts it into the title view. In the retry
     * listener, NET_NULL opens wireless settings while still offline but reloads once a connection
     * is back; NET_ERROR always reloads.
     */
    @Override
    protected void initOnce() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            tabTitle = arguments.getString("tabTitle");
        }
        setupToolbar();
        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.OnNetWorkClickListener() {
            @Override
            public void onNetWorkClick(View view, NetWorkLayout.NetState netState) {
                if (netState==NetWorkLayout.NetState.NET_NULL){
                    if (!NetworkUtils.isNetworkConnected()) {
                        startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
                    }else{
                        onLoadComplete();
                    }
                }else if (netState==NetWorkLayout.NetState.NET_ERROR){
                    onLoadComplete();
                }
            }
        });
    }

    /**
     * Marks the status bar translucent before initialising the inherited immersionBar, then
     * finishes by configuring the refresh layout and list.
     */
    private void setupToolbar() {
        setTranslucentStatusBar(true);
        immersionBar.init();
        toolbar.setVisibility(View.VISIBLE);
        titleView.setText(tabTitle);
        backButton.setVisibility(View.GONE);
        setupRefresh();
    }

    /**
     * Load-more starts enabled. showTableList turns it off when a page comes back empty, and
     * showResultFailure turns it back on before each first-page request.
     */
    private void setupRefresh() {
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setAutoLoadMore(true);
        ProgressLayout headerView = new ProgressLayout(hostActivity);
        headerView.setColorSchemeColors(AndroidUtils.getColor(R.color.app_main_color));
        refreshLayout.setHeaderView(headerView);
        // 加载更多 方式
        final BallPulseView bottomView = new BallPulseView(hostActivity);
        bottomView.setIndicatorColor(AndroidUtils.getColor(R.color.app_main_color));
        bottomView.setAnimatingColor(AndroidUtils.getColor(R.color.app_main_color));
        bottomView.setNormalColor(AndroidUtils.getColor(R.color.app_main_color));
        refreshLayout.setBottomView(bottomView);
        // 设置布局管理器
        recyclerView.setLayoutManager(new NoLinearLayoutManager(hostActivity, RecyclerView.VERTICAL, false));
        // Zero durations on add, remove and change mean that notifyDataSetChanged after a page
        // load swaps rows at once.
        DefaultItemAnimator animator = new DefaultItemAnimator();
        //取消局部刷新时的闪烁效果
        animator.setSupportsChangeAnimations(false);
        animator.setChangeDuration(0);
        animator.setAddDuration(0);
        animator.setRemoveDuration(0);
        recyclerView.setItemAnimator(animator);



        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Pulling down while offline only stops the spinner and does not switch
                // NetWorkLayout to NET_NULL, unlike calling onLoadComplete directly.
                if (NetworkUtils.isNetworkConnected()) {
                    onLoadComplete();
                }else{
                    refreshLayout.finishRefreshing();
                }

            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The last loaded item's SortID is the cursor for the next page, requested as type
                // 1. An empty list has no cursor, so load-more just finishes without a request.
                if (homeworkList.isEmpty()) {
                    refreshLayout.finishLoadmore();
                    return;
                }
                HomeworkBean.TableBean homeworkBean = homeworkList.get(homeworkList.size() - 1);
                lastSortId = homeworkBean.getSortID();
                homeworkPresenter.loadTable(1, lastSortId,cachedValue,userId);
            }
        });
    }

    @Override
    protected void onLoadData() {

    }

    /**
     * Single entry point for a full reload. Online, it requests class info from the class
     * presenter, which reports back through this fragment's view callbacks. Offline, it shows
     * NET_NULL and stops any pull-to-refresh spinner.
     */
    @Override
    protected void onLoadComplete() {
        if (NetworkUtils.isNetworkConnected()){
            classPresenter.addClass(cachedValue,userId);
        }else {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
            }
        }


    }

    /**
     * A class-code update and a login both restart the full load from class info.
     */
    @Override
    public void onEventAllMain(EventBusType event) {
        super.onEventAllMain(event);
        if (event == EventBusType.UPDATE_CLASS_CODE) {
            onLoadComplete();
        }else if(event==EventBusType.LGOIN){
            onLoadComplete();
        }
    }

    /**
     * With a class, it hides the prompt and class-code button but leaves the list container's
     * visibility to showTableList, and pre-sets the "no homework" text. Without a class, it hides
     * the list and shows the "no class" prompt with the button that opens EditClassCodeActivity.
     */
    private void updatePrompt() {
        if (!TextUtils.isEmpty(classCode)) {
            promptText.setText(AndroidUtils.getString(R.string.HaventHomeworkPrompt));
            promptContainer.setVisibility(View.GONE);
            classCodeButton.setVisibility(View.GONE);
        } else {
            listContainer.setVisibility(View.GONE);
            promptText.setText(AndroidUtils.getString(R.string.DontCreateClassPrompt));
            classCodeButton.setVisibility(View.VISIBLE);
            promptContainer.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRefreshHomeworkEventBus(RefreshHomeworkEvent refreshHomeworkEvent) {
        // Removing the sticky event first means it is handled once and is not delivered again on a
        // later registration. Type 1 reloads when online, otherwise it only redraws the rows
        // already held. Type 2 only redraws. Any other type is ignored.
        org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(refreshHomeworkEvent);
        int type = refreshHomeworkEvent.getType();
        if (type == 1) {
            //刷新作业
            if (NetworkUtils.isNetworkConnected()){
                onLoadComplete();
            }else{
                if (adapter!=null){
                    adapter.notifyDataSetChanged();
                }
            }

        } else if (type == 2) {
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void initPresenters() {
        // Both presenters are tagged with this class name and attached with this fragment as their
        // view, so their results arrive in the HomeworkListView and HomeworkDetailView callbacks
        // below.
        homeworkPresenter = new HomeworkTablePresenter(hostActivity);
        homeworkPresenter.setTag(getClass().getName());
        attachPresenter(homeworkPresenter, this);

        classPresenter = new ClassInfoPresenter(hostActivity);
        classPresenter.setTag(getClass().getName());
        attachPresenter(classPresenter, this);
    }



    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Only the class-code button is handled here; it opens EditClassCodeActivity with from =
        // 0.
        if (id == R.id.consBtnContainer) {
            Intent intent = new Intent(hostActivity, EditClassCodeActivity.class);
            intent.putExtra("from", 0);
            startActivity(intent);

        }
    }

    @Override
    public void showTableList(int type, List<HomeworkBean.TableBean> data) {
        // Type 0 is a first page, type 1 a load-more page. For example, a first page of 3 rows
        // followed by a page of 2 leaves 5 rows. A further empty type 1 page keeps the 5 rows,
        // ends the footer and disables load-more.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
        }
        if (type == 0) {
            homeworkList.clear();
        }
        homeworkList.addAll(data);
        // An empty first page returns before the adapter is touched. It switches off load-more and
        // shows the "no homework" prompt without the class-code button.
        if (type == 0 && data.size() == 0) {
            refreshLayout.setEnableLoadmore(false);
            refreshLayout.setAutoLoadMore(false);
            //没有作业
            listContainer.setVisibility(View.GONE);
            promptContainer.setVisibility(View.VISIBLE);
            classCodeButton.setVisibility(View.GONE);
            promptText.setText(AndroidUtils.getString(R.string.HaventHomeworkPrompt));
            return;
        }
        if (type == 1) {
            if (refreshLayout!=null){
                refreshLayout.finishLoadmore();
            }
            if (data.size() == 0) {
                if (refreshLayout != null) {
                    refreshLayout.setEnableLoadmore(false);
                }
                if (adapter != null) {
                    // On an exhausted list the adapter gets setHasMore(true); showResultFailure
                    // sets it back to false before the next first-page request.
                    adapter.setHasMore(true);
                }
            }
        }
        listContainer.setVisibility(View.VISIBLE);
        promptContainer.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            // The adapter gets homeworkList, the inherited cachedValue as user code and its click
            // listener only here, so the listener is registered once for the fragment's lifetime.
            adapter = new HomeworkAdapter(hostActivity, homeworkList);
            adapter.setUserCode(cachedValue);
            adapter.setHasMore(false);
            recyclerView.setAdapter(adapter);

            adapter.setOnClickActionListener(new PositionListener() {
                @Override
                public void onPositionChanged(int actionId, int position) {
                    // Offline taps show the no-network message and open nothing.
                    if (!NetworkUtils.isNetworkConnected()) {
                        showMessage(null, AppUtils.getNoNetworkPrompt());
                    } else {
                        HomeworkBean.TableBean tableBean = homeworkList.get(position);
                        String status = tableBean.getStatus(),
                                isAnswered = tableBean.getIsAnswered(),
                                workType = tableBean.getWorkType();
                        final String workId = tableBean.getWorkID();
                        // Work type "15" is checked first, whatever the answered state. Otherwise
                        // status "1", or isAnswered equal to "true" ignoring case
                        // (Boolean.valueOf), opens HomeworkDownloadActivity. Next, status "2"
                        // opens QuestionFirstActivity and status "0" shows a not-started toast.
                        // For example, type "3", status "2", isAnswered "false" reaches the
                        // answering screen, while the same item with isAnswered "true" opens the
                        // download screen. Any other status that is unanswered does nothing.
                        if ("15".equals(workType)) {
                            if ("0".equals(status)) {
                                ToastUtils.showShortToast("该作业暂未开始！");
                            } else {
                                ARouter
                                        .getInstance()
                                        .build("/fullmarks/homeworkwrongquestion")
                                        .withString("workID", workId)
                                        .withString("bookCode", tableBean.getBookCode())
                                        .withString("workType", workType)
                                        .withString("status", status)
                                        .withString("isAnswered", isAnswered)
                                        .navigation();
                            }
                        } else if ("1".equals(status)||true==(Boolean.valueOf(isAnswered))) {
                            //已作答或状态为1：进入作业下载界面
                            Intent intent = new Intent(hostActivity, HomeworkDownloadActivity.class);
                            intent.putExtra("WorkID", tableBean.getWorkID());
                            intent.putExtra("WorkType", tableBean.getWorkType());
                            intent.putExtra("UserRanking", tableBean.getUserRanking());
                            intent.putExtra("UserLevel", tableBean.getUserLevel());
                            intent.putExtra("UserMark", tableBean.getUserMark());
                            intent.putExtra("RightRate", tableBean.getRightRate());
                            intent.putExtra("FullMark", tableBean.getFullMark());
                            intent.putExtra("IsAnswered", tableBean.getIsAnswered());
                            intent.putExtra("Status", tableBean.getStatus());
                            intent.putExtra("DataStatus", tableBean.getDataStatus());
                            intent.putExtra("AnswerDate", tableBean.getAnswerDate());
                            intent.putExtra("AnswerCode", tableBean.getAnswerCode());
                            startActivity(intent);
                            hostActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        } else {
                            if ("2".equals(status)) {
                                //状态为2：进入答题界面
                                Intent intent = new Intent(hostActivity, QuestionFirstActivity.class);
                                intent.putExtra("BookCode", tableBean.getBookCode());
                                intent.putExtra("BookTitle", tableBean.getModuleName());
                                intent.putExtra("TitleText", tableBean.getQuestionTitle());
                                intent.putExtra("TitleAudio", "");
                                intent.putExtra("IsAnswered", isAnswered);
                                intent.putExtra("WorkID", tableBean.getWorkID());
                                intent.putExtra("Status", status);
                                intent.putExtra("AnswerType", "2");
                                intent.putExtra("CurrentAnswerType", "2");
                                intent.putExtra("ModelType", 5);
                                startActivity(intent);
                                hostActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            } else if ("0".equals(status)) {
                                ToastUtils.showShortToast("该作业暂未开始！");
                            }
                        }

                    }
                }
            });
        }

    }

    //显示错误界面
    @Override
    public void showTableError(int type, String message) {

        // A failed first page shows NET_ERROR only when no rows are held, so rows from an earlier
        // load stay visible. A failed load-more ends the footer and shows the no-network message
        // instead.
        if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
        }
        if (type == 0) {
            if (homeworkList != null) {
                if (homeworkList.size() == 0) {
                    netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
                }
            }
        } else {
            if (refreshLayout != null) {
                refreshLayout.finishLoadmore();
            }
            showMessage(null, AppUtils.getNoNetworkPrompt());
        }
    }

    @Override
    public void loadUserInfo() {

    }

    @Override
    public void hideTableLoading() {

    }

    @Override
    public void showLoading() {
        // Loading indicators are delegated to the host activity.
        hostActivity.startLoading();
    }

    @Override
    public void hideLoading() {
        hostActivity.stopLoading();
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void showMessage(String msg) {
        // This one-argument form only returns NetWorkLayout to its normal state and does not
        // display msg.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
    }

    @Override
    public void showResult(String className, String classCode, String itemsID,
                           String userNickname, String expiredMessage) {

    }

    @Override
    public void showResultFailure(String className, String classCode, String itemsID,
                                  String userNickname, String expiredMessage) {
        // The class name received here becomes classCode. For example, "Class A" hides the prompt,
        // re-enables load-more, resets hasMore and SortID, then requests page type 0. An empty or
        // null name (TextUtils.isEmpty) leaves the "no class" prompt and only stops the spinner.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        this.classCode = className;
        updatePrompt();
        if (!TextUtils.isEmpty(className)) {
            //描述：查询作业列表
            lastSortId = "0";
            if (refreshLayout != null) {
                refreshLayout.setEnableLoadmore(true);
                refreshLayout.setAutoLoadMore(true);
            }

            if (adapter != null) {
                adapter.setHasMore(false);
            }
            homeworkPresenter.loadTable(0, lastSortId,cachedValue,userId);
        }else{
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
            }
        }

    }

    @Override
    public void showFailure(String msg) {
        // NET_ERROR is shown only when online with an empty list; offline, the state set by
        // onLoadComplete stays. The refresh spinner always stops.
        if (NetworkUtils.isNetworkConnected()&&homeworkList != null) {
            if (homeworkList.size() == 0) {
                netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
            }
        }
        if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
        }
    }


    @Override
    public void showDetail(int type, String text) {
    }
}
