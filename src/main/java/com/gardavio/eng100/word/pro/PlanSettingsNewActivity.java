/*
 * Lets the user set the pace of a word-study plan by choosing days or words per day on two linked
 * wheels, then saves the plan. Launch extras decide the mode: status 0 asks the presenter to
 * create a plan for a category and resource, and status 1 loads an existing plan by id.
 * showPlanItem fills the counters and the progress bar, then builds both wheels from the remaining
 * word count. Each wheel's pick recomputes the other by ceiling division and writes everyNum and
 * dayNum into the shared planInfo. On confirm, the plan is stamped and passed to replaceStudyPlan,
 * and setLoadingVisible navigates according to the "from" extra.
 */
package com.gardavio.eng100.word.pro;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.DateTimeHelper;
import com.gardavio.eng100.base.utils.FadeUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.view.picker.ArrayWheelAdapter;
import com.gardavio.eng100.base.view.picker.LineConfig;
import com.gardavio.eng100.base.view.picker.WheelView;
import com.gardavio.eng100.base.view.picker.WheelAdapter;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.event.UpdatePlanList;
import com.gardavio.eng100.word.bean.event.UpdatePlanMain;
import com.gardavio.eng100.word.bean.event.UpdateScheduleEvent;
import com.gardavio.eng100.word.data.WordUtils;
import com.gardavio.eng100.word.pro.presenter.PlanListPresenter;
import com.gardavio.eng100.word.pro.view.PlanListView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * 背词模块-学习计划界面-修改计划界面
 */
public class PlanSettingsNewActivity extends BaseActivity implements PlanListView {

    private TextView hintText;
    private TextView tipText;
    private TextView noteText;
    private TextView descText;
    private TextView studyNumText;              //已学习数量
    private TextView totalWordNumText;           //总单词数量
    private TextView remainDayNumText;           //剩余天数
    private TextView everyDayNumText;            //每日单词
    private TextView remainWordNumText;          //剩余单词
    private LinearLayout wheelLayout;           //滚轮布局
    private ProgressBar progressBar;    //进度条
    private TextView rightButtonText;            //完成按钮
    private Button actionButton;
    private TextView toolbarTitle;          //标题
    private ConstraintLayout backLayout;  //返回布局
    private ConstraintLayout containerLayout;                 //当前页面布局

    private int resourceId;                             //单词资源ID
    /**
     * Read from the "from" extra, default 1. Values 1, 2 and 3 pick the event and screen used by
     * setLoadingVisible after a successful save; any other value leaves the user on this page.
     */
    private int fromPage;                               //来源界面
    private int remainingWords = 30;                    //剩余单词数量
    /**
     * Starting per-day count for a new plan. initEvents replaces it with the learn or recite
     * default for the study type, and showPlanItem applies it only when status is 0.
     */
    private int defaultEveryNum = 30;                   //默认每天的数量
    private int minEveryNum = 5;                        //每天最小的数量
    /**
     * 0 creates a plan for category and resourceId, and 1 loads and edits the plan named by
     * planId. It selects both the presenter call in onLoadComplete and how the plan is stamped on
     * confirm.
     */
    private int status = 0;                             //状态
    private int category = WordUtils.CATE_BOOK;         //学习类别
    private int studyType = WordUtils.TYPE_RECITE;      //学习类型（背单词或者记单词）
    private String planId;                              //计划ID
    /**
     * Null until showPlanItem runs, so the confirm button does nothing before a plan is shown.
     * After that, the wheel listeners write the chosen pace into it.
     */
    private PlanInfo planInfo = null;                   //计划详情

    private PlanListPresenter presenter;              //视图逻辑类
    /**
     * Both wheels are created in showPlanItem, and each one's pick listener moves the other.
     */
    private WheelView countWheel;                    //单词滚轮
    private WheelView dayWheel;                      //天数滚轮

