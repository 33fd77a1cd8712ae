/*
 * Shows the scored report for one listening-test answer set and lets the user retry, submit,
 * review single questions or share a screenshot. onLoadComplete hands the QuestionInfo from the
 * intent, or one fetched by the answer presenters, to AnswerReportPresenter. The report JSON comes
 * back through showHint, which draws the pie chart, the scores and the per-section question grids.
 * Wrong-question types load through CommonQuestionPresenter into showTypes, and load again when a
 * sticky RefreshCommonEventBus of type 1 arrives. createPresenters must have run before
 * onLoadComplete or any click, since both call the presenter fields directly.
 */
package com.gardavio.eng100.listentest.pro.question;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.gardavio.eng100.base.bean.RefreshHomeworkEvent;
import com.gardavio.eng100.base.bean.eventbus.EventBusBack;
import com.gardavio.eng100.base.constant.AppDirs;
import com.gardavio.eng100.base.callback.OnItemClickListener;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.event.StateValue;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.BitmapUtils;
import com.gardavio.eng100.base.utils.FileHelper;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.NumberFormatUtils;
import com.gardavio.eng100.base.view.NoListView;
import com.gardavio.eng100.base.view.NoScrollGridView;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.db.ListenDbHelper;
import com.gardavio.eng100.listentest.bean.CommonQuestionInfo;
import com.gardavio.eng100.listentest.bean.CommonQuestionType;
import com.gardavio.eng100.listentest.bean.PieChartBean;
import com.gardavio.eng100.listentest.bean.QuestionInfo;
import com.gardavio.eng100.listentest.bean.RefreshCommonEventBus;
import com.gardavio.eng100.listentest.bean.RefreshSampleEventBus;
import com.gardavio.eng100.listentest.pro.common.adapter.CommonQuestionTypeAdapter;
import com.gardavio.eng100.listentest.pro.common.presenter.CommonQuestionPresenter;
import com.gardavio.eng100.listentest.pro.common.view.CommonQuestionView;
import com.gardavio.eng100.listentest.pro.question.adapter.QuestionCardAdapter;
import com.gardavio.eng100.listentest.pro.question.contract.AnswerEventView;
import com.gardavio.eng100.listentest.pro.question.contract.QuestionInfoView;
import com.gardavio.eng100.listentest.pro.question.contract.QuestionInteractionView;
import com.gardavio.eng100.listentest.pro.question.contract.TextEventView;
import com.gardavio.eng100.listentest.pro.question.presenter.AnswerPresenter;
import com.gardavio.eng100.listentest.pro.question.presenter.AnswerReportPresenter;
import com.gardavio.eng100.listentest.pro.question.presenter.QuestionPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QuestionResultDetailActivity extends BaseActivity implements CommonQuestionView, QuestionInteractionView, QuestionInfoView, TextEventView, AnswerEventView {
    private ConstraintLayout mToolbar;
    private ConstraintLayout mConsBack;
    private AppCompatButton mToolbarRanking;
    private ConstraintLayout mConsRight;
    private ImageView mToolbarImageRight;
    private TextView tvTopSnackBarTitle;
    private RelativeLayout rlResultContainer;
    private NestedScrollView nestedContainer;
    private TextView mToolbarTitle;
    private TextView tvMark;
    private TextView tvQuestionScore;
    private RelativeLayout rlSectionOne;
    private TextView tvSectionOne;
    private TextView tvSectionOneMark;
    private NoScrollGridView questionSectionTwoView;
    private RelativeLayout rlSectionTwo;
    private TextView tvSectionTwo;
    private TextView tvSectionTwoMark;
    private NoScrollGridView questionSectionOneView;
    private LinearLayout llActionContainer;
    private PieChart mPieChart;
    private TextView tvClassRank;
    private TextView tvActionLeft;
    private TextView tvActionRight;
    private LinearLayout llClassRank;
    private LinearLayout llWrongQuestionContainer;
    private TextView tvWrongQuestionCount;
    private NoListView wrongQuestionListView;
    private LinearLayout llContainer;
    private LinearLayout llSnackBar;
    private PopupWindow mPopupWindow;
    private int modelType;
    private String qCode;
    /**
     * Homework id from the intent; empty means a self-practice result, and that choice decides the
     * refresh event, the presenter calls, the class-rank row and whether the action bar is shown.
     */
    private String workID;
    /**
     * Answer mode string from the intent; "1" and "2" pick different retry paths, and "1" also
     * skips loading wrong-question types.
     */
    private String answerType;
    private String bookCode, bookType;
    private String bookTitle;
    /**
     * Question data from the intent or from showAnswers; showSections and getPagerIndex read it,
     * so it must be set before a report arrives.
     */
    private QuestionInfo questionInfo;
    /**
     * Parsed report from showHint; stays null until the first report, and showPieChart and
     * showSections both read it without a check.
     */
    private PieChartBean pieChartBean;
    /**
     * Class rank as a string; showSections parses it as an integer and shows the rank row only
     * when it is above zero.
     */
    private String userRanking;
    private AnswerReportPresenter answerReportPresenter;
    private AnswerPresenter answerPresenter;
    /**
     * Wrong-question types from the last showTypes call; the share flow reads its size to decide
     * whether to show the wrong-question container again.
     */
    private List<CommonQuestionType.TableBean> types = new ArrayList<>();
    private String answerCode;
    /**
     * Answer code delivered with the answers in showAnswers, kept apart from the answerCode that
     * came in the intent.
     */
    private String resultAnswerCode;
    /**
     * Makes the offline prompt appear once per activity instance even though onResume checks the
     * network each time.
     */
    private boolean networkPromptShown = false;
    private String workStatus;
    private CommonQuestionPresenter commonQuestionPresenter;

    /**
     * Set true once the screenshot is saved and false when the capture throws.
     */
    private boolean shareRequestSuccess;
    private SoundPool mSoundPool;
    private QuestionPresenter mQuestionPresenter;
    /**
     * Prompt kind from the intent: 1 shows the success snack bar, 2 the failure one, and any other
     * value hides it.
     */
    private int promptType;
    private boolean isPromptQuestionSuccess;

    private String titleText;
    private String titleAudio;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_question_result_detail;
    }

    @Override
    protected boolean useStatusBar() {
        return true;
    }

    @Override
    protected void onLoadData() {

    }

    /**
     * Runs the first loads. It posts the sticky list-refresh event, starts the report when
     * QuestionInfo came with the intent, loads wrong-question types, then fetches the saved
     * answers when an answer code exists.
     */
    @Override
    protected void onLoadComplete() {
        // Sticky events let the homework list or the sample list refresh later, even though they
        // are not on screen now.
        if (!TextUtils.isEmpty(workID)) {
            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new RefreshHomeworkEvent(1));
        } else {
            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new RefreshSampleEventBus(1));
        }
        if (questionInfo != null) {
            // The report is computed from the passed-in data, and its result returns later through
            // showHint.
            answerReportPresenter.calculateReport(questionInfo, titleText);
        }
        loadTypes();
        if (!TextUtils.isEmpty(answerCode)) {
            // With no homework id and no passed QuestionInfo, the report presenter fetches the
            // answer info. In every other case the answer presenter reloads the answers, and
            // showAnswers then recomputes the report.
            if (TextUtils.isEmpty(workID) && questionInfo == null) {
                answerReportPresenter.loadAnswerInfo(cachedValue, answerCode, userId);
            } else {
                answerPresenter.loadAnswer(cachedValue, answerCode, userId);
            }
        }
    }

    /**
     * Asks for wrong-question types only when answerType is not "1". Homework uses loadTypes and
     * practice uses refreshTypes, and either result arrives in showTypes. For example, answerType
     * "2" with an empty workID calls refreshTypes.
     */
    private void loadTypes() {
        if (!"1".equals(answerType) && !TextUtils.isEmpty(workID)) {
            commonQuestionPresenter.loadTypes(cachedValue, answerCode, 1, userId);
        } else if (!"1".equals(answerType)) {
            commonQuestionPresenter.refreshTypes(cachedValue, answerCode, 1, userId);
        }
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        // Lets the immersive status bar leave room above the toolbar so the title is not drawn
        // under it.
        immersionBar.titleBar(R.id.toolbar).init();
    }

    @Override
    protected void initViews() {
        // Binds every view once. The click listeners set below all route to onClick.
        mToolbar = (ConstraintLayout) findViewById(R.id.toolbar);
        mConsBack = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        mToolbarRanking = (AppCompatButton) findViewById(R.id.toolbarRanking);
        mConsRight = (ConstraintLayout) findViewById(R.id.cons_toolbar_Right);
        mToolbarImageRight = (ImageView) findViewById(R.id.toolbarImageRight);
        llSnackBar = (LinearLayout) findViewById(R.id.llSnackBar);
        tvTopSnackBarTitle = (TextView) findViewById(R.id.tvTopSnackBarTitle);
        rlResultContainer = (RelativeLayout) findViewById(R.id.rlResultContainer);
        nestedContainer = (NestedScrollView) findViewById(R.id.nestedContainer);
        mToolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        tvMark = (TextView) findViewById(R.id.tvMark);
        tvQuestionScore = (TextView) findViewById(R.id.tvQuestionScore);
        rlSectionOne = (RelativeLayout) findViewById(R.id.rlSectionOne);
        tvSectionOne = (TextView) findViewById(R.id.tvSectionOne);
        tvSectionOneMark = (TextView) findViewById(R.id.tvSectionOneMark);
        questionSectionTwoView = (NoScrollGridView) findViewById(R.id.questionSectionTwoView);
        rlSectionTwo = (RelativeLayout) findViewById(R.id.rlSectionTwo);
        tvSectionTwo = (TextView) findViewById(R.id.tvSectionTwo);
        tvSectionTwoMark = (TextView) findViewById(R.id.tvSectionTwoMark);
        questionSectionOneView = (NoScrollGridView) findViewById(R.id.questionSectionOneView);
        llActionContainer = (LinearLayout) findViewById(R.id.llActionContainer);
        mPieChart = (PieChart) findViewById(R.id.mPieChart);
        tvClassRank = (TextView) findViewById(R.id.tvClassRank);
        tvActionLeft = (TextView) findViewById(R.id.tvActionLeft);
        tvActionRight = (TextView) findViewById(R.id.tvActionRight);
        llClassRank = (LinearLayout) findViewById(R.id.llClassRank);
        llWrongQuestionContainer = (LinearLayout) findViewById(R.id.llWrongQuestionContainer);
        tvWrongQuestionCount = (TextView) findViewById(R.id.tvWrongQuestionCount);
        wrongQuestionListView = (NoListView) findViewById(R.id.wrongQuestionListView);
        llContainer = (LinearLayout) findViewById(R.id.llContainer);

        tvActionLeft.setOnClickListener(this);
        tvActionRight.setOnClickListener(this);
        mConsBack.setOnClickListener(this);
        mConsBack.setVisibility(View.VISIBLE);
        mPieChart.setNoDataTextColor(AndroidUtils.getColor(R.color.text_color_999));
        // The chart shows this placeholder text in gray until showPieChart gives it data.
        mPieChart.setNoDataText("等待加载中...");
        // The share icon goes into the right toolbar slot; its container carries the click that
        // starts the screenshot share.
        mConsRight.setVisibility(View.VISIBLE);
        mToolbarImageRight.setImageResource(R.drawable.ic_share);
        mConsRight.setOnClickListener(this);
    }

    /**
     * Routes the back, left action, right action and share clicks by view id.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        final int i = v.getId();
        if (i == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (i == R.id.tvActionLeft) {
            // In mode "2", a homework result is submitted through the question presenter. A
            // practice result instead marks its local record with "1" and reopens the real-test
            // screen from progress 0 in model 5, then closes this one.
            if ("2".equals(answerType)) {
                if (!TextUtils.isEmpty(workID)) {
                    mQuestionPresenter.submitAnswer(workID, cachedValue, userId);
                } else {
                    ListenDbHelper.update(cachedValue, qCode, workID, answerType, "1");
                    Intent intent = new Intent(context, QuestionRealModelActivity.class);
                    intent.putExtra("BookCode", bookCode);
                    intent.putExtra("QCode", qCode);
                    intent.putExtra("TitleText", titleText);
                    intent.putExtra("BookTitle", bookTitle);
                    intent.putExtra("BookType", bookType);
                    intent.putExtra("TitleAudio", titleAudio);
                    intent.putExtra("WorkID", workID);
                    intent.putExtra("ProgressIndex", 0);
                    intent.putExtra("AnswerType", "2");
                    intent.putExtra("ModelType", 5);
                    startActivity(intent);
                    finish();
                }
            } else if ("1".equals(answerType)) {
                Intent intent = new Intent(context, QuestionV1Activity.class);
                intent.putExtra("BookTitle", bookTitle);
                intent.putExtra("QCode", qCode);
                intent.putExtra("BookCode", bookCode);
                intent.putExtra("TitleText", titleText);
                intent.putExtra("TitleAudio", titleAudio);
                intent.putExtra("AnswerType", "1");
                intent.putExtra("BookType", bookType);
                intent.putExtra("ModelType", 1);
                startActivity(intent);
                finish();
            }
        } else if (i == R.id.tvActionRight) {
            // The sticky EventBusBack is posted before leaving so the screen underneath still
            // receives it after it resumes.
            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new EventBusBack(1));
            onBackPressed();
        } else if (i == R.id.cons_toolbar_Right) {
            // Back, share, action bar and wrong-question list are hidden so they do not appear in
            // the captured bitmap; showCaptureHiddenViews brings them back.
            mConsBack.setVisibility(View.GONE);
            mConsRight.setVisibility(View.GONE);
            llActionContainer.setVisibility(View.GONE);
            llWrongQuestionContainer.setVisibility(View.GONE);

            // Scrolls to the top and waits 200 ms before capturing so the hidden views and the
            // scroll have settled on screen.
            nestedContainer.smoothScrollTo(0, 0);
            startLoading();

            AndroidUtils.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadUserInfo();
                }
            }, 200);
        }
    }

    // Saves a screenshot of the result view, restores the hidden views and opens the share board.
    private void loadUserInfo() {
        // The flag is cleared first so that a capture which throws leaves it false. The catch
        // block then restores the hidden views, and the finally block stops the loading indicator
        // on both paths.
        try {
            shareRequestSuccess = false;
            // Draws the result container into a bitmap and writes it as JPEG to the shared
            // card-image path, which shareImage then reads through the File below.
            FileHelper.saveBitmapAsJpeg(BitmapUtils.viewToBitmap(rlResultContainer), AppDirs.questionCardImage);
            File file = new File(AppDirs.questionCardImage);
            shareRequestSuccess = true;
            // Views are restored before the share board opens, so the board covers the normal
            // layout rather than the stripped one used for the capture.
            showCaptureHiddenViews();

            shareImage(file);
        } catch (Exception e) {
            e.printStackTrace();
            shareRequestSuccess = false;
            showCaptureHiddenViews();
        } finally {
            stopLoading();
        }
    }

    // Shows again the views hidden for the capture, whether or not it succeeded.
    private void showCaptureHiddenViews() {
        // Reverses the hiding done by the share click.
        mConsBack.setVisibility(View.VISIBLE);
        mConsRight.setVisibility(View.VISIBLE);
        // With a homework id the action bar stays hidden, matching the workID rule in initEvents.
        if (TextUtils.isEmpty(workID)) {
            llActionContainer.setVisibility(View.VISIBLE);
        }
        // The wrong-question list comes back only if showTypes has stored at least one type.
        if (types.size() == 0) {
            llWrongQuestionContainer.setVisibility(View.GONE);
        } else {
            llWrongQuestionContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the share board for the saved screenshot, offering four targets. Only a successful
     * share gives feedback, a message; start, error and cancel do nothing.
     */
    private void shareImage(File file) {
        SHARE_MEDIA[] medias = {SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE};
        ShareAction shareAction = new ShareAction(context)
                .setDisplayList(medias)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        showMessage((StateValue) null, "分享成功");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                });
        UMImage umImage = new UMImage(context, file);
        // SCALE compression makes the share SDK shrink the image by scaling it down.
        umImage.compressStyle = UMImage.CompressStyle.SCALE;
        shareAction.withMedia(umImage);
        shareAction.open(new ShareBoardConfig().setMenuItemBackgroundShape(ShareBoardConfig.SHAREBOARD_POSITION_CENTER));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the share SDK, which receives the callbacks from the
        // platform apps this way.
        UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads all intent extras, then sets the visibility of the action bar, rank row and snack bar,
     * then configures the pie chart and its legend. The extras have to be read before the
     * visibility rules below use them.
     */
    @Override
    protected void initEvents() {
        Intent intent = getIntent();
        if (intent != null) {
            titleText = intent.getStringExtra("TitleText");
            workID = intent.getStringExtra("WorkID");
            qCode = intent.getStringExtra("QCode");
            workStatus = intent.getStringExtra("Status");
            bookCode = intent.getStringExtra("BookCode");
            bookTitle = intent.getStringExtra("BookTitle");
            bookType = intent.getStringExtra("BookType");
            answerType = intent.getStringExtra("AnswerType");
            answerCode = intent.getStringExtra("AnswerCode");
            titleAudio = intent.getStringExtra("TitleAudio");
            userRanking = intent.getStringExtra("UserRanking");
            modelType = intent.getIntExtra("ModelType", 0);
            questionInfo = intent.getParcelableExtra("QuestionInfo");
            isPromptQuestionSuccess = intent.getBooleanExtra("isPromptQuestionSuccess", false);
            promptType = intent.getIntExtra("promptType", 0);
        }

        mToolbarTitle.setText(titleText);
        // A work status of "2" hides the action bar and removes the scroll view's bottom padding,
        // which would otherwise leave an empty strip.
        if (!TextUtils.isEmpty(workStatus) && "2".equals(workStatus)) {
            llActionContainer.setVisibility(View.GONE);
            nestedContainer.setPadding(0, 0, 0, 0);
        } else {
            llActionContainer.setVisibility(View.VISIBLE);
        }
        // Practice results have no class rank. Homework results hide the action bar even when the
        // status check above showed it.
        if (TextUtils.isEmpty(workID)) {
            llClassRank.setVisibility(View.GONE);
        } else {
            llActionContainer.setVisibility(View.GONE);
        }
        if (promptType == 1) {
            llSnackBar.setVisibility(View.VISIBLE);
            tvTopSnackBarTitle.setTextColor(AndroidUtils.getColor(R.color.text_color_green));
            tvTopSnackBarTitle.setText(AndroidUtils.getString(R.string.QuestionResultSuccessPrompt));
        } else if (promptType == 2) {
            llClassRank.setVisibility(View.GONE);
            llSnackBar.setVisibility(View.VISIBLE);
            tvTopSnackBarTitle.setTextColor(AndroidUtils.getColor(R.color.red_eb444f_color));
            tvTopSnackBarTitle.setText(AndroidUtils.getString(R.string.QuestionResultFailurePrompt));
        } else {
            llClassRank.setVisibility(View.GONE);
            llSnackBar.setVisibility(View.GONE);
        }


        // Slices are drawn as shares of the total, so the three counts become percentages of the
        // answered set.
        mPieChart.setUsePercentValues(true);

        Description description = mPieChart.getDescription();
        description.setEnabled(false);

        // Extra right offset leaves space for the legend, which is drawn inside the chart on the
        // right.
        mPieChart.setExtraOffsets(0, 0, AndroidUtils.getDimensionPixelSize(R.dimen.x20), 0);

        mPieChart.setDragDecelerationFrictionCoef(0.95f);

        mPieChart.setDrawCenterText(false);

        mPieChart.setDrawHoleEnabled(false);
        mPieChart.setHoleColor(Color.WHITE);

        // Slice labels are turned off; the legend is the only place where the per-category text
        // appears.
        mPieChart.setDrawEntryLabels(false);
        mPieChart.setDrawCenterText(false);

        mPieChart.setRotationAngle(0);
        // Rotation by drag is disabled, while tapping a slice can still highlight it.
        mPieChart.setRotationEnabled(false);
        mPieChart.setHighlightPerTapEnabled(true);

        Legend l = mPieChart.getLegend();
        l.setEnabled(true);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
        l.setForm(Legend.LegendForm.LINE);
        // Legend sizes are taken in dp, so the pixel dimensions are converted first; the text size
        // below is converted to sp.
        l.setFormSize(AndroidUtils.pxToDp(AndroidUtils.getDimensionPixelSize(R.dimen.x20)));
        l.setFormLineWidth(AndroidUtils.pxToDp(AndroidUtils.getDimensionPixelSize(R.dimen.x15)));
        l.setDrawInside(true);
        // The legend may take at most 20% of the chart size.
        l.setMaxSizePercent(0.2f);
        l.setYEntrySpace(AndroidUtils.pxToDp(AndroidUtils.getDimensionPixelSize(R.dimen.x5)));
        l.setYOffset(-AndroidUtils.getDimensionPixelSize(R.dimen.x5));
        l.setXOffset(AndroidUtils.pxToDp(AndroidUtils.getDimensionPixelSize(R.dimen.x30)));
        l.setTextColor(AndroidUtils.getColor(R.color.mine_gray_text_color_daylight));
        l.setTextSize(AndroidUtils.pxToSp(AndroidUtils.getDimensionPixelSize(R.dimen.x13)));
        l.setWordWrapEnabled(false);
    }

    /**
     * Draws the total mark, the correct rate and three slices from pieChartBean, which showHint
     * must have set first.
     */
    private void showPieChart() {
        int rightNum = pieChartBean.getCorrectCount();
        int errorNum = pieChartBean.getWrongCount();
        int rightHalfNum = pieChartBean.getCorrectRate();
        int noAnswerNum = pieChartBean.getNoAnswerCount();

        // The mark is the correct count times 1.5, formatted to two decimals. For example, 14
        // correct gives 21.
        String mark = NumberFormatUtils.formatTwoDecimals((float) rightNum * 1.5f);
        tvMark.setText(mark);
        // The correct rate is shown as an integer with a percent sign, so 70 displays as 70%.
        tvQuestionScore.setText(String.valueOf(rightHalfNum).concat("%"));
        ArrayList<PieEntry> yvalues = new ArrayList<>();
        // Entries go in the order correct, wrong, unanswered. The color list below uses the same
        // order, so slice and color line up by index.
        yvalues.add(new PieEntry((float) rightNum, "正确".concat(String.valueOf(rightNum)).concat("题")));
        yvalues.add(new PieEntry((float) errorNum, "错误".concat(String.valueOf(errorNum)).concat("题")));
        yvalues.add(new PieEntry((float) noAnswerNum, "未答".concat(String.valueOf(noAnswerNum)).concat("题")));

        PieDataSet dataSet = new PieDataSet(yvalues, "");
        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(AndroidUtils.pxToDp(AndroidUtils.getDimensionPixelSize(R.dimen.x8)));
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(ColorTemplate.rgb("#5DC78E"));
        colors.add(ColorTemplate.rgb("#ff5959"));
        colors.add(ColorTemplate.rgb("#444349"));
        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        // A value text size of zero hides the percentage numbers on the slices.
        data.setValueTextSize(0f);
        data.setValueTextColor(Color.WHITE);
        mPieChart.setData(data);
        // Clears any earlier highlight before the new data animates in.
        mPieChart.highlightValues(null);
        mPieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
        mPieChart.spin(1500, mPieChart.getRotationAngle(), mPieChart.getRotationAngle() + 360, Easing.EasingOption.EaseInCubic);
    }

    @Override
    protected void initPresenters() {

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The network is checked on every resume, but the flag lets the offline prompt appear only
        // once.
        if (!NetworkUtils.isNetworkConnected() && !networkPromptShown) {
            networkPromptShown = true;
            scheduleOfflinePrompt();
        }
    }

    private void scheduleOfflinePrompt() {
        // The prompt appears 2 seconds after resume and stays for 5 seconds.
        final String message = "当前没有连接网络，重启app会自动提交!";
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSnackBar(message, 5000);
            }
        }, 2000);
    }

    /**
     * Shows a message strip under the toolbar, x30 tall and full width, in a focusable popup.
     * After the given time it is dismissed, but only if it is still showing and the activity is
     * not destroyed. Each call replaces mPopupWindow, and onDestroy dismisses the most recent one.
     */
    private void showSnackBar(String message, long time) {
        View popupView = LayoutInflater.from(context).inflate(R.layout.layout_snackbar_top, null);
        TextView snackBarText = popupView.findViewById(R.id.tvTopSnackBarTitle);
        snackBarText.setText(message);
        mPopupWindow = new PopupWindow(popupView, ConstraintLayout.LayoutParams.MATCH_PARENT, AndroidUtils.getDimensionPixelSize(R.dimen.x30), true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setTouchable(true);

        // 显示PopupWindow
        mPopupWindow.showAsDropDown(mToolbar, 0, 0);
        mPopupWindow.update();

        AndroidUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPopupWindow.isShowing() && !destroyed) {
                    mPopupWindow.dismiss();
                }
            }
        }, time);
    }

    @Override
    protected void createPresenters() {
        answerReportPresenter = new AnswerReportPresenter(activity);
        answerReportPresenter.setTitle(getClass().getName());
        attachPresenter(answerReportPresenter, this);

        mQuestionPresenter = new QuestionPresenter(activity);
        mQuestionPresenter.setTitle(getClass().getName());
        attachPresenter(mQuestionPresenter, this);

        answerPresenter = new AnswerPresenter(activity);
        answerPresenter.setTitle(getClass().getName());
        attachPresenter(answerPresenter, this);

        commonQuestionPresenter = new CommonQuestionPresenter(activity);
        commonQuestionPresenter.setTitle(getClass().getName());
        attachPresenter(commonQuestionPresenter, this);
    }


    /**
     * Takes the report JSON from the report presenter, stores it in pieChartBean and draws the
     * chart before the sections; both steps read the stored report.
     */
    @Override
    public void showHint(String content) {
        pieChartBean = JsonHelper.fromJson(content, PieChartBean.class);
        showPieChart();
        showSections();
    }

    @Override
    public void showMessage(String message) {

    }

    /**
     * Receives the fetched answers, keeps the answer code they came with and reruns the report,
     * whose result returns through showHint.
     */
    @Override
    public void showAnswers(String content, String answerCode) {
        questionInfo = JsonHelper.fromJson(content, QuestionInfo.class);
        this.resultAnswerCode = answerCode;
        answerReportPresenter.calculateReport(questionInfo, titleText);
    }

    /**
     * Removing the sticky event on receipt stops it from being delivered again the next time a
     * subscriber registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)//接收消息
    public void refreshCommonEventBus(RefreshCommonEventBus refreshCommonEventBus) {
        org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(refreshCommonEventBus);
        // Only type 1 reloads the wrong-question types, using the same answerType and workID rules
        // as loadTypes.
        if (refreshCommonEventBus.getType() == 1) {
            if (!"1".equals(answerType) && !TextUtils.isEmpty(workID)) {
                commonQuestionPresenter.loadTypes(cachedValue, answerCode, 1, userId);
            } else if (!"1".equals(answerType)) {
                commonQuestionPresenter.refreshTypes(cachedValue, answerCode, 1, userId);
            }
        }
    }

    /**
     * Fills the section marks, the rank row and the two question grids. It needs both pieChartBean
     * and questionInfo to be set.
     */
    private void showSections() {
        float sectionOneFullMark = pieChartBean.getSectionOneFullMark();
        float sectionTwoFullMark = pieChartBean.getSectionTwoFullMark();
        int sectionOneQCorrect = pieChartBean.getSectionOneQCorrect();
        int sectionTwoQCorrect = pieChartBean.getSectionTwoQCorrect();
        int sectionOneQCount = pieChartBean.getSectionOneQCount();
        int sectionTwoQCount = pieChartBean.getSectionTwoQCount();

        float sectionOneScorePerQuestion = sectionOneFullMark / (float) sectionOneQCount;
        float sectionTwoScorePerQuestion = sectionTwoFullMark / (float) sectionTwoQCount;
        // Each section's mark is its correct count times 1.5, so 4 correct in section one shows 6.
        String sectionOneScore = NumberFormatUtils.formatTwoDecimals(sectionOneQCorrect * 1.5f);
        String sectionTwoScore = NumberFormatUtils.formatTwoDecimals(sectionTwoQCorrect * 1.5f);

        tvSectionOneMark.setText(sectionOneScore);
        tvSectionTwoMark.setText(sectionTwoScore);

        tvSectionOne.setText("第一节（共5题，满分7.5）");
        tvSectionTwo.setText("第二节（共15题，满分22.5）");

        // The rank row is shown only for a positive numeric ranking, and this can override the
        // hiding done in initEvents.
        if (!TextUtils.isEmpty(userRanking) && Integer.valueOf(userRanking) > 0) {
            llClassRank.setVisibility(View.VISIBLE);
            tvClassRank.setText(userRanking);
        }


        // Section index 0 feeds the first grid and index 1 the second, so at least two sections
        // are expected.
        List<QuestionInfo.SectionBean> sectionList = questionInfo.getSection();

        List<QuestionInfo.SectionBean.DataBean> dataOneList = sectionList.get(0).getData();
        QuestionCardAdapter cardAdapter = new QuestionCardAdapter(dataOneList);
        questionSectionOneView.setAdapter(cardAdapter);
        questionSectionOneView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A tap is turned into a pager position, and the question screen opens in model 3
                // to review that item. The full QuestionInfo goes with it as a parcel.
                int pagerIndex = getPagerIndex(1, position);

                Intent intent = new Intent(context, QuestionV1Activity.class);
                intent.putExtra("PagerIndex", pagerIndex);
                intent.putExtra("ModelType", 3);
                intent.putExtra("TitleText", titleText);
                intent.putExtra("TitleAudio", titleAudio);
                intent.putExtra("BookType", bookType);
                intent.putExtra("BookCode", bookCode);
                intent.putExtra("AnswerType", answerType);
                intent.putExtra("AnswerCode", answerCode);
                intent.putExtra("WorkID", workID);
                intent.putExtra("QCode", qCode);
                intent.putExtra("QuestionInfo", questionInfo);
                startActivity(intent);
            }
        });

        List<QuestionInfo.SectionBean.DataBean> dataTwosList = sectionList.get(1).getData();
        QuestionCardAdapter cardOneAdapter = new QuestionCardAdapter(dataTwosList);
        questionSectionTwoView.setAdapter(cardOneAdapter);

        questionSectionTwoView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A tap in the second grid is mapped the same way, but through the section-two
                // branch of getPagerIndex.
                int pagerIndex = getPagerIndex(2, position);


                Intent intent = new Intent(context, QuestionV1Activity.class);
                intent.putExtra("PagerIndex", pagerIndex);
                intent.putExtra("ModelType", 3);
                intent.putExtra("TitleText", titleText);
                intent.putExtra("TitleAudio", titleAudio);
                intent.putExtra("BookType", bookType);
                intent.putExtra("AnswerType", answerType);
                intent.putExtra("AnswerCode", answerCode);
                intent.putExtra("WorkID", workID);
                intent.putExtra("QCode", qCode);
                intent.putExtra("BookCode", bookCode);
                intent.putExtra("QuestionInfo", questionInfo);
                startActivity(intent);
            }
        });
    }

    // Maps a card position within a section to the pager index of its question group.
    public int getPagerIndex(final int sectionCount, final int questionNumber) {
        // In section 1 the card position is the page index as it is. In section 2, positions count
        // single questions across the groups, and the result is the matching group's index plus
        // the number of section-one groups. For example, with 5 section-one groups and section-two
        // groups of 3 and 2 questions, position 4 is reached at group 1 and gives 6. A position
        // past the last question returns the total question count. Any other section number
        // returns 0.
        int pageIndex = 0;
        if (sectionCount == 1) {
            pageIndex = questionNumber;
            List<QuestionInfo.SectionBean.DataBean> dataList = questionInfo.getSection().get(0).getData();
        } else if (sectionCount == 2) {
            List<QuestionInfo.SectionBean.DataBean> dataList = questionInfo.getSection().get(1).getData();
            int counter = 0;
            for (int i = 0; i < dataList.size(); i++) {
                List<QuestionInfo.SectionBean.DataBean.QuestionListBean> questionList = dataList.get(i).getQuestionList();
                for (int j = 0; j < questionList.size(); j++) {
                    if (questionNumber == counter) {
                        pageIndex = i + questionInfo.getSection().get(0).getData().size();
                        return pageIndex;
                    }
                    counter++;
                }
            }
            pageIndex = counter;
        }

        return pageIndex;
    }


    @Override
    public void showLoading() {
        // Presenter loading requests map to the base activity's loading indicator.
        startLoading();
    }

    @Override
    public void hideLoading() {
        stopLoading();
    }

    @Override
    public void setLoading(boolean realQuestion) {
        if (realQuestion) {
            ListenDbHelper.update(cachedValue, qCode, workID, answerType, "1");
            Intent intent = new Intent(context, QuestionRealModelActivity.class);
            intent.putExtra("BookCode", bookCode);
            intent.putExtra("QCode", qCode);
            intent.putExtra("TitleText", titleText);
            intent.putExtra("BookTitle", bookTitle);
            intent.putExtra("BookType", bookType);
            intent.putExtra("WorkID", workID);
            intent.putExtra("TitleAudio", titleAudio);
            intent.putExtra("AnswerType", "2");
            intent.putExtra("ModelType", 5);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void showQuestion(QuestionInfo questionInfo) {

    }

    @Override
    public void showAnswer(String content) {

    }

    @Override
    public void showTextAnswer(String originText, String audioUrl) {

    }

    @Override
    public void showSelectedAnswer(String answer) {

    }

    @Override
    public void setCompleted(boolean completed) {

    }

    @Override
    public void refreshPage() {

    }

    @Override
    public void showTip(String audioUrl) {

    }

    @Override
    public void showTitle(String title) {

    }


    @Override
    public void showQuestion(CommonQuestionInfo data) {

    }

    /**
     * Replaces the stored types with the new list. An empty list hides the wrong-question section;
     * otherwise the count is shown and a new adapter is set.
     */
    @Override
    public void showTypes(List<CommonQuestionType.TableBean> tables) {
        types.clear();
        types.addAll(tables);
        if (types.size() == 0) {
            llWrongQuestionContainer.setVisibility(View.GONE);
        } else {
            llWrongQuestionContainer.setVisibility(View.VISIBLE);
            tvWrongQuestionCount.setText(String.valueOf(types.size()));
            CommonQuestionTypeAdapter adapter = new CommonQuestionTypeAdapter(types);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // The clicked row is read from the list passed to this call, and the route
                    // opens the common-question screen with that row's item, work and question ids
                    // plus this screen's answer code.
                    CommonQuestionType.TableBean tableBean = tables.get(position);
                    ARouter.getInstance()
                            .build("/listen/commonquestion")
                            .withString("itemID", tableBean.getItemID())
                            .withString("itemName", tableBean.getItemName())
                            .withString("workID", tableBean.getWorkID())
                            .withString("questionCode", tableBean.getQuestionCode())
                            .withString("answerCode", answerCode)
                            .navigation();
                }
            });
            wrongQuestionListView.setAdapter(adapter);
        }
    }

    @Override
    public void showQuestionError(String message) {

    }

    @Override
    public void showSubmitSuccess(String message) {

    }

    @Override
    public void showSubmitError(String error) {

    }

    @Override
    public void showError(String header) {

    }

    @Override
    protected void onDestroy() {
        // The popup is dismissed before the activity goes so its window does not outlive it, and
        // the share SDK's resources are released before the base class finishes destroying.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        UMShareAPI.get(this).release();
        super.onDestroy();
    }

}
