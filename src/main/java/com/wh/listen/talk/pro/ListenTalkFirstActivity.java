/*
 * Shows the entry screen for one 听说 question set, built from Intent extras plus a locally saved
 * answer progress. initEvents picks one of three states: an unfinished attempt whose continue
 * button shows the percent done, the last score and star level with a redo button, or that same
 * result with the redo button restyled as 已结束 when status is "2". Clicks open a result screen,
 * resume practice or upload, or show a confirm dialog. Confirming resets through
 * ListenTalkPartPresenter when there is no workId, and through TalkPresenter otherwise. The
 * setLoading and setRecording callbacks open ListenTalkQuestionActivity and close this screen.
 */
package com.wh.listen.talk.pro;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.gardavio.eng100.base.ui.BackWindowDialog;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.ui.event.StateValue;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.NumberFormatUtils;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.wh.listen.talk.R;
import com.wh.listen.talk.bean.ListenTalkResultInfo;
import com.wh.listen.talk.bean.QuestionInfo;
import com.wh.listen.talk.bean.ScoreJsonBean;
import com.wh.listen.talk.constant.TalkConstants;
import com.wh.listen.talk.pro.presenter.ListenTalkPartPresenter;
import com.wh.listen.talk.pro.presenter.TalkPresenter;
import com.wh.listen.talk.pro.view.ListenTalkEventView;
import com.wh.listen.talk.pro.view.ListenTalkPartView;

import java.util.List;

public class ListenTalkFirstActivity extends BaseActivity implements ListenTalkPartView, ListenTalkEventView {

    /**
     * Used only on the redo path when workId is empty, through uploadAnswer.
     */
    private ListenTalkPartPresenter questionPresenter;
    /**
     * Used only on the redo path when workId is set, through submit.
     */
    private TalkPresenter workPresenter;
    private ConstraintLayout toolbarLayout;
    private TextView toolbarTitle;
    private ConstraintLayout backLayout;
    private LinearLayout topLayout;
    private TextView partTitleText;
    private SimpleRatingBar ratingBar;
    private LinearLayout partLayout;
    private LinearLayout resultLayout;
    private LinearLayout resetClickLayout;
    private TextView allScoreText;
    private TextView scoreText;
    private RelativeLayout partALayout;
    private TextView partAScoreText;
    private RelativeLayout partBLayout;
    private TextView partBScoreText;
    private RelativeLayout partCLayout;
    private TextView partCScoreText;
    private Button reQuestionButton;
    private View toolbarLine;

    /**
     * The fields from qTitle to status are copied from Intent extras in initEvents. All are
     * strings, including flag-like and numeric values such as isAnswered, userMark and qPart.
     */
    private String qTitle;
    private String qPart;
    private String qCode;
    private String workId;
    private String fullMark;
    private String userLevel;
    private String userMark;
    private String isAnswered;
    private String answerCode;
    private String answerDate;
    private String answerInfo;
    /**
     * The value "2" marks the set as ended. It restyles the redo button to 已结束 and makes both redo
     * buttons refuse with a message.
     */
    private String status;

    /**
     * 对话框展示标识
     */
    private boolean dialogShowing;
    private BackWindowDialog backDialog;
    private TextView noAnswerText;
    private Button resetButton;
    private Button comeOnButton;
    /**
     * Percent of saved progress, set only for parts 2 and 4. It stays 0 for other parts, so their
     * continue button reads 继续练习(0%). Only exactly 100 switches the continue button to the upload
     * path.
     */
    private int completionPercent = 0;