    @Override
    protected void initViews() {

        backLayout = findViewById(R.id.cons_toolbar_Back);
        containerLayout = findViewById(R.id.consContainer);
        rightButtonText = findViewById(R.id.tvRightBtn);

        backLayout.setOnClickListener(this);

        studyNumText = findViewById(R.id.tvStudyNum);
        totalWordNumText = findViewById(R.id.tvWordAllNum);
        remainDayNumText = findViewById(R.id.tvRemainDayNum);
        everyDayNumText = findViewById(R.id.tvEveryDayNum);
        remainWordNumText = findViewById(R.id.tvRemainWordNum);
        wheelLayout = findViewById(R.id.wheelViewLayout);
        progressBar = findViewById(R.id.finishProgressBar);
        toolbarTitle = findViewById(R.id.toolbarTitle);

        rightButtonText.setOnClickListener(this);
    }

    @Override
    protected void onLoadData() {

    }

    /**
     * Chooses the presenter call from status, planId, category, resourceId and studyType, which
     * initEvents reads from the intent, so those must already be set. A status other than 0 or 1
     * requests nothing.
     */
    @Override
    protected void onLoadComplete() {

        if (status == 0) {

            presenter.createPlanByCategory(cachedValue, category, resourceId, studyType);

        } else if (status == 1) {

            presenter.loadStudyPlan(cachedValue, planId);
        }
    }

    @Override
    protected void initEvents() {

        immersionBar.titleBar(R.id.toolbar).init();

        backLayout.setVisibility(View.VISIBLE);

        toolbarTitle.setText("调整计划");

        rightButtonText.setVisibility(View.VISIBLE);
        rightButtonText.setTextColor(AndroidUtils.getColor(R.color.app_main_20cb89));
        rightButtonText.setText("确定");

        // Every extra has a default except planid, which is null when absent; in edit mode it is
        // passed straight to loadStudyPlan.
        Intent intent = getIntent();

        planId = intent.getStringExtra("planid");
        status = intent.getIntExtra("status", 0);
        studyType = intent.getIntExtra("type", WordUtils.TYPE_RECITE);
        category = intent.getIntExtra("cate", WordUtils.CATE_BOOK);
        fromPage = intent.getIntExtra("from", 1);
        resourceId = intent.getIntExtra("resourceid", 0);

        if (studyType == WordUtils.TYPE_LEARN) {

            defaultEveryNum = WordUtils.EVERY_DAY_FINISH_DEFAULT_COUNT_15;

        } else if (studyType == WordUtils.TYPE_RECITE) {

            defaultEveryNum = WordUtils.EVERY_DAY_FINISH_DEFAULT_COUNT_30;
        }

        // The page stays invisible until showPlanItem has filled the counters and built the
        // wheels, then fades it back in.
        containerLayout.setAlpha(0);

    }

    /**
     * 按每日数量重新计算计划总天数
     */
    private void loadUserInfo() {

        // Ceiling division done inline: 95 remaining words at 30 per day gives 3 remainder 5, so 4
        // days, and the stored total adds the days already finished. An everyNum of 0 throws
        // ArithmeticException.
        int remainNum = planInfo.getRemainNum();
        int everyNum = planInfo.getEveryNum();

        int remainDayNum = remainNum / everyNum;

        if (remainNum % everyNum > 0) {

            remainDayNum = remainDayNum + 1;
        }

        planInfo.setEveryNum(everyNum);
        planInfo.setDayNum(remainDayNum + planInfo.getFinishDay());
    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_plan_new_settings;
    }

