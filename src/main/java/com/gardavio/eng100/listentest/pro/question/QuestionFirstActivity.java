/*
 * Shows the entry screen for one listening-and-speaking question set, then sends the user into
 * answering or into the result screen. initEvents copies the launch Intent's string extras into
 * fields, and onLoadComplete must run after it because it reads them. onLoadComplete sets which
 * views are visible, first from those extras and then from any local record found through
 * ListenDbHelper; the local record is applied last, so it wins. onClick, the reset dialog and
 * setLoading all branch on the same version and answerType strings. Each routes either to an
 * explicit Activity ("1" or empty version) or to an ARouter path ("2").
 */
package com.gardavio.eng100.listentest.pro.question;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.launcher.ARouter;
import com.flyco.roundview.RoundTextView;
import com.gardavio.eng100.base.bean.eventbus.EventBusBack;
import com.gardavio.eng100.base.db.model.AnswerRecord2;
import com.gardavio.eng100.base.ui.BackWindowDialog;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.DateTimeHelper;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.NumberFormatUtils;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.db.ListenDbHelper;
import com.gardavio.eng100.listentest.bean.QuestionInfo;
import com.gardavio.eng100.listentest.pro.question.contract.QuestionInfoView;
import com.gardavio.eng100.listentest.pro.question.presenter.QuestionPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 听说第一模块
 */
public class QuestionFirstActivity extends BaseActivity implements QuestionInfoView {

    /**
     * Created in initPresenter. Only the reset dialog's confirm path uses it, to submit answers
     * when a workId is present.
     */
    private QuestionPresenter questionPresenter;

    /**
     * Replaced by a new instance on every showResetDialog call. No earlier instance is reused.
     */
    private BackWindowDialog backWindowDialog;

    private boolean dialogShowing;
    /**
     * Compared only against "2", which the code treats as ended. Null or empty counts as not ended
     * everywhere it is checked.
     */
    private String status;

    private ConstraintLayout toolbarBackLayout;
    private TextView toolbarTitleText;
    private View toolbarLine;

    private LinearLayout sampleTopLayout;//样题展示
    private TextView bookTitleText;
    private TextView sampleTitleText;
    private LinearLayout sampleResultLayout;//完成后展示
    private TextView scoreText;
    private TextView answerDateText;
    private TextView answerDateTitleText;
    private RoundTextView actionCheckView;
    private TextView questionPromptText;
    private TextView noAnswerText;

    private LinearLayout listenTalkLayout;
    private TextView allScoreText;
    private Button reQuestionButton;
    private LinearLayout resetClickLayout;//未完成时展示
    private Button resetClickButton;
    private Button comeOnButton;

    /**
     * These strings come straight from Intent extras and may be null. answerType "1" is practice
     * and "2" is test, as the date labels show. version "1" or empty selects the Activity-based
     * screens, and version "2" selects the ARouter screens.
     */
    private String bookTitle;
    private String titleText;
    private String titleAudio;
    private String answerInfo;
    private String answerDate;
    private String isAnswered; //是否作答
    private String userMark;   //听说分数
    private String userRanking;
    private String bookCode;
    private String bookType;
    private String answerCode;
    private String answerType; //练习/测试模式
    private String currentAnswerType;
    private String qCode;
    private String workId;//work_id
    /**
     * Stays empty unless a local record with non-empty answer data is found in onLoadComplete.
     * Non-empty means a finished but unsubmitted attempt exists locally, and onClick branches on
     * that.
     */
    private String resultData = "";//答题内容
    private String version;
    /**
     * Set in onLoadComplete from ListenDbHelper.exists. onClick reads it to allow offline viewing
     * of results and to set isPromptQuestionSuccess.
     */
    private boolean hasRecord;

    private String extraText;
    private int extraCount = 0;

    /**
     * Updated from the local record in onLoadComplete. Used only for the continue button label.
     */
    private int progress;