    @Override
    protected void initViews() {
        toolbarLayout = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        backLayout = findViewById(R.id.cons_toolbar_Back);

        topLayout = findViewById(R.id.llListenTalkTop);
        partTitleText = findViewById(R.id.tvPartTitle);
        ratingBar = findViewById(R.id.rattingView);
        partLayout = findViewById(R.id.llListenTalkPart);
        resultLayout = findViewById(R.id.llListenTalkResult);
        allScoreText = findViewById(R.id.tvAllScore);
        scoreText = findViewById(R.id.tvScore);
        partALayout = findViewById(R.id.rlPartA);
        partAScoreText = findViewById(R.id.tvPartAScore);
        partBLayout = findViewById(R.id.rlPartB);
        partBScoreText = findViewById(R.id.tvPartBScore);
        partCLayout = findViewById(R.id.rlPartC);
        partCScoreText = findViewById(R.id.tvPartCScore);
        reQuestionButton = findViewById(R.id.btnReQuestion);
        toolbarLine = findViewById(R.id.view_toolbar_line);
        noAnswerText = findViewById(R.id.tvNoAnswerRecord);
        resetClickLayout = findViewById(R.id.llResetClickLayout);
        resetButton = findViewById(R.id.btnResetClick);
        comeOnButton = findViewById(R.id.btnComeOn);

        backLayout.setOnClickListener(this);
        resultLayout.setOnClickListener(this);
        reQuestionButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        comeOnButton.setOnClickListener(this);
        // Returning true consumes every touch, which keeps the rating bar display-only so the user
        // cannot change the stars.
        ratingBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }


    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {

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
    protected void initEvents() {
        Intent intent = getIntent();
        if (intent != null) {
            qTitle = intent.getStringExtra("QTitle");
            qPart = intent.getStringExtra("QPart");
            qCode = intent.getStringExtra("QCode");
            userLevel = intent.getStringExtra("UserLevel");
            userMark = intent.getStringExtra("UserMark");
            isAnswered = intent.getStringExtra("IsAnswered");
            answerInfo = intent.getStringExtra("AnswerInfo");
            answerDate = intent.getStringExtra("AnswerDate");
            answerCode = intent.getStringExtra("AnswerCode");
            fullMark = intent.getStringExtra("FullMark");
            workId = intent.getStringExtra("WorkID");
            status = intent.getStringExtra("Status");
        }
        // Saved progress is keyed by ANSWER_PROGRESS_KEY plus qCode and defaults to 0.
        // String.concat throws NullPointerException when qCode is null, so the QCode extra is
        // required.
        int progress = SpUtils.getInt(TalkConstants.MODULE_NAME, TalkConstants.ANSWER_PROGRESS_KEY.concat(qCode), 0);

        partTitleText.setText(qTitle);
        toolbarTitle.setText("");
        toolbarLine.setBackgroundColor(AndroidUtils.getColor(R.color.white));
        allScoreText.setText("共" + fullMark + "分");
        // qPart "1" to "3" show only the matching part score row. "4" shows all three rows and
        // replaces the total with a fixed 60 points. Any other value leaves the rows as laid out.
        if ("1".equals(qPart)) {
            partALayout.setVisibility(View.VISIBLE);
            partBLayout.setVisibility(View.GONE);
            partCLayout.setVisibility(View.GONE);
        } else if ("2".equals(qPart)) {
            partALayout.setVisibility(View.GONE);
            partBLayout.setVisibility(View.VISIBLE);
            partCLayout.setVisibility(View.GONE);
        } else if ("3".equals(qPart)) {
            partALayout.setVisibility(View.GONE);
            partBLayout.setVisibility(View.GONE);
            partCLayout.setVisibility(View.VISIBLE);
        } else if ("4".equals(qPart)) {
            allScoreText.setText("共60分");
            partALayout.setVisibility(View.VISIBLE);
            partBLayout.setVisibility(View.VISIBLE);
            partCLayout.setVisibility(View.VISIBLE);
        }
        // Boolean.valueOf is true only for "true" in any letter case, so a null or "1" IsAnswered
        // counts as not answered.
        if (!Boolean.valueOf(isAnswered)) {
            // Saved progress above 0 means an unfinished attempt. The result area is hidden, and
            // the continue and reset buttons are shown instead.
            if (progress > 0) {
                noAnswerText.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);
                reQuestionButton.setVisibility(View.GONE);
                resetClickLayout.setVisibility(View.VISIBLE);
                if ("2".equals(qPart)) {
                    // Part 2 counts against 8 and part 4 against 10, and the int cast truncates
                    // the result. For example, progress 6 of 8 gives 75, shown as 继续练习(75%), and
                    // progress 3 of 8 gives 37.5, shown as 37.
                    completionPercent = (int)(progress/8f*100);
                } else if ("4".equals(qPart)) {
                    completionPercent = (int)(progress/10f*100);
                }
                // Only a count of exactly 8 on part 2 or 10 on part 4 reaches 100 and shows 继续评分.
                // Any other value, including one above 100, keeps the practice label and the
                // practice path in onClick.
                if (completionPercent == 100) {
                    comeOnButton.setText("继续评分");
                } else {
                    comeOnButton.setText("继续练习(" + completionPercent + "%)");
                }
            } else {
                noAnswerText.setVisibility(View.GONE);
                resultLayout.setVisibility(View.VISIBLE);
                reQuestionButton.setVisibility(View.VISIBLE);
                resetClickLayout.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(userLevel)) {
                    // Float.valueOf throws NumberFormatException on non-numeric text, so UserLevel
                    // must be a number whenever it is present.
                    float rattingValue = Float.valueOf(userLevel);
                    ratingBar.setRating(rattingValue);
                }
                if (!TextUtils.isEmpty(userMark)) {
                    // Double.valueOf has the same numeric precondition. The field is then
                    // overwritten with the two-decimal text from NumberFormatUtils.
                    userMark = NumberFormatUtils.formatTwoDecimals(Double.valueOf(userMark));
                    scoreText.setText(userMark);
                }
            }
        } else {
            noAnswerText.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            reQuestionButton.setVisibility(View.VISIBLE);
            resetClickLayout.setVisibility(View.GONE);
            // An answered set always shows a result, with 0 stars and a score of "0" when the
            // level or mark extra is empty.
            if (!TextUtils.isEmpty(userLevel)) {
                float rattingValue = Float.valueOf(userLevel);
                ratingBar.setRating(rattingValue);
            } else {
                ratingBar.setRating(0);
            }
            if (!TextUtils.isEmpty(userMark)) {
                userMark = NumberFormatUtils.formatTwoDecimals(Double.valueOf(userMark));
                scoreText.setText(userMark);
            } else {
                scoreText.setText("0");
            }
            // An ended set keeps the redo button visible but restyles it as inactive text; the
            // click handler refuses it separately.
            if (!TextUtils.isEmpty(status) && "2".equals(status)) {
                reQuestionButton.setVisibility(View.VISIBLE);
                reQuestionButton.setBackgroundColor(AndroidUtils.getColor(R.color.white));
                reQuestionButton.setTextColor(AndroidUtils.getColor(R.color.text_color_999));
                reQuestionButton.setText("已结束");
            }
        }
    }

    @Override
    public void showQuestion(QuestionInfo questionInfo) {

    }

    @Override
    public void showData(List<QuestionInfo.PartInfo> list) {

    }

    @Override
    public void showResult(ListenTalkResultInfo resultInfo) {

    }

    @Override
    public void showScore(ScoreJsonBean scoreInfo, String serverTime) {

    }

    @Override
    public void setLoading(boolean isLoading) {
        // Ignores isLoading: any call opens the question screen for the same set and finishes this
        // activity.
        Intent intent = new Intent(this, ListenTalkQuestionActivity.class);
        intent.putExtra("WorkID", workId);
        intent.putExtra("QTitle", qTitle);
        intent.putExtra("QPart", qPart);
        intent.putExtra("WorkID", workId);
        intent.putExtra("QCode", qCode);
        intent.putExtra("FullMark", fullMark);
        startActivity(intent);
        finish();
    }

    @Override
    public void setRecording(boolean isRecording) {
        // Unlike setLoading, only a true flag moves on to the question screen.
        if (isRecording) {
            Intent intent = new Intent(this, ListenTalkQuestionActivity.class);
            intent.putExtra("WorkID", workId);
            intent.putExtra("QTitle", qTitle);
            intent.putExtra("QPart", qPart);
            intent.putExtra("WorkID", workId);
            intent.putExtra("QCode", qCode);
            intent.putExtra("FullMark", fullMark);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onRecordSaved(String localPath, String remotePath, String externalPath, String answerUrl) {

    }

    @Override
    public void onPlayStart(String path) {

    }

    @Override
    public void onPlayStop(String path) {

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int i = view.getId();
        if (i == R.id.cons_toolbar_Back) {
            this.onBackPressed();
        } else if (i == R.id.llListenTalkResult) {
            // Opening a result needs a network connection. After that check, AnswerInfo is
            // forwarded after passing through TextFormatUtils.decodeUrl.
            if (!NetworkUtils.isNetworkConnected()) {
                showMessage((StateValue) null, AppUtils.getNoNetworkPrompt());
                return;
            }
            String str = TextFormatUtils.decodeUrl(answerInfo);
            // Parts 1 to 3 go to QuestionResultActivity with IsTest "0". Part 4 goes to
            // QuestionTestLastResultActivity with IsTest "1" and also passes AnswerDate. Other
            // parts open nothing, and this screen stays open underneath.
            if ("1".equals(qPart) ||
                    "2".equals(qPart) ||
                    "3".equals(qPart)) {
                Intent intent = new Intent(this, QuestionResultActivity.class);
                intent.putExtra("QPart", qPart);
                intent.putExtra("QCode", qCode);
                intent.putExtra("UserLevel", userLevel);
                intent.putExtra("FullScore", fullMark);
                intent.putExtra("QTitle", qTitle);
                intent.putExtra("AnswerCode", answerCode);
                intent.putExtra("AnswerInfo", str);
                intent.putExtra("IsTest", "0");
                intent.putExtra("WorkID", workId);
                startActivity(intent);
            } else if ("4".equals(qPart)) {
                Intent intent = new Intent(this, QuestionTestLastResultActivity.class);
                intent.putExtra("QPart", qPart);
                intent.putExtra("QCode", qCode);
                intent.putExtra("FullScore", fullMark);
                intent.putExtra("UserLevel", userLevel);
                intent.putExtra("QTitle", qTitle);
                intent.putExtra("AnswerDate", answerDate);
                intent.putExtra("AnswerCode", answerCode);
                intent.putExtra("AnswerInfo", str);
                intent.putExtra("IsTest", "1");
                intent.putExtra("WorkID", workId);
                startActivity(intent);
            }
        } else if (i == R.id.btnReQuestion) {
            // Both redo buttons run the same checks in the same order: an ended status is reported
            // before a missing network, and only then does the confirm dialog open.
            if (!TextUtils.isEmpty(status) && "2".equals(status)) {
                showMessage((StateValue) null, "已结束！");
                return;
            }
            if (!NetworkUtils.isNetworkConnected()) {
                showMessage((StateValue) null, "请检查网络！");
                return;
            }
            showRetryDialog();
        } else if (i == R.id.btnResetClick) {
            if (!TextUtils.isEmpty(status) && "2".equals(status)) {
                showMessage((StateValue) null, "已结束！");
                return;
            }
            if (!NetworkUtils.isNetworkConnected()) {
                showMessage((StateValue) null, AppUtils.getNoNetworkPrompt());
                return;
            }
            showRetryDialog();
        } else if (i == R.id.btnComeOn) {
            if (!NetworkUtils.isNetworkConnected()) {
                showMessage((StateValue) null, "请检查网络！");
                return;
            }
            // A complete attempt goes to QuestionPagerUploadActivity, and anything else resumes
            // practice in ListenTalkQuestionActivity. Either way this screen finishes, so going
            // back does not return to it.
            if (completionPercent == 100) {
                Intent intent = new Intent(context, QuestionPagerUploadActivity.class);
                intent.putExtra("QCode", qCode);
                intent.putExtra("QPart", qPart);
                intent.putExtra("QTitle", qTitle);
                intent.putExtra("FullScore", fullMark);
                intent.putExtra("WorkID", workId);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(this, ListenTalkQuestionActivity.class);
                intent.putExtra("QTitle", qTitle);
                intent.putExtra("QPart", qPart);
                intent.putExtra("QCode", qCode);
                intent.putExtra("WorkID", workId);
                intent.putExtra("FullMark", fullMark);
                startActivity(intent);
                finish();
            }
        }
    }

    private void showRetryDialog() {
        // dialogShowing stays true from here until the user picks either dialog action.
        dialogShowing = true;
        FragmentTransaction dialogTransaction = getSupportFragmentManager().beginTransaction();
        backDialog = new BackWindowDialog();
        Bundle bundle = new Bundle();
        bundle.putString("Title", "重新答题");
        bundle.putString("Content", "重新答题将重置答题记录\n是否继续？");
        bundle.putString("ActionLeft", "取消");
        bundle.putString("ActionRight", "确定");
        bundle.putString("BtnHightLight", "Right");
        backDialog.setArguments(bundle);
        dialogTransaction.add(backDialog, "backwindowdialog");
        dialogTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // commitAllowingStateLoss lets the dialog be added even after the activity state has been
        // saved, at the cost of that add not being restored later.
        dialogTransaction.commitAllowingStateLoss();

        // The listener is set on the same dialog instance after commit. Commit only schedules the
        // transaction, so this runs before the dialog appears.
        backDialog.setOnActionEventListener(new ActionListener() {
            @Override
            public void onPrimary() {
                dialogShowing = false;
            }

            @Override
            public void onSecondary() {
                // Only the secondary action goes on. Without a workId the part goes through
                // questionPresenter.uploadAnswer, and otherwise through workPresenter.submit; both
                // calls pass cachedValue and userId.
                dialogShowing = false;
                if (TextUtils.isEmpty(workId)) {
                    questionPresenter.uploadAnswer(qCode, qPart, cachedValue, userId);
                } else {
                    workPresenter.submit(workId, cachedValue, userId);
                }
            }
        });
    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_listen_talk_first;
    }

    /**
     * 创建presenter
     */
    @Override
    protected void createPresenter() {
        // Both presenters are created and attached here, each titled with this class name. The
        // confirm dialog's secondary action needs both of them to exist.
        questionPresenter = new ListenTalkPartPresenter(this);
        questionPresenter.setTitle(this.getClass().getName());
        attachPresenter(questionPresenter, this);
        workPresenter = new TalkPresenter(this);
        workPresenter.setTitle(this.getClass().getName());
        attachPresenter(workPresenter, this);
    }

    /**
     * The view callbacks from here down are empty, so presenter messages and loading states show
     * nothing on this screen.
     */
    @Override
    public void showMessage(String msg) {

    }

    @Override
    public void loadUserInfo() {

    }

    @Override
    public void hideListLoading() {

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
