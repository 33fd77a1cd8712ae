/*
 * Shows the result screen for a finished listening exercise: a pie chart of correct, wrong and
 * unanswered counts, a correct-rate title, and a grid of question cards. The arguments supply the
 * question set and a mode number. Mode 4 hides the bottom buttons, shows a back arrow and ignores
 * card taps. Other modes post an event, and a tapped card jumps to its question through the
 * presenter. When loading completes, the fragment stores an answered flag, posts a sticky refresh
 * event, draws the chart from a JSON summary the presenter builds, and fills the grid; clicks
 * share a snapshot of the chart area, request a review, or close the host activity.
 */
package com.wh.listen.special;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.bean.eventbus.EventActionShare;
import com.gardavio.eng100.base.bean.eventbus.EventActionRemoveQuestionCard;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.constant.AppDirs;
import com.gardavio.eng100.base.constant.PrefKeys;
import com.gardavio.eng100.base.db.LocalDbDao;
import com.gardavio.eng100.base.ui.BaseFragment;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.FileHelper;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.view.NoScrollGridView;
import com.wh.listen.special.adapter.QuestionCardAdapter;
import com.wh.listen.special.bean.ListenSpecialQuestion;
import com.wh.listen.special.bean.PieChartBean;
import com.wh.listen.special.presenter.ListenSpecialAnswerPresenter;
import com.wh.listen.special.view.SpecialInputListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 统计答案的正确率或者错误率，并展示在饼图上
 */
public class StatisticalQuestionFragment extends BaseFragment implements SpecialInputListener {

    /**
     * Tag for log lines, taken from the simple class name.
     */
    private static final String TAG = StatisticalQuestionFragment.class.getSimpleName();

    /**
     * 标头
     */
    private ConstraintLayout toolbar;
    private TextView toolbarTitle;
    private ConstraintLayout toolbarBack, toolbarRight;
    private AppCompatButton rankingButton;

    /**
     * Question set from the fragment arguments or from restored state; its topic list feeds both
     * the chart summary and the card grid.
     */
    private ListenSpecialQuestion listenSpecialQuestion;

    /**
     * 底郞
     */
    private Button reviewQuestionsButton, statisticalBackButton;

    /**
     * 饼型图
     */
    private PieChart pieChart;
    private TextView pieChartTitle;

    /**
     * 题型成绩布局对象
     */
    private TextView rightCountView, wrongCountView, noAnswerCountView;

    /**
     * 统计总成绩图标区域对象
     */
    private RelativeLayout pieChartsLayout;

    private List<ListenSpecialQuestion.TopicListBean> topicList;

    /**
     * Parsed summary kept after drawing, so the share action can reuse its title and correct rate.
     */
    private PieChartBean pieChartBean;

    /**
     * Display mode from the "ModelType" argument; it stays 0 when there are no arguments, and 4
     * selects the standalone card view.
     */
    private int modelType;
    private NoScrollGridView questionCardGrid;
    private String answerText = "";

    private String answerRecord;

    /**
     * Review type sent with the review event; -1 means none was chosen and is sent as -2.
     */
    private int reviewType = -1;


    /**
     * Presenter that builds the result summary, maps card positions to topics and switches
     * fragments.
     */
    private ListenSpecialAnswerPresenter presenter;

    @Override
    protected void initView(View view) {

        toolbarBack = view.findViewById(R.id.cons_toolbar_Back);
        rankingButton = view.findViewById(R.id.toolbarRanking);
        toolbarRight = view.findViewById(R.id.cons_toolbar_Right);

        reviewQuestionsButton = view.findViewById(R.id.review_questions_btn);
        statisticalBackButton = view.findViewById(R.id.statistical_btn_back);

        questionCardGrid = view.findViewById(R.id.questionCardView);

        toolbar = view.findViewById(R.id.toolbar);
        toolbarTitle = view.findViewById(R.id.toolbarTitle);

        pieChart = view.findViewById(R.id.mPieChart);
        pieChartTitle = view.findViewById(R.id.tvPieChartTitle);
        pieChartsLayout = view.findViewById(R.id.rlPieCharts);
        rightCountView = view.findViewById(R.id.tvRightCount);
        wrongCountView = view.findViewById(R.id.tvWrongCount);
        noAnswerCountView = view.findViewById(R.id.tvNoAnswerCount);

        // This fragment is the single click handler; onClick tells the four controls apart by view
        // id.
        toolbarBack.setOnClickListener(this);
        toolbarRight.setOnClickListener(this);
        reviewQuestionsButton.setOnClickListener(this);
        statisticalBackButton.setOnClickListener(this);
    }

