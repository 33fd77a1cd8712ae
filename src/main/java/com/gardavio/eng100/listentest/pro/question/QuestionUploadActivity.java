/*
 * Submits a finished listening section for grading and keeps a spinner turning until a result
 * comes back. initEvents copies the launch extras into fields and starts the spinner;
 * onLoadComplete fills in questionInfo from the local database when it was not passed, then hands
 * everything to AnswerRecordPresenter.submitSectionAnswers. The outcome arrives through two
 * AnswerEventView methods: showTextAnswer records the item through ListenDbHelper and opens
 * QuestionResultDetailActivity, while showSelectedAnswer shows the message and arms a retry.
 * canSubmit and clickCount are shared by the tap handler, the offline check and both outcomes, and
 * decide whether a tap on the action area resubmits or opens the busy dialog.
 */
package com.gardavio.eng100.listentest.pro.question;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import com.gardavio.eng100.base.db.LocalDbDao;
import com.gardavio.eng100.base.ui.BackWindowDialog;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.db.ListenDbHelper;
import com.gardavio.eng100.listentest.bean.QuestionInfo;
import com.gardavio.eng100.listentest.bean.SampleQuestionInfo;
import com.gardavio.eng100.listentest.pro.question.contract.AnswerEventView;
import com.gardavio.eng100.listentest.pro.question.presenter.AnswerRecordPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 提交答案并等待评分的页面
 */
public class QuestionUploadActivity extends BaseActivity implements AnswerEventView {
    private ConstraintLayout backButtonContainer;
    private TextView toolbarTitleView;
    private ImageView progressImage;
    private TextView talkTitleView;
    private TextView gradingView;
    private TextView gradePromptView;
    private ConstraintLayout actionContainer;

    private String workId;
    private String qCode;
    private String bookTitle;
    private  String bookCode;
    private  String bookType;
    private  String titleText;
    private  String titleAudio;
    private  QuestionInfo questionInfo;
    private RotateAnimation loadingAnimation;
    private String deviceId;
    private String answerType;
    private AnswerRecordPresenter presenter;

    /**
     * Starts as an empty list and is only cleared and refilled, so it is never null when handed to
     * the presenter.
     */
    List<SampleQuestionInfo.TableBean> sampleQuestions = new ArrayList<>();

    /**
     * clickCount goes back to zero when a submission fails, so a retry tap submits again. While a
     * submission is pending, every later tap while canSubmit is true opens the busy dialog.
     * canSubmit turns false only after a successful grade.
     */
    private int clickCount = 0;
    private boolean canSubmit = true;
    private BackWindowDialog backDialog;