    @Override
    protected void initViews() {
        toolbarBackLayout = findViewById(R.id.cons_toolbar_Back);
        toolbarTitleText = findViewById(R.id.toolbarTitle);
        toolbarLine = findViewById(R.id.view_toolbar_line);

        sampleTopLayout = findViewById(R.id.llSampleTop);
        bookTitleText = findViewById(R.id.tvBookTitle);
        sampleTitleText = findViewById(R.id.tvSampleTitle);
        sampleResultLayout = findViewById(R.id.llSampleResult);
        scoreText = findViewById(R.id.tvScore);
        noAnswerText = findViewById(R.id.tvNoAnswerRecord);
        listenTalkLayout = findViewById(R.id.llListenTalkPart);
        allScoreText = findViewById(R.id.tvAllScore);
        reQuestionButton = findViewById(R.id.btnReQuestion);
        resetClickLayout = findViewById(R.id.llResetClickLayout);
        resetClickButton = findViewById(R.id.btnResetClick);
        comeOnButton = findViewById(R.id.btnComeOn);
        answerDateText = findViewById(R.id.tvAnswerDate);
        actionCheckView = findViewById(R.id.tvActionCheck);
        questionPromptText = findViewById(R.id.tvQuestionPrompt);
        answerDateTitleText = findViewById(R.id.tvAnswerDateTitle);

        // The activity is the click listener for all six views, and onClick dispatches on the view
        // id.
        toolbarBackLayout.setOnClickListener(this);
        comeOnButton.setOnClickListener(this);
        resetClickButton.setOnClickListener(this);
        reQuestionButton.setOnClickListener(this);
        sampleResultLayout.setOnClickListener(this);
        actionCheckView.setOnClickListener(this);

        toolbarLine.setVisibility(View.GONE);
    }

    @Override
    protected void initEvents() {
        // Every extra is read as a String, so numeric flags such as BookType and AnswerType arrive
        // as text. Later parsing with Integer.valueOf or parseInt needs them to hold digits.
        Intent intent = getIntent();
        bookTitle = intent.getStringExtra("BookTitle");
        titleText = intent.getStringExtra("TitleText");
        titleAudio = intent.getStringExtra("TitleAudio");
        answerInfo = intent.getStringExtra("AnswerInfo");
        answerDate = intent.getStringExtra("AnswerDate");
        isAnswered = intent.getStringExtra("IsAnswered");
        userMark = intent.getStringExtra("UserMark");
        userRanking = intent.getStringExtra("UserRanking");
        bookCode = intent.getStringExtra("BookCode");
        bookType = intent.getStringExtra("BookType");
        answerCode = intent.getStringExtra("AnswerCode");
        answerType = intent.getStringExtra("AnswerType");
        currentAnswerType = intent.getStringExtra("CurrentAnswerType");
        qCode = intent.getStringExtra("QCode");
        workId = intent.getStringExtra("WorkID");
        status = intent.getStringExtra("Status");
        version = intent.getStringExtra("Version");

        // The toolbar title is cleared. The book and question titles go into the body texts
        // instead.
        toolbarTitleText.setText("");
        bookTitleText.setText(bookTitle);
        sampleTitleText.setText(titleText);
    }

    @Override
    protected void onLoadData() {
    }

