/*
 * Shows the outcome of a mock test: total score, star rating, test date and the three part scores,
 * with rows that open QuestionResultActivity for each part. initEvents fills the fields from the
 * intent extras, and onLoadComplete asks ListenTalkPartPresenter to load the score from the
 * AnswerInfo extra. The presenter answers through showScore, which stores the parsed result that
 * the row clicks read later. A re-practice button opens a confirm dialog whose second action calls
 * uploadAnswer. On destroy, two RefreshEvent posts go out on the default EventBus.
 */
package com.wh.listen.talk.pro;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.gardavio.eng100.base.ui.BackWindowDialog;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.utils.DateTimeHelper;
import com.gardavio.eng100.base.utils.JsonUtils;
import com.gardavio.eng100.base.utils.NumberFormatUtils;
import com.gardavio.eng100.base.utils.UiUtils;
import com.wh.listen.talk.R;
import com.wh.listen.talk.bean.ListenTalkResultInfo;
import com.wh.listen.talk.bean.OralAnswerInfoBean;
import com.wh.listen.talk.bean.QuestionInfo;
import com.wh.listen.talk.bean.RefreshEvent;
import com.wh.listen.talk.bean.ScoreJsonBean;
import com.wh.listen.talk.pro.presenter.ListenTalkPartPresenter;
import com.wh.listen.talk.pro.view.ListenTalkPartView;

import java.util.List;

/**
 * 功能描述：模拟测试结果
 */

public class QuestionTestLastResultActivity extends BaseActivity implements ListenTalkPartView {

    /**
     * isTest decides, in both showScore and onClick, whether the part data comes from
     * oralAnswerInfo ("1") or from the raw answerJson.
     */
    private String questionCode, part, isTest;

    private Button rePracticeButton;
    private RelativeLayout partARow, partBRow, partCRow;
    private TextView partAScoreText, partBScoreText, partCScoreText;
    private TextView testDateText, totalScoreText;
    private SimpleRatingBar ratingBar;

    private String title, fullScore, answerInfo, answerDate;
    private ListenTalkPartPresenter presenter;
    /**
     * scoreJson, oralAnswerInfo and answerJson stay null until showScore runs, and the part-row
     * clicks read them.
     */
    private ScoreJsonBean scoreJson;
    private OralAnswerInfoBean oralAnswerInfo;
    private String answerJson;

    private ConstraintLayout toolbarLayout;
    private TextView toolbarTitle;
    private ImageView backImage;
    private View toolbarLine;
    private ConstraintLayout backLayout;
    private BackWindowDialog rePracticeDialog;
    /**
     * True while the re-practice dialog is up; either dialog action clears it.
     */
    private boolean rePracticing;

    @Override
    protected boolean useStatusBar() {
        return true;
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        // Besides the title-bar padding, transparentBar() makes the system bars transparent, to go
        // with the transparent toolbar colours set in initEvents.
        immersionBar.titleBar(R.id.toolbar).transparentBar().init();
    }

    @Override
    public void loadUserInfo() {

    }

    @Override
    protected void initViews() {
        backLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);

        backImage= (ImageView) findViewById(R.id.toolbarImageBack);

        toolbarLayout = (ConstraintLayout) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        toolbarLine = findViewById(R.id.view_toolbar_line);
        partARow = (RelativeLayout) findViewById(R.id.rlPartA);
        partBRow = (RelativeLayout) findViewById(R.id.rlPartB);
        partCRow = (RelativeLayout) findViewById(R.id.rlPartC);

        partAScoreText = (TextView) findViewById(R.id.tvPartAScore);
        partBScoreText = (TextView) findViewById(R.id.tvPartBScore);
        partCScoreText = (TextView) findViewById(R.id.tvPartCScore);

        rePracticeButton = (Button) findViewById(R.id.btnRePractice);
        testDateText = (TextView) findViewById(R.id.tvTestDate);
        totalScoreText = (TextView) findViewById(R.id.tvAllScore);
        ratingBar = (SimpleRatingBar) findViewById(R.id.rattingView);

        partARow.setOnClickListener(this);
        partBRow.setOnClickListener(this);
        partCRow.setOnClickListener(this);
        backLayout.setOnClickListener(this);

