/*
 * Screen that loads one listening exercise through the presenter, lists the first topic's
 * questions, and submits a score once every question has an answer. onLoadComplete relies on the
 * intent fields that ARouter injects in initEvents; showQuestion then builds the list and an
 * unstarted ExoMedia player for the topic audio. ProgressUpdater polls that player to drive the
 * progress views. Taps on the network layout retry whichever request failed. Leaving after a
 * successful submit posts a sticky RefreshCommonEventBus event.
 */
package com.gardavio.eng100.listentest.pro.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.devbrackets.android.exomedia.AudioPlayer;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.DateTimeHelper;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NetWorkLayout.NetState;
import com.gardavio.eng100.base.view.NoScrollViewPager;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.bean.CommonQuestionInfo;
import com.gardavio.eng100.listentest.bean.CommonQuestionType;
import com.gardavio.eng100.listentest.bean.PlayAudioEvent;
import com.gardavio.eng100.listentest.bean.RefreshCommonEventBus;
import com.gardavio.eng100.listentest.pro.common.adapter.CommonQuestionAdapter;
import com.gardavio.eng100.listentest.pro.common.presenter.CommonQuestionPresenter;
import com.gardavio.eng100.listentest.pro.common.view.CommonQuestionView;
import com.gardavio.eng100.listentest.pro.question.TopicTextFragment;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered with ARouter under this path; callers pass itemName, workID, questionCode and
 * answerCode as string extras.
 */
@Route(path = "/listen/commonquestion")
public class CommonQuestionActivity extends BaseActivity implements CommonQuestionView {

    private CommonQuestionPresenter presenter;
    private TextView toolbarTitle;
    private ConstraintLayout backButtonLayout;
    private RecyclerView questionListView;
    private NoScrollViewPager viewPager;
    private TextView pagerIndicatorText;
    private TextView pagerCountText;
    private ImageView topicTextButton;
    private LinearLayout topicTextLayout;
    private TextView actionLeftText;
    private TextView actionRightText;
    private LinearLayout actionLayout;
    private ImageView audioPlayImage;
    private ProgressBar audioProgressBar;
    private TextView currentProgressText;
    private TextView durationText;
    private TextView typeQuestionText;
    private NetWorkLayout netWorkLayout;
    /**
     * Only read when playAudio has to create the player: true starts playback at once, false just
     * prepares it.
     */
    private boolean autoPlay = false;
    /**
     * Set after a successful submit; back and the right action then post a sticky
     * RefreshCommonEventBus(1).
     */
    private boolean needsRefresh = false;
    private CommonQuestionInfo questionInfo;
    /**
     * Only ever the first topic of the loaded info, and null until a load succeeds; the click
     * handlers check it before touching audio or topic text.
     */
    private CommonQuestionInfo.TopicInfoBean selectedTopic;
    /**
     * The last submission, kept so a tap on the error layout can resend the same score and JSON
     * without recounting.
     */
    private Runnable submitRequest;
    /**
     * Tells the error layout's tap whether to resend submitRequest or reload the question;
     * onLoadComplete clears it.
     */
    private boolean submitFailed = false;

    private AudioPlayer audioPlayer;       // 使用exomedia播放音频
    /**
     * Starts true; each start sets it false, and pause and stop set it true. The play button uses
     * it to choose between playing and pausing.
     */
    private boolean isPaused = true;
    private long audioDuration;
    /**
     * Besides feeding the UI, this holds the previous tick's position so ProgressUpdater can tell
     * a stalled player from a moving one.
     */
    private long audioPosition;
    private ProgressUpdater progressUpdater;
    private RotateAnimation rotateAnimation;
    private boolean topicTextShown;                 // 指示TopicTextFragment是否显示
    private TopicTextFragment topicTextFragment;

