/*
 * Lets the user set how many words a study plan covers each day. With status 0, the presenter
 * builds a new plan for the category and resource. With status 1, it loads the existing plan by
 * id. Either way, the result arrives in showPlanItem, which fills the screen and fades it in. The
 * minus and plus buttons change the daily count in steps of minEveryNum, and loadUserInfo
 * recomputes the number of days and the end date. Finish stamps and saves the plan, and a
 * successful save posts a sticky refresh event and returns to the page chosen by the from extra.
 */
package com.gardavio.eng100.word.pro;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.DateTimeHelper;
import com.gardavio.eng100.base.utils.FadeUtils;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.event.UpdatePlanList;
import com.gardavio.eng100.word.bean.event.UpdatePlanMain;
import com.gardavio.eng100.word.bean.event.UpdateScheduleEvent;
import com.gardavio.eng100.word.data.WordUtils;
import com.gardavio.eng100.word.pro.presenter.PlanListPresenter;
import com.gardavio.eng100.word.pro.view.PlanListView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PlanSettingsActivity extends BaseActivity implements PlanListView {

    private ConstraintLayout containerLayout, backLayout;
    private Button finishButton;
    private TextView toolbarTitleText, resourceTitleText, wordsCountText, everyWordCountText, planDayText;

    private int resourceId;
    private String planId;
    /**
     * Upper limit for the daily count; showPlanItem replaces it with the plan's remaining word
     * count.
     */
    private int remainNum = 30;
    private int defaultEveryNum = 30;
    /**
     * Serves both as the smallest allowed daily count and as the step size of the plus and minus
     * buttons.
     */
    private int minEveryNum = 5;
    /**
     * 0 creates a new plan and 1 edits the plan named by planId; onLoadComplete loads nothing for
     * any other value.
     */
    private int status = 0;
    private int cate = WordUtils.CATE_BOOK;
    private int type = WordUtils.TYPE_RECITE;
    /**
     * The values 1, 2 or 3 choose the screen that is opened after saving; the default is 1.
     */
    private int fromPage;
    private PlanInfo planInfo = null;

    private PlanListPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_plan_settings;
    }

    @Override
    protected void initViews() {
        backLayout = findViewById(R.id.cons_toolbar_Back);
        containerLayout = findViewById(R.id.consContainer);

        backLayout.setOnClickListener(this);
        finishButton = findViewById(R.id.btnFinish);
        toolbarTitleText = findViewById(R.id.toolbarTitle);
        resourceTitleText = findViewById(R.id.tvResourceTitle);
        wordsCountText = findViewById(R.id.tvWordsCount);
        findViewById(R.id.btnSubtract).setOnClickListener(this);
        everyWordCountText = findViewById(R.id.tvEveryWordCount);
        findViewById(R.id.btnPlus).setOnClickListener(this);
        planDayText = findViewById(R.id.tvPlanDay);

        finishButton.setOnClickListener(this);
    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected void onLoadComplete() {
        if (status == 0) {
            presenter.createPlanByCategory(cachedValue, cate, resourceId, type);
        } else if (status == 1) {
            presenter.loadStudyPlan(cachedValue, planId);
        }
    }

    @Override
    protected void afterLoadComplete() {

    }

    @Override
    protected void initEvents() {
        immersionBar.titleBar(R.id.toolbar)
                .init();

        backLayout.setVisibility(View.VISIBLE);

        toolbarTitleText.setText("调整计划");

        Intent intent = this.getIntent();
        planId = intent.getStringExtra("planid");
        status = intent.getIntExtra("status", 0);

        type = intent.getIntExtra("type", WordUtils.TYPE_RECITE);
        cate = intent.getIntExtra("cate", WordUtils.CATE_BOOK);
        fromPage = intent.getIntExtra("from", 1);

        resourceId = intent.getIntExtra("resourceid", 0);

        // Learn plans start at 15 words a day and recite plans at 30; any other type keeps the
        // field's initial value of 30.
        if (type == WordUtils.TYPE_LEARN) {
            defaultEveryNum = 15;
        } else if (type == WordUtils.TYPE_RECITE) {
            defaultEveryNum = 30;
        }

        containerLayout.setAlpha(0);
    }

    @Override
    protected void createPresenter() {
        presenter = new PlanListPresenter(this);
        attachPresenter(presenter, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Until showPlanItem sets planInfo, only the back button responds, because every other
        // branch reads planInfo.
        if (planInfo == null && id != R.id.cons_toolbar_Back) {
            return;
        }
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.btnFinish) {
            // A new plan gets a fresh UUID, creation and modification times and the top flag; an
            // existing plan keeps its id, and only its version is raised by one and its
            // modification time updated.
            if (status == 0) {
                planInfo.setID(AppUtils.getUUID());
                planInfo.setCreateDate(DateTimeHelper.currentDateTime());
                planInfo.setModifyDate(DateTimeHelper.currentDateTime());
                planInfo.setIsTop(WordUtils.WORD_TOP);
            } else {
                planInfo.setVersion(planInfo.getVersion() + 1);
                planInfo.setModifyDate(DateTimeHelper.currentDateTime());
            }

            presenter.replaceStudyPlan(cachedValue, type, planInfo);
        } else if (id == R.id.btnSubtract) {

            int everyNum = planInfo.getEveryNum();
            // For example, 15 becomes 10 and 10 becomes 5; at 5 the step is refused with a
            // message.
            if (everyNum > minEveryNum) {
                everyNum = everyNum - minEveryNum;
                everyWordCountText.setText(String.valueOf(everyNum));
                planInfo.setEveryNum(everyNum);
                loadUserInfo();
            } else {
                showMessage(null, "单词数不能低于" + minEveryNum);
            }

        } else if (id == R.id.btnPlus) {

            int everyNum = planInfo.getEveryNum();
            // The new count must stay strictly below remainNum: with 30 words left, 20 becomes 25,
            // but 25 is refused because 30 is not below 30.
            if (everyNum + minEveryNum < remainNum) {
                everyNum = everyNum + minEveryNum;
                everyWordCountText.setText(String.valueOf(everyNum));
                planInfo.setEveryNum(everyNum);
                loadUserInfo();
            } else {
                showMessage(null, "剩余单词数不足");
            }

        }
    }


    @Override
    public void setLoadingVisible(boolean show) {
        // A value of true is treated as a successful save; a from value outside 1 to 3 posts
        // nothing and stays on this screen.
        if (show) {
            if (fromPage == 1) {
                UpdatePlanMain updatePlanMain = new UpdatePlanMain();
                updatePlanMain.type = type;
                EventBus.getDefault().postSticky(updatePlanMain);
                startActivityAndFinish(WordMainActivity.class, false);
            } else if (fromPage == 2) {
                UpdatePlanList updatePlanList = new UpdatePlanList();
                updatePlanList.type = type;
                EventBus.getDefault().postSticky(updatePlanList);
                startActivityAndFinish(WordsPlanActivity.class, false);

            } else if (fromPage == 3) {
                UpdateScheduleEvent scheduleEvent = new UpdateScheduleEvent(1);
                scheduleEvent.setType(1);
                EventBus.getDefault().postSticky(scheduleEvent);
                startActivityAndFinish(WordScheduleActivity.class, false);
            }

        } else {
            showMessage(null, "创建失败！");
        }
    }

    @Override
    public void showPlanList(List<PlanInfo> results) {

    }

    @Override
    public void showPlanItem(PlanInfo planInfo) {
        this.planInfo = planInfo;
        this.resourceId = planInfo.getResourceID();
        this.remainNum = planInfo.getRemainNum();

        // The title joins the book name and the plan name with " - ".
        resourceTitleText.setText(planInfo.getParentName().concat(" - ").concat(planInfo.getPlanName()));
        if (status == 0) {
            // A new plan's daily count is reset to the default for its type; an existing plan
            // keeps its saved count.
            planInfo.setEveryNum(defaultEveryNum);
            everyWordCountText.setText(String.valueOf(defaultEveryNum));

        } else if (status == 1) {
            int every = planInfo.getEveryNum();
            everyWordCountText.setText(String.valueOf(every));
        }

        loadUserInfo();
        FadeUtils.fadeIn(containerLayout);
    }

    @Override
    public void setRefreshing(boolean refresh) {

    }

    @Override
    public void setEmptyVisible(boolean empty) {

    }

    /**
     * Reads planInfo, so it only works after showPlanItem has set it; the daily count is used as a
     * divisor and must not be 0.
     */
    private void loadUserInfo() {
        int wordsCount = planInfo.getRemainNum();
        int everyNum = planInfo.getEveryNum();

        //按每日单词数计算剩余天数，不足一天按一天算
        int days = wordsCount / everyNum;

        // The remainder rounds the result up: 100 remaining words at 30 a day gives 3 with 10 left
        // over, so 4 days.
        if (wordsCount % everyNum > 0) {
            days = days + 1;
        }

        // days - 1 is passed because today counts as the first of the days, so 4 days ends three
        // days from today.
        String date = DateTimeHelper.daysFromToday(days - 1);
        planDayText.setText(date);
        wordsCountText.setText(String.valueOf(everyNum));
        planInfo.setEveryNum(everyNum);
        // The stored day total adds the days already finished to the days still needed.
        planInfo.setDayNum(days + planInfo.getFinishDay());
    }
}
