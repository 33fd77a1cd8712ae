/*
 * Shows one answer card: it reads a student name, sample title and the right and user answer
 * strings from the fragment arguments, has ResultPresenter normalize them, and renders a pie chart
 * of correct, wrong and unanswered counts plus a grid of per-question results. initOnce drives the
 * work in order: toolbar, answer normalization and comma splitting, then initPieChart (which calls
 * fillChartData) and setupAnswerGrid. The presenter built in createPresenter must exist before
 * initOnce runs, since normalizing and report building both go through it. The toolbar back area
 * is the only click target and hands the back press to the host activity.
 */
package com.gardavio.eng100.listening.pro.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.gardavio.eng100.base.ui.BaseFragment;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.NumberUtils;
import com.gardavio.eng100.base.view.NoScrollGridView;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.pro.mine.adapter.QuestionCardAdapter;
import com.gardavio.eng100.listentest.bean.PieChartBean;
import com.gardavio.eng100.listentest.pro.question.contract.FragmentSwitchView;
import com.gardavio.eng100.listentest.pro.question.presenter.ResultPresenter;

import java.util.ArrayList;

public class QuestionCardDetailFragment extends BaseFragment implements FragmentSwitchView {
    private static final String TAG = QuestionCardDetailFragment.class.getSimpleName();
    TextView titleView;
    ConstraintLayout backLayout;
    AppCompatButton rankingButton;
    ConstraintLayout toolbarLayout;
    NoScrollGridView questionGrid;
    RelativeLayout container;
    PieChart pieChart;
    /**
     * Text views filled by fillChartData from the parsed report: the correct-rate title, the score
     * and the three count labels.
     */
    private TextView pieChartTitle, scoreText, rightCountText, wrongCountText, noAnswerCountText;

    private String sampleTitle;
    private String rightAnswer, userAnswer;
    private String studentName;
    /**
     * Starts as "1"; initOnce replaces it with the AnswerType argument whenever arguments exist,
     * which gives null if that key is absent.
     */
    private String answerType = "1";

