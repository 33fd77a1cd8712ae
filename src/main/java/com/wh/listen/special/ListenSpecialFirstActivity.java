/*
 * Shows the entry screen for one listening unit. The launch extras decide between two states: a
 * past result, with score, answer date, preview and redo, or an unanswered state, with a continue
 * button that reports saved progress. Clicks lead to the result screen, to a fresh or resumed
 * question screen, or to a server-side reset through one of two presenters. Reset success clears
 * the locally saved progress and answers before reopening the question screen. Saved state lives
 * in SpUtils under keys made of a ListenSpecialFiles prefix plus the inherited cachedValue and
 * unitCode, and every forward navigation here finishes this screen.
 */
package com.wh.listen.special;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.flyco.roundview.RoundTextView;
import com.gardavio.eng100.base.bean.eventbus.EventBusBack;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.DateTimeHelper;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.NumberFormatUtils;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.wh.listen.special.bean.ListenSpecialQuestion;
import com.wh.listen.special.files.ListenSpecialFiles;
import com.wh.listen.special.presenter.ListenSpecialResetPresenter;
import com.wh.listen.special.presenter.ListenSpecialSubmitPresenter;
import com.wh.listen.special.view.SpecialOptionListener;
import com.wh.listen.special.view.SpecialPlayerCallback;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ListenSpecialFirstActivity extends BaseActivity
        implements SpecialPlayerCallback, SpecialOptionListener {

    /*Toolbar*/
    private ConstraintLayout toolbar;
    private TextView toolbarTitleView;
    private ConstraintLayout backLayout;
    private View toolbarLine;

    private LinearLayout topLayout;
    private TextView partTitleView;
    private TextView partSubtitleView;
    private TextView answerTimeView;

    /**
     * Result controls, made visible by loadUserInfo only when the entry was answered.
     */
    private LinearLayout partLayout;
    private LinearLayout resultLayout;
    private TextView scoreView;
    private Button reQuestionButton;
    private TextView noAnswerView;
    private RoundTextView actionCheckView;

    /**
     * Start and continue controls, made visible only for unanswered entries.
     */
    private LinearLayout resetLayout;
    private Button resetButton;
    private Button comeOnButton;

    /**
     * Copied from the launching Intent in initEvents, so any of these may be null when the extra
     * is absent. An empty workId marks unit practice rather than homework, which picks the reset
     * presenter and hides the redo button.
     */
    private String itemId, workId;
    private String itemName;
    private String unitName, unitCode;
    private String answerInfo, answerDate;
    /**
     * Parsed with Boolean.valueOf, so only "true" in any letter case counts as answered; null or
     * other text means unanswered.
     */
    private String isAnswered;
    /**
     * Parsed as a double for the score when answered, so it must then be numeric.
     */
    private String rightRate;
    private String status;//2：已结业

    /**
     * Resets unit practice, keyed by unitCode.
     */
    private ListenSpecialResetPresenter resetPresenter;
    /**
     * Used here only for resetAnswer with workId, for homework entries.
     */
    private ListenSpecialSubmitPresenter workResetPresenter;

    /**
     * Binds the views and routes all six clickable ones to onClick.
     */
    @Override
    protected void initViews() {
        toolbar = (ConstraintLayout) findViewById(R.id.toolbar);
        toolbarTitleView = (TextView) findViewById(R.id.toolbarTitle);
        backLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        topLayout = (LinearLayout) findViewById(R.id.llListenTalkTop);
        partTitleView = (TextView) findViewById(R.id.tvPartTitle);
        answerTimeView = (TextView) findViewById(R.id.tvAnswerTime);

        partLayout = (LinearLayout) findViewById(R.id.llListenTalkPart);
        resultLayout = (LinearLayout) findViewById(R.id.llListenTalkResult);
        scoreView = (TextView) findViewById(R.id.tvScore);
        reQuestionButton = (Button) findViewById(R.id.btnReQuestion);
        toolbarLine = findViewById(R.id.view_toolbar_line);
        noAnswerView = (TextView) findViewById(R.id.tvNoAnswerRecord);

        resetLayout = (LinearLayout) findViewById(R.id.llResetClickLayout);
        resetButton = (Button) findViewById(R.id.btnResetClick);
        comeOnButton = (Button) findViewById(R.id.btnComeOn);

        actionCheckView = (RoundTextView) findViewById(R.id.tvActionCheck);
        partSubtitleView = (TextView) findViewById(R.id.tvPartSubTitle);

        backLayout.setOnClickListener(this);
        resultLayout.setOnClickListener(this);
        reQuestionButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        comeOnButton.setOnClickListener(this);
        actionCheckView.setOnClickListener(this);
    }

    @Override
    protected boolean useStatusBar() {
        return true;
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        // Uses ImmersionBar so the toolbar accounts for the status bar height.
        immersionBar.titleBar(R.id.toolbar).init();
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {
        // Sets up the view state from the fields that initEvents read from the extras.
        loadUserInfo();
    }

    @Override
    protected void initEvents() {
        // Without an Intent, every field stays null and loadUserInfo shows the unanswered state.
        Intent intent = getIntent();
        if (intent != null) {
            itemId = intent.getStringExtra("ItemID");
            workId = intent.getStringExtra("WorkID");
            itemName = intent.getStringExtra("ItemName");
            unitName = intent.getStringExtra("UnitName");
            unitCode = intent.getStringExtra("UnitCode");
            answerInfo = intent.getStringExtra("AnswerInfo");
            answerDate = intent.getStringExtra("AnswerDate");
            isAnswered = intent.getStringExtra("IsAnswered");
            rightRate = intent.getStringExtra("RightRate");
            status = intent.getStringExtra("Status");
        }

        //Toolbar
        toolbar.setVisibility(View.VISIBLE);
        toolbarTitleView.setText("");
        toolbarLine.setVisibility(View.GONE);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(this);
        partSubtitleView.setText(unitName);

        partTitleView.setText(itemName);
    }

    @Override
    protected void initPresenter() {
        // Both presenters report back to this activity through its callback methods.
        resetPresenter = new ListenSpecialResetPresenter(this);
        resetPresenter.setTitle(getClass().getName());
        attachPresenter(resetPresenter, this);

        workResetPresenter = new ListenSpecialSubmitPresenter(activity);
        workResetPresenter.setTitle(getClass().getName());
        attachPresenter(workResetPresenter, this);
    }

    @Override
    protected void initPresenters() {

    }

    /**
     * Dispatches by view id. Apart from back, every branch refuses to act without a network
     * connection.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.llListenTalkResult//预览试卷
                || id == R.id.tvActionCheck) {
            if (!NetworkUtils.isNetworkConnected()) {
                showMessage(null, AppUtils.getNoNetworkPrompt());
            } else {
                // Decodes the URL-encoded answer JSON held in the field and parses it into the
                // question object handed to the result screen.
                answerInfo = TextFormatUtils.decodeUrl(answerInfo);
                ListenSpecialQuestion listenSpecialQuestion =
                        JsonHelper.fromJson(answerInfo, ListenSpecialQuestion.class);

                Intent intent = new Intent(this, ListenSpecialResultActivity.class);
                intent.putExtra("ItemID", itemId);
                intent.putExtra("ModelType", 2);
                intent.putExtra("WorkID", workId);
                intent.putExtra("UnitCode", unitCode);
                intent.putExtra("UnitName", unitName);
                intent.putExtra("RightRate", rightRate);
                intent.putExtra("ListenSpecialQuestion", listenSpecialQuestion);
                intent.putExtra("Status", status);
                startActivity(intent);
                finish();
            }
        } else if (id == R.id.btnReQuestion//重做
                || id == R.id.btnResetClick) {
            // A closed entry (status "2") only gets a message, with no network check or reset.
            if (!TextUtils.isEmpty(status)
                    && "2".equals(status)) {
                showMessage(null, "已结束！");
            } else {
                if (!NetworkUtils.isNetworkConnected()) {
                    showMessage(null, "请检查网络！");
                } else {
                    // Answered entries are reset on the server first, and the new attempt is
                    // opened by setLoading(true) or setRecording(true). Unanswered entries open
                    // the question screen directly with no saved state.
                    if (Boolean.valueOf(isAnswered)) {//已经规律练习/作业练习
                        if (TextUtils.isEmpty(workId)) {//规律练习
                            resetPresenter.resetAnswer(unitCode,
                                    cachedValue,
                                    userId);
                        } else {//作业练习
                            workResetPresenter.resetAnswer(workId, cachedValue, userId);
                        }
                    } else {//没有进行过任何类型的练习
                        Intent intent = new Intent(this, ListenSpecialQuestionActivity.class);
                        intent.putExtra("ItemID", itemId);
                        intent.putExtra("ModelType", 1);
                        intent.putExtra("UnitCode", unitCode);
                        intent.putExtra("UnitName", unitName);
                        intent.putExtra("WorkID", workId);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        } else if (id == R.id.btnComeOn) {//回答
            if (!NetworkUtils.isNetworkConnected()) {
                showMessage(null, AppUtils.getNoNetworkPrompt());
            } else {
                // Resumes an unfinished attempt from saved answers and progress read under the
                // unit's keys. With no saved answers nothing happens; with answers but no
                // progress, the attempt resumes at position 0.
                String key =
                        ListenSpecialFiles.answerProgressKey.concat(cachedValue.concat(unitCode));
                String progress =
                        SpUtils.getString(ListenSpecialFiles.listenShareKey, key);
                String answers =
                        SpUtils.getString(ListenSpecialFiles.listenShareKey,
                                ListenSpecialFiles.answerTextKey.concat(cachedValue.concat(unitCode)));

                if (!TextUtils.isEmpty(answers)) {
                    int position = 0;//最后做的一道题目位置
                    if (!TextUtils.isEmpty(progress)) {
                        // Progress is stored as "position###size", and only the position is used
                        // here, so "4###12" resumes at 4. A non-numeric first field throws
                        // NumberFormatException.
                        String[] indexes = progress.split("###");
                        position = Integer.valueOf(indexes[0]);
                    }
                    ListenSpecialQuestion listenSpecialQuestion =
                            JsonHelper.fromJson(answers, ListenSpecialQuestion.class);
                    Intent intent = new Intent(this, ListenSpecialQuestionActivity.class);
                    intent.putExtra("ItemID", itemId);
                    intent.putExtra("ModelType", 1);
                    intent.putExtra("Progress", position);
                    intent.putExtra("UnitCode", unitCode);
                    intent.putExtra("WorkID", workId);
                    intent.putExtra("UnitName", unitName);
                    intent.putExtra("ListenSpecialQuestion", listenSpecialQuestion);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    /**
     * Answered: shows the score from rightRate with two decimals and the answer date, shows result
     * and preview, and keeps redo only for unit practice. Unanswered: shows the no-record text and
     * the start/continue layout, and labels continue with any saved progress.
     */
    private void loadUserInfo() {
        if (Boolean.valueOf(isAnswered)) {
            // Double.valueOf throws on a null or non-numeric rightRate, so an answered entry needs
            // a numeric RightRate extra.
            String score = NumberFormatUtils.formatTwoDecimals(Double.valueOf(rightRate));
            scoreView.setText(score);

            answerTimeView.setText(DateTimeHelper.reformatDate(answerDate, "y-MM-dd"));
            resultLayout.setVisibility(View.VISIBLE);

            actionCheckView.setVisibility(View.VISIBLE);
            noAnswerView.setVisibility(View.GONE);
            reQuestionButton.setVisibility(View.VISIBLE);
            resetLayout.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(workId)) {
                if (!TextUtils.isEmpty(status)
                        && "2".equals(status)) {
                    reQuestionButton.setVisibility(View.VISIBLE);
                    reQuestionButton.setBackgroundColor(AndroidUtils.getColor(R.color.white));
                    reQuestionButton.setTextColor(AndroidUtils.getColor(R.color.text_color_999));
                    reQuestionButton.setText("已结束");
                }
                // For homework the redo button and reset layout end up hidden whatever the status.
                reQuestionButton.setVisibility(View.GONE);
                resetLayout.setVisibility(View.GONE);
            }
        } else {
            resultLayout.setVisibility(View.GONE);
            actionCheckView.setVisibility(View.GONE);
            noAnswerView.setVisibility(View.VISIBLE);
            reQuestionButton.setVisibility(View.GONE);
            resetLayout.setVisibility(View.VISIBLE);
            String answerProgressKey =
                    ListenSpecialFiles.answerProgressKey.concat(cachedValue.concat(unitCode));

            String answerProgress =
                    SpUtils.getString(ListenSpecialFiles.listenShareKey, answerProgressKey);
            if (!TextUtils.isEmpty(answerProgress)) {
                String[] progressSplit = answerProgress.split("###");
                int position = Integer.valueOf(progressSplit[0]);
                int size = Integer.valueOf(progressSplit[1]);
                // Percent from "position###size": positions 0 and 1 give 0, position size-1 gives
                // 100, and others give 100*(position-1)/(size-2). For example "5###10" gives
                // 100*4/8 = 50, and "9###10" gives 100.
                String progress = "0";
                if (position > 1) {
                    if (position + 1 == size) {
                        progress = "100";
                    } else {
                        progress =
                                NumberFormatUtils
                                        .formatTwoDecimals(100f * (position - 1) / (1.0f * (size - 2)));
                    }
                }
                comeOnButton.setText("继续答题（" + progress + "%）");
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_listen_special_first;
    }

    /**
     * Sticky, so a type-1 event posted before this subscriber registered is still delivered.
     * Removing it keeps it from closing screens opened later.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventBusBack(EventBusBack eventBusBack) {
        if (eventBusBack.getType() == 1) {
            org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(eventBusBack);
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
     * Handles a true value as reset success: clears this unit's saved progress and answers so the
     * question screen starts empty, then opens it in ModelType 1 and finishes. A false value does
     * nothing.
     */
    @Override
    public void setLoading(boolean loading) {
        if (loading) {//重做成功
            SpUtils.remove(ListenSpecialFiles.listenShareKey,
                    ListenSpecialFiles.answerProgressKey.concat(cachedValue.concat(unitCode)));
            SpUtils.remove(ListenSpecialFiles.listenShareKey,
                    ListenSpecialFiles.answerTextKey.concat(cachedValue.concat(unitCode)));
            Intent intent = new Intent(this, ListenSpecialQuestionActivity.class);
            intent.putExtra("ItemID", itemId);
            intent.putExtra("ModelType", 1);
            intent.putExtra("UnitCode", unitCode);
            intent.putExtra("WorkID", workId);
            intent.putExtra("UnitName", unitName);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void showMessage(String message) {
        showMessage(null, message);
    }

    /**
     * Same reset-success handling as setLoading, reached through this callback.
     */
    @Override
    public void setRecording(boolean loading) {
        if (loading) {//重做成功
            SpUtils.remove(ListenSpecialFiles.listenShareKey,
                    ListenSpecialFiles.answerProgressKey.concat(cachedValue.concat(unitCode)));
            SpUtils.remove(ListenSpecialFiles.listenShareKey,
                    ListenSpecialFiles.answerTextKey.concat(cachedValue.concat(unitCode)));
            Intent intent = new Intent(this, ListenSpecialQuestionActivity.class);
            intent.putExtra("ItemID", itemId);
            intent.putExtra("ModelType", 1);
            intent.putExtra("UnitCode", unitCode);
            intent.putExtra("WorkID", workId);
            intent.putExtra("UnitName", unitName);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Option changes only surface the message on this screen.
     */
    @Override
    public void onAnswerChanged(String message) {
        showMessage(null, message);
    }
}
