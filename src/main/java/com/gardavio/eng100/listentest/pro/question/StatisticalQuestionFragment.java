/*
 * Shows the result screen for a set of listening questions: a pie chart, counts of right, wrong
 * and unanswered questions, a score, and a grid of question cards. initOnce reads the question
 * list and mode from the arguments and sets up the toolbar and buttons by modelType.
 * onLoadComplete then asks ResultPresenter for a JSON report, parses it into pieChartBean, fills
 * the chart and texts from it, and binds the grid. Clicks leave through EventBus events, an
 * implicit Intent for the ranking, or the host activity, and the share click reads the
 * pieChartBean filled earlier.
 */
package com.gardavio.eng100.listentest.pro.question;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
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
import androidx.fragment.app.Fragment;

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
import com.gardavio.eng100.base.utils.NumberUtils;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.view.NoScrollGridView;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.bean.PieChartBean;
import com.gardavio.eng100.listentest.bean.SampleQuestionInfo;
import com.gardavio.eng100.listentest.pro.question.adapter.SampleQuestionCardAdapter;
import com.gardavio.eng100.listentest.pro.question.contract.FragmentSwitchView;
import com.gardavio.eng100.listentest.pro.question.presenter.ResultPresenter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class StatisticalQuestionFragment extends BaseFragment implements FragmentSwitchView {

    private static final String TAG = StatisticalQuestionFragment.class.getSimpleName();
    private Button reviewButton;
    private Button backButton;
    private Button nextButton;
    private NoScrollGridView questionGrid;
    private ConstraintLayout toolbar;
    private TextView toolbarTitle;
    private PieChart pieChart;
    private TextView pieChartTitle;
    private RelativeLayout pieChartLayout;
    private TextView scoreText;
    private TextView rightCountText;
    private TextView wrongCountText;
    private TextView noAnswerCountText;
    private AppCompatButton rankingButton;
    private ConstraintLayout backToolbar;
    private ConstraintLayout rightToolbar;
    /**
     * Question cards shown in the grid and passed to the report; filled from the "Questions"
     * argument or restored state, and set to null in onDestroyView.
     */
    private List<SampleQuestionInfo.TableBean.QuestionListBean> questionList = new ArrayList<>();
    private String questionCode = "";
    /**
     * -1 marks that no position was given; the review click turns it into event type -2, otherwise
     * the position itself is sent.
     */
    private int position = -1;
    /**
     * Chooses the variant: 3 hides the next button, 4 hides all three bottom buttons, shows the
     * back toolbar and makes grid taps do nothing.
     */
    private int modelType;
    private String titleText;
    private String studentName;
    private ResultPresenter presenter;
    private String answerType = "1";
    /**
     * Set by fillPieChart and read later by the share click for the title and correct rate.
     */
    private PieChartBean pieChartBean;

    @Override
    public void initPresenter() {
        presenter = new ResultPresenter(hostActivity);
        presenter.setTitle(getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    protected void initView(View view) {
        backToolbar = view.findViewById(R.id.cons_toolbar_Back);
        rankingButton = view.findViewById(R.id.toolbarRanking);
        rightToolbar = view.findViewById(R.id.cons_toolbar_Right);
        reviewButton = view.findViewById(R.id.review_questions_btn);
        backButton = view.findViewById(R.id.statistical_btn_back);
        nextButton = view.findViewById(R.id.statistical_btn_next);
        questionGrid = view.findViewById(R.id.questionCardView);
        toolbar = view.findViewById(R.id.toolbar);
        toolbarTitle = view.findViewById(R.id.toolbarTitle);
        pieChart = view.findViewById(R.id.mPieChart);
        pieChartTitle = view.findViewById(R.id.tvPieChartTitle);
        pieChartLayout = view.findViewById(R.id.rlPieCharts);

        scoreText = view.findViewById(R.id.tvQuestionScore);
        rightCountText = view.findViewById(R.id.tvRightCount);
        wrongCountText = view.findViewById(R.id.tvWrongCount);
        noAnswerCountText = view.findViewById(R.id.tvNoAnswerCount);

        // The fragment handles all six clicks itself in onClick, dispatching on view id.
        backToolbar.setOnClickListener(this);
        rankingButton.setOnClickListener(this);
        rightToolbar.setOnClickListener(this);
        reviewButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    protected void onDataLoaded() {
        if (modelType!=4){
        }
    }

    @Override
    protected void onLoadComplete() {
        // Records in shared preferences that a question set was answered, and posts the refresh as
        // sticky so a subscriber that registers later still receives it.
        SpUtils.put(PrefKeys.systemSharedName, PrefKeys.isAnswerQuestion, true);
        EventBus.getDefault().postSticky(EventBusType.REFRESH_QUESTION_CARD);
        // The chart is built before the grid; building it fills pieChartBean, which the share
        // click relies on.
        setupPieChart();
        setupQuestionGrid();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Each restored value replaces the current one only when it is present and non-empty,
            // so a bundle without these keys leaves the values read from the arguments in place.
            String qCode = savedInstanceState.getString("QCode");
            if (!TextUtils.isEmpty(qCode)) {
                questionCode = qCode;
            }

            // An absent key reads as -1, so a missing key or a stored -1 keeps the current value.
            int position = savedInstanceState.getInt("Position", -1);
            if (position != -1) {
                this.position = position;
            }

            // A missing or empty list keeps the questions read from the arguments.
            List<SampleQuestionInfo.TableBean.QuestionListBean> temp = savedInstanceState.getParcelableArrayList("Question");
            if (temp != null && temp.size() > 0) {
                questionList.clear();
                questionList.addAll(temp);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_statistical_question_card;
    }

    @Override
    protected void initOnce() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // 题目ID
            questionCode = bundle.getString("QCode");
            // 题目在题表中的位置
            position = bundle.getInt("Position");
            // 分类文本
            titleText = bundle.getString("TitleText");
            //模式
            modelType = bundle.getInt("ModelType");
            //学生姓名
            studentName = bundle.getString("StudentName");
            //答题类型
            answerType = bundle.getString("AnswerType");
            // 题表
            List<SampleQuestionInfo.TableBean.QuestionListBean> questions = bundle.getParcelableArrayList("Questions");
            // Only a non-empty list replaces the contents; otherwise the list stays as it was.
            if (questions != null && questions.size() > 0) {
                questionList.clear();
                questionList.addAll(questions);
            }
        }

        //隐藏下一题按钮
        if (modelType == 3) {
            // INVISIBLE keeps the button's space in the layout, unlike the GONE used for mode 4.
            nextButton.setVisibility(View.INVISIBLE);
        } else if (modelType == 4) {
            reviewButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
        }
        // Needs modelType and studentName, so it runs after the arguments are read; the buttons
        // above must already be bound by initView.
        updateToolbar();
        if (modelType != 4) {
            EventBus.getDefault().post(EventBusType.UPDATE_IS_OPEN_WINDOW_DIALOG_FALSE);
        }
    }

    private void setupPieChart() {
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);
        // Leaves extra right padding the size of the x20 dimension.
        pieChart.setExtraOffsets(0, 0, AndroidUtils.getDimensionPixelSize(R.dimen.x20), 0);
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setDrawCenterText(false);
        pieChart.setDrawHoleEnabled(false);
        pieChart.setHoleColor(Color.WHITE);
        pieChart.setDrawEntryLabels(false);
        pieChart.setDrawCenterText(false);
        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(false);
        pieChart.setHighlightPerTapEnabled(true);

        // Data is set after the styling and before the animations, so both animations play over
        // the new slices.
        fillPieChart();

        // Both animations last 1500 ms: the slices grow along Y while the chart spins one full
        // turn from its current angle.
        pieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);

        Legend l = pieChart.getLegend();
        l.setEnabled(false);
        l = pieChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setForm(Legend.LegendForm.LINE);
        l.setFormSize(AndroidUtils.pxToDp(AndroidUtils.getDimensionPixelSize(R.dimen.x20)));
        l.setFormLineWidth(AndroidUtils.pxToDp(AndroidUtils.getDimensionPixelSize(R.dimen.x15)));
        l.setDrawInside(false);
        l.setYEntrySpace(AndroidUtils.pxToDp(AndroidUtils.getDimensionPixelSize(R.dimen.y5)));
        l.setYOffset(AndroidUtils.pxToDp(AndroidUtils.getDimensionPixelSize(R.dimen.y20)));
        l.setXOffset(AndroidUtils.pxToDp(AndroidUtils.getDimensionPixelSize(R.dimen.x25)));
        l.setTextColor(AndroidUtils.getColor(R.color.mine_gray_text_color_daylight));
        l.setTextSize(AndroidUtils.pxToSp((float) AndroidUtils.getDimensionPixelSize(R.dimen.x13)));
        l.setWordWrapEnabled(false);

        pieChart.spin(1500, pieChart.getRotationAngle(), pieChart.getRotationAngle() + 360, Easing.EasingOption.EaseInCubic);
    }

    private void fillPieChart() {
        // The presenter turns the question list and title into a JSON report; PieChartBean
        // supplies the counts and rate from it.
        String pieJson = presenter.buildReport(questionList, titleText);

        pieChartBean = JsonHelper.fromJson(pieJson,PieChartBean.class);


        int rightCount = pieChartBean.getCorrectCount();
        int wrongCount = pieChartBean.getWrongCount();
        int rightRate = pieChartBean.getCorrectRate();
        int noAnswerCount = pieChartBean.getNoAnswerCount();

        String text = "正确率：" + String.valueOf(rightRate) + "%";
        SpannableString spannableString = new SpannableString(text);
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(AndroidUtils.getDimensionPixelSize(R.dimen.x17), false);
        // The span starts after the label and stops one short of the end, so for a rate of 85 the
        // text "正确率：85%" enlarges "85" but not "%".
        spannableString.setSpan(absoluteSizeSpan, "正确率：".length(), spannableString.length() - 1, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        pieChartTitle.setText(spannableString);

        scoreText.setVisibility(View.VISIBLE);
        // Each right answer is worth 1.5 points: 10 right gives "15.0", which NumberUtils then
        // formats.
        String originalScore=String.valueOf(rightCount * 1.5);
        String score = NumberUtils.formatPlainDecimal(originalScore);
        SpannableString scoreSpan = new SpannableString("分数：" + score);
        AbsoluteSizeSpan scoreSize = new AbsoluteSizeSpan(AndroidUtils.getDimensionPixelSize(R.dimen.x17), false);
        // Unlike the rate, this span runs to the end, enlarging the whole score.
        scoreSpan.setSpan(scoreSize, "分数：".length(), scoreSpan.length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        scoreText.setText(scoreSpan);

        rightCountText.setText("正确".concat(String.valueOf(rightCount).concat("题")));
        wrongCountText.setText("错误".concat(String.valueOf(wrongCount).concat("题")));
        noAnswerCountText.setText("未答".concat(String.valueOf(noAnswerCount).concat("题")));

        ArrayList<PieEntry> yValues = new ArrayList<>();

        // Entries go right, wrong, unanswered, matching the order of the three colors added below.
        yValues.add(new PieEntry(rightCount, "正确".concat(String.valueOf(rightCount)).concat("题")));
        yValues.add(new PieEntry(wrongCount, "错误".concat(String.valueOf(wrongCount)).concat("题")));
        yValues.add(new PieEntry(noAnswerCount, "未答".concat(String.valueOf(noAnswerCount)).concat("题")));

        PieDataSet dataSet = new PieDataSet(yValues, "");
        dataSet.setSliceSpace(0);
        dataSet.setSelectionShift(AndroidUtils.pxToDp(AndroidUtils.getDimensionPixelSize(R.dimen.x8)));

        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(ColorTemplate.rgb("#ff2eac86"));
        colors.add(ColorTemplate.rgb("#ff5959"));
        colors.add(ColorTemplate.rgb("#444349"));
        dataSet.setColors(colors);

        // Slice angles follow each count's share of the total, e.g. counts 6, 3 and 1 take 60, 30
        // and 10 percent of the circle; PercentFormatter formats the values as percentages.
        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(0);
        data.setValueTextColor(Color.WHITE);
        pieChart.setData(data);

        // Clears any highlight, then invalidate redraws the chart with the new data.
        pieChart.highlightValues(null);
        pieChart.invalidate();
    }

    private void setupQuestionGrid() {
        SampleQuestionCardAdapter adapter = new SampleQuestionCardAdapter(questionList);

        questionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In mode 4 taps do nothing; otherwise the tapped card's pager number goes to the
                // presenter. The parameter position is the grid index and hides the field of the
                // same name.
                if (modelType != 4) {
                    int pager = questionList.get(position).getPager();
                    presenter.postAction(StatisticalQuestionFragment.this, pager);
                }
            }
        });
        questionGrid.setAdapter(adapter);
    }

    /**
     * 更新toolbar标题
     */
    private void updateToolbar() {
        // A value of "1" marks a teacher login, which hides the ranking button below.
        String isTeacher = new LocalDbDao(AndroidUtils.getAppContext())
                .getLoginIsTeacher();

        if (modelType == 4) {
            // Mode 4 uses a translucent status bar padded by the statusBarView, a back toolbar and
            // a title with the student's name if one was given.
            setTranslucentStatusBar(true);
            immersionBar
                    .statusBarView(R.id.statusBarView)
                    .init();
            backToolbar.setVisibility(View.VISIBLE);
            rankingButton.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(studentName)) {
                toolbarTitle.setText(studentName.concat("  答题卡"));
            } else {
                toolbarTitle.setText("答题卡");
            }
        } else {
            setTranslucentStatusBar(false);
            immersionBar
                    .titleBar(toolbar)
                    .init();
            toolbarTitle.setText(
                    AndroidUtils.getString(R.string.answer_sheet_title));
            backToolbar.setVisibility(View.GONE);

            if ("1".equals(isTeacher)) {
                rankingButton.setVisibility(View.GONE);
            } else {
                rankingButton.setVisibility(View.VISIBLE);


            }
            // Outside mode 4 the share trigger is hidden; mode 4 leaves its visibility as the
            // layout sets it.
            rightToolbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void addFragment(Fragment fragment, int type) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Releases view references and empties the question list before the base class tears the
        // view down.
        pieChart=null;
        questionList.clear();
        questionList=null;
        if (toolbar != null) {
            toolbar = null;
        }
        if (questionGrid != null) {
            // Removing the listener drops the anonymous class's reference to this fragment.
            questionGrid.setOnItemClickListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            // The toolbar back goes through onBackPressed, while the bottom back button finishes
            // the host activity directly.
            hostActivity.onBackPressed();
        } else if (id == R.id.toolbarRanking) {
            Intent intent = new Intent();
            // The target is resolved by this action plus both categories and receives the question
            // code under "QuestionCode".
            intent.addCategory("eng100");
            intent.addCategory("listentest");
            intent.setAction("com.gardavio.eng100.intent.action.listen_test.rank");
            intent.putExtra("QuestionCode", questionCode);
            startActivity(intent);
        } else if (id == R.id.cons_toolbar_Right) {
            LevelLogger.info(TAG, "分享");
            try {
                // The drawing cache gives a bitmap of the chart area, written as JPEG to
                // AppDirs.questionCardImage; on IOException the stack trace is printed and no
                // share event is posted.
                pieChartLayout.setDrawingCacheEnabled(true);
                FileHelper.saveBitmapAsJpeg(pieChartLayout.getDrawingCache(),
                        AppDirs.questionCardImage);

                EventActionShare eventActionShare = new EventActionShare();
                eventActionShare.setShareImage(AppDirs.questionCardImage);

                String topic = pieChartBean.getTitle();
                int rightRate = pieChartBean.getCorrectRate();
                LocalDbDao localDbDao = new LocalDbDao(AndroidUtils.getAppContext());
                // The student record is looked up with cachedValue as the user code.
                UserInfo student = localDbDao.getStudentByUserCode(cachedValue);
                String studentName = student.getRealName();
                String schoolName = student.getSchoolName();
                String studentGrade = student.getGrade();
                String studentClass = student.getClassStr();
                // Null or empty fields become "" because String.concat throws on a null argument.
                if (TextUtils.isEmpty(studentName)) {
                    studentName = "";
                }
                if (TextUtils.isEmpty(schoolName)) {
                    schoolName = "";
                }
                if (TextUtils.isEmpty(studentGrade)) {
                    studentGrade = "";
                }
                if (TextUtils.isEmpty(studentClass)) {
                    studentClass = "";
                }
                String content;
                // Rate tiers are up to 90, 91 to 94, 95 to 99, and above 99; a rate of 93 takes
                // the second message.
                if (rightRate <= 90) {
                    content = "Pool!继续努力！";
                } else if (rightRate > 90 && rightRate < 95) {
                    content = "Good!要再接再厉！";
                } else if (rightRate >= 95 && rightRate <= 99) {
                    content = "Very Good!离满分一线之隔!";
                } else {
                    content = "God Like!我就是大神，你懂得！";
                }
                // The message reads: tier text, then school, grade, class and name, then the topic
                // title and the correct rate with a percent sign.
                content = content.concat(schoolName).concat(studentGrade).concat(studentClass).concat(studentName)
                        .concat("同学,解答").concat(topic)
                        .concat("正确率为：".concat(String.valueOf(rightRate)).concat("%"));
                eventActionShare.setShareContent(content);
                eventActionShare.setShareUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com" +
                        ".gardavio.eng100.listening");
                // Posted sticky so a share handler that subscribes afterwards still receives the
                // image, text and link.
                EventBus.getDefault().postSticky(eventActionShare);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.review_questions_btn) {
            // 查看题目
            EventActionRemoveQuestionCard action = new EventActionRemoveQuestionCard();
            action.setFragment(this);
            // -2 stands in for the unset position, keeping -1 free for the next-question event
            // below.
            if (position == -1) {
                action.setType(-2);
            } else {
                action.setType(position);
            }
            EventBus.getDefault().post(action);
        } else if (id == R.id.statistical_btn_back) {
            // 返回
            hostActivity.finish();
        } else if (id == R.id.statistical_btn_next) {
            // 下一题
            EventActionRemoveQuestionCard nextAction = new EventActionRemoveQuestionCard();
            nextAction.setFragment(this);
            // Type -1 asks for the next question, as opposed to a review at a given position.
            nextAction.setType(-1);
            EventBus.getDefault().post(nextAction);
        }
    }
}
