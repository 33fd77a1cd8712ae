/*
 * Shows the days of one learning plan (WordUtils.TYPE_LEARN) as a four-column grid. From that grid
 * the user can open an unlocked day, or change or reset the plan. The plan id comes from the
 * "planid" intent extra read in initEvents, and every presenter call passes it. Loads go to the
 * schedule presenter and the plan presenter, and their results arrive through showScheduleItems
 * and showPlanItem. showPlanItem stores the plan's finish flag, which decides what the toolbar's
 * right button does, while a tap on a finished day goes through checkDayStatus and ends in
 * showSchedule, which opens the study screen. Sticky update events reload both lists and sync
 * study records.
 */
package com.gardavio.eng100.word.pro;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.PromptDialog;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.ToastUtils;
import com.gardavio.eng100.base.view.GridSpacingItemDecoration;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.WordSchedulerInfo;
import com.gardavio.eng100.word.bean.event.UpdatePlanMain;
import com.gardavio.eng100.word.bean.event.UpdateScheduleEvent;
import com.gardavio.eng100.word.data.WordUtils;
import com.gardavio.eng100.word.pro.adapter.listener.ItemClickListener;
import com.gardavio.eng100.word.pro.adapter.WordScheduleAdapter;
import com.gardavio.eng100.word.pro.presenter.PlanSchedulePresenter;
import com.gardavio.eng100.word.pro.presenter.PlanListPresenter;
import com.gardavio.eng100.word.pro.presenter.SyncPresenter;
import com.gardavio.eng100.word.pro.view.PlanListView;
import com.gardavio.eng100.word.pro.view.WordDetailView;
import com.gardavio.eng100.word.pro.view.WordSchedulerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WordScheduleActivity extends BaseActivity implements WordDetailView, PlanListView, WordSchedulerView {
    private TextView toolbarTitle;
    private TextView rightButton;
    private ConstraintLayout backLayout;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private WordScheduleAdapter scheduleAdapter;
    /**
     * Replaced by the list given to showScheduleItems; item clicks and showSchedule index into it
     * by adapter position, so it must be the same list the adapter was built from.
     */
    private List<WordSchedulerInfo> scheduleList = new ArrayList<>();
    private PlanListPresenter planPresenter;
    private SyncPresenter studyPresenter;
    private PlanSchedulePresenter schedulePresenter;
    private PlanInfo planInfo;
    private String planId;
    /**
     * Copied from PlanInfo.getIsFinish; 1 makes the right button reset the plan, anything else,
     * including the 0 held before the plan loads, opens plan settings.
     */
    private int planFinishState = 0;

    @Override
    protected void initViews() {
        toolbarTitle = findViewById(R.id.toolbarTitle);
        backLayout = findViewById(R.id.cons_toolbar_Back);
        recyclerView = findViewById(R.id.recyclerView);
        rightButton = findViewById(R.id.tvRightBtn);
        // Both clicks are dispatched by id in onClick below.
        rightButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {
        // Reloads both the day grid and the plan, so the grid and the button label reflect the
        // current plan.
        schedulePresenter.loadPlanSchedule(cachedValue, planId);
        planPresenter.loadStudyPlan(cachedValue, planId);
    }

    @Override
    protected void initEvents() {
        immersionBar.titleBar(R.id.toolbar).init();
        toolbarTitle.setText("学单词");
        backLayout.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("改计划");
        // Read before any load; if the extra is missing, planId is null and is passed as such to
        // every presenter call.
        planId = getIntent().getStringExtra("planid");
        // Span count 4 must match the 4 columns given to the spacing decoration below.
        gridLayoutManager = new GridLayoutManager(activity, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, AndroidUtils.getDimensionPixelSize(R.dimen.x10), true));

    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_toolbar_recyclerview;
    }

    @Override
    protected void initPresenter() {
        schedulePresenter = new PlanSchedulePresenter(this);
        attachPresenter(schedulePresenter, this);
        planPresenter = new PlanListPresenter(activity);
        attachPresenter(planPresenter, this);
        studyPresenter = new SyncPresenter(this);
        // The sync presenter is labelled with this class's simple name, "WordScheduleActivity".
        studyPresenter.setTitle(this.getClass().getSimpleName());
        attachPresenter(studyPresenter, this);

    }

    @Override
    public void onClick(View v) {
        // Base handling runs first; the branches below only add this screen's two buttons.
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.cons_toolbar_Back) {
            onBackPressed();

        } else if (i == R.id.tvRightBtn) {
            // A finished plan cannot be edited, only reset: the primary dialog action resets the
            // learn plan and the secondary action does nothing.
            if (planFinishState == 1) {
                PromptDialog promptDialog = new PromptDialog(activity, new ActionListener() {
                    @Override
                    public void onPrimary() {
                        //重置新学计划
                        planPresenter.resetTopPlan(cachedValue, planId, WordUtils.TYPE_LEARN);
                    }

                    @Override
                    public void onSecondary() {

                    }
                });
                promptDialog.setTitleText("提示");
                promptDialog.setContentText("确定要重置学习计划？");
                promptDialog.setDialogType(1);
                promptDialog.show();
            } else {
                // An unfinished plan opens plan settings for this plan id as a learn plan.
                Intent intent = new Intent(this, PlanSettingsNewActivity.class);
                intent.putExtra("status", 1);
                intent.putExtra("type", WordUtils.TYPE_LEARN);
                intent.putExtra("planid", planId);
                intent.putExtra("from", 3);
                startActivity(intent);
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void eventBusUpdateStudyPlan(UpdatePlanMain eventUpdatePlanMain) {
        // Removed at once so the sticky event is not delivered again; only TYPE_LEARN triggers a
        // reload, so the TYPE_RECITE event that WordSettingsActivity also posts is ignored here.
        EventBus.getDefault().removeStickyEvent(eventUpdatePlanMain);
        if (eventUpdatePlanMain.type == WordUtils.TYPE_LEARN) {
            schedulePresenter.loadPlanSchedule(cachedValue, planId);
            planPresenter.loadStudyPlan(cachedValue, planId);
            studyPresenter.syncRecords(cachedValue, userId);
        }
    }

    @Override
    public void showScheduleItems(List<WordSchedulerInfo> scheduleInfos) {
        scheduleList = scheduleInfos;
        // A new adapter is built on every load instead of updating the old one, so the click
        // listener always reads the freshly assigned scheduleList.
        scheduleAdapter = new WordScheduleAdapter(scheduleList);
        scheduleAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only days whose isFinish is true can be opened; the presenter checks that day
                // and its answer arrives in showSchedule with the same position.
                if (scheduleList.get(position).isFinish()) {
                    schedulePresenter.checkDayStatus(cachedValue, planId, position);
                } else {
                    ToastUtils.showShortToast("还未解锁！");
                }
            }
        });
        // Span setup is applied to the RecyclerView before the adapter is attached.
        scheduleAdapter.setupGridSpan(recyclerView);
        recyclerView.setAdapter(scheduleAdapter);
    }

    @Override
    public void showSchedule(int pos, int days) {
        // The day number comes from the item, not from the position: pos 2 holding an item whose
        // getDay is 3 starts the study screen with "day" = 3.
        int dayIndex = scheduleList.get(pos).getDay();
        Intent intent = new Intent(activity, StudyWordPerformActivity.class);
        intent.putExtra("planid",planId);
        intent.putExtra("day", dayIndex);
        startActivity(intent);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void updateWordSchedule(UpdateScheduleEvent updateScheduleEvent) {
        // Unlike the UpdatePlanMain handler, this one reloads for any event type and also syncs
        // records for userId.
        EventBus.getDefault().removeStickyEvent(updateScheduleEvent);
        int type = updateScheduleEvent.getType();
        schedulePresenter.loadPlanSchedule(cachedValue, planId);
        planPresenter.loadStudyPlan(cachedValue, planId);
        studyPresenter.syncRecords(cachedValue, userId);
    }

    @Override
    public void setLoadingVisible(boolean isVisible) {

    }

    @Override
    public void showPlanItem(PlanInfo planInfo) {
        this.planInfo = planInfo;
        // A value of 1 turns the button into "reset plan"; any other value restores "change plan".
        planFinishState = planInfo.getIsFinish();
        if (planFinishState == 1) {
            rightButton.setText("重置计划");
        } else {
            rightButton.setText("改计划");
        }
    }


    @Override
    public void showPlanList(List<PlanInfo> list) {

    }

    @Override
    public void setEmptyVisible(boolean isVisible) {
        // An empty result triggers another load of both the schedule and the plan.
        if (isVisible) {
            schedulePresenter.loadPlanSchedule(cachedValue, planId);
            planPresenter.loadStudyPlan(cachedValue, planId);
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {

    }

    @Override
    public void showTitle(String title) {

    }

    @Override
    public void showHint(String hint) {

    }

    @Override
    public void showToast(String message) {

    }

    @Override
    public void showMessage(String title, String content) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void onRetry() {

    }


}
