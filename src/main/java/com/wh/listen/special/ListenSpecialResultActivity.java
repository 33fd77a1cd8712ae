/*
 * Shows the outcome of a listening practice unit as a pie chart of correct, wrong and unanswered
 * counts, with a grid of question cards below it. setupViews reads the unit and its topic list
 * from the launching Intent and sets up the chart. initData then uses those fields, and the
 * presenters created in initPresenter, to fill the chart and grid, so both of those must have run
 * first. Tapping a card opens ListenSpecialQuestionActivity at that topic. The action buttons
 * either ask a presenter to reset the answers or post a sticky back event and close. Reset
 * callbacks then reopen the question page and finish this one.
 */
package com.wh.listen.special;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.gardavio.eng100.base.bean.RefreshHomeworkEvent;
import com.gardavio.eng100.base.bean.eventbus.EventBusBack;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.NumberFormatUtils;
import com.gardavio.eng100.base.utils.ToastUtils;
import com.gardavio.eng100.base.view.NoScrollGridView;
import com.wh.listen.special.adapter.QuestionCardAdapter;
import com.wh.listen.special.bean.ListenSpecialQuestion;
import com.wh.listen.special.bean.PieChartBean;
import com.wh.listen.special.presenter.ListenSpecialResetPresenter;
import com.wh.listen.special.presenter.ListenSpecialSubmitPresenter;
import com.wh.listen.special.presenter.ListenSpecialAnswerPresenter;
import com.wh.listen.special.view.SpecialInputListener;
import com.wh.listen.special.view.SpecialOptionListener;
import com.wh.listen.special.view.SpecialPlayerCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 听力专项训练结果页面
 *
 * @description: 听力专项训练结果页面
 */
public class ListenSpecialResultActivity extends BaseActivity implements SpecialPlayerCallback, SpecialOptionListener, SpecialInputListener {

    /**
     * Chooses the action bar visibility in setupViews; the value 4 also turns off navigation from
     * the question grid.
     */
    private int modelType;
    private String workId;
    private ListenSpecialQuestion question;
    private List<ListenSpecialQuestion.TopicListBean> topicList;
    private String unitName;
    /**
     * Taken from the Intent; a value of "2" hides the action bar and removes the scroll view's
     * padding.
     */
    private String status;
    /**
     * Rate from the Intent; when it is empty, showPieChart falls back to the rate computed from
     * the topics.
     */
    private String rightRate;

    /**
     * Parsed from the JSON summary the presenter builds; it holds the three counts as strings.
     */
    private PieChartBean pieChartBean;
    private ConstraintLayout backButtonLayout;
    private TextView titleText;
    private RelativeLayout pieChartContainer;
    private PieChart pieChart;
    private TextView classRankText;
    private TextView questionScoreText;
    private TextView pieChartTitle;
    private NoScrollGridView questionGrid;
    private LinearLayout actionContainer;
    private TextView leftActionText;
    private TextView rightActionText;
    private LinearLayout classRankLayout;
    private NestedScrollView nestedScrollView;


    private ListenSpecialAnswerPresenter resultPresenter;
    private ListenSpecialSubmitPresenter submitPresenter;
    private ListenSpecialResetPresenter unitPresenter;

    @Override
    protected void initView() {
        backButtonLayout = findViewById(R.id.cons_toolbar_Back);
        titleText = findViewById(R.id.toolbarTitle);
        pieChartContainer = findViewById(R.id.rlPieCharts);
        pieChart = findViewById(R.id.mPieChart);
        classRankText = findViewById(R.id.tvClassRank);
        questionScoreText = findViewById(R.id.tvQuestionScore);
        pieChartTitle = findViewById(R.id.tvPieChartTitle);
        questionGrid = findViewById(R.id.questionSectionOneView);
        actionContainer = findViewById(R.id.llActionContainer);
        leftActionText = findViewById(R.id.tvActionLeft);
        rightActionText = findViewById(R.id.tvActionRight);
        classRankLayout = findViewById(R.id.llClassRank);
        nestedScrollView = findViewById(R.id.nestedContainer);

        backButtonLayout.setOnClickListener(this);
        leftActionText.setOnClickListener(this);
        rightActionText.setOnClickListener(this);

        // The class rank row stays hidden on this page.
        classRankLayout.setVisibility(View.GONE);
        // This text shows until showPieChart sets data on the chart.
        pieChart.setNoDataTextColor(AndroidUtils.getColor(R.color.text_color_999));
        pieChart.setNoDataText("等待加载中...");

    }