    @Override
    public void initPresenter() {
        presenter = new ListenSpecialAnswerPresenter(hostActivity);
        presenter.setTitle(getClass().getName());
        // attachPresenter receives both the presenter and this fragment as its view.
        attachPresenter(presenter, this);
    }

    @Override
    protected void onDataLoaded() {

    }

    @Override
    protected void onLoadComplete() {
        // Records in shared preferences that a question set has been answered, before other
        // screens are told to refresh.
        SpUtils.putBoolean(PrefKeys.systemSharedName,PrefKeys.isAnswerQuestion, true);
        // Posted sticky, so a subscriber that registers after this post still receives the refresh
        // request.
        EventBus.getDefault().postSticky(EventBusType.REFRESH_QUESTION_CARD);

        // The chart reads topicList and presenter, so initOnce and initPresenter must already have
        // set them.
        loadUserInfo();

        //初始化答题卡
        initQuestionGrid();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Reads the same "ListenSpecialQuestion" key that onSaveInstanceState writes and
            // initOnce reads from the arguments; topicList is rebuilt from it so the chart and
            // grid still have data.
            listenSpecialQuestion = savedInstanceState.getParcelable(
                    "ListenSpecialQuestion");
            if (listenSpecialQuestion != null) {
                topicList = listenSpecialQuestion.getTopicList();
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved when no question set is held, so a later restore leaves the fields
        // untouched.
        if (listenSpecialQuestion != null) {
            outState.putParcelable("ListenSpecialQuestion", listenSpecialQuestion);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_statistical_listen_special_question_card;
    }


    @Override
    protected void initOnce() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            listenSpecialQuestion = bundle.getParcelable("ListenSpecialQuestion");
            modelType = bundle.getInt("ModelType");

            //初始化题目
            topicList = listenSpecialQuestion.getTopicList();

        }

        // Mode 3 and any other value keep both bottom buttons; only mode 4 hides them.
        switch (modelType) {
            case 3:
                break;
            case 4:
                reviewQuestionsButton.setVisibility(View.GONE);
                statisticalBackButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // Runs after modelType is read, because the toolbar layout depends on it.
        initToolbar();
        if (modelType != 4) {
            // Mode 4 skips this event; every other mode, including 0 when there are no arguments,
            // posts it.
            EventBus.getDefault().post(EventBusType.UPDATE_IS_OPEN_WINDOW_DIALOG_FALSE);
        }

    }

    /**
     * 初始化饼图
     */
    private void loadUserInfo() {
        // Slice values become percentages of the total, so the three raw counts can be passed in
        // unscaled.
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);
        // Adds an extra right offset of dimension x20 around the chart.
        pieChart.setExtraOffsets(0, 0, AndroidUtils.getDimensionPixelSize(R.dimen.x20), 0);

        //设置拖动减速摩擦系数
        pieChart.setDragDecelerationFrictionCoef(0.95f);

        //不绘制中间文字
        pieChart.setDrawCenterText(false);

        //不绘制中心空洞
        pieChart.setDrawHoleEnabled(false);
        pieChart.setHoleColor(Color.WHITE);

        //不绘制扇区标签
        pieChart.setDrawEntryLabels(false);
        pieChart.setDrawCenterText(false);

        pieChart.setRotationAngle(0f);
        //设置是否可以通过手指转动  
        pieChart.setRotationEnabled(false);
        // 设置高亮显示 点击时是否放大  
        pieChart.setHighlightPerTapEnabled(true);
        //设置数据


        setPieChartData();


        //设置动画  
        pieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);

        // 隐藏图例
        pieChart.getLegend().setEnabled(false);
        // The legend is disabled just above, so these settings only take effect if it is enabled
        // again.
        Legend l = pieChart.getLegend();
        //如果设置了可用，下面的才能有效果  
        // 设置版面中的图示 垂直居中  
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
        // 设置版面中的图示为 水平从右  
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        // 设置版面图示为 垂直  
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        // 设置版面的图示形式为线形  
        l.setForm(Legend.LegendForm.LINE);
        //设置图例的大小
        l.setFormSize(AndroidUtils.pxToDp(AndroidUtils.getDimensionPixelSize(R.dimen.x20)));
        // 设置线形图例的宽度 其实质是展示图例时线段的宽度  
        l.setFormLineWidth(AndroidUtils.pxToDp(AndroidUtils.getDimensionPixelSize(R.dimen.x15)));
        l.setDrawInside(false);
        // 设置Y轴上相邻通道之间的空间  
        l.setYEntrySpace(AndroidUtils.pxToDp(AndroidUtils.getDimensionPixelSize(R.dimen.y5)));
        l.setYOffset(AndroidUtils.pxToDp(AndroidUtils.getDimensionPixelSize(R.dimen.y20)));
        l.setXOffset(AndroidUtils.pxToDp(AndroidUtils.getDimensionPixelSize(R.dimen.x25)));
        l.setTextColor(AndroidUtils.getColor(R.color.mine_gray_text_color_daylight));
        l.setTextSize(AndroidUtils.pxToSp((float) AndroidUtils.getDimensionPixelSize(R.dimen.x13)));
        l.setWordWrapEnabled(false);