    @Override
    protected void createPresenter() {

        presenter = new PlanListPresenter(this);
        bindPresenter(presenter, this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        int id = view.getId();

        if (id == R.id.cons_toolbar_Back) {

            onBackPressed();

        } else if (id == R.id.tvRightBtn && planInfo != null) {

            // A new plan gets a fresh UUID, equal creation and modify times, and the top flag. An
            // existing plan keeps its ID, gets its version raised by one and a new modify time. In
            // both cases the whole planInfo, including the wheel-chosen everyNum and dayNum, goes
            // to replaceStudyPlan.
            if (status == 0) {

                planInfo.setID(AppUtils.getUUID());
                planInfo.setCreateDate(DateTimeHelper.currentDateTime());
                planInfo.setModifyDate(DateTimeHelper.currentDateTime());
                planInfo.setIsTop(WordUtils.WORD_TOP);

            } else {

                planInfo.setVersion(planInfo.getVersion() + 1);
                planInfo.setModifyDate(DateTimeHelper.currentDateTime());
            }

            presenter.replaceStudyPlan(cachedValue, studyType, planInfo);
        }
    }

    @Override
    public void showPlanList(List<PlanInfo> itemList) {

    }

    @Override
    public void showPlanItem(PlanInfo planInfo) {

        // The plan object is kept on the activity, so the wheel listeners and the confirm button
        // all modify this same instance.
        this.planInfo = planInfo;
        this.resourceId = planInfo.getResourceID();
        this.remainingWords = planInfo.getRemainNum();

        int remainNum = planInfo.getRemainNum();
        int bookNum = planInfo.getWordCount();
        int everyNum = planInfo.getEveryNum();

        int remainDayNum = 0;

        // Studied count is total minus remaining: a 300-word book with 250 remaining shows 50
        // studied, and the progress bar reads 50 of 300.
        studyNumText.setText(String.valueOf(bookNum - remainNum));
        totalWordNumText.setText(String.valueOf(bookNum));

        progressBar.setMax(bookNum);
        progressBar.setProgress(bookNum - remainNum);

        if (status == 0) {

            // A new plan starts from the study type's default pace, 15 or 30 per day, capped at the
            // remaining words, instead of the everyNum the presenter returned.
            planInfo.setEveryNum(remainNum > 0 ? Math.min(defaultEveryNum, remainNum) : defaultEveryNum);
            // Worked case for reciting (default 30): with 12 words left, everyNum becomes 12 and
            // the plan lasts 1 day. With 0 left, everyNum stays 30 and ceilDivide yields 0 days.
            everyNum = planInfo.getEveryNum();

            remainDayNum = ceilDivide(remainNum, everyNum);

            everyDayNumText.setText(String.valueOf(everyNum).concat("词"));
            remainDayNumText.setText(String.valueOf(remainDayNum).concat("天"));
            remainWordNumText.setText(String.valueOf(remainNum).concat("个"));


        } else if (status == 1) {

            // An edited plan keeps its stored everyNum, which must be nonzero or ceilDivide
            // throws. A status other than 0 or 1 skips both branches and leaves remainDayNum at 0.
            remainDayNum = ceilDivide(remainNum, everyNum);

            everyDayNumText.setText(String.valueOf(everyNum).concat("词"));
            remainDayNumText.setText(String.valueOf(remainDayNum).concat("天"));
            remainWordNumText.setText(String.valueOf(remainNum).concat("个"));
        }

        List<String> wordNumList = new ArrayList<>();
        List<String> dayNumList = new ArrayList<>();

        // Wheel ranges: words per day run from 5 to 100, or to remainNum when fewer remain. Days
        // run from ceil(remainNum/100) to ceil(remainNum/5). With 250 remaining that is 5–100
        // words and 3–50 days; with 12 remaining it is 5–12 words and 1–3 days.
        int maxWordNum = 100;           //最大单词数量
        int finalMinDayNum = 1;         //最小天数数量
        int minWordNum = 5;             //最小单词数量

        //最小天数
        if (remainNum <= maxWordNum) {

            maxWordNum = remainNum;

        } else {

            finalMinDayNum = ceilDivide(remainNum, 100);
        }

        int finalMaxDayNum = ceilDivide(remainNum, minWordNum);


        for (int j = finalMinDayNum; j <= finalMaxDayNum; j++) {

            dayNumList.add(String.valueOf(j).concat("天"));
        }

        // With fewer than 5 words remaining this loop adds nothing. With 0 remaining the day list
        // is also empty, since its range becomes 1 to 0.
        for (int i = minWordNum; i <= maxWordNum; i++) {

            wordNumList.add(String.valueOf(i).concat("个"));
        }

        // Initial selections are found by matching label text. A value absent from its list, such
        // as an everyNum above 100, gives indexOf -1, which is passed to setCurrentItem unchanged.
        int dayItemIndex = dayNumList.indexOf(String.valueOf(remainDayNum).concat("天"));
        int wordItemIndex = wordNumList.indexOf(String.valueOf(everyNum).concat("个"));

        // Stores the pace before any pick, so confirming without touching a wheel saves the
        // computed values. dayNum counts remaining days plus days already finished.
        this.planInfo.setEveryNum(everyNum);
        this.planInfo.setDayNum(remainDayNum + this.planInfo.getFinishDay());

        //水平
        wheelLayout.setOrientation(LinearLayout.HORIZONTAL);
        wheelLayout.setGravity(Gravity.CENTER);
        wheelLayout.setWeightSum(2);

        // One LayoutParams instance serves both wheels: zero width with weight 1 out of a weight
        // sum of 2 splits the row evenly.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;

        //天数滚轮
        dayWheel = new WheelView(this);
        dayWheel.setCanLoop(false);
        dayWheel.setCurrentItem(dayItemIndex);
        //分割线
        dayWheel.setDividerType(LineConfig.DividerType.FILL);
        dayWheel.setDividerColor(AndroidUtils.getColor(R.color.line_border_app_theme_color));
        //文字
        dayWheel.setSelectedTextColor(AndroidUtils.getColor(R.color.app_main_20cb89));
        dayWheel.setTextSize(25);
        dayWheel.setItemsVisible(7);
        dayWheel.setTypeface(Typeface.DEFAULT);
        dayWheel.setSelected(true);
        dayWheel.setLayoutParams(layoutParams);
        dayWheel.setUnSelectedTextColor(AndroidUtils.getColor(R.color.text_color_333));
        WheelAdapter dayAdapter = new ArrayWheelAdapter(dayNumList);
        dayWheel.setAdapter(dayAdapter);
        dayWheel.setOnItemPickListener((int index, Object item) -> {

            // The picked label is a day count, held in countNum, while dayNum holds the resulting
            // words per day. For example, "7天" with 250 remaining gives ceil(250/7) = 36, so "36个"
            // is selected on the word wheel.
            String regexString = extractDigits(String.valueOf(item));

            if (!TextUtils.isEmpty(regexString)) {

                int countNum = Integer.valueOf(regexString);

                int dayNum = ceilDivide(remainNum, countNum);

                String selectbItem = String.valueOf(dayNum).concat("个");

                // If that quotient is not in the word list, as with 6 remaining over 2 days giving
                // 3, indexOf returns -1 and that value is passed on.
                int selectIndex = wordNumList.indexOf(selectbItem);

                //设置当前选中项
                countWheel.setCurrentItem(selectIndex);

                remainDayNumText.setText(String.valueOf(item));
                everyDayNumText.setText(String.valueOf(dayNum).concat("词"));

                // Stored dayNum is the picked days plus finished days, the same formula used when
                // the plan was first shown.
                this.planInfo.setEveryNum(dayNum);
                this.planInfo.setDayNum(countNum + this.planInfo.getFinishDay());
            }
        });

        //单词滚轮
        countWheel = new WheelView(this);
        countWheel.setCanLoop(false);
        countWheel.setCurrentItem(wordItemIndex);
        //分割线
        countWheel.setDividerType(LineConfig.DividerType.FILL);
        countWheel.setDividerColor(AndroidUtils.getColor(R.color.line_border_app_theme_color));
        //文字
        countWheel.setSelectedTextColor(AndroidUtils.getColor(R.color.app_main_20cb89));
        countWheel.setTextSize(25);
        countWheel.setItemsVisible(7);
        countWheel.setSelected(true);
        countWheel.setLayoutParams(layoutParams);
        countWheel.setUnSelectedTextColor(AndroidUtils.getColor(R.color.text_color_333));
        WheelAdapter countAdapter = new ArrayWheelAdapter(wordNumList);
        countWheel.setAdapter(countAdapter);
        countWheel.setOnItemPickListener((index, item) -> {

            // The picked label is a per-day count. For example, "36个" with 250 remaining gives
            // ceil(250/36) = 7, so "7天" is selected. Every count in the word list maps inside the
            // day range: 5 maps to its top, and the largest count maps to its bottom.
            String regexString = extractDigits(String.valueOf(item));

            if (!TextUtils.isEmpty(regexString)) {

                int countNum = Integer.valueOf(regexString);

                int dayNum = ceilDivide(remainNum, countNum);

                String selectbItem = String.valueOf(dayNum).concat("天");

                int selectIndex = dayNumList.indexOf(selectbItem);

                //设置当前选中项
                dayWheel.setCurrentItem(selectIndex);

                remainDayNumText.setText(selectbItem);
                everyDayNumText.setText(regexString.concat("词"));

                this.planInfo.setEveryNum(countNum);
                this.planInfo.setDayNum(this.planInfo.getFinishDay() + dayNum);
            }
        });

        // The day wheel is added first, so it sits on the left and the word wheel on the right.
        wheelLayout.addView(dayWheel);
        wheelLayout.addView(countWheel);

        // Reveals the container that initEvents set to alpha 0.
        FadeUtils.fadeIn(containerLayout);
    }

    /**
     * 提取字符串中的第一段数字，没有则返回空字符串
     */
    public String extractDigits(String str) {

        // Returns the first run of digits 0–9, so "36个" gives "36". A label without digits gives
        // an empty string, and both listeners then ignore the pick.
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(str);

        String matcherStr = "";

        if (matcher.find()) {

            matcherStr = matcher.group(0);
        }

        return matcherStr;
    }

    /**
     * Int类型数据相除，结果向上取整
     */
    public int ceilDivide(int dividend, int divisor) {

        // Integer division truncates, so one is added whenever a remainder is left: 250 / 36 is 6
        // remainder 34, giving 7. This yields the ceiling for a non-negative dividend and a
        // positive divisor; a zero divisor throws ArithmeticException.
        int quotient = dividend / divisor;
        if (dividend % divisor != 0) {
            quotient = quotient + 1;
        }

        return quotient;
    }

    @Override
    public void setLoadingVisible(boolean isSuccess) {

        // On success, posts the event type that matches the "from" extra, carrying studyType for
        // values 1 and 2 and a schedule event with 1 for value 3, then opens the matching screen
        // and finishes this one. On failure, shows "创建失败！" whether the plan was new or edited.
        if (isSuccess) {

            if (fromPage == 1) {

                UpdatePlanMain updatePlanMain = new UpdatePlanMain();
                updatePlanMain.type = studyType;
                EventBus.getDefault().post(updatePlanMain);

                startActivityAndFinish(WordMainActivity.class, false);

            } else if (fromPage == 2) {

                UpdatePlanList updatePlanList = new UpdatePlanList();
                updatePlanList.type = studyType;
                EventBus.getDefault().post(updatePlanList);

                startActivityAndFinish(WordsPlanActivity.class, false);

            } else if (fromPage == 3) {

                UpdateScheduleEvent updateScheduleEvent = new UpdateScheduleEvent(1);
                updateScheduleEvent.setType(1);
                EventBus.getDefault().post(updateScheduleEvent);

                startActivityAndFinish(WordScheduleActivity.class, false);
            }

        } else {

            showMessage(null, "创建失败！");
        }

    }

    @Override
    public void setEmptyVisible(boolean isVisible) {

    }

    @Override
    public void setRefreshing(boolean isRefreshing) {

    }

}