    @Autowired
    public String itemName;
    @Autowired
    public String workId;
    @Autowired
    public String questionCode;
    @Autowired
    public String answerCode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_question;
    }

    @Override
    protected void initPresenter() {
        presenter = new CommonQuestionPresenter(context);
        presenter.setTitle(getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    public void showLoading() {
        this.startLoading();
    }

    @Override
    public void hideLoading() {
        this.stopLoading();
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void showTypes(List<CommonQuestionType.TableBean> tableBeans) {

    }

    @Override
    public void showError(String error) {
        // A general error shows the error state; with submitFailed false, a tap there reloads the
        // question.
        netWorkLayout.setCurrentState(NetState.NET_ERROR);
    }

    @Override
    public void showQuestion(final CommonQuestionInfo questionInfo) {
        this.questionInfo = questionInfo;
        List<CommonQuestionInfo.TopicInfoBean> topicList = questionInfo.getTopicInfo();
        // A missing or empty topic list shows the empty-data state and leaves selectedTopic at its
        // previous value (null on a first load).
        if (topicList == null || topicList.size() == 0) {
            netWorkLayout.setCurrentState(NetState.NET_DATA_EMPTY);
            return;
        }
        netWorkLayout.setCurrentState(NetState.NET_NORMAL);
        // Only the first topic is shown; any further topics are ignored.
        selectedTopic = topicList.get(0);
        final List<CommonQuestionInfo.TopicInfoBean.QuestionListBean> questionList = selectedTopic.getQuestionList();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        questionListView.setLayoutManager(linearLayoutManager);
        questionListView.setItemAnimator(new DefaultItemAnimator());
        // The listener below reads answers back from the same beans passed here, so counting and
        // JSON both see what the adapter stores in them.
        CommonQuestionAdapter adapter = new CommonQuestionAdapter(context, questionList);
        adapter.setOnChangeClickAnswerListener(new CommonQuestionAdapter.OnAnswerChangeListener() {
            @Override
            public void onAnswerChanged(int position) {
                // Runs after each answer change and rescans the whole list, so once all answers
                // are in, every further change submits again with a fresh score.
                int rightCount = 0;
                // Only submit once every question has been answered
                boolean postQuestion = true;
                for (CommonQuestionInfo.TopicInfoBean.QuestionListBean questionBean : questionList) {
                    String userAnswer = questionBean.getUserAnswer();
                    String rightAnswer = questionBean.getRightAnswer();
                    // One unanswered question is enough to hold back the submit, though the loop
                    // still runs to the end.
                    if (TextUtils.isEmpty(userAnswer)) {
                        postQuestion = false;
                        continue;
                    }
                    if (rightAnswer.equals(userAnswer)) {
                        rightCount++;
                    }
                }
                if (postQuestion) {
                    // Each right answer is worth 1.5. With 4 questions and 3 right, score is "4.5"
                    // and correctRate is 100*3/4.0f = 75.0, sent as "75.0"; the int product is
                    // divided by a float, so no truncation occurs.
                    String score = String.valueOf((1.5f * rightCount));
                    String correctRate = String.valueOf(100 * rightCount / (1.0f * questionList.size()));
                    // Serializes the whole info object, including the user answers in its beans,
                    // as the answer record.
                    String questionJson = JsonHelper.toJson(questionInfo);
                    // Kept in a field so the error layout can rerun this exact request after
                    // showSubmitError.
                    submitRequest = new Runnable() {
                        @Override
                        public void run() {
                            // A non-empty workId selects mode 2, otherwise mode 1; onLoadComplete
                            // picks its load mode by the same rule.
                            if (!TextUtils.isEmpty(workId)) {
                                presenter.submitAnswer(cachedValue, answerCode, questionCode, workId, 2, score, correctRate, questionJson, userId);
                            } else {
                                presenter.submitAnswer(cachedValue, answerCode, questionCode, workId, 1, score, correctRate, questionJson, userId);
                            }
                        }
                    };
                    submitRequest.run();
                }
            }
        });
        questionListView.setAdapter(adapter);
        // With no player yet, this only prepares the topic audio so its duration shows before the
        // user taps play. If a player already exists, as on a retry reload, playAudio starts it,
        // because autoPlay is only read when creating one.
        autoPlay = false;
        playAudio();
    }

    @Override
    public void showQuestionError(String error) {
        netWorkLayout.setCurrentState(NetState.NET_ERROR);
    }

    @Override
    public void showSubmitSuccess(String message) {
        needsRefresh = true;
        netWorkLayout.setCurrentState(NetState.NET_NORMAL);
        LevelLogger.info(message);
    }

    @Override
    public void showSubmitError(String error) {
        showMessage(null, error);
        // Setting the flag before showing the error state makes the next tap on the layout resend
        // submitRequest instead of reloading.
        submitFailed = true;
        netWorkLayout.setCurrentState(NetState.NET_ERROR);
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {
        // Clearing a pending resend means that an error tap after this load retries the load, not
        // an old submission.
        submitFailed = false;
        if (!TextUtils.isEmpty(workId)) {
            presenter.loadQuestion(cachedValue, answerCode, questionCode, workId, 2, userId);
        } else {
            presenter.loadQuestion(cachedValue, answerCode, questionCode, workId, 1, userId);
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
    protected void initViews() {
        toolbarTitle = findViewById(R.id.toolbarTitle);
        backButtonLayout = findViewById(R.id.cons_toolbar_Back);
        questionListView = findViewById(R.id.questionListView);
        pagerIndicatorText = findViewById(R.id.tv_pager_indicator);
        pagerCountText = findViewById(R.id.tv_pager_count);
        topicTextButton = findViewById(R.id.image_btn_topic_text);
        topicTextLayout = findViewById(R.id.llActionTopicText);
        actionLeftText = findViewById(R.id.tvActionLeft);
        actionRightText = findViewById(R.id.tvActionRight);
        audioPlayImage = findViewById(R.id.imageAudioPlay);
        audioProgressBar = findViewById(R.id.audioProgressBar);
        currentProgressText = findViewById(R.id.tvCurrentProgress);
        durationText = findViewById(R.id.tvDuration);
        typeQuestionText = findViewById(R.id.tvTypeQuestion);
        netWorkLayout = findViewById(R.id.netWorkLayout);
        backButtonLayout.setOnClickListener(this);
        topicTextLayout.setOnClickListener(this);
        actionLeftText.setOnClickListener(this);
        actionRightText.setOnClickListener(this);
        audioPlayImage.setOnClickListener(this);
    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected void initEvents() {
        // This must run before the fields are read below; it fills itemName, workId, questionCode
        // and answerCode from the intent.
        ARouter.getInstance().inject(this);
        toolbarTitle.setText(itemName);
        typeQuestionText.setText(itemName);
        // A workId of "0" counts as none, so loads and submits then use mode 1.
        if (!TextUtils.isEmpty(workId) && "0".equals(workId)) {
            workId = "";
        }
        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.OnNetWorkClickListener() {

            @Override
            public void onNetWorkClick(View rootView, NetState currentState) {
                // With no network this opens the system wireless settings. After a submit error it
                // resends the answers, and after a load error it repeats the question request.
                if (currentState == NetState.NET_NULL) {
                    CommonQuestionActivity.this.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                } else if (currentState == NetState.NET_ERROR) {
                    if (submitFailed && submitRequest != null) {
                        submitFailed = false;
                        submitRequest.run();
                    } else {
                        onLoadComplete();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.llActionTopicText) {
            // Topic text and audio controls do nothing until a question has loaded.
            if (selectedTopic != null) {
                loadUserInfo();
            }
        } else if (id == R.id.tvActionLeft) {
            // Restarts the exercise: the player is released and the question fetched again, which
            // rebuilds the list and a fresh, paused player.
            stopAudio();
            onLoadComplete();
        } else if (id == R.id.tvActionRight) {
            // Same sticky refresh as onBackPressed, since this action also leaves the screen.
            if (needsRefresh) {
                EventBus.getDefault().postSticky(new RefreshCommonEventBus(1));
            }
            CommonQuestionActivity.this.finish();
        } else if (id == R.id.imageAudioPlay) {
            if (selectedTopic != null) {
                if (isPaused) {
                    // With no player (first tap, or after completion released it), autoPlay makes
                    // playAudio create one and start it. An existing player is simply resumed.
                    if (audioPlayer == null) {
                        autoPlay = true;
                    } else {
                        autoPlay = false;
                    }
                    playAudio();
                    audioPlayImage.setImageResource(R.drawable.vector_play_start);
                } else {
                    pauseAudio();
                    audioPlayImage.setImageResource(R.drawable.vector_play_pause);
                }
            }
        }
    }

    /**
     * Requires a non-null selectedTopic. On first use it creates the player for the topic audio
     * under the base URL and starts it only if autoPlay is set; otherwise it starts the existing
     * player. Each start posts a new ProgressUpdater to handler.
     */
    private void playAudio() {
        String topicAudio = selectedTopic.getTopicAudio();
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer(context);
            audioPlayer.setDataSource(Uri.parse(ApiUrls.prependBaseUrl(topicAudio)));
            audioPlayer.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared() {
                    // The player may be released before preparation finishes, so it is checked
                    // before times are read; the labels are reset either way.
                    if (audioPlayer != null) {
                        audioDuration = audioPlayer.getDuration();
                        audioPosition = audioPlayer.getCurrentPosition();
                    }
                    currentProgressText.setText("0");
                    durationText.setText(DateTimeHelper.formatSecondsFloat(audioDuration).concat("s"));
                }
            });
            audioPlayer.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion() {
                    // Completion releases the player, so the next play tap builds a new one and
                    // plays from the start.
                    stopAudio();
                }
            });
            if (autoPlay) {
                audioPlayImage.setImageResource(R.drawable.vector_play_start);
                isPaused = false;
                progressUpdater = new ProgressUpdater();
                handler.post(progressUpdater);
                if (audioPlayer != null) {
                    audioPlayer.start();
                }
            }
        } else {
            audioPlayImage.setImageResource(R.drawable.vector_play_start);
            isPaused = false;
            progressUpdater = new ProgressUpdater();
            handler.post(progressUpdater);
            if (audioPlayer != null) {
                audioPlayer.start();
            }
        }
    }

    /**
     * Stops polling, then posts PlayAudioEvent(-1) on EventBus with the last polled position and
     * duration before pausing. The player is kept, so play resumes where it stopped.
     */
    private void pauseAudio() {
        isPaused = true;
        if (progressUpdater != null) {
            handler.removeCallbacks(progressUpdater);
        }
        audioPlayImage.setImageResource(R.drawable.vector_play_pause);
        if (audioPlayer != null) {
            PlayAudioEvent event = new PlayAudioEvent(-1);
            event.setCurrent(audioPosition);
            event.setDuration(audioDuration);
            EventBus.getDefault().post(event);
            audioPlayer.pause();
        }
    }

    /**
     * Unlike pauseAudio, this releases and nulls the player and posts PlayAudioEvent(0) with
     * position 0. A second call only resets the views, because the null check skips the release.
     */
    private void stopAudio() {
        isPaused = true;
        if (progressUpdater != null) {
            handler.removeCallbacks(progressUpdater);
        }
        currentProgressText.setText("0");
        audioProgressBar.setProgress(0);
        audioPlayImage.setImageResource(R.drawable.vector_play_pause);
        if (audioPlayer != null) {
            PlayAudioEvent event = new PlayAudioEvent(0);
            event.setCurrent(0);
            event.setDuration(audioDuration);
            EventBus.getDefault().post(event);
            audioPlayer.reset();
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    /**
     * Polls the player on handler every 100 ms while audioPlayer.isPlaying() holds, and mirrors position
     * and duration into the UI.
     */
    class ProgressUpdater implements Runnable {

        @Override
        public void run() {
            // Rescheduling first keeps a 100 ms cadence. The else branch removes this pending
            // post, so polling ends on the first tick where the player is not playing, including a
            // tick before playback has begun.
            handler.postDelayed(this, 100);
            if (audioPlayer != null && (audioPlayer.isPlaying())) {
                audioDuration = audioPlayer.getDuration();
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the position equals the previous tick's while isPlaying holds, the
                        // player is stalled. For example, 3200 on two ticks in a row shows the
                        // reload icon and spins it; once the position moves, the play icon
                        // returns.
                        if (audioPlayer != null && audioPosition == audioPlayer.getCurrentPosition()) {
                            audioPlayImage.setImageResource(R.drawable.vector_audio_reload);
                            startRotateAnimation();
                        } else {
                            if (rotateAnimation != null) {
                                rotateAnimation.cancel();
                                rotateAnimation = null;
                            }
                            audioPlayImage.setImageResource(R.drawable.vector_play_start);
                        }
                        audioPosition = audioPlayer.getCurrentPosition();
                        currentProgressText.setText(DateTimeHelper.formatSecondsFloat(audioPosition));
                        durationText.setText(DateTimeHelper.formatSecondsFloat(audioDuration).concat("s"));
                        // Max and progress share the player's units, cast to int, so the bar fills
                        // in proportion to position over duration.
                        audioProgressBar.setMax((int) audioDuration);
                        audioProgressBar.setProgress((int) audioPosition);
                    }
                });

                // A negative position stops polling and releases the player through stopAudio on
                // the UI thread.
                if (audioPosition < 0) {
                    handler.removeCallbacks(this);
                    audioPosition = 0;
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            currentProgressText.setText("0");
                            audioProgressBar.setProgress(0);
                            stopAudio();
                        }
                    });
                }
            } else {
                handler.removeCallbacks(this);
            }
        }

    }

    /**
     * Toggles TopicTextFragment in flContainer: the first call shows the URL-decoded topic text,
     * and the next removes it. commitAllowingStateLoss lets the toggle commit even after state is
     * saved, at the cost of the change being lost on restore.
     */
    public void loadUserInfo() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (!topicTextShown) {
            topicTextShown = true;
            String topicText = selectedTopic != null ? TextFormatUtils.decodeUrl(selectedTopic.getTopicText()) : "";

            Bundle bundle = new Bundle();
            bundle.putString("TopicText", topicText);
            topicTextFragment = new TopicTextFragment();
            topicTextFragment.setArguments(bundle);
            ft.replace(R.id.flContainer, topicTextFragment, topicTextFragment.getClass().getName());
            ft.commitAllowingStateLoss();

            topicTextButton.setImageResource(R.drawable.ic_audio_remove);
        } else {
            topicTextShown = false;
            // If the fragment is already gone, only the flag flips back and the button icon stays
            // as it was.
            if (topicTextFragment != null) {
                ft.remove(topicTextFragment);
                ft.commitAllowingStateLoss();
                topicTextFragment = null;
                topicTextButton.setImageResource(R.drawable.ic_topic_text);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A sticky post reaches even a subscriber that registers after this screen has closed.
        if (needsRefresh) {
            EventBus.getDefault().postSticky(new RefreshCommonEventBus(1));
        }
        // While topic text is shown, back closes it instead of leaving the screen.
        if (!topicTextShown || topicTextFragment == null) {
            super.onBackPressed();
        } else {
            loadUserInfo();
        }
    }

    /**
     * One turn every 800 ms around the view's center, linear and repeating until ProgressUpdater
     * cancels it; each stalled tick replaces the previous animation.
     */
    private void startRotateAnimation() {
        rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(800);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatMode(RotateAnimation.RESTART);
        rotateAnimation.setInterpolator((new LinearInterpolator()));
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        audioPlayImage.setAnimation(rotateAnimation);
        rotateAnimation.start();
    }

    @Override
    protected void onDestroy() {
        // Polling is removed before the player is released, so no pending tick reads a released
        // player.
        if (progressUpdater != null) {
            handler.removeCallbacks(progressUpdater);
        }
        if (audioPlayer != null) {
            audioPlayer.reset();
            audioPlayer.release();
            audioPlayer = null;
        }
        super.onDestroy();
    }
}