        //动画时间，起始角度，结束角度，动画样式
        pieChart.spin(1500, pieChart.getRotationAngle(), pieChart.getRotationAngle() + 360, Easing.EasingOption.EaseInCubic);

    }


    private void setPieChartData() {

        // The presenter turns the topic list and answerRecord into a JSON summary, which is parsed
        // here into PieChartBean; the counts and the rate arrive as strings.
        String s = presenter.buildResultSummary(topicList, this.answerRecord);
        pieChartBean = JsonHelper.fromJson(s, PieChartBean.class);

        String rightCount = pieChartBean.getCorrectCount();
        String wrongCount = pieChartBean.getWrongCount();
        String statisticRate = pieChartBean.getCorrectRate();
        String noAnswerCount = pieChartBean.getNoAnswerCount();

        //设置饼形图标题
        String rate = String.valueOf(statisticRate);
        // Example: rate "85.5" gives "正确率：85.5%". The span runs from index 4 (the prefix length)
        // to the length minus one, so only "85.5" is enlarged to x17 pixels and the percent sign
        // keeps the normal size.
        SpannableString ss = new SpannableString("正确率：" + rate + "%");
        ss.setSpan(new AbsoluteSizeSpan(AndroidUtils.getDimensionPixelSize(R.dimen.x17), false), "正确率：".length(), ss.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pieChartTitle.setText(ss);
        rightCountView.setText("正确".concat(String.valueOf(rightCount).concat("题")));
        wrongCountView.setText("错误".concat(String.valueOf(wrongCount).concat("题")));
        noAnswerCountView.setText("未答".concat(String.valueOf(noAnswerCount).concat("题")));

        ArrayList<PieEntry> entries = new ArrayList<>();
        // Float.valueOf needs each count to be a numeric string; the entry order is correct,
        // wrong, unanswered.
        entries.add(new PieEntry(Float.valueOf(rightCount), "正确".concat(rightCount).concat("题")));
        entries.add(new PieEntry(Float.valueOf(wrongCount), "错误".concat(wrongCount).concat("题")));
        entries.add(new PieEntry(Float.valueOf(noAnswerCount), "未答".concat(noAnswerCount).concat("题")));

        PieDataSet pieDataSet = new PieDataSet(entries, "");
        // 饼状Item之间的间隙
        pieDataSet.setSliceSpace(0f);
        //选中时扇区突出的距离
        pieDataSet.setSelectionShift(AndroidUtils.pxToDp(AndroidUtils.getDimensionPixelSize(R.dimen.x8)));


        // Colors are matched to entries by index, so this list must keep the same order as the
        // entries.
        ArrayList<Integer> colors = new ArrayList<>();

        //正确
        colors.add(ColorTemplate.rgb("#ff2eac86"
        ));


        //错误
        colors.add(ColorTemplate.rgb("#ff5959"
        ));

        //未答
        colors.add(ColorTemplate.rgb("#444349"
        ));

        pieDataSet.setColors(colors);

        //百分比显示，字号为0即不显示数值
        PieData pieData = new PieData(pieDataSet);
        pieData.setValueFormatter(new PercentFormatter());
        // A text size of 0 hides the slice values, so the percent formatter shows nothing visible.
        pieData.setValueTextSize(0f);
        pieData.setValueTextColor(Color.WHITE);
        pieChart.setData(pieData);
        // 撤销所有的亮点显示，使整个表图显示完全  
        pieChart.highlightValues(null);
        pieChart.invalidate();
    }


    /**
     * 初始化题型布局
     */
    private void initQuestionGrid() {
        // The adapter shows one card per topic in topicList.
        final QuestionCardAdapter questionCardAdapter = new QuestionCardAdapter(topicList);

        questionCardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In mode 4 taps do nothing; otherwise the presenter maps the grid position to a
                // topic index and switches to that question.
                if (modelType != 4) {
                    int i = presenter.findTopicIndex(position, topicList);
                    presenter.notifyFragmentType(StatisticalQuestionFragment.this, i);
                }
            }
        });
        questionCardGrid.setAdapter(questionCardAdapter);
    }

    /**
     * 初始化标头
     */
    private void initToolbar() {

        // The ranking button is hidden in every mode.
        rankingButton.setVisibility(View.GONE);

        if (modelType == 4) {
            // Mode 4 uses a translucent status bar padded by the layout's statusBarView and shows
            // a back arrow; other modes pad the toolbar itself and hide the back and share
            // controls.
            setTranslucentStatusBar(true);
            immersionBar.statusBarView(R.id.statusBarView).init();

            toolbarBack.setVisibility(View.VISIBLE);

            toolbarTitle.setText("答题卡");

        } else {

            setTranslucentStatusBar(false);
            immersionBar.titleBar(toolbar).init();


            toolbarTitle.setText(AndroidUtils.getString(R.string.answer_sheet_title));
            toolbarBack.setVisibility(View.GONE);

            //右侧分享按钮
            toolbarRight.setVisibility(View.GONE);

        }
    }

    @Override
    public void onDestroyView() {
        // Drops view references and the grid's listener, which holds this fragment, before the
        // base class tears down the view.
        if (pieChart != null) {
            pieChart = null;
        }
        if (toolbar != null) {
            toolbar = null;
        }

        if (questionCardGrid != null) {
            questionCardGrid.setOnItemClickListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Toolbar back goes through the activity's back handling, while the bottom back button
        // finishes the activity outright.
        if (id == R.id.cons_toolbar_Back) {//标头 返回

            hostActivity.onBackPressed();

        } else if (id == R.id.cons_toolbar_Right) {//标头 分享


            //分享
            LevelLogger.info(TAG, "分享");

            try {
                // The drawing cache gives a bitmap of the chart area, saved as JPEG at
                // AppDirs.questionCardImage; the share event carries that path.
                pieChartsLayout.setDrawingCacheEnabled(true);
                FileHelper.saveBitmapAsJpeg(pieChartsLayout.getDrawingCache(), AppDirs.questionCardImage);

                //发送事件
                EventActionShare eventActionShare = new EventActionShare();
                eventActionShare.setShareImage(AppDirs.questionCardImage);

                String title = pieChartBean.getTitle();

                // The rate is parsed from the summary kept by setPieChartData, so sharing needs
                // the chart to have been drawn first.
                Float correctRate = Float.valueOf(pieChartBean.getCorrectRate());


                // The student record is looked up by the user code held in cachedValue from the
                // base class.
                UserInfo userInfo = new LocalDbDao(AndroidUtils.getAppContext())
                        .getStudentByUserCode(cachedValue);

                String n = userInfo.getRealName();
                String s = userInfo.getSchoolName();
                String c = userInfo.getGrade();
                String r = userInfo.getClassStr();
                // Null or empty fields become "", so the share text never contains "null".
                n = TextUtils.isEmpty(n) ? "" : n;
                s = TextUtils.isEmpty(s) ? "" : s;
                c = TextUtils.isEmpty(c) ? "" : c;
                r = TextUtils.isEmpty(r) ? "" : r;

                StringBuilder builde = new StringBuilder();
                // The rate falls into four bands: up to 90, above 90 and below 95, 95 to 99, and
                // above 99. Example: 96.5 lands in the third band and 99.5 in the last.
                if (correctRate <= 90) {
                    //Pool!继续努力！
                    builde.append("Pool!继续努力！");
                } else if (correctRate > 90 && correctRate < 95) {
                    //Good!要再接再厉！
                    builde.append("Good!要再接再厉！");
                } else if (correctRate >= 95 && correctRate <= 99) {
                    //Very Good!离满分一线之隔!
                    builde.append("Very Good!离满分一线之隔!");
                } else {
                    //God Like!我就是大神，你懂得！
                    builde.append("God Like!我就是大神，你懂得！");
                }
                // Text order is school, grade, class and name, then the title and rate, for
                // example "...同学,解答<title>正确率为：96.5%".
                builde.append(s).append(c).append(r).append(n).append("同学,解答").append(title).append("正确率为：".concat(String.valueOf(correctRate)).concat("%"));
                eventActionShare.setShareContent(builde.toString());
                eventActionShare.setShareUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.gardavio.eng100.listening");
                // Posted sticky, so the share handler receives it even if it registers later; an
                // IOException while saving the image skips the whole event.
                EventBus.getDefault().postSticky(eventActionShare);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.review_questions_btn) {//回顾题目
            EventActionRemoveQuestionCard eventBusAction = new EventActionRemoveQuestionCard();
            eventBusAction.setFragment(this);
            // A reviewType of -1 is sent as -2, and any other value is passed through; the event
            // also carries this fragment.
            if(reviewType == -1){
                eventBusAction.setType(-2);
            }else {
                eventBusAction.setType(reviewType);
            }
            EventBus.getDefault().post(eventBusAction);

        } else if (id == R.id.statistical_btn_back) {

            hostActivity.finish();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The SpecialInputListener callbacks and the loading hooks below have no work to do here.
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
    public void onTextChanged(String text) {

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