    @Override
    protected void initListener() {
    }

    @Override
    protected boolean isImmersionBarEnabled() {
        return true;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // The toolbar is given the status bar's height so the two do not overlap.
        immersionBar.titleBar(R.id.toolbar).init();
    }

    @Override
    protected void initData() {
        // A non-empty work id marks a homework run, so a sticky refresh event goes out; sticky
        // delivery also reaches subscribers that register later.
        if (!TextUtils.isEmpty(workId)) {
            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new RefreshHomeworkEvent(1));
        }
        showPieChart(); // 画图表
        showQuestionGrid(); // 题目列表
    }

    @Override
    protected void setupViews() {
        Intent intent = getIntent();
        workId = intent.getStringExtra("WorkID");
        question = intent.getParcelableExtra("ListenSpecialQuestion"); // 当前题型及子题
        modelType = intent.getIntExtra("ModelType", 0);
        status = intent.getStringExtra("Status");
        rightRate = intent.getStringExtra("RightRate");

        // The topic list and unit name are kept in fields because showPieChart, showQuestionGrid
        // and the reset callbacks read them later.
        topicList = question.getTopicList();
        unitName = question.getUnitName();

        titleText.setText(unitName);

        // The checks below run in order and each later one overrides the earlier ones. For
        // example, modelType 4 with status "1" and an empty workId first hides the bar and then
        // shows it again in the status branch. Any non-empty workId hides it in the end.
        if (modelType == 3) {
            actionContainer.setVisibility(View.VISIBLE);
        } else if (modelType == 4) {
            actionContainer.setVisibility(View.GONE);
        }


        if (!TextUtils.isEmpty(status) && "2".equals(status)) {
            actionContainer.setVisibility(View.GONE);
            nestedScrollView.setPadding(0, 0, 0, 0);
        } else {
            actionContainer.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(workId)) {
            actionContainer.setVisibility(View.GONE);
        }


        // Slices are drawn as shares of the total, which goes with the PercentFormatter set in
        // showPieChart.
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);
        pieChart.setExtraOffsets(0, 0, AndroidUtils.getDimensionPixelSize(R.dimen.x20), 0);
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setDrawCenterText(false);
        pieChart.setDrawHoleEnabled(false);
        pieChart.setHoleColor(Color.WHITE);
        pieChart.setDrawEntryLabels(false);
        pieChart.setDrawCenterText(false);
        // spin in showPieChart starts from this angle and turns a full 360 degrees.
        pieChart.setRotationAngle(0);


        // 禁止旋转手势
        pieChart.setRotationEnabled(false);
        pieChart.setHighlightPerTapEnabled(true);
        // 显示图例
        pieChart.getLegend().setEnabled(true);
        Legend l = pieChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        // 图例垂直排列
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        // 图例顺序
        l.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
        // 设置图例形状
        l.setForm(Legend.LegendForm.LINE);
        // The legend sizes are in dp, so the pixel dimensions are converted first.
        l.setFormSize(AndroidUtils.pxToDp(AndroidUtils.getDimensionPixelSize(R.dimen.x20)));
        l.setFormLineWidth(AndroidUtils.pxToDp(AndroidUtils.getDimensionPixelSize(R.dimen.x15)));
        l.setDrawInside(true);
        l.setMaxSizePercent(0.2f);
        l.setYEntrySpace(AndroidUtils.pxToDp(AndroidUtils.getDimensionPixelSize(R.dimen.x5)));
        // The Y offset is passed in pixels without conversion and is negative, which moves the
        // legend up.
        l.setYOffset(-AndroidUtils.getDimensionPixelSize(R.dimen.x5));
        l.setXOffset(AndroidUtils.pxToDp(AndroidUtils.getDimensionPixelSize(R.dimen.x30)));
        l.setTextColor(AndroidUtils.getColor(R.color.mine_gray_text_color_daylight));
        l.setTextSize(AndroidUtils.pxToSp((float) AndroidUtils.getDimensionPixelSize(R.dimen.x13)));
        l.setWordWrapEnabled(false);


    }

    private void showPieChart() {
        // The presenter builds a JSON summary of the topic list and unit name, and it is parsed
        // into PieChartBean. The counts arrive as strings.
        String jData = resultPresenter.buildResultSummary(topicList, unitName);
        pieChartBean = JsonHelper.fromJson(jData, PieChartBean.class);
        String correctNum = pieChartBean.getCorrectCount();
        String wrongNum = pieChartBean.getWrongCount();
        String unanswerNum = pieChartBean.getNoAnswerCount();
        // A rate passed in the Intent is preferred over the computed one.
        if (TextUtils.isEmpty(rightRate)) {
            rightRate = pieChartBean.getCorrectRate();
        }

        rightRate = NumberFormatUtils.formatNumericString(rightRate);
        questionScoreText.setText(rightRate.concat("%"));

        ArrayList<PieEntry> yValues = new ArrayList<>();
        // Each count is parsed with Float.valueOf, so a null or non-numeric count throws here. The
        // count is also built into the legend label, so correctNum "7" gives the label "正确7题".
        yValues.add(new PieEntry(Float.valueOf(correctNum), "正确".concat(correctNum).concat("题")));
        yValues.add(new PieEntry(Float.valueOf(wrongNum), "错误".concat(wrongNum).concat("题")));
        yValues.add(new PieEntry(Float.valueOf(unanswerNum), "未答".concat(unanswerNum).concat("题")));
        //创建一个数据集
        PieDataSet dataSet = new PieDataSet(yValues, "");
        //两个小块之间的间隔空间
        dataSet.setSliceSpace(0f);
        //放大状态下基于原半径的压缩长度
        dataSet.setSelectionShift(AndroidUtils.pxToDp(AndroidUtils.getDimensionPixelSize(R.dimen.x8)));
        ArrayList<Integer> colors = new ArrayList<>();
        // The colors follow the entry order above: correct, wrong, unanswered.
        colors.add(ColorTemplate.rgb("#5DC78E"));
        colors.add(ColorTemplate.rgb("#ff5959"));
        colors.add(ColorTemplate.rgb("#444349"));

        dataSet.setColors(colors);
        //将 DataSet 转换为要显示的数据对象
        PieData pieData = new PieData(dataSet);
        //格式化
        pieData.setValueFormatter(new PercentFormatter());
        //设置每一块的值的颜色大小
        pieData.setValueTextSize(0f);
        pieData.setValueTextColor(Color.WHITE);

        pieChart.setData(pieData);
        // Clears any highlighted slice left over before the animation starts.
        pieChart.highlightValues(null);
        //Y轴动画及旋转动画
        pieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
        // Runs alongside the 1500 ms Y animation and turns from the current angle through one full
        // circle.
        pieChart.spin(1500, pieChart.getRotationAngle(), pieChart.getRotationAngle() + 360f, Easing.EasingOption.EaseInCubic);
    }


    private void showQuestionGrid() {
        QuestionCardAdapter questionAdapter = new QuestionCardAdapter(topicList);
        questionGrid.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps do nothing when modelType is 4. Otherwise the presenter maps the grid
                // position to a topic index, which is sent as "Progress" so the question page
                // opens at that topic in mode 2.
                if (modelType != 4) {
                    int currentItemIndex = resultPresenter.findTopicIndex(position, topicList);
                    Intent intent = new Intent(context, ListenSpecialQuestionActivity.class);
                    intent.putExtra("ListenSpecialQuestion", question);
                    intent.putExtra("ItemID", question.getItemID());
                    intent.putExtra("UnitCode", question.getUnitCode());
                    intent.putExtra("UnitName", question.getUnitName());
                    intent.putExtra("WorkID", workId);
                    intent.putExtra("Progress", currentItemIndex);
                    intent.putExtra("ModelType", 2);
                    startActivity(intent);
                }
            }
        });
        questionGrid.setAdapter(questionAdapter);
    }

    @Override
    protected void refreshData() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_listen_special_result;
    }

    @Override
    protected void initPresenter() {

        // All three presenters are tagged with this class name and bound with this activity as
        // their view.
        resultPresenter = new ListenSpecialAnswerPresenter(activity);
        resultPresenter.setTag(getClass().getName());
        bindPresenter(resultPresenter, this);

        submitPresenter = new ListenSpecialSubmitPresenter(activity);
        submitPresenter.setTag(getClass().getName());
        bindPresenter(submitPresenter, this);

        unitPresenter = new ListenSpecialResetPresenter(this);
        unitPresenter.setTag(getClass().getName());
        bindPresenter(unitPresenter, this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; then the click is routed by view id.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.tvActionLeft) {
            // Without a work id the reset targets the unit code through the reset presenter. With
            // one, it targets the homework through the submit presenter. Both also pass the
            // inherited cachedValue and userId.
            if (TextUtils.isEmpty(workId)) {
                unitPresenter.resetAnswer(question.getUnitCode(), cachedValue, userId);
            } else {
                submitPresenter.resetAnswer(workId, cachedValue, userId);
            }
        } else if (id == R.id.tvActionRight) {
            // The sticky event is posted before closing, so a screen that subscribes after this
            // one finishes still receives it.
            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new EventBusBack(1));
            onBackPressed();
        }
    }

    /**
     * The player and text input callbacks do nothing on this page.
     */
    @Override
    public void onTitleChanged(String title) {

    }

    @Override
    public void onUrlChanged(String url) {

    }

    @Override
    public void onPathChanged(String path) {

    }


    @Override
    public void onTextChanged(String s) {

    }

    /**
     * Loading display is passed to the base activity's loader.
     */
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
    }


    /**
     * A true value reopens the question page in mode 1 for the same unit and work id. finish()
     * then removes this result page, so Back does not return to stale results.
     */
    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            // Jump to question page
            Intent intent = new Intent(context, ListenSpecialQuestionActivity.class);
            intent.putExtra("ItemID", question.getItemID());
            intent.putExtra("ModelType", 1);
            intent.putExtra("UnitCode", question.getUnitCode());
            intent.putExtra("WorkID", workId);
            intent.putExtra("UnitName", unitName);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void showMessage(String msg) {

    }

    @Override
    public void setRecording(boolean recording) {
        // Performs the same jump as setLoading: the question page in mode 1 for this unit, then
        // finish().
        if (recording) {
            // Jump to question page
            Intent intent = new Intent(context, ListenSpecialQuestionActivity.class);
            intent.putExtra("ItemID", question.getItemID());
            intent.putExtra("ModelType", 1);
            intent.putExtra("WorkID", workId);
            intent.putExtra("UnitCode", question.getUnitCode());
            intent.putExtra("UnitName", unitName);
            startActivity(intent);
            finish();
        }

    }

    @Override
    public void onAnswerChanged(String answer) {
        // The answer text is shown as a short toast.
        ToastUtils.showShortToast(answer);
        ToastUtils.showShortToast(answer);
    }
}
