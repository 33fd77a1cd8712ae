/*
 * Shows a spinning progress image while a spoken answer is scored through SpeechEvalPresenter,
 * then opens a result screen or offers a retry. initEvents reads the question fields from the
 * intent extras, and onLoadComplete starts scoring for parts other than "4". The presenter answers
 * through the ListenTalkDetailView callbacks, and onSubmitResult stores the outcome code that
 * onSelect and onAudioReady then branch on. scoreResult starts at 0, so a callback that arrives
 * before onSubmitResult is treated as success. The no-network path and showTip arm a retry tap on
 * tvGrading, which either runs evaluatePart again or calls requestScore.
 */
package com.wh.listen.talk.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.event.StateValue;
import com.gardavio.eng100.base.utils.DateUtils;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.wh.listen.talk.R;
import com.wh.listen.talk.pro.presenter.SpeechEvalPresenter;
import com.wh.listen.talk.pro.view.ListenTalkDetailView;

import java.util.Map;

public class QuestionPagerUploadActivity extends BaseActivity implements ListenTalkDetailView {
    /**
     * Copied from the launching intent's extras in initEvents and passed on unchanged to the
     * presenter and to the result screens.
     */
    private String title, part, questionCode, workId, fullScore;
    private TextView titleText, talkTitleText, gradingText, gradePromptText;
    private ImageView progressImage;

    private RotateAnimation progressAnimation;

    /**
     * Sent to the presenter as its score argument; onAudioReady overwrites it with its audioPath
     * argument and onSelect with its score argument.
     */
    private String score = "";
    private SpeechEvalPresenter presenter;

    /**
     * Only showTip sets this, to 1 or 2, and nothing here resets it, so once it is set every later
     * retry goes through requestScore.
     */
    private int retryState = 0;         // 0：重试时重新上传；其他：重试时重新请求评分
    /**
     * answerInfo, scoreDetails and scoreResult are filled only by onSubmitResult; until then
     * scoreResult is 0, which the other callbacks read as success.
     */
    private String answerInfo = "";
    private Map<String, String> scoreDetails;
    private int scoreResult;
    /**
     * Gates the retry tap in onClick; every failure path sets it and only a successful score
     * clears it.
     */
    private boolean retryEnabled = false;
    private ConstraintLayout backLayout;

    @Override
    protected boolean useStatusBar() {
        return true;
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        // Registers the toolbar view as the title bar on the base class's immersionBar before
        // init() applies it.
        immersionBar.titleBar(R.id.toolbar).init();
    }