    @Override
    protected void initViews() {
        backButtonContainer = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        toolbarTitleView = (TextView) findViewById(R.id.toolbarTitle);
        progressImage = (ImageView) findViewById(R.id.imageProgress);
        talkTitleView = (TextView) findViewById(R.id.tvTalkTitle);
        gradingView = (TextView) findViewById(R.id.tvGrading);
        gradePromptView = (TextView) findViewById(R.id.tvGradePrompt);
        actionContainer = (ConstraintLayout) findViewById(R.id.consActionContainer);
        backButtonContainer.setOnClickListener(this);
        gradingView.setOnClickListener(this);
        actionContainer.setOnClickListener(this);
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void initEvents() {
        Intent intent = getIntent();
        workId = intent.getStringExtra("WorkID");
        qCode = intent.getStringExtra("QCode");
        bookCode = intent.getStringExtra("BookCode");
        bookTitle = intent.getStringExtra("BookTitle");
        bookType = intent.getStringExtra("BookType");
        titleText = intent.getStringExtra("TitleText");
        titleAudio = intent.getStringExtra("TitleAudio");
        answerType = intent.getStringExtra("AnswerType");

        // May be absent. onLoadComplete then loads it from the local database by qCode.
        questionInfo = intent.getParcelableExtra("QuestionInfo");

        // A null or empty extra leaves sampleQuestions untouched rather than replacing it.
        List<SampleQuestionInfo.TableBean> samples = intent.getParcelableArrayListExtra("SampleQuestionInfo");

        if (samples != null && samples.size() > 0) {
            sampleQuestions.clear();
            sampleQuestions.addAll(samples);
        }

        talkTitleView.setText(titleText);

        // An empty or null book title clears the toolbar text rather than leaving whatever the
        // layout set.
        if(!TextUtils.isEmpty(bookTitle)){
            toolbarTitleView.setText(bookTitle);
        }else{
            toolbarTitleView.setText("");
        }

        startLoadingAnimation();
        // The device id is fetched once here and reused by every submission from this screen.
        deviceId = AppUtils.getUUID();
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
    protected void initPresenters() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_listen_question_pager_upload;
    }

    @Override
    protected void createPresenter() {
        // The presenter's title is set to this class's full name before it is attached to the
        // view.
        presenter = new AnswerRecordPresenter(activity);
        presenter.setTitle(getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // gradingView is also wired to this method but has no branch here, so its taps do nothing
        // beyond super.onClick.
        if (v.getId() == R.id.cons_toolbar_Back) {
            this.onBackPressed();
        } else if (v.getId() == R.id.consActionContainer) {
            // 提交答案
            if (canSubmit) {
                // clickCount is raised before submitting, so a second tap during the same attempt
                // falls to the busy dialog instead of a duplicate submission.
                if(clickCount==0) {
                    clickCount++;
                    onLoadComplete();
                }else{
                    loadUserInfo();
                }
            }
        }
    }

    private void loadUserInfo() {
        // Builds a one-button notice telling the user the system is busy and to submit later.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        backDialog = new BackWindowDialog();
        Bundle bundle = new Bundle();
        bundle.putString("Title", "提示");
        bundle.putString("Content", "系统繁忙！请稍后提交。");
        bundle.putString("ActionLeft", "确定");
        bundle.putInt("ShowBtn", 1);
        backDialog.setArguments(bundle);
        ft.add(backDialog, "backwindowdialog");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // commitNowAllowingStateLoss adds the dialog synchronously, so it already exists when the
        // listener is attached just after.
        ft.commitNowAllowingStateLoss();

        backDialog.setOnActionEventListener(new ActionListener() {
            @Override
            public void onPrimary() {
                // Confirming the notice leaves the upload screen entirely instead of returning to
                // it.
                finish();
            }

            @Override
            public void onSecondary() {

            }
        });
    }

    @Override
    protected void onLoadComplete() {
        // questionInfo is loaded only when the intent did not carry it; the lookup is keyed by
        // qCode and cachedValue, and the result is kept for later retries and for the result
        // screen.
        if(questionInfo == null) {
            LocalDbDao dao = new LocalDbDao(AndroidUtils.getAppContext());
            String json = dao.getSampleJson(qCode, cachedValue);
            questionInfo = JsonHelper.fromJson(json, QuestionInfo.class);
        }
        // The submission is started before the network check below, so it is attempted even when
        // offline.
        presenter.submitSectionAnswers(workId, titleText, bookCode, bookType, answerType,
                deviceId, cachedValue, userId, qCode, questionInfo, sampleQuestions);
        // With no connection the screen goes into the same retry state the failure callback sets:
        // canSubmit true, clickCount zero and the retry prompt.
        if(!NetworkUtils.isNetworkConnected()) {
            showMessage(null, AppUtils.getNoNetworkPrompt());
            canSubmit = true;
            clickCount = 0;
            gradePromptView.setText("评分失败，请点击重试!");
        }
    }

    private void startLoadingAnimation() {
        // One full turn around the image's centre every 500 ms, repeated without end at a steady
        // rate through the linear interpolator; it is cancelled on success and in onDestroy.
        loadingAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setDuration(500);
        loadingAnimation.setFillAfter(true);
        loadingAnimation.setRepeatMode(Animation.RESTART);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        progressImage.setAnimation(loadingAnimation);
        loadingAnimation.start();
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

    @Override
    public void showTextAnswer(String answerCode,String userRanking) {
        if (loadingAnimation != null) {
            loadingAnimation.cancel();
        }
        // Records the item in the local database with status "1", keyed by cachedValue, qCode,
        // workId and answerType, before leaving.
        ListenDbHelper.update(cachedValue, qCode, workId, answerType, "1");
        // Blocks further taps on the action area in the moment before finish takes effect.
        canSubmit = false;
        gradePromptView.setText("评分成功，等待跳转!");
        // Passes the grading results, answerCode and userRanking, to the result screen together
        // with the section details; QTitle and TitleText both carry titleText.
        Intent intent = new Intent(this, QuestionResultDetailActivity.class);
        intent.putExtra("ModelType", 6);
        intent.putExtra("QCode", qCode);
        intent.putExtra("QTitle", titleText);
        intent.putExtra("BookCode", bookCode);
        intent.putExtra("TitleAudio", titleAudio);
        intent.putExtra("UserRanking", userRanking);

        intent.putExtra("TitleText", titleText);
        intent.putExtra("WorkID", workId);
        intent.putExtra("QuestionInfo", questionInfo);
        intent.putExtra("AnswerType", answerType);
        intent.putExtra("AnswerCode", answerCode);
        startActivity(intent);
        // Finishing here keeps the upload screen off the back stack, so going back from the
        // results does not return here.
        finish();
    }

    @Override
    public void showSelectedAnswer(String jsonArr) {
        // The argument is shown as the failure message, then the same retry state as the offline
        // branch is set up.
        showMessage(null, jsonArr);
        canSubmit = true;
        clickCount = 0;
        gradePromptView.setText("评分失败，请点击重试!");
    }

    @Override
    protected void onDestroy() {
        // Cancels the endlessly repeating spinner so it does not outlive the activity.
        if (loadingAnimation != null) {
            loadingAnimation.cancel();
        }
        super.onDestroy();
    }
}