    private ResultPresenter presenter;
    private PieChartBean pieChartBean;
    /**
     * Comma-split forms of rightAnswer and userAnswer, built in initOnce and handed to the grid
     * adapter.
     */
    private String[] rightAnswers, userAnswers;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_question_card_detail;
    }

    @Override
    protected void initView(View view) {
        titleView = view.findViewById(R.id.toolbarTitle);
        backLayout = view.findViewById(R.id.cons_toolbar_Back);
        rankingButton = view.findViewById(R.id.toolbarRanking);
        toolbarLayout = view.findViewById(R.id.toolbar);
        questionGrid = view.findViewById(R.id.questionCardView);
        container = view.findViewById(R.id.rlContainer);
        pieChart = view.findViewById(R.id.mPieChart);
        pieChartTitle = view.findViewById(R.id.tvPieChartTitle);
        scoreText = view.findViewById(R.id.tvQuestionScore);
        rightCountText = view.findViewById(R.id.tvRightCount);
        wrongCountText = view.findViewById(R.id.tvWrongCount);
        noAnswerCountText = view.findViewById(R.id.tvNoAnswerCount);
        backLayout.setOnClickListener(this);
    }

    @Override
    public void createPresenter() {
        presenter = new ResultPresenter(hostActivity);
        presenter.setTitle(getClass().getName());
        bindPresenter(presenter, this);
    }

    @Override
    protected void onDataLoaded() {

    }

    @Override
    protected void onLoadComplete() {

    }

    @Override
    protected void initOnce() {
        // 获取数据
        Bundle bundle = getArguments();
        // Without arguments every field keeps its initial value, so both answer strings are still
        // null when they reach normalizeAnswers.
        if (bundle != null) {
            studentName = bundle.getString("StudentName");
            sampleTitle = bundle.getString("SampleTitle");
            rightAnswer = bundle.getString("RightAnswer");
            userAnswer = bundle.getString("UserAnswer");
            answerType = bundle.getString("AnswerType");
        }

        //初始化Toolbar
        initToolbar();

        // 标准化答案
        rightAnswer = presenter.normalizeAnswers(rightAnswer);
        // Both strings are normalized before splitting and before fillChartData builds the report
        // from them, so the grid and the chart work from the same form.
        userAnswer = presenter.normalizeAnswers(userAnswer);

        // String.split drops trailing empty entries, so "A,B,," gives two elements while "A,,C"
        // gives three with an empty middle one; the two arrays can therefore differ in length.
        rightAnswers = rightAnswer.split(",");
        userAnswers = userAnswer.split(",");

        // 初始化饼图
        initPieChart();

        // 设置题目列表
        setupAnswerGrid();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void addFragment(Fragment fragment, int containerId) {
    }

    private void initPieChart() {
        // Slice values become percentages of the total, which the PercentFormatter set in
        // fillChartData then formats.
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);
        //设置偏移量
        pieChart.setExtraOffsets(0, 0, AndroidUtils.getDimensionPixelSize(R.dimen.x20), 0);

        //拖拽后的减速摩擦系数
        pieChart.setDragDecelerationFrictionCoef(0.95f);

        //是否显示绘制中心文字 true显示
        pieChart.setDrawCenterText(false);

        //是否绘制中心圆孔
        pieChart.setDrawHoleEnabled(false);

        //设置圆孔中的背景颜色
        pieChart.setHoleColor(Color.WHITE);

        //不绘制条目标签
        pieChart.setDrawEntryLabels(false);

        //不绘制中心文字
        pieChart.setDrawCenterText(false);

        //饼状图起始位置
        pieChart.setRotationAngle(0);

        //pieChart是否可以旋转
        pieChart.setRotationEnabled(false);
        pieChart.setHighlightPerTapEnabled(true);

        //设置数据
        fillChartData();

        // The Y animation and the spin at the end both last 1500 ms, so the slices grow while the
        // chart turns.
        pieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
        Legend legend = pieChart.getLegend();
        // The legend is hidden, so the layout settings below only show if it is enabled again.
        legend.setEnabled(false);
        // 图例位置：垂直居中、靠右
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL); //VERTICAL纵向排列
        legend.setForm(Legend.LegendForm.LINE); //图标样式
        // Dimension resources come back in pixels and are converted with pxToDp or pxToSp because
        // the legend setters take density-independent sizes.
        legend.setFormSize(AndroidUtils.pxToDp(AndroidUtils.getDimensionPixelSize(R.dimen.x20))); //图示大小
        legend.setFormLineWidth(AndroidUtils.pxToDp(AndroidUtils.getDimensionPixelSize(R.dimen.x15))); //图示线宽度
        legend.setDrawInside(false);

        legend.setYEntrySpace(AndroidUtils.pxToDp(AndroidUtils.getDimensionPixelSize(R.dimen.y5)));  // 设置竖直间距
        legend.setYOffset(AndroidUtils.pxToDp(AndroidUtils.getDimensionPixelSize(R.dimen.y20)));
        legend.setXOffset(AndroidUtils.pxToDp(AndroidUtils.getDimensionPixelSize(R.dimen.x25)));

        legend.setTextColor(AndroidUtils.getColor(R.color.mine_gray_text_color_daylight));
        legend.setTextSize(AndroidUtils.pxToSp((float) AndroidUtils.getDimensionPixelSize(R.dimen.x13)));

        legend.setWordWrapEnabled(false); // 不自动换行

        // Turns the chart one full turn, from the current angle (0 as set above) to 360, with a
        // cubic ease-in.
        pieChart.spin(1500, pieChart.getRotationAngle(), pieChart.getRotationAngle()
                + 360, Easing.EasingOption.EaseInCubic);
    }

    /**
     * Builds a JSON report from the normalized answers through the presenter, parses it into
     * pieChartBean, and fills both the text labels and the chart entries from its counts.
     */
    private void fillChartData() {
        // 构建报告数据
        String resultJson = presenter.buildReportFromAnswers(rightAnswer, userAnswer, sampleTitle);
        // 解析JSON到PieChartBean
        pieChartBean = JsonHelper.fromJson(resultJson, PieChartBean.class);

        // These counts come from the presenter's report; this method does not recount the answer
        // arrays itself.
        int correctCount = pieChartBean.getCorrectCount();
        int wrongCount = pieChartBean.getWrongCount();
        int correctRate = pieChartBean.getCorrectRate();
        int noAnswerCount = pieChartBean.getNoAnswerCount();

        String correctRateText = String.valueOf(correctRate);
        SpannableString spannableString = new SpannableString("正确率：" + correctRateText + "%");
        // Only the number is enlarged: with a rate of 85 the text "正确率：85%" has length 8, and the
        // span runs from index 4 up to 7 exclusive, covering "85" and leaving the percent sign at
        // normal size.
        spannableString.setSpan(new AbsoluteSizeSpan(AndroidUtils.getDimensionPixelSize(R.dimen.x17), false),
                "正确率：".length(), spannableString.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        pieChartTitle.setText(spannableString);
        scoreText.setVisibility(View.VISIBLE);

        // Each correct answer is worth 1.5 points: 7 correct gives String.valueOf(10.5) = "10.5"
        // and 4 correct gives "6.0", which NumberUtils.formatPlainDecimal then formats.
        String scoreValue = NumberUtils.formatPlainDecimal(String.valueOf(1.5 * correctCount));
        SpannableString scoreSpan = new SpannableString("分数：" + scoreValue);
        // Unlike the rate, this span runs to the end of the string because no unit follows the
        // score.
        scoreSpan.setSpan(new AbsoluteSizeSpan(AndroidUtils.getDimensionPixelSize(R.dimen.x17), false),
                "分数：".length(), scoreSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        scoreText.setText(scoreSpan);

        rightCountText.setText("正确".concat(String.valueOf(correctCount).concat("题")));
        wrongCountText.setText("错误".concat(String.valueOf(wrongCount).concat("题")));
        noAnswerCountText.setText("未答".concat(String.valueOf(noAnswerCount).concat("题")));
        ArrayList<PieEntry> entries = new ArrayList<>();
        // Entry order is correct, wrong, unanswered; the colors added below follow the same order,
        // so each slice takes the color at its own index.
        entries.add(new PieEntry(correctCount, "正确".concat(String.valueOf(correctCount)).concat("题")));
        entries.add(new PieEntry(wrongCount, "错误".concat(String.valueOf(wrongCount)).concat("题")));
        entries.add(new PieEntry(noAnswerCount, "未答".concat(String.valueOf(noAnswerCount)).concat("题")));
        PieDataSet dataSet = new PieDataSet(entries, "");
        // 设置数据与数据块之间的间隙
        dataSet.setSliceSpace(0f);
        //被选中的数据块的偏移距离
        dataSet.setSelectionShift(AndroidUtils.pxToDp(AndroidUtils.getDimensionPixelSize(R.dimen.x8)));
        //颜色
        ArrayList<Integer> colors = new ArrayList<>();

        colors.add(ColorTemplate.rgb("#ff2eac86"));
        colors.add(ColorTemplate.rgb("#ff5959"));
        colors.add(ColorTemplate.rgb("#444349"));

        dataSet.setColors(colors);

        //最终数据
        PieData pieData = new PieData(dataSet);
        pieData.setValueFormatter(new PercentFormatter()); // 设置百分比格式
        // Value text size is zero, so the percentages are not shown on the slices; the counts
        // appear in the text views instead.
        pieData.setValueTextSize(0);
        pieData.setValueTextColor(Color.WHITE);

        pieChart.setData(pieData);

        //刷新
        pieChart.highlightValues(null);
        pieChart.invalidate();
    }

    // 设置题目列表
    private void setupAnswerGrid() {
        // The adapter gets the right and user answer arrays built in initOnce, so this must run
        // after the split.
        QuestionCardAdapter adapter = new QuestionCardAdapter(rightAnswers, userAnswers);
        questionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        questionGrid.setAdapter(adapter);

    }

    /**
     * Sets up the status bar view and the toolbar; the ranking button is hidden on this screen.
     */
    private void initToolbar() {
        setTranslucentStatusBar(false);
        immersionBar.statusBarView(R.id.statusBarView).init();
        backLayout.setVisibility(View.VISIBLE);
        rankingButton.setVisibility(View.GONE);
        // A name gives a title like "<name>  答题卡" with two spaces; a null or empty name leaves
        // just "答题卡".
        if (!TextUtils.isEmpty(studentName)) {
            titleView.setText(studentName.concat("  答题卡"));
        } else {
            titleView.setText("答题卡");
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Drops references to views that go away with the fragment view and clears the grid's
        // click listener before the superclass tears the view down.
        pieChart = null;
        if (toolbarLayout != null) {
            toolbarLayout = null;
        }
        if (questionGrid != null) {
            questionGrid.setOnItemClickListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public boolean handleBackPressed() {
        return true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cons_toolbar_Back:
                // The back press goes to the host activity rather than to this fragment's
                // handleBackPressed.
                hostActivity.onBackPressed();
                break;
        }
    }
}