        rePracticeButton.setOnClickListener(this);
    }

    @Override
    protected void initEvents() {
        Intent intent = getIntent();
        // Without an intent every field stays null, and answerInfo is then null when it is handed
        // to loadScore.
        if (intent != null) {
            questionCode = intent.getStringExtra("QCode");
            part = intent.getStringExtra("QPart");
            title = intent.getStringExtra("QTitle");
            answerDate = intent.getStringExtra("AnswerDate");
            fullScore = intent.getStringExtra("FullScore");
            answerInfo = intent.getStringExtra("AnswerInfo");
            isTest = intent.getStringExtra("IsTest");
        }
        // The toolbar background and divider take the translate colour, while the title and back
        // icon turn white.
        toolbarLayout.setBackgroundColor(UiUtils.getColor(R.color.translate));
        toolbarTitle.setTextColor(UiUtils.getColor(R.color.white));
        toolbarTitle.setText(title);

        backImage.setImageResource(R.drawable.vector_drawable_white_back);
        toolbarLine.setBackgroundColor(UiUtils.getColor(R.color.translate));
    }

    @Override
    protected void onLoadComplete() {
        // The presenter reports the parsed result back through showScore.
        presenter.loadScore(answerInfo);
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_question_test_last_result;
    }

    @Override
    protected void createPresenter() {
        presenter = new ListenTalkPartPresenter(this);
        this.attachPresenter(this.presenter, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Back and re-practice behave the same whatever isTest is; only the part rows split on it.
        if (v.getId() == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (v.getId() == R.id.btnRePractice) {
            //重新练习
            showRePracticeDialog();
        } else if ("1".equals(isTest)) {
            // In a test, each row wraps that part's data from oralAnswerInfo in a one-key object
            // such as {"PartA": ...}, so QuestionResultActivity receives only that part. This
            // relies on showScore having run first.
            if (v.getId() == R.id.rlPartA) {
                String partAInfo = "{\"PartA\":".concat(JsonUtils.toJson(oralAnswerInfo.getPartA())).concat("}");
                Intent intent = new Intent(context, QuestionResultActivity.class);
                intent.putExtra("QCode", questionCode);
                intent.putExtra("IsTest", isTest);
                intent.putExtra("QPart", "1");
                // Each part carries its own full score: 20, 16 and 24 for A, B and C, which is 60
                // in all, with QPart "1" to "3".
                intent.putExtra("FullScore", "20");
                intent.putExtra("AnswerInfo", partAInfo);
                intent.putExtra("QTitle", title);
                startActivity(intent);
            } else if (v.getId() == R.id.rlPartB) {
                String partBInfo = "{\"PartB\":".concat(JsonUtils.toJson(oralAnswerInfo.getPartB())).concat("}");
                Intent intent = new Intent(context, QuestionResultActivity.class);
                intent.putExtra("QCode", questionCode);
                intent.putExtra("IsTest", isTest);
                intent.putExtra("QPart", "2");
                intent.putExtra("FullScore", "16");
                intent.putExtra("AnswerInfo", partBInfo);
                intent.putExtra("QTitle", title);
                startActivity(intent);
            } else if (v.getId() == R.id.rlPartC) {
                String partCInfo = "{\"PartC\":".concat(JsonUtils.toJson(oralAnswerInfo.getPartC())).concat("}");
                Intent intent = new Intent(context, QuestionResultActivity.class);
                intent.putExtra("QCode", questionCode);
                intent.putExtra("IsTest", isTest);
                intent.putExtra("QPart", "3");
                intent.putExtra("FullScore", "24");
                intent.putExtra("AnswerInfo", partCInfo);
                intent.putExtra("QTitle", title);
                startActivity(intent);
            }
        } else {
            // Outside a test, every row passes the whole answerJson and differs only in QPart and
            // FullScore.
            if (v.getId() == R.id.rlPartA) {
                Intent intent = new Intent(context, QuestionResultActivity.class);
                intent.putExtra("QCode", questionCode);
                intent.putExtra("IsTest", isTest);
                intent.putExtra("QPart", "1");
                intent.putExtra("FullScore", "20");
                intent.putExtra("AnswerInfo", answerJson);
                intent.putExtra("QTitle", title);
                startActivity(intent);
            } else if (v.getId() == R.id.rlPartB) {
                Intent intent = new Intent(context, QuestionResultActivity.class);
                intent.putExtra("QCode", questionCode);
                intent.putExtra("IsTest", isTest);
                intent.putExtra("QPart", "2");
                intent.putExtra("FullScore", "16");
                intent.putExtra("AnswerInfo", answerJson);
                intent.putExtra("QTitle", title);
                startActivity(intent);
            } else if (v.getId() == R.id.rlPartC) {
                Intent intent = new Intent(context, QuestionResultActivity.class);
                intent.putExtra("QCode", questionCode);
                intent.putExtra("IsTest", isTest);
                intent.putExtra("QPart", "3");
                intent.putExtra("FullScore", "24");
                intent.putExtra("AnswerInfo", answerJson);
                intent.putExtra("QTitle", title);
                startActivity(intent);
            }
        }
    }

    /**
     * 弹出重新练习对话框
     * */
    private void showRePracticeDialog() {
        // Marks the dialog as showing; both actions below reset it.
        rePracticing = true;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        rePracticeDialog = new BackWindowDialog();
        Bundle bundle = new Bundle();
        bundle.putString("Title", "重新练习");
        bundle.putString("Content", "选择重新练习将重置练习记录，是否继续？");
        bundle.putString("ActionLeft", "取消");
        bundle.putString("ActionRight", "确定");
        // Highlights the right-hand action of the dialog.
        bundle.putString("BtnHightLight", "Right");

        rePracticeDialog.setArguments(bundle);
        ft.add(rePracticeDialog, "backwindowdialog");

        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // commitAllowingStateLoss does not throw if the activity state has already been saved, at
        // the cost that the transaction may be lost on restore.
        ft.commitAllowingStateLoss();

        // The listener is attached after the commit. onPrimary only clears the flag, while
        // onSecondary also has the presenter upload using the question code, the part, and the
        // base class's cachedValue and userId.
        rePracticeDialog.setOnActionEventListener(new ActionListener() {
            @Override
            public void onPrimary() {
                rePracticing = false;
            }

            @Override
            public void onSecondary() {
                rePracticing = false;
                presenter.uploadAnswer(questionCode, part, cachedValue, userId);
            }
        });
    }

    @Override
    public void showResult(ListenTalkResultInfo resultInfo) {

    }

    @Override
    public void showScore(ScoreJsonBean scoreInfo, String answerInfo) {
        // Stored first, so the row clicks can use them even when isTest is not "1" and nothing on
        // screen is filled in.
        this.scoreJson = scoreInfo;
        this.answerJson = answerInfo;

        ScoreJsonBean.ScoreInfoBean scoreBean = scoreJson.getScoreInfo();
        oralAnswerInfo = scoreBean.getOralAnswerInfo();

        // Only the test view fills in scores; for any other isTest the labels keep their layout
        // text.
        if("1".equals(isTest)){
            String partAScore = oralAnswerInfo.getPartA().getInfo().getScore();
            String partBScore = oralAnswerInfo.getPartB().getInfo().getScore();
            String partCScore = oralAnswerInfo.getPartC().getInfo().getScore();

            // parseFloorString runs only on non-empty values, so an empty score reaches its label
            // unchanged.
            if(!TextUtils.isEmpty(partAScore)){
                partAScore = NumberFormatUtils.parseFloorString(partAScore);
            }

            if(!TextUtils.isEmpty(partBScore)){
                partBScore = NumberFormatUtils.parseFloorString(partBScore);
            }

            if(!TextUtils.isEmpty(partCScore)){
                partCScore = NumberFormatUtils.parseFloorString(partCScore);
            }

            String allScore = scoreBean.getScore();
            String scoreLevel = scoreBean.getSLevel();

            totalScoreText.setText(allScore);
            // SLevel must be a numeric string, because Float.valueOf throws NumberFormatException
            // for other text and NullPointerException for null.
            ratingBar.setRating(Float.valueOf(scoreLevel));

            // answerDate is set only when the screen is launched with an AnswerDate extra; without
            // one, the date label is cleared.
            if(!TextUtils.isEmpty(answerDate)){
                String testDate = DateTimeHelper.formatChineseDate(answerDate);
                testDateText.setText(testDate);
            }else{
                testDateText.setText("");
            }

            partAScoreText.setText(partAScore);
            partBScoreText.setText(partBScore);
            partCScoreText.setText(partCScore);
        }
    }

    @Override
    public void showQuestion(QuestionInfo questionInfo) {

    }

    @Override
    public void showData(List<QuestionInfo.PartInfo> data) {

    }

    @Override
    public void setLoading(boolean loading) {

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

    public void refreshView() {

    }

    @Override
    public void showMessage(String tip) {

    }

    @Override
    public void onRetry() {

    }

    @Override
    protected void onDestroy() {
        // Posted before super.onDestroy() to any subscribers on the default EventBus, event 2
        // first and then event 1.
        org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshEvent(2));
        org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshEvent(1));
        super.onDestroy();
    }
}