    @Override
    protected void initViews() {
        backLayout= (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        titleText = (TextView) findViewById(R.id.toolbarTitle);
        progressImage = (ImageView) findViewById(R.id.imageProgress);
        talkTitleText = (TextView) findViewById(R.id.tvTalkTitle);
        gradingText = (TextView) findViewById(R.id.tvGrading);
        gradePromptText = (TextView) findViewById(R.id.tvGradePrompt);

        // Both taps arrive in onClick, where tvGrading also serves as the retry button.
        backLayout.setOnClickListener(this);
        gradingText.setOnClickListener(this);
    }

    @Override
    protected void initEvents() {
        Intent intent = getIntent();
        part = intent.getStringExtra("QPart");
        questionCode = intent.getStringExtra("QCode");
        title = intent.getStringExtra("QTitle");
        workId = intent.getStringExtra("WorkID");
        fullScore = intent.getStringExtra("FullScore");

        // Parts "1" to "3" title the practice types (imitation reading, role play, story
        // retelling) and "4" the mock test; any other value leaves the title as laid out.
        if ("1".equals(part)) {
            titleText.setText("模仿朗读");
        } else if ("2".equals(part)) {
            titleText.setText("角色扮演");
        } else if ("3".equals(part)) {
            titleText.setText("故事复述");
        } else if ("4".equals(part)) {
            titleText.setText("模拟试题");
        }
        talkTitleText.setText(title);
        // The spinner keeps turning until a scoring callback or onDestroy cancels it.
        startRotateAnimation();
    }

    private void startRotateAnimation() {
        //评分动画
        progressAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        // Each turn about the image centre takes 500 ms; with INFINITE repeats and a linear
        // interpolator the spin stays steady until cancel() is called.
        progressAnimation.setDuration(500);
        progressAnimation.setFillAfter(true);
        progressAnimation.setRepeatMode(Animation.RESTART);
        progressAnimation.setInterpolator(new LinearInterpolator());
        progressAnimation.setRepeatCount(Animation.INFINITE);
        progressImage.setAnimation(progressAnimation);
        progressAnimation.start();
    }

    @Override
    protected void onLoadComplete() {
        // With no network nothing is sent and retryState is still 0, so the first tap on tvGrading
        // calls evaluatePart.
        if (NetworkUtils.isNetworkConnected()) {
            // Part "4" sends no evaluatePart request from here.
            if (!"4".equals(part)) {
                // cachedValue and userId come from the base class; on this first call score and
                // answerInfo are still empty strings.
                presenter.evaluatePart(cachedValue, workId, part, questionCode, score, answerInfo, userId);
            }
        } else {
            retryEnabled = true;
            gradePromptText.setText("评分失败，请点击重试!");
        }
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_listen_talk_question_pager_upload;
    }

    @Override
    protected void createPresenter() {
        this.presenter = new SpeechEvalPresenter(this);
        this.attachPresenter(this.presenter, this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void showTitle(String title) {

    }

    @Override
    public void onAudioReady(String audioPath, String answerInfo) {
        // The first argument is stored in score, so a later requestScore retry sends it.
        this.score = audioPath;
        // The spinner stops whatever the outcome, even when scoreResult is neither 0 nor -1 and
        // the prompt stays unchanged.
        if (progressAnimation != null) {
            progressAnimation.cancel();
        }

        if (this.scoreResult == -1) {
            retryEnabled = true;
            gradePromptText.setText("评分失败，请点击重试!");
        } else if (this.scoreResult == 0) {
            retryEnabled = false;
            gradePromptText.setText("评分成功，等待跳转!");
            // A mock test goes to the combined result screen with IsTest "1" and the current time
            // as AnswerDate. Other parts go to QuestionResultActivity with IsTest "0". In both
            // cases finish() removes this screen from the back stack.
            if ("4".equals(part)) {
                Intent intent = new Intent(context, QuestionTestLastResultActivity.class);
                intent.putExtra("QCode", questionCode);
                intent.putExtra("QPart", part);
                intent.putExtra("WorkID", workId);
                intent.putExtra("IsTest", "1");
                intent.putExtra("QTitle", title);
                intent.putExtra("AnswerDate", DateUtils.getCurrentTime());
                intent.putExtra("FullScore", fullScore);
                // Forwards this callback's answerInfo argument, not the stored field.
                intent.putExtra("AnswerInfo", answerInfo);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(context, QuestionResultActivity.class);
                intent.putExtra("QCode", questionCode);
                intent.putExtra("WorkID", workId);
                intent.putExtra("QPart", part);
                intent.putExtra("IsTest", "0");
                intent.putExtra("FullScore", fullScore);
                intent.putExtra("QTitle", title);
                intent.putExtra("AnswerInfo", answerInfo);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void showTip(String tip) {
        showMessage((StateValue) null, tip);
        retryEnabled = true;

        // Records what was known when the tip arrived: 1 if scoreResult was 0, 2 if it was -1, and
        // any other code leaves it unchanged. For example, a tip after onSubmitResult(-1, ...)
        // sets 2, so the next tap calls requestScore(true, ...).
        if (this.scoreResult == 0) {
            retryState = 1;
        } else if (this.scoreResult == -1) {
            retryState = 2;
        }
        gradePromptText.setText("评分失败，请点击重试!");
    }

    @Override
    public void onSubmitResult(int code, String msg, String answerInfo, Map<String, String> scoreMap) {
        // Only stores the outcome; the branching on code happens when onSelect or onAudioReady
        // arrives.
        this.answerInfo = answerInfo;
        this.scoreResult = code;
        this.scoreDetails = scoreMap;
    }

    @Override
    public void onItemResult(int code, String msg) {
        // Other codes are ignored and the spinner keeps running.
        if (code == 41030) {
            gradePromptText.setText("评分较为耗时，请耐心等待!");
        }
    }

    @Override
    public void loadUserInfo() {
        showMessage((StateValue) null, "数据为空");
    }

    /**
     * Same flow as onAudioReady, except that the value forwarded as AnswerInfo is this score
     * argument.
     */
    @Override
    public void onSelect(String score) {
        this.score = score;
        if (progressAnimation != null) {
            progressAnimation.cancel();
        }

        if (this.scoreResult == -1) {
            retryEnabled = true;
            gradePromptText.setText("评分失败，请点击重试!");
        } else if (this.scoreResult == 0) {
            retryEnabled = false;
            gradePromptText.setText("评分成功，等待跳转!");

            if ("4".equals(part)) {
                Intent intent = new Intent(context, QuestionTestLastResultActivity.class);
                intent.putExtra("QCode", questionCode);
                intent.putExtra("QPart", part);
                intent.putExtra("WorkID", workId);
                intent.putExtra("IsTest", "1");
                intent.putExtra("QTitle", title);
                intent.putExtra("AnswerDate", DateUtils.getCurrentTime());
                intent.putExtra("FullScore", fullScore);
                intent.putExtra("AnswerInfo", score);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(context, QuestionResultActivity.class);
                intent.putExtra("QCode", questionCode);
                intent.putExtra("WorkID", workId);
                intent.putExtra("QPart", part);
                intent.putExtra("IsTest", "0");
                intent.putExtra("FullScore", fullScore);
                intent.putExtra("QTitle", title);
                intent.putExtra("AnswerInfo", score);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onShare(String content) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (v.getId() == R.id.tvGrading) {
            if (retryEnabled) {
                if (retryState == 0) {
                    presenter.evaluatePart(cachedValue, workId, part, questionCode, score, answerInfo, userId);
                } else if (this.scoreResult == 0) {
                    presenter.requestScore(false, workId, score, cachedValue, questionCode, part, answerInfo, scoreDetails, userId);
                } else {
                    presenter.requestScore(true, workId, score, cachedValue, questionCode, part, answerInfo, scoreDetails, userId);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy() so the endless animation does not keep running on the
        // discarded image.
        if (progressAnimation != null) {
            progressAnimation.cancel();
        }
        super.onDestroy();
    }

    class EngineStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (EngineServer.ACTION_LOAD_SUCCESS.equals(action)) {
            } else if (EngineServer.ACTION_LOAD_FAILURE.equals(action)) {
            } else if (EngineServer.ACTION_REVIEW_SUCCESS.equals(action)) {
            } else if (EngineServer.ACTION_REVIEW_FAILURE.equals(action)) {
            }
        }
    }
}