    @Override
    protected void onLoadComplete() {
        // Boolean.valueOf gives true only for "true" in any letter case. For example, "1" or "yes"
        // counts as not answered, and so does a missing extra.
        boolean answered;
        if (!TextUtils.isEmpty(isAnswered)) {
            answered = Boolean.valueOf(this.isAnswered);
        } else {
            answered = false;
        }
        // The label follows the mode, but a non-empty workId overrides both labels with the
        // generic answer-time label.
        if ("1".equals(answerType)) {
            answerDateTitleText.setText("练习时间:");
        } else if ("2".equals(answerType)) {
            answerDateTitleText.setText("考试时间:");
        }
        if (!TextUtils.isEmpty(workId)) {
            answerDateTitleText.setText("答题时间:");
        }
        //已作答且答题类型与当前类型一致
        if (answered && currentAnswerType.equals(answerType)) {
            // && binds tighter than ||. The score is therefore shown for version "1" in either
            // mode, or for version "2" only in test mode. For example, version "2" with answerType
            // "1" hides it.
            if ("2".equals(version) && "2".equals(answerType) || "1".equals(version)) {
                scoreText.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(userMark)) {
                    // userMark is replaced by its formatted form, so later reads such as the extra
                    // put in setLoading see the formatted value.
                    userMark = NumberFormatUtils.formatNumericString(userMark);
                    scoreText.setText(userMark + "分");
                }
            } else {
                scoreText.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(answerDate)) {
                // If answerDate is empty, the date text keeps whatever the layout set.
                answerDateText.setText(DateTimeHelper.formatDateIso(answerDate));
            }
            sampleResultLayout.setVisibility(View.VISIBLE);
            actionCheckView.setVisibility(View.VISIBLE);
            noAnswerText.setVisibility(View.GONE);
            reQuestionButton.setVisibility(View.VISIBLE);
            resetClickLayout.setVisibility(View.GONE);
        } else {
            //未作答
            sampleResultLayout.setVisibility(View.GONE);
            actionCheckView.setVisibility(View.GONE);
            noAnswerText.setVisibility(View.VISIBLE);
            reQuestionButton.setVisibility(View.GONE);
            resetClickLayout.setVisibility(View.VISIBLE);
            // The "not answered, ended" text replaces the default only when status is "2".
            // Otherwise the layout's text stays.
            if (!TextUtils.isEmpty(status) && "2".equals(status)) {
                noAnswerText.setText("未答题，已结束");
            }
        }

        //work_Id不为空,判断状态是否结束
        if (!TextUtils.isEmpty(workId)) {
            // With a workId, an ended status turns the re-answer button into a grey "ended" label.
            // onClick still routes its taps to the ended message.
            if (!TextUtils.isEmpty(status) && "2".equals(status)) {
                reQuestionButton.setVisibility(View.VISIBLE);
                reQuestionButton.setBackgroundColor(AndroidUtils.getColor(R.color.white));
                reQuestionButton.setTextColor(AndroidUtils.getColor(R.color.text_color_999));
                reQuestionButton.setText("已结束");
                // On an ended assignment the local record for this key is passed to
                // ListenDbHelper.update. This happens before the exists check below, so that check
                // sees the updated state.
                ListenDbHelper.update(cachedValue, qCode, workId, answerType, version);
            }
            //已作答则隐藏重新答题
            if (answered) {
                // An answered assignment hides both the reset row and the re-answer button, even
                // if status "2" just made the button visible. The local-record block below can
                // still show the reset row again.
                resetClickLayout.setVisibility(View.GONE);
                reQuestionButton.setVisibility(View.GONE);
            }
        }

        // The key is (qCode, workId, answerType, version), the same tuple passed to every
        // ListenDbHelper.update call in this class.
        hasRecord = ListenDbHelper.exists(cachedValue, qCode, workId, answerType, version);
        if (hasRecord) {
            AnswerRecord2 answerRecord =
                    ListenDbHelper.query(cachedValue, "", qCode, workId, answerType, version);
            if (null != answerRecord) {
                // seq is taken as a percentage for the continue label. For example, seq 40 gives
                // "继续答题(40%)".
                progress = answerRecord.getSeq();
                resetClickLayout.setVisibility(View.VISIBLE);
                comeOnButton.setVisibility(View.VISIBLE);
                resetClickButton.setVisibility(View.VISIBLE);

                reQuestionButton.setVisibility(View.GONE);
                // A record with answer data is a completed local attempt, and its results override
                // the server values shown above.
                resultData = answerRecord.getAnswerData();
                if (!TextUtils.isEmpty(resultData)) {
                    noAnswerText.setVisibility(View.GONE);
                    actionCheckView.setVisibility(View.VISIBLE);
                    answerInfo = answerRecord.getAnswerInfo();
                    if (!TextUtils.isEmpty(answerInfo)) {
                        // The local answerInfo is URL-decoded here, so in that case answerInfo
                        // holds plain JSON. Without a local result it keeps the still-encoded
                        // Intent value, which onClick decodes.
                        answerInfo = TextFormatUtils.decodeUrl(answerInfo);
                    }
                    String date = answerRecord.getAnswerDate();
                    String mark = NumberFormatUtils.formatNumericString(answerRecord.getMark());
                    sampleResultLayout.setVisibility(View.VISIBLE);
                    // A complete attempt reports 100 and relabels the continue button as submit.
                    // The percent label below is used only for an unfinished record.
                    progress = 100;
                    comeOnButton.setText("提交答案");
                    if (!TextUtils.isEmpty(mark)) {
                        scoreText.setVisibility(View.VISIBLE);
                        scoreText.setText(mark + "分");
                    }
                    if (!TextUtils.isEmpty(date)) {
                        answerDateText.setVisibility(View.VISIBLE);
                        answerDateText.setText(DateTimeHelper.formatDateIso(date));
                    }
                    // The prompt is switched to the result-failure text whenever local answer data
                    // exists.
                    questionPromptText.setText(AndroidUtils.getString(R.string.QuestionResultFailurePrompt));
                } else {
                    // Reached when a record exists but its answer data is empty, meaning an
                    // attempt in progress.
                    comeOnButton.setText("继续答题(" + progress + "%)");
                }
            }
        }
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
    protected void initListener() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_question_first;
    }

    @Override
    protected void initPresenter() {
        // The presenter title is this class's full name, and bindPresenter links it to this view.
        questionPresenter = new QuestionPresenter(activity);
        questionPresenter.setTitle(getClass().getName());
        bindPresenter(questionPresenter, this);
    }

    @Override
    public void onClick(View view) {
        // The base handler runs first, and then this method dispatches on the view id.
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.btnReQuestion || id == R.id.btnResetClick) {
            if (!TextUtils.isEmpty(status) && "2".equals(status)) {
                showMessage(null, "已结束！");
            } else {
                showResetDialog();//重新答题，提示重新答题弹框
            }
        } else if (id == R.id.btnComeOn) {
            // The network is required only when a local result is waiting to be submitted. For
            // example, offline with empty resultData still lets the user continue answering.
            if (!NetworkUtils.isNetworkConnected() && !TextUtils.isEmpty(resultData)) {
                showMessage(null, AppUtils.getNoNetworkPrompt());
            } else {
                Intent intent;
                // With a local result, the user is sent to answer with IsPromptQuestion set, so
                // the next screen is told this is the submit case.
                if (!TextUtils.isEmpty(resultData)) {
                    if ("1".equals(version)) {
                        if ("1".equals(answerType)) {
                            intent = new Intent(context, QuestionV1Activity.class);
                            intent.putExtra("BookCode", bookCode);
                            intent.putExtra("QCode", qCode);
                            intent.putExtra("TitleText", titleText);
                            intent.putExtra("BookTitle", bookTitle);
                            intent.putExtra("BookType", bookType);
                            intent.putExtra("TitleAudio", titleAudio);
                            intent.putExtra("AnswerType", "1");
                            intent.putExtra("CurrentAnswerType", answerType);
                            intent.putExtra("Version", version);
                            intent.putExtra("ModelType", 1);
                            intent.putExtra("IsPromptQuestion", true);
                            startActivity(intent);
                        } else {
                            intent = new Intent(context, QuestionRealModelActivity.class);
                            intent.putExtra("BookCode", bookCode);
                            intent.putExtra("QCode", qCode);
                            intent.putExtra("TitleText", titleText);
                            intent.putExtra("BookTitle", bookTitle);
                            intent.putExtra("BookType", bookType);
                            intent.putExtra("TitleAudio", titleAudio);
                            intent.putExtra("WorkID", workId);
                            intent.putExtra("AnswerType", "2");
                            intent.putExtra("ModelType", 5);
                            intent.putExtra("Version", version);
                            intent.putExtra("IsPromptQuestion", true);
                            startActivity(intent);
                        }
                        // finish follows both version "1" branches so this screen leaves the back
                        // stack. A version other than "1" or "2" matches no branch, and the
                        // activity stays.
                        finish();
                    } else if ("2".equals(version)) {
                        // answerType "1" maps to 1, and anything else, including null, maps to 2.
                        int type = "1".equals(answerType) ? 1 : 2;
                        ARouter.getInstance().build("/question/answer")
                                .withString("bookCode", bookCode)
                                .withInt("bookType", Integer.valueOf(bookType))
                                .withInt("answerType", type)
                                .withString("qPCode", qCode)
                                .withString("qPTitle", titleText)
                                .withString("workID", workId)
                                .withString("version", version)
                                .withBoolean("isPromptQuestion", true)
                                .navigation();
                        finish();
                    }
                } else {
                    // Without a local result, any non-empty version other than "1" goes to ARouter
                    // only when it equals "2". An empty or "1" version always opens the test-mode
                    // screen with AnswerType "2", whatever answerType holds.
                    if (!TextUtils.isEmpty(version) && !"1".equals(version)) {
                        if ("2".equals(version)) {
                            int type = "1".equals(answerType) ? 1 : 2;
                            ARouter.getInstance().build("/question/answer")
                                    .withString("bookCode", bookCode)
                                    .withInt("bookType", Integer.valueOf(bookType))
                                    .withInt("answerType", type)
                                    .withString("qPCode", qCode)
                                    .withString("qPTitle", titleText)
                                    .withString("workID", workId)
                                    .withString("version", version)
                                    .navigation();
                            finish();
                        }
                    } else {
                        intent = new Intent(context, QuestionRealModelActivity.class);
                        intent.putExtra("BookCode", bookCode);
                        intent.putExtra("QCode", qCode);
                        intent.putExtra("TitleText", titleText);
                        intent.putExtra("BookTitle", bookTitle);
                        intent.putExtra("BookType", bookType);
                        intent.putExtra("TitleAudio", titleAudio);
                        intent.putExtra("WorkID", workId);
                        intent.putExtra("AnswerType", "2");
                        intent.putExtra("ModelType", 5);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        } else if (id == R.id.llSampleResult || id == R.id.tvActionCheck) {
            // Offline access is refused only when no local record exists. With a record the result
            // screen opens even without a network.
            if (!NetworkUtils.isNetworkConnected() && !hasRecord) {
                showMessage(null, "请检查网络！");
            } else {
                Intent intent;
                // An empty version is treated like "1" here, unlike the continue button's
                // local-result branch, which does nothing for an empty version.
                if (TextUtils.isEmpty(version) || "1".equals(version)) {
                    intent = new Intent(context, QuestionResultDetailActivity.class);
                    intent.putExtra("TitleText", titleText);
                    if (!TextUtils.isEmpty(answerInfo)) {
                        // answerInfo is already decoded when a local result was loaded. Otherwise
                        // it is the Intent's encoded value. For example, with resultData empty the
                        // Intent string is URL-decoded before JSON parsing.
                        String json = TextUtils.isEmpty(resultData) ? TextFormatUtils.decodeUrl(answerInfo) : answerInfo;
                        QuestionInfo info = JsonHelper.fromJson(json, QuestionInfo.class);
                        intent.putExtra("QuestionInfo", info);
                    }
                    intent.putExtra("BookCode", bookCode);
                    intent.putExtra("AnswerCode", answerCode);
                    intent.putExtra("AnswerType", answerType);
                    intent.putExtra("UserRanking", userRanking);
                    intent.putExtra("QCode", qCode);
                    intent.putExtra("TitleText", titleText);
                    intent.putExtra("TitleAudio", titleAudio);
                    intent.putExtra("BookType", bookType);
                    intent.putExtra("WorkID", workId);
                    intent.putExtra("Status", status);
                    intent.putExtra("ModelType", 6);
                    // Set to true only when no local record exists, so a locally stored result
                    // opens with this flag set to false.
                    intent.putExtra("isPromptQuestionSuccess", !hasRecord);
                    startActivity(intent);
                } else if ("2".equals(version)) {
                    // Version "2" passes raw strings and parses bookType and answerType with
                    // parseInt, so both must be digit strings or this throws. Unlike the answer
                    // paths, this screen is not finished.
                    ARouter.getInstance().build("/question/result")
                            .withString("bookCode", bookCode)
                            .withInt("bookType", Integer.parseInt(bookType))
                            .withString("qPCode", qCode)
                            .withString("qPTitle", titleText)
                            .withString("resultData", resultData)
                            .withString("questionInfo", answerInfo)
                            .withString("answerCode", answerCode)
                            .withInt("answerType", Integer.parseInt(answerType))
                            .withString("workID", workId)
                            .withString("version", version)
                            .withString("userRanking", userRanking)
                            .withBoolean("isPromptQuestionSuccess", true)
                            .navigation();
                }
            }
        }
    }

    @Override
    public void showQuestion(QuestionInfo questionInfo) {

    }

    @Override
    public void showAnswer(String msg) {
        showMessage(null, msg);
    }

    @Override
    public void showTip(String msg) {
    }

    @Override
    public void refreshPage() {
    }

    /**
     * The show argument is never read. Any call updates the local record and navigates by
     * answerType and version, then finishes. An answerType other than "1" or "2" does nothing.
     */
    @Override
    public void setLoading(boolean show) {
        Intent intent;
        if ("1".equals(answerType)) {
            // For a non-empty version other than "1", only version "2" navigates. Any other value
            // leaves the activity open without updating the record.
            if (!TextUtils.isEmpty(version) && !"1".equals(version)) {
                if ("2".equals(version)) {
                    ListenDbHelper.update(cachedValue, qCode, workId, answerType, version);
                    ARouter.getInstance().build("/question/answer")
                            .withString("bookCode", bookCode)
                            .withInt("bookType", Integer.valueOf(bookType))
                            .withInt("answerType", 1)
                            .withString("qPCode", qCode)
                            .withString("qPTitle", titleText)
                            .withString("workID", workId)
                            .withString("version", version)
                            .navigation();
                    finish();
                }
            } else {
                //练习模式
                ListenDbHelper.update(cachedValue, qCode, workId, answerType, version);
                // The practice screen gets the server-side answer extras, including userMark,
                // which onLoadComplete may have reformatted.
                intent = new Intent(context, QuestionV1Activity.class);
                intent.putExtra("BookTitle", bookTitle);
                intent.putExtra("QCode", qCode);
                intent.putExtra("WorkID", workId);
                intent.putExtra("BookCode", bookCode);
                intent.putExtra("TitleText", titleText);
                intent.putExtra("TitleAudio", titleAudio);
                intent.putExtra("AnswerType", answerType);
                intent.putExtra("BookType", bookType);
                intent.putExtra("IsAnswered", isAnswered);
                intent.putExtra("AnswerCode", answerCode);
                intent.putExtra("AnswerDate", answerDate);
                intent.putExtra("AnswerInfo", answerInfo);
                intent.putExtra("UserMark", userMark);
                intent.putExtra("ModelType", 1);
                startActivity(intent);
                finish();
            }
        } else if ("2".equals(answerType)) {
            // The test branch follows the same version rules as practice, but sends answerType 2
            // to ARouter.
            if (!TextUtils.isEmpty(version) && !"1".equals(version)) {
                if ("2".equals(version)) {
                    ListenDbHelper.update(cachedValue, qCode, workId, answerType, version);
                    ARouter.getInstance().build("/question/answer")
                            .withString("bookCode", bookCode)
                            .withInt("bookType", Integer.valueOf(bookType))
                            .withInt("answerType", 2)
                            .withString("qPCode", qCode)
                            .withString("qPTitle", titleText)
                            .withString("workID", workId)
                            .withString("version", version)
                            .navigation();
                    finish();
                }
            } else {
                //正式考试模式
                ListenDbHelper.update(cachedValue, qCode, workId, answerType, version);
                // The legacy test screen gets AnswerType "2" and ModelType 5, the same values
                // onClick uses for test mode.
                intent = new Intent(context, QuestionRealModelActivity.class);
                intent.putExtra("BookCode", bookCode);
                intent.putExtra("QCode", qCode);
                intent.putExtra("WorkID", workId);
                intent.putExtra("TitleText", titleText);
                intent.putExtra("BookTitle", bookTitle);
                intent.putExtra("BookType", bookType);
                intent.putExtra("TitleAudio", titleAudio);
                intent.putExtra("AnswerType", "2");
                intent.putExtra("ModelType", 5);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Because the subscription is sticky, a type 1 event posted before this activity registered is
     * still delivered. It runs on the main thread, so finish is called on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventBusBack(EventBusBack result) {
        if (result.getType() == 1) {
            // The sticky event is removed before finishing, so later sticky subscribers are not
            // closed by the same event. Other event types are left in place.
            EventBus.getDefault().removeStickyEvent(result);
            finish();
        }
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
    public void onRetry() {
    }

    /**
     * The dialog's text and button labels are passed through the argument Bundle.
     */
    private void showResetDialog() {
        dialogShowing = true;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        backWindowDialog = new BackWindowDialog();
        Bundle bundle = new Bundle();
        bundle.putString("Title", "重新答题");
        bundle.putString("Content", "重新答题将重置答题记录\n是否继续？");
        bundle.putString("ActionLeft", "取消");
        bundle.putString("ActionRight", "确定");
        bundle.putString("BtnHightLight", "Right");
        backWindowDialog.setArguments(bundle);
        ft.add(backWindowDialog, "backwindowdialog");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, but then the dialog may be lost if the state is restored.
        ft.commitAllowingStateLoss();
        // The listener is attached after the transaction is committed, on the same dialog
        // instance.
        backWindowDialog.setOnActionEventListener(new ActionListener() {
            @Override
            public void onPrimary() {
                dialogShowing = false;
            }

            // On this action the dialog flag is cleared and, without a workId, the local record is
            // passed to ListenDbHelper.update before the user restarts in the matching mode. With
            // a workId the presenter submits the answers instead, and this screen stays open.
            @Override
            public void onSecondary() {
                dialogShowing = false;
                //考试、练习
                Intent intent;
                // For a version other than "1" or "2" with no workId, nothing happens after the
                // dialog closes, since only version "2" is handled in that branch.
                if (TextUtils.isEmpty(workId)) {
                    if (!TextUtils.isEmpty(version) && !"1".equals(version)) {
                        if ("2".equals(version)) {
                            int type = "1".equals(answerType) ? 1 : 2;
                            ListenDbHelper.update(cachedValue, qCode, workId, answerType, version);
                            ARouter.getInstance().build("/question/answer")
                                    .withString("bookCode", bookCode)
                                    .withInt("bookType", Integer.valueOf(bookType))
                                    .withInt("answerType", type)
                                    .withString("qPCode", qCode)
                                    .withString("qPTitle", titleText)
                                    .withString("workID", workId)
                                    .withString("version", version)
                                    .navigation();
                            finish();
                        }
                    } else {
                        if ("1".equals(answerType)) {
                            ListenDbHelper.update(cachedValue, qCode, workId, answerType, version);
                            intent = new Intent(context, QuestionV1Activity.class);
                            intent.putExtra("BookTitle", bookTitle);
                            intent.putExtra("QCode", qCode);
                            intent.putExtra("BookCode", bookCode);
                            intent.putExtra("TitleText", titleText);
                            intent.putExtra("TitleAudio", titleAudio);
                            intent.putExtra("AnswerType", answerType);
                            intent.putExtra("BookType", bookType);
                            intent.putExtra("IsAnswered", isAnswered);
                            intent.putExtra("AnswerCode", answerCode);
                            intent.putExtra("AnswerDate", answerDate);
                            intent.putExtra("AnswerInfo", answerInfo);
                            intent.putExtra("UserMark", userMark);
                            intent.putExtra("ModelType", 1);
                            startActivity(intent);
                            finish();
                        } else {
                            ListenDbHelper.update(cachedValue, qCode, workId, answerType, version);
                            intent = new Intent(context, QuestionRealModelActivity.class);
                            intent.putExtra("BookCode", bookCode);
                            intent.putExtra("QCode", qCode);
                            intent.putExtra("TitleText", titleText);
                            intent.putExtra("BookTitle", bookTitle);
                            intent.putExtra("BookType", bookType);
                            intent.putExtra("TitleAudio", titleAudio);
                            intent.putExtra("AnswerType", "2");
                            intent.putExtra("ModelType", 5);
                            startActivity(intent);
                            finish();
                        }
                    }
                } else {
                    //交卷
                    questionPresenter.submitAnswer(workId, cachedValue, userId);
                }
            }
        });
    }
}
