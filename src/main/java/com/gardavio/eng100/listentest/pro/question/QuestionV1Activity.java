/*
 * Runs one listening-test session. Launch extras pick a mode, and the question comes from the
 * extras, a local cache or a presenter load. It is then split into section tables kept in an
 * activity-scoped view model and shown one section per page in a ViewPager2, plus one trailing
 * page. A single media player plays topic audio. In exam mode (book type "1" with model type 1), a
 * count-down timer drives the progress bar; otherwise a polling runnable mirrors the playback
 * position. Submitting scores the flattened questions and passes the tables to the answer
 * presenter. EventBus events remove answer-card fragments, switch to mode 2 and open sharing,
 * while calls, screen-off and leaving the app pause playback.
 */
package com.gardavio.eng100.listentest.pro.question;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager2.widget.ViewPager2;

import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.gardavio.eng100.base.bean.eventbus.EventActionShare;
import com.gardavio.eng100.base.bean.eventbus.EventActionRemoveQuestionCard;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.common.PhoneReceiver;
import com.gardavio.eng100.base.common.ScreenStateMonitor;
import com.gardavio.eng100.base.constant.AppDirs;
import com.gardavio.eng100.base.constant.PrefKeys;
import com.gardavio.eng100.base.ui.BackWindowDialog;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.ui.event.StateValue;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AnalyticsUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.FileHelper;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.db.ListenDbHelper;
import com.gardavio.eng100.listentest.bean.CommonQuestionInfo;
import com.gardavio.eng100.listentest.bean.CommonQuestionType;
import com.gardavio.eng100.listentest.bean.QuestionAudio;
import com.gardavio.eng100.listentest.bean.QuestionInfo;
import com.gardavio.eng100.listentest.bean.SampleQuestionInfo;
import com.gardavio.eng100.listentest.pro.common.presenter.CommonQuestionPresenter;
import com.gardavio.eng100.listentest.pro.common.view.CommonQuestionView;
import com.gardavio.eng100.listentest.pro.question.adapter.PagerAdapter2;
import com.gardavio.eng100.listentest.pro.question.contract.AnswerEventView;
import com.gardavio.eng100.listentest.pro.question.contract.QuestionAudioView;
import com.gardavio.eng100.listentest.pro.question.contract.QuestionInfoView;
import com.gardavio.eng100.listentest.pro.question.model.QuestionRealViewModel;
import com.gardavio.eng100.listentest.pro.question.presenter.AnswerRecordPresenter;
import com.gardavio.eng100.listentest.pro.question.presenter.QuestionAudioPresenter;
import com.gardavio.eng100.listentest.pro.question.presenter.QuestionPresenter;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the callback interfaces of the four presenters created in createPresenters, plus the
 * player's completion listener, so each presenter reports its results back through the methods of
 * this activity.
 */
public class QuestionV1Activity extends BaseActivity implements PLOnCompletionListener, CommonQuestionView,
        QuestionAudioView, QuestionInfoView, AnswerEventView {
    /**
     * Simple class name, used as the log tag for audio-focus and share log lines.
     */
    private final String tag = getClass().getSimpleName();

    /**
     * Replaced in initEvents by the "BookType" extra. If that extra is absent, getStringExtra
     * yields null, so every "1".equals(bookType) check fails and the session takes the non-exam
     * paths.
     */
    private String bookType = "2";
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Read from the "ModelType" extra. 1 enables the exam and cache paths, 3 and 6 arrive with a
     * ready QuestionInfo and exit without confirmation, and onFragmentRemoved rewrites other modes
     * to 2.
     */
    private int modelType = 1;
    /**
     * Cleared by every EventBusType event received in loadNextSample. Once false, onLoadComplete
     * no longer asks the question presenter to load.
     */
    private boolean canLoadSample = true;
    /**
     * While true, pressing back opens the confirmation dialog in confirmExit. Toggled by the
     * UPDATE_IS_OPEN_WINDOW_DIALOG_* events.
     */
    private boolean windowDialogOpen = true;

    private BackWindowDialog backWindowDialog;

    private String bookTitle = "";
    /**
     * 30 * 60 * 1000 = 1,800,000 ms. Each timed acquire auto-releases after this, and onResume
     * renews it.
     */
    private long wakeLockTimeout = 30 * 60 * 1000L;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private ScreenStateMonitor screenStateMonitor;
    /**
     * Set by pauseForBackground and always cleared by resumeIfNeeded, so playback resumes at most
     * once per interruption.
     */
    private boolean pendingResume = false;
    private PhoneReceiver phoneReceiver;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    /**
     * A value of "2" sends showQuestion through the common-question presenter before the pages are
     * built.
     */
    private String answerType = "";

    @Override
    protected boolean useStatusBar() {
        return true;
    }

    /**
     * Must run after initViews has bound toolbarLayout and after titleText is read from the
     * intent, which is why initEvents calls it right after the extras.
     */
    private void setupToolbar() {
        toolbarLayout.setVisibility(View.VISIBLE);
        immersionBar.titleBar(toolbarLayout).init();
        toolbarTitleText.setText(titleText);
        backButtonLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the AudioManager lazily, because abandonAudioFocus nulls it. A refused request is
     * only logged, and playback is not blocked.
     */
    private void requestAudioFocus() {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager != null) {
            LevelLogger.info(tag, "Request audio focus");
            // Asks for lasting focus on the music stream. The same listener instance must be
            // passed again when abandoning, so audioFocusListener is created before this is
            // called.
            int status = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (status != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                LevelLogger.info(tag, "request audio focus fail. " + status);
            }
        }
    }

    /**
     * Nulling the manager makes a second call do nothing, for example when confirmExit has already
     * abandoned focus before onDestroy runs.
     */
    private void abandonAudioFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
            audioManager = null;
        }
    }

    /**
     * Registers only once, guarded by the null check. A call starting pauses playback the same way
     * backgrounding does; a call ending lets resumeIfNeeded decide whether to restart it.
     */
    private void registerPhoneReceiver() {
        if (phoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
            phoneReceiver = new PhoneReceiver(new PhoneReceiver.CallCallback() {
                @Override
                public void onCallStart() {
                    pauseForBackground();
                }

                @Override
                public void onCallEnd() {
                    resumeIfNeeded();
                }
            });
            // Registered on the activity, so it must be unregistered in onDestroy through
            // unregisterPhoneReceiver.
            registerReceiver(phoneReceiver, intentFilter);
        }
    }

    private void unregisterPhoneReceiver() {
        if (phoneReceiver != null) {
            unregisterReceiver(phoneReceiver);
            phoneReceiver = null;
        }
    }

    @Override
    protected void initPresenters() {
        super.initPresenters();
    }

    /**
     * Set by the OPEN_LOOK_RECORD_QCARD_STATE event. When no confirmation dialog is enabled, back
     * then posts a remove-card action instead of leaving.
     */
    private boolean lookRecordQCardState;
    /**
     * True while the answer-card window is slid in. animateQCard and showQCardWindow both write
     * it.
     */
    private boolean qCardOpen;
    Button nextButton, submitButton;

    /**
     * Binds the views through findViewById and routes clicks on eight of them to onClick; other
     * views get no listener here.
     */
    @Override
    protected void initViews() {
        topicTextButton = (ImageButton) findViewById(R.id.image_btn_topic_text);
        backButtonLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        rightButtonLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Right);
        audioControlLayout = (ConstraintLayout) findViewById(R.id.cons_audio_control);
        audioPlayButton = (ImageButton) findViewById(R.id.imageButton);
        qCardImage = (ImageView) findViewById(R.id.imageQCard);
        qCardWindowLayout = (LinearLayout) findViewById(R.id.llQCardWindow);
        submitButton = (Button) findViewById(R.id.btnQSubmit);
        containerLayout = (RelativeLayout) findViewById(R.id.rlContainer);
        topIndicatorLayout = (ConstraintLayout) findViewById(R.id.ll_top_indicator);
        toolbarLayout = (ConstraintLayout) findViewById(R.id.toolbar);
        fragmentContainer = (FrameLayout) findViewById(R.id.flContainer);
        topicPager = (ViewPager2) findViewById(R.id.topic_pager);
        qCardText = (TextView) findViewById(R.id.tvQCard);
        toolbarTitleText = (TextView) findViewById(R.id.toolbarTitle);
        pagerIndicatorText = (TextView) findViewById(R.id.tv_pager_indicator);
        pagerCountText = (TextView) findViewById(R.id.tv_pager_count);
        audioProgressBar = (ProgressBar) findViewById(R.id.audioProgressBar);
        timeText = (TextView) findViewById(R.id.tvTimeText);
        surplusTimeText = (TextView) findViewById(R.id.tvSurplusTime);

        topicTextButton.setOnClickListener(this);
        backButtonLayout.setOnClickListener(this);
        rightButtonLayout.setOnClickListener(this);
        audioControlLayout.setOnClickListener(this);
        audioPlayButton.setOnClickListener(this);
        qCardImage.setOnClickListener(this);
        qCardWindowLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    private QuestionPresenter questionPresenter;
    private QuestionAudioPresenter audioPresenter;
    private AnswerRecordPresenter answerPresenter;
    private CommonQuestionPresenter commonPresenter;

    /**
     * Creates the four presenters and attaches each with this activity as its view. Three of them
     * also get the class name as their title.
     */
    @Override
    protected void createPresenters() {
        questionPresenter = new QuestionPresenter(activity);
        questionPresenter.setTitle(getClass().getName());
        attachPresenter(questionPresenter, this);

        audioPresenter = new QuestionAudioPresenter(activity);
        attachPresenter(audioPresenter, this);

        answerPresenter = new AnswerRecordPresenter(activity);
        answerPresenter.setTitle(getClass().getName());
        attachPresenter(answerPresenter, this);

        commonPresenter = new CommonQuestionPresenter(activity);
        commonPresenter.setTitle(getClass().getName());
        attachPresenter(commonPresenter, this);
    }

    @Override
    protected void onLoadData() {

    }

    /**
     * Picks where the question comes from. A QuestionInfo already present (modes 3 and 6) is shown
     * directly. In mode 1 a cached record is decoded. Otherwise the presenter loads it and calls
     * showQuestion back.
     */
    @Override
    protected void onLoadComplete() {
        if (questionInfo != null) {
            showQuestion(questionInfo);
        } else {
            if (modelType == 1 && ListenDbHelper.exists(cachedValue, questionCode, "", answerType, "")) {
                // A resumed cached record starts at index 10. showQuestions skips audio setup when
                // this is not below the table count, and ViewPager2 clamps setCurrentItem to the
                // adapter's range.
                pagerIndex = 10;
                String value = ListenDbHelper.queryValue(cachedValue, questionCode, workId, answerType, "1");
                // The cached value is stored URL-encoded, so it is decoded before the JSON is
                // parsed into a QuestionInfo.
                value = TextFormatUtils.decodeUrl(value);
                questionInfo = JsonHelper.fromJson(value, QuestionInfo.class);
                showQuestion(questionInfo);
            } else {
                // Modes 3 and 6 expect their QuestionInfo from the intent and never trigger a
                // network or database load here.
                if (canLoadSample && modelType != 3 && modelType != 6) {
                    questionPresenter.loadQuestion(questionCode, titleAudio, titleText, cachedValue,
                            bookCode, bookType, bookTitle, userId);
                }
            }
        }
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_question_v1;
    }

    private String questionCode;
    private String bookCode;
    private String titleAudio;
    private String titleText;
    private String answerCode;
    private String workId;
    private QuestionInfo questionInfo;

    /**
     * Reads the launch extras, seeds the shared view model, then creates the handler, the player
     * and the progress runnable before registering the call, screen and audio-focus hooks. Later
     * methods depend on handler, audioPlayer and progressUpdater being non-null.
     */
    @Override
    protected void initEvents() {
        Intent intent = getIntent();
        if (intent == null) {
            throw new NullPointerException("");
        }
        bookTitle = intent.getStringExtra("BookTitle");
        modelType = intent.getIntExtra("ModelType", modelType);
        questionCode = intent.getStringExtra("QCode");
        bookCode = intent.getStringExtra("BookCode");
        titleAudio = intent.getStringExtra("TitleAudio");
        titleText = intent.getStringExtra("TitleText");
        bookType = intent.getStringExtra("BookType");
        answerType = intent.getStringExtra("AnswerType");
        pagerIndex = intent.getIntExtra("PagerIndex", 0);
        workId = intent.getStringExtra("WorkID");
        isPromptQuestion = intent.getBooleanExtra("IsPromptQuestion", false);

        // Modes 3 and 6 read the same keys again and also take the answer code and a parcelable
        // QuestionInfo, which makes onLoadComplete skip loading.
        if (modelType == 3 || modelType == 6) {
            questionCode = intent.getStringExtra("QCode");
            bookCode = intent.getStringExtra("BookCode");
            titleAudio = intent.getStringExtra("TitleAudio");
            titleText = intent.getStringExtra("TitleText");
            answerCode = intent.getStringExtra("AnswerCode");
            questionInfo = intent.getParcelableExtra("QuestionInfo");
        }
        // For book type "1" the section title also serves as the book title, and saveAndSubmit
        // later passes it to analytics.
        if ("1".equals(bookType)) {
            bookTitle = titleText;
        }
        setupToolbar();
        // Scoped to this activity, so every later ViewModelProviders.of(this) call returns the
        // same instance. That is how the tables set in showQuestion reach showQuestions,
        // submitAnswers, toggleTopicText and updateTopicAudio.
        QuestionRealViewModel viewModel = ViewModelProviders.of(this)
                .get(QuestionRealViewModel.class);
        viewModel.setPageIndex(modelType);
        viewModel.setTitleText(titleText);
        viewModel.setTitleAudio(titleAudio);
        viewModel.setQuestionCode(questionCode);
        viewModel.setBookCode(bookCode);
        viewModel.setBookTitle(bookTitle);
        viewModel.setBookType(bookType);
        viewModel.setAnswerType(answerType);
        viewModel.setQuestionInfo(questionInfo);

        // The page indicator stays hidden until showQuestions reveals it, and the answer card
        // stays hidden until showQCardWindow.
        topIndicatorLayout.setVisibility(View.INVISIBLE);
        qCardWindowLayout.setVisibility(View.GONE);

        // Created on the thread running initEvents, the main thread, so posted runnables touch
        // views on the UI thread.
        handler = new Handler();


        // Completion calls onCompletion, which calls stopAudio, so the next press of the play
        // button re-prepares the file.
        audioPlayer = new PLMediaPlayer(context);
        audioPlayer.setOnCompletionListener(this);
        progressUpdater = new ProgressUpdater();

        registerPhoneReceiver();

        try {
            powerManager = (PowerManager) (AndroidUtils.getAppContext().getSystemService(Context.POWER_SERVICE));
            if (powerManager != null) {
                // FULL_WAKE_LOCK keeps the screen on. Because it is not reference counted, the
                // single release in onStop frees it however often onResume has acquired it.
                wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, getClass().getName());
                wakeLock.setReferenceCounted(false);
                wakeLock.acquire(wakeLockTimeout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only screen-off acts, by pausing playback. Resuming is left to onResume.
        screenStateMonitor = new ScreenStateMonitor(AndroidUtils.getAppContext());
        screenStateMonitor.register(new ScreenStateMonitor.ScreenStateListener() {
            @Override
            public void onScreenOn() {

            }

            @Override
            public void onScreenOff() {
                pauseForBackground();
            }

            @Override
            public void onUserPresent() {

            }
        });
        // The switch has only a default branch, so every focus change is ignored and playback does
        // not react to losing focus.
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    default:
                        break;
                }
            }
        };

        requestAudioFocus();
    }

    @SuppressLint("ObjectAnimatorBinding")
    private void animateQCard(int mode) {
        int width = AndroidUtils.getDimensionPixelSize(R.dimen.x49);
        if (qCardWindowLayout == null) return;
        ObjectAnimator animator;
        if (mode == 0) {
            qCardOpen = false;
            // ObjectAnimator resolves "TranslationX" to setTranslationX by reflection; the
            // SuppressLint annotation silences lint about the property name.
            animator = ObjectAnimator.ofFloat(qCardWindowLayout, "TranslationX", 0, width);
        } else {
            qCardOpen = true;
            animator = ObjectAnimator.ofFloat(qCardWindowLayout, "TranslationX", width, 0);
        }
        animator.setDuration(200);
        animator.start();
    }

    /**
     * In the exam layout one joined audio file for the whole question replaces the per-section
     * files. The timer text and submit button are shown, the play and topic-text buttons are
     * hidden, and the control bar is given the taller y45 height.
     */
    private void showExamLayout() {
        String mp3Path = AppUtils.getJointAudio(bookCode, questionCode);
        // Only page changes outside exam mode replace this file later, so in exam mode the joined
        // file stays the source for prepareTopicAudio.
        audioFile = new File(mp3Path);

        timeText.setVisibility(View.VISIBLE);
        surplusTimeText.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        audioPlayButton.setVisibility(View.GONE);
        audioControlLayout.setVisibility(View.INVISIBLE);
        topicTextButton.setVisibility(View.GONE);

        audioControlLayout.getLayoutParams().height = AndroidUtils.getDimensionPixelSize(R.dimen.y45);
        audioControlLayout.requestLayout();
    }

    /**
     * Reverses showExamLayout with the shorter y35 bar. onFragmentRemoved also calls it when an
     * exam book switches to mode 2.
     */
    private void showPracticeLayout() {
        timeText.setVisibility(View.GONE);
        surplusTimeText.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        audioPlayButton.setVisibility(View.VISIBLE);
        topicTextButton.setVisibility(View.VISIBLE);

        audioControlLayout.getLayoutParams().height = AndroidUtils.getDimensionPixelSize(R.dimen.y35);
        audioControlLayout.requestLayout();
    }

    /**
     * Builds the pager from the view-model tables. The layout depends on whether this is the exam
     * combination.
     */
    private void showQuestions() {
        if ("1".equals(bookType) && modelType == 1) {
            showExamLayout();
        } else {
            showPracticeLayout();
        }

        List<SampleQuestionInfo.TableBean> tableBeans = ViewModelProviders.of(this)
                .get(QuestionRealViewModel.class).getTableBeans();
        // One page per table plus one trailing page. With 3 tables there are 4 pages, the counter
        // shows "3", and position 3 is the trailing page.
        final int pageCount = tableBeans.size() + 1;
        pagerIndicatorText.setText("1");
        pagerCountText.setText(String.valueOf(pageCount - 1));
        pagerAdapter = new PagerAdapter2(this, tableBeans, bookType, modelType);
        // Prompt questions lock swiping, so only setPagerItem can change the page.
        topicPager.setUserInputEnabled(!isPromptQuestion);
        // Keeps up to three pages on each side alive, so nearby section pages keep their state
        // while swiping.
        topicPager.setOffscreenPageLimit(3);
        topicPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Positions below pageCount - 1 are section pages and show a 1-based number; for
                // example position 0 shows "1". The trailing page fades the bars out instead.
                if (pageCount - 1 > position) {
                    pagerIndicatorText.setText(String.valueOf(position + 1));
                    // Fades in only when both bars are not fully opaque, so moving between section
                    // pages does not restart the animation.
                    if (topIndicatorLayout.getAlpha() != 1
                            && audioControlLayout.getAlpha() != 1) {
                        animateView(topIndicatorLayout, true);
                        animateView(audioControlLayout, true);
                    }
                    // Section audio follows the page only outside the exam combination. In exam
                    // mode the joined file keeps playing across pages.
                    if ("2".equals(bookType) || modelType != 1) {
                        updateTopicAudio(position);
                    }
                } else {
                    if ("2".equals(bookType) || modelType != 1) {
                        // The trailing page has no table entry, since its position equals the
                        // table count, so the first section's audio is loaded to keep the list
                        // index in range.
                        updateTopicAudio(0);
                    }
                    if (topIndicatorLayout.getAlpha() != 0
                            && audioControlLayout.getAlpha() != 0) {
                        animateView(topIndicatorLayout, false);
                        animateView(audioControlLayout, false);
                    }
                }
            }
        });
        if (isPromptQuestion) {
            audioControlLayout.setVisibility(View.GONE);
        } else {
            audioControlLayout.setVisibility(View.VISIBLE);
        }
        topicPager.setAdapter(pagerAdapter);
        // updateTopicAudio indexes the table list directly, so a start index past the last table,
        // such as 10 from the cache, skips it.
        if (pagerIndex < tableBeans.size()) {
            updateTopicAudio(pagerIndex);
        }
        topIndicatorLayout.setVisibility(View.VISIBLE);
        // Jumps without smooth scrolling. This also fires onPageSelected for the start page when
        // it is not page 0.
        topicPager.setCurrentItem(pagerIndex, false);
    }

    /**
     * Starts or resumes playback only when the player exists, is not playing and has not been
     * stopped; a stopped player must be re-prepared first. Callers are the prepared callback, the
     * play button and resumeIfNeeded.
     */
    public void loadUserInfo() {
        if (audioPlayer != null && !audioPlayer.isPlaying() && !audioStopped) {
            if (audioPlayButton != null) {
                audioPlayButton.setImageResource(R.drawable.ic_play_state);
            }
            audioPlayer.start();
            startProgressTimer();
        }
    }

    /**
     * Cancels the progress source before pausing. The countdown keeps remainingTime from its last
     * tick, so the next start continues from there.
     */
    public void pauseAudio() {
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            if (audioPlayButton != null) {
                audioPlayButton.setImageResource(R.drawable.ic_stop_state);
            }
            stopProgressTimer();

            audioPlayer.pause();
        }
    }

    /**
     * Marks the audio as stopped, so the play button goes through prepareTopicAudio next time, and
     * resets the bar to zero. Relies on the handler created in initEvents.
     */
    private void stopAudio() {
        audioStopped = true;
        if (audioPlayButton != null) {
            audioPlayButton.setImageResource(R.drawable.ic_stop_state);
        }

        handler.removeCallbacks(progressUpdater);
        audioProgressBar.setProgress(0);
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
    }

    /**
     * Removes and nulls the progress runnable, then stops and releases the player and nulls it, so
     * later calls and null checks elsewhere do nothing.
     */
    public void releasePlayer() {
        if (progressUpdater != null) {
            handler.removeCallbacks(progressUpdater);
            progressUpdater = null;
        }
        if (audioPlayer != null) {
            stopProgressTimer();
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    /**
     * Fades alpha from 0 to 1 or from 1 to 0 over 500 ms with ease-in-out. Visibility is set on
     * every frame to match the direction.
     */
    private void animateView(View view, final boolean visible) {
        if (visible) {
            volumeAnimator = ValueAnimator.ofFloat(0, 1);
        } else {
            volumeAnimator = ValueAnimator.ofFloat(1, 0);
        }
        volumeAnimator.setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator());
        volumeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                view.setAlpha(value);
                if (visible) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        });
        volumeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Drops the listeners once the animation ends, so the finished animator no longer
                // holds callbacks that reference the view.
                animation.removeAllListeners();
            }
        });
        volumeAnimator.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // A toolbar back press first closes an open topic-text panel, and only otherwise goes
        // through onBackPressed.
        if (id == R.id.cons_toolbar_Back) {
            if (topicTextShown) {
                toggleTopicText();
            } else {
                onBackPressed();
            }
        } else if (id == R.id.cons_toolbar_Right) {
            // The right toolbar button only shows a message. Sharing itself is started by the
            // EventActionShare event.
            showMessage((StateValue) null, "点击了分享事件按钮");
        } else if (id == R.id.cons_audio_control) {

        } else if (id == R.id.image_btn_topic_text) {
            toggleTopicText();
        } else if (id == R.id.imageQCard) {
            // Toggles the answer-card window. animateQCard already sets qCardOpen, and the
            // assignment after it sets the same value.
            if (qCardOpen) {
                animateQCard(0);
                qCardOpen = false;
            } else {
                animateQCard(1);
                qCardOpen = true;
            }
        } else if (id == R.id.btnQSubmit) {
            submitAnswers();
        } else if (id == R.id.imageButton) {
            // The play button pauses while playing, re-prepares the file after a stop, and
            // otherwise resumes the paused player.
            if (audioPlayer != null) {
                if (audioPlayer.isPlaying()) {
                    pauseAudio();
                } else {
                    if (audioStopped) {
                        prepareTopicAudio();
                    } else {
                        loadUserInfo();
                    }
                }
            }
        }
    }

    private List<SampleQuestionInfo.TableBean.QuestionListBean> answeredQuestions;
    private boolean hasQuestionCount;
    private int totalQuestionCount;
    TextView qCardText;
    TextView timeText;
    TextView surplusTimeText;
    ImageView qCardImage;
    LinearLayout qCardWindowLayout;
    ConstraintLayout rightButtonLayout;
    ConstraintLayout backButtonLayout;

    /**
     * Flattens every table's questions through the answer presenter, counts correct and unanswered
     * ones, then submits, asking for confirmation first when some are blank and the audio is still
     * running. Any exception is printed and the submission is dropped.
     */
    private void submitAnswers() {
        try {
            List<SampleQuestionInfo.TableBean> tableBeans = ViewModelProviders.of(this)
                    .get(QuestionRealViewModel.class).getTableBeans();
            answeredQuestions = answerPresenter.flattenQuestions(tableBeans);
            String score;
            String selector;
            String correct;
            boolean isFirst = true;
            int unAnsCount = 0;
            int ansCount = 0;
            for (int i = 0; i < answeredQuestions.size(); i++) {
                SampleQuestionInfo.TableBean.QuestionListBean bean = answeredQuestions.get(i);
                selector = bean.getSelectorAnswer();
                correct = bean.getRightAnswer();
                // Counts a question as correct only when the right answer string equals the chosen
                // one exactly. Separately, an empty selection counts as unanswered.
                if (correct.equals(selector))
                    ansCount++;
                if (TextUtils.isEmpty(selector)) {
                    if (isFirst) {
                        isFirst = false;
                        int pager = bean.getPager();
                    }
                    unAnsCount++;
                }
            }
            // Percentage rounded by the "#" pattern. For example, 7 correct of 9 gives 7 / 9 * 100
            // = 77.78, formatted as "78".
            score = new DecimalFormat("#").format(ansCount * 1.0f / answeredQuestions.size() * 100);
            // After the exam timer has finished or playback has stopped, audioStopped is true, so
            // blank answers no longer trigger the confirmation.
            if (unAnsCount > 0 && !audioStopped) {
                showUnansweredDialog(unAnsCount, new ActionListener() {
                    @Override
                    public void onPrimary() {
                        // Confirming during a running exam stops the player and cancels the
                        // countdown first, so the timer cannot fire after submission.
                        if ("1".equals(bookType) && modelType == 1 && timerRunning) {
                            if (audioPlayer != null && audioPlayer.isPlaying()) {
                                audioPlayer.stop();
                            }
                            timerRunning = false;
                            audioStopped = true;
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                        }
                        saveAndSubmit(score, titleText);
                    }

                    @Override
                    public void onSecondary() {

                    }
                });
            } else {
                saveAndSubmit(score, titleText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a dialog fragment that reports the number of unanswered questions. The listener is
     * attached after commit, which is safe because the transaction runs later on the main thread.
     */
    private void showUnansweredDialog(int unAnsCount, ActionListener listener) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        backWindowDialog = new BackWindowDialog();
        Bundle bundle = new Bundle();

        String title = "";
        String content = "";
        String actionLeft = "";
        String actionRight = "";

        content = "".concat(String.valueOf(unAnsCount).concat("道题没有答，是否要提交？"));
        bundle.putString("Title", title);
        bundle.putString("Content", content);
        bundle.putString("ActionLeft", actionLeft);
        bundle.putString("ActionRight", actionRight);
        backWindowDialog.setArguments(bundle);
        transaction.add(backWindowDialog, "backwindowdialog");
        transaction.commitAllowingStateLoss();
        backWindowDialog.setOnActionEventListener(listener);
    }

    /**
     * Pauses and marks the audio stopped, then hands the tables to the answer presenter under a
     * fresh random UUID per submission. It also posts the flattened list on EventBus and logs an
     * analytics event keyed by book name plus title.
     */
    private void saveAndSubmit(String score, String titleText) {
        pauseAudio();
        audioStopped = true;
        String uuid = UUID.randomUUID().toString();
        List<SampleQuestionInfo.TableBean> tableBeans = ViewModelProviders.of(this)
                .get(QuestionRealViewModel.class).getTableBeans();
        answerPresenter.submitSectionAnswers("", this.titleText, bookCode, bookType,
                answerType, uuid, cachedValue, userId, questionCode, questionInfo, tableBeans);

        // answeredQuestions must already be filled by submitAnswers, the only caller.
        EventBus.getDefault().post(answeredQuestions);
        String bookName;
        // A book title of "1" is sent as an empty name, and a null title is turned into "" so the
        // concat below cannot throw.
        if ("1".equals(bookTitle)) {
            bookName = "";
        } else {
            if (TextUtils.isEmpty(bookTitle)) {
                bookTitle = "";
            }
            bookName = bookTitle;
        }
        AnalyticsUtils.trackEventWithPairs("", "QuestionType", bookName.concat(titleText));
    }

    /**
     * Set when the exam countdown starts and cleared when it finishes or a confirmed submit
     * cancels it. Pausing does not clear it, which lets resumeIfNeeded restart after an
     * interruption.
     */
    private boolean timerRunning;
    /**
     * Milliseconds left on the exam countdown. It survives pauses, so a new timer continues where
     * the previous one was cancelled.
     */
    private int remainingTime;

    /**
     * Exam countdown that updates the remaining-time label and the progress bar on each tick.
     */
    class ProgressCountDownTimer extends CountDownTimer {
        private long durationMillis;

        public ProgressCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            durationMillis = millisInFuture;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Keeps the remaining milliseconds, so startProgressTimer can rebuild the timer from
            // here after a pause.
            remainingTime = (int) millisUntilFinished;
            String timeString = FileHelper.formatDurationHms(millisUntilFinished);

            surplusTimeText.setText(timeString);
            // The bar's max was set to the audio duration in onPrepared, so progress shows elapsed
            // time. For example, with a max of 300000 and 120000 ms left, progress is 180000.
            audioProgressBar.setProgress((int) (audioProgressBar.getMax() - millisUntilFinished));
        }

        /**
         * When time runs out, the audio is marked stopped, so submitAnswers skips the
         * unanswered-question confirmation.
         */
        @Override
        public void onFinish() {
            timerRunning = false;
            audioStopped = true;
        }
    }

    private boolean isPromptQuestion;
    ConstraintLayout toolbarLayout;
    TextView pagerIndicatorText;
    TextView pagerCountText;
    ConstraintLayout topIndicatorLayout;
    ConstraintLayout audioControlLayout;
    ImageButton audioPlayButton;
    ImageButton topicTextButton;
    TextView toolbarTitleText;
    private boolean topicTextShown;
    FrameLayout fragmentContainer;
    RelativeLayout containerLayout;
    private TopicTextFragment topicTextFragment;

    /**
     * Shows or hides a fragment in flContainer holding the current section's topic text and swaps
     * the button icon. The current pager item is used as an index into the table list.
     */
    public void toggleTopicText() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (!topicTextShown) {
            topicTextShown = true;
            List<SampleQuestionInfo.TableBean> tableBeans = ViewModelProviders.of(this).get(QuestionRealViewModel.class).getTableBeans();
            String topicText = tableBeans.get(topicPager.getCurrentItem()).getTopicText();

            Bundle args = new Bundle();
            args.putString("TopicText", topicText);
            topicTextFragment = new TopicTextFragment();
            topicTextFragment.setArguments(args);
            if (topicTextFragment != null) {
                fragmentTransaction.replace(R.id.flContainer, topicTextFragment, topicTextFragment.getClass().getName());
                fragmentTransaction.commitAllowingStateLoss();
            }
            topicTextButton.setImageResource(R.drawable.ic_audio_remove);
        } else {
            topicTextShown = false;
            // Hiding is skipped when no fragment is held, but topicTextShown is still cleared, so
            // the next call shows the text again.
            if (topicTextFragment != null) {
                fragmentTransaction.remove(topicTextFragment);
                fragmentTransaction.commitAllowingStateLoss();
                topicTextFragment = null;
                topicTextButton.setImageResource(R.drawable.ic_topic_text);
            }
        }
    }

    /**
     * Any EventBusType event first disables further sample loading. Then three types set or clear
     * the dialog and record-card flags; other types only have that first effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadNextSample(EventBusType eventType) {
        canLoadSample = false;
        if (eventType == EventBusType.UPDATE_IS_OPEN_WINDOW_DIALOG_FALSE) {
            windowDialogOpen = false;
        } else if (eventType == EventBusType.UPDATE_IS_OPEN_WINDOW_DIALOG_TRUE) {
            windowDialogOpen = true;
        } else if (eventType == EventBusType.OPEN_LOOK_RECORD_QCARD_STATE) {
            this.lookRecordQCardState = true;
        }
    }

    /**
     * Type -3 only moves the pager to the page in extra1. Any other type removes a fragment and is
     * passed on as the target page of onFragmentRemoved.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusRmoveQuestionCard(EventActionRemoveQuestionCard action) {
        int currentItem = action.getType();
        if (currentItem == -3) {
            int pagerItem = action.getExtra1();
            setPagerItem(pagerItem);
        } else {
            if (action.getFragment() != null) {
                onFragmentRemoved(action.getFragment(), currentItem);
            } else {
                // Falls back to the last fragment in the manager's list when the back stack is
                // non-empty. The cached reference is reused until onFragmentRemoved clears it.
                if (backStackTopFragment == null) {
                    int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
                    if (backStackEntryCount > 0) {
                        List<Fragment> fragments = getSupportFragmentManager().getFragments();
                        backStackTopFragment = fragments.get(fragments.size() - 1);
                    }
                }
                onFragmentRemoved(backStackTopFragment, currentItem);
            }
        }
    }

    /**
     * Merges the common-question data into the view-model questions by matching question codes,
     * then shows the pages. If several entries share a code, the last one applied wins.
     */
    @Override
    public void showTypes(List<CommonQuestionType.TableBean> tables) {
        List<SampleQuestionInfo.TableBean> tableBeans = ViewModelProviders.of(this)
                .get(QuestionRealViewModel.class).getTableBeans();
        if (tables != null && tables.size() > 0) {
            for (int i = 0; i < tableBeans.size(); i++) {
                List<SampleQuestionInfo.TableBean.QuestionListBean> questionBeans =
                        tableBeans.get(i).getQuestionList();
                for (SampleQuestionInfo.TableBean.QuestionListBean bean : questionBeans) {
                    for (CommonQuestionType.TableBean table : tables) {
                        if (bean.getQuestionCode().equals(table.getQuestionCode())) {
                            // Each matched question also gets this activity's answer code, so
                            // later result screens can look up the common answer.
                            bean.setCommonQuestionCode(table.getQuestionCode());
                            bean.setWorkID(table.getWorkID());
                            bean.setItemName(table.getItemName());
                            bean.setItemID(table.getItemID());
                            bean.setIsAnswered(table.getIsAnswered());
                            bean.setCommonAnswerCode(answerCode);
                        }
                    }
                }
            }
        }

        // Pages are built only when there are tables, whether or not any types matched.
        if (tableBeans != null && tableBeans.size() > 0) {
            showQuestions();
        }
    }

    /**
     * A failed type load still shows the questions, just without the merged common-question
     * fields.
     */
    @Override
    public void showError(String msg) {
        showQuestions();
    }

    @Override
    public void showQuestion(CommonQuestionInfo commonQuestionInfo) {
    }

    /**
     * A failed question load also falls back to showing whatever tables the view model holds.
     */
    @Override
    public void showQuestionError(String msg) {
        showQuestions();
    }

    @Override
    public void showSubmitSuccess(String msg) {
    }

    @Override
    public void showSubmitError(String msg) {
        showMessage((StateValue) null, msg);
    }

    /**
     * Playback reaching the end resets everything through stopAudio, so the next play press
     * re-prepares the file from the start.
     */
    @Override
    public void onCompletion() {
        stopAudio();
    }

    private Fragment backStackTopFragment;
    private PagerAdapter2 pagerAdapter;
    private int pagerIndex;
    ViewPager2 topicPager;
    private long audioDuration;
    private long audioPosition;
    ProgressBar audioProgressBar;
    private ProgressCountDownTimer countDownTimer;
    private ValueAnimator volumeAnimator;
    private File audioFile;
    private PLMediaPlayer audioPlayer;
    private boolean audioStopped;

    /**
     * Points audioFile at the section's topic audio when it has one; an empty name keeps the
     * previous file. It then posts a stop and rewind so the new file is prepared on the next play
     * press.
     */
    private void updateTopicAudio(int pager) {
        List<SampleQuestionInfo.TableBean> tableBeans = ViewModelProviders.of(this)
                .get(QuestionRealViewModel.class).getTableBeans();
        String topicAudioName = tableBeans.get(pager).getTopicAudio();
        if (!TextUtils.isEmpty(topicAudioName)) {
            // The file name from the table is appended to the listen directory path as is.
            String audioPath = AppDirs.listenDirPath.concat(topicAudioName);
            audioFile = new File(audioPath);
        }
        // Posted rather than run inline, so the stop happens after the current page-change or
        // layout callback returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (audioPlayer != null) {
                    stopAudio();
                    audioPlayer.seekTo(0);
                    audioProgressBar.setProgress(0);
                }
            }
        });
    }

    /**
     * Polls the player and mirrors its position on the progress bar. It re-posts itself every 10
     * ms while playing and stops re-posting once playback ends or the position goes negative.
     */
    class ProgressUpdater implements Runnable {
        @Override
        public void run() {
            // Re-posts before checking, so the removeCallbacks calls below cancel the run just
            // queued.
            handler.postDelayed(this, 10);
            if (audioPlayer != null && audioPlayer.isPlaying()) {
                audioDuration = audioPlayer.getDuration();
                audioPosition = audioPlayer.getCurrentPosition();
                // The first run comes from a new thread in startProgressTimer, so view updates go
                // through runOnUiThread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        audioProgressBar.setProgress((int) audioPosition);
                    }
                });
                // A negative position is treated as the end of playback: polling stops and the
                // audio is reset.
                if (audioPosition < 0) {
                    handler.removeCallbacks(this);
                    audioPosition = 0;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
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
     * Countdown tick interval in milliseconds, so the exam label and bar update five times a
     * second.
     */
    private int tickInterval = 200;

    private ProgressUpdater progressUpdater;

    /**
     * Re-prepares the player from audioFile, but only after a stop. Once prepared, it sets the bar
     * maximum to the duration and starts playback. audioFile must already be set by showExamLayout
     * or updateTopicAudio, and exceptions are printed and swallowed.
     */
    private void prepareTopicAudio() {
        try {
            // A missing file only shows a message asking the user to download the audio again from
            // the question list; the player is left stopped.
            if (!audioFile.exists()) {
                showMessage((StateValue) null, "音频已损坏，请到试题列表中重新下载");
            } else {
                if (audioStopped) {
                    audioPlayer.stop();
                    audioPlayer.setDataSource(audioFile.getPath());
                    audioPlayer.prepareAsync();
                    audioStopped = false;
                    audioPlayer.setOnPreparedListener(new PLOnPreparedListener() {
                        @Override
                        public void onPrepared(int i) {
                            audioDuration = audioPlayer.getDuration();
                            audioProgressBar.setMax((int) audioDuration);
                            loadUserInfo();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In exam mode, a new countdown starts from the saved remainingTime. It falls back to the full
     * audio duration when nothing is left, as on the first play. For example, pausing with 120000
     * ms left and resuming starts a 120000 ms timer.
     */
    private void startProgressTimer() {
        if (modelType == 1 && "1".equals(bookType)) {
            if (remainingTime <= 0) {
                remainingTime = (int) audioPlayer.getDuration();
            }
            countDownTimer = new ProgressCountDownTimer(remainingTime, tickInterval);
            timerRunning = true;
            countDownTimer.start();
        } else {
            // Outside exam mode, the progress runnable is started once on a new thread and then
            // keeps itself going through the handler.
            new Thread(progressUpdater).start();
        }
    }

    /**
     * Stops whichever progress source startProgressTimer started for the current mode; a cancelled
     * countdown keeps its remainingTime.
     */
    private void stopProgressTimer() {
        if (modelType == 1 && "1".equals(bookType)) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        } else {
            handler.removeCallbacks(progressUpdater);
        }
    }

    /**
     * Releases the share API, the player and any running animator, then the call receiver, audio
     * focus and screen monitor, before the base teardown.
     */
    @Override
    protected void onDestroy() {
        UMShareAPI.get(this).release();
        releasePlayer();

        if (volumeAnimator != null) {
            volumeAnimator.cancel();
            volumeAnimator.removeAllUpdateListeners();
            volumeAnimator.removeAllListeners();
            volumeAnimator = null;
        }

        unregisterPhoneReceiver();
        abandonAudioFocus();

        if (powerManager != null) {
            powerManager = null;
        }

        if (screenStateMonitor != null) {
            screenStateMonitor.unregister();
        }

        super.onDestroy();
    }

    /**
     * Jumps straight to a page without smooth scrolling; used by the remove-card handler and
     * onFragmentRemoved.
     */
    public void setPagerItem(int pagerIndex) {
        topicPager.setCurrentItem(pagerIndex, false);
    }

    /**
     * Removes the finished fragment and clears the cached top. Modes other than 3 and 6 switch to
     * mode 2 and rebind the adapter. Then the target decides the page: -1 goes to the first page
     * and asks for the next sample, -2 goes to the first page, and any other value goes to that
     * page, each showing the answer card.
     */
    public void onFragmentRemoved(Fragment fragment, int currentItem) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
        backStackTopFragment = null;

        if (modelType != 3 && modelType != 6) {
            EventBus.getDefault().post(EventBusType.UPDATE_IS_OPEN_WINDOW_DIALOG_TRUE);

            // An exam book leaves the exam layout and resets the bar's max from the audio duration
            // to 100.
            if ("1".equals(bookType)) {
                showPracticeLayout();
                audioProgressBar.setMax(100);
            }
            // After this, every modelType == 1 check fails, so timer, cache and exam-layout paths
            // follow the practice branches.
            modelType = 2;
            ViewModelProviders.of(this).get(QuestionRealViewModel.class).setPageIndex(modelType);
            pagerAdapter.setDisplayType(modelType);
            pagerAdapter.notifyDataSetChanged();
        }

        if (currentItem == -1) {
            setPagerItem(0);
            showQCardWindow();
            EventBus.getDefault().post(EventBusType.NEXT_SAMPLE);
        } else if (currentItem == -2) {
            setPagerItem(0);
            showQCardWindow();
        } else {
            setPagerItem(currentItem);
            showQCardWindow();
        }
    }

    /**
     * Shows the answer card and slides it out automatically after 2000 ms.
     */
    private void showQCardWindow() {
        qCardWindowLayout.setVisibility(View.VISIBLE);
        qCardOpen = true;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the slide-out if the user already closed the card during the delay.
                if (qCardOpen) {
                    qCardOpen = false;
                    animateQCard(0);
                }
            }
        }, 2000);
    }

    /**
     * Builds the exit confirmation with the right button highlighted. Modes 1 and 2 get the same
     * message, and any other mode gets empty content.
     */
    private void openWindowDialog(ActionListener listener) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        backWindowDialog = new BackWindowDialog();
        Bundle bundle = new Bundle();

        String title = "";
        String content = "";
        String actionLeft = "";
        String actionRight = "";
        if (modelType == 1) {
            title = "";
            content = "确定要退出吗？";
            actionLeft = "";
            actionRight = "";
        } else if (modelType == 2) {
            title = "";
            content = "确定要退出吗？";
            actionLeft = "";
            actionRight = "";
        }
        bundle.putString("Title", title);
        bundle.putString("Content", content);
        bundle.putString("ActionLeft", actionLeft);
        bundle.putString("ActionRight", actionRight);
        bundle.putString("BtnHightLight", "Right");
        backWindowDialog.setArguments(bundle);
        transaction.add(backWindowDialog, "backwindowdialog");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commitAllowingStateLoss();

        backWindowDialog.setOnActionEventListener(listener);
    }

    /**
     * A current fragment that handles back pops the back stack. Otherwise the activity acts only
     * when the back stack is empty: it closes the topic text, exits directly in modes 3 and 6, or
     * goes through confirmExit.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment != null && currentFragment.handleBackPressed()){
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            supportFragmentManager.popBackStack();
        }else {
            if (getSupportFragmentManager().getBackStackEntryCount() < 1) {
                if (topicPager != null) {
                    if (topicTextShown) {
                        toggleTopicText();
                    } else {
                        if (modelType == 3 || modelType == 6) {
                            super.onBackPressed();
                        } else {
                            confirmExit(true);
                        }
                    }
                } else {
                    // topicPager is null only when the views were never bound, so the activity
                    // just clears the share flag and leaves.
                    clearShareFlag();
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Three outcomes: the confirmation dialog, whose secondary action stops audio, releases focus
     * and finishes; a remove-card action for the current page in record-card state; or an
     * immediate exit.
     */
    private void confirmExit(final boolean callBackPressed) {
        if (windowDialogOpen) {
            openWindowDialog(new ActionListener() {
                @Override
                public void onPrimary() {
                }

                @Override
                public void onSecondary() {
                    if (modelType == 1 && callBackPressed) {

                    }
                    stopAudio();
                    clearShareFlag();
                    abandonAudioFocus();

                    finish();
                }
            });
        } else if (lookRecordQCardState && modelType != 3 && modelType != 6) {
            EventActionRemoveQuestionCard action = new EventActionRemoveQuestionCard();
            // The current page becomes the action's type, so onEventBusRmoveQuestionCard removes
            // the top fragment and returns to this page.
            action.setType(topicPager.getCurrentItem());
            EventBus.getDefault().post(action);
        } else {
            stopAudio();
            clearShareFlag();
            super.onBackPressed();
        }
    }

    /**
     * If the answer flag in preferences is set, it is cleared and DOWNLOAD_REFRESH is posted
     * sticky again. The old sticky event is removed first, so later subscribers see a single fresh
     * copy.
     */
    private void clearShareFlag() {
        if (SpUtils.getBoolean(PrefKeys.systemSharedName, PrefKeys.isAnswerQuestion, false)) {
            SpUtils.putBoolean(PrefKeys.systemSharedName, PrefKeys.isAnswerQuestion, false);
            EventBus.getDefault().removeStickyEvent(EventBusType.DOWNLOAD_REFRESH);
            EventBus.getDefault().postSticky(EventBusType.DOWNLOAD_REFRESH);
        }
    }

    /**
     * Leaving through Home or the task switcher pauses playback the same way a call or screen-off
     * does.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        pauseForBackground();
    }

    private void pauseForBackground() {
        pendingResume = true;
        pauseAudio();
    }

    /**
     * Renews the wake lock that onStop released, then tries to resume interrupted playback.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            if (wakeLock != null) {
                wakeLock.acquire(wakeLockTimeout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        resumeIfNeeded();
    }

    /**
     * Playback restarts only for book type "1" with a running, unstopped countdown, and only if an
     * interruption was recorded. Practice playback stays paused until the user presses play.
     */
    private void resumeIfNeeded() {
        if ("1".equals(bookType) && timerRunning && !audioStopped) {
            if (pendingResume) {
                loadUserInfo();
            }
        }
        pendingResume = false;
    }

    /**
     * Releases the screen wake lock while hidden; the isHeld check avoids releasing a lock that
     * has already timed out.
     */
    @Override
    protected void onStop() {
        super.onStop();

        try {
            if (wakeLock != null && wakeLock.isHeld())
                wakeLock.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the share board with five targets and a web card built from the event's URL and text.
     * The event's image file is used when it exists, otherwise a bundled QR image. Callbacks only
     * log the target.
     */
    private void shareContent(EventActionShare event) {
        SHARE_MEDIA[] shareMedia = new SHARE_MEDIA[]{
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE,
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.WEIXIN_FAVORITE};
        ShareAction shareAction = new ShareAction(this).setDisplayList(shareMedia).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                LevelLogger.info(share_media.toString());
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                LevelLogger.info(share_media.toString());
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                LevelLogger.info(share_media.toString());
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                LevelLogger.info(share_media.toString());
            }
        });


        String shareTitle = "";
        String shareDesc = event.getShareContent();
        String shareImage = event.getShareImage();
        String shareUrl = event.getShareUrl();

        UMImage umImage;
        File imageFile = new File(shareImage);
        if (imageFile.exists()) {
            umImage = new UMImage(this, imageFile);
        } else {
            umImage = new UMImage(this, R.mipmap.img_app_qrcode);
        }

        UMWeb umWeb = new UMWeb(shareUrl, shareTitle, shareDesc, umImage);
        shareAction.withMedia(umWeb);

        ShareBoardConfig config = new ShareBoardConfig();
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_ROUNDED_SQUARE);

        shareAction.open(config);
    }

    /**
     * Sticky, so a share event posted before this activity registered is still delivered and opens
     * the board.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void eventBusActionShare(EventActionShare event) {
        LevelLogger.info(tag, "分享eventBusActionShare");
        shareContent(event);
    }

    /**
     * Forwards results to the share API, which needs them to finish flows that return from the
     * share target.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusAddFragment(List<SampleQuestionInfo.TableBean> tableBeans) {
        // saveAndSubmit posts its flattened questions, already submitted; only lists of tables are submitted here
        if (!tableBeans.isEmpty() && !(((List<?>) tableBeans).get(0) instanceof SampleQuestionInfo.TableBean)) {
            return;
        }
        // Submits through the same presenter call as saveAndSubmit, but with this session's work
        // ID, answer type "1" and a UUID from AppUtils.
        String uuid = AppUtils.getUUID();
        answerPresenter.submitSectionAnswers(workId, titleText, bookCode, bookType,
                "1", uuid, cachedValue, userId, questionCode, questionInfo, tableBeans);
    }

    /**
     * Stores the question, converts it into section tables in the view model, then routes: the
     * exam combination loads audio under a loading indicator, answer type "2" online loads common
     * types, and anything else shows the pages at once.
     */
    @Override
    public void showQuestion(QuestionInfo questionInfo) {
        this.questionInfo = questionInfo;
        List<SampleQuestionInfo.TableBean> tableBeans = questionPresenter.toSectionTables(questionInfo);
        ViewModelProviders.of(this).get(QuestionRealViewModel.class)
                .setTableBeans(tableBeans);

        if ("1".equals(bookType) && modelType == 1) {
            showLoading();
            audioPresenter.loadQuestionAudio(true, bookCode, bookType, questionCode,
                    titleAudio, titleText, tableBeans);
        } else {
            if (!"2".equals(answerType)) {
                if (tableBeans != null && tableBeans.size() > 0) {
                    showQuestions();
                }
            } else {
                if (NetworkUtils.isNetworkConnected()) {
                    if (TextUtils.isEmpty(workId)) {
                        // Without a work ID the types are refreshed, otherwise loaded. Either way
                        // the result arrives in showTypes or showError.
                        commonPresenter.refreshTypes(cachedValue, answerCode, 2, userId);
                    } else {
                        commonPresenter.loadTypes(cachedValue, answerCode, 2, userId);
                    }
                } else {
                    if (tableBeans != null && tableBeans.size() > 0) {
                        showQuestions();
                    }
                }
            }
        }
    }

    /**
     * Copies every non-empty topic title from the loaded tables onto the view-model question at
     * the same table and question index, counting questions as it goes. For example, tables of 3
     * and 5 questions give a count of 8. Both lists must have the same shape.
     */
    @Override
    public void showAudioAndTables(List<QuestionAudio> audios, List<SampleQuestionInfo.TableBean> tableBeans) {
        List<SampleQuestionInfo.TableBean> modelTableBeans = ViewModelProviders.of(this)
                .get(QuestionRealViewModel.class).getTableBeans();
        int tablesSize = tableBeans.size();
        int count = 0;
        for (int i = 0; i < tablesSize; i++) {
            SampleQuestionInfo.TableBean tableBean = tableBeans.get(i);
            List<SampleQuestionInfo.TableBean.QuestionListBean> questionListBeans = tableBean
                    .getQuestionList();
            for (int j = 0; j < questionListBeans.size(); j++) {
                count++;
                SampleQuestionInfo.TableBean.QuestionListBean questionListBean =
                        questionListBeans.get(j);
                String topicTitle = questionListBean.getTopicTitle();
                if (!TextUtils.isEmpty(topicTitle)) {
                    SampleQuestionInfo.TableBean modelTableBean = modelTableBeans.get(i);
                    SampleQuestionInfo.TableBean.QuestionListBean modelQuestion =
                            modelTableBean.getQuestionList().get(j);
                    modelQuestion.setTopicTitle(topicTitle);
                }
            }
        }
        hideLoading();
        // Only mode 1 records the question total, along with a flag that a total is known.
        if (modelType == 1) {
            hasQuestionCount = true;
            totalQuestionCount = count;
        }
        showQuestions();
    }

    @Override
    public void showTip(String msg) {
        showMessage((StateValue) null, msg);
    }

    /**
     * Shows the message about the synced answer record after a 1000 ms delay, so it appears once
     * the page has settled.
     */
    @Override
    public void refreshPage() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showMessage((StateValue) null, "同步上次答题记录，继续答题吧！");
            }
        }, 1000);
    }

    @Override
    public void setLoading(boolean loading) {

    }

    @Override
    public void showAnswer(String result) {
        showMessage((StateValue) null, result);
    }

    /**
     * Opens the result detail in mode 6 with prompt type 1 and the answer code passed in, then
     * finishes this activity.
     */
    @Override
    public void showTextAnswer(String answerCode, String textAnswer) {
        Intent intent = new Intent(QuestionV1Activity.this, QuestionResultDetailActivity.class);
        intent.putExtra("ModelType", 6);
        intent.putExtra("QCode", questionCode);
        intent.putExtra("QTitle", titleText);
        intent.putExtra("BookCode", bookCode);
        intent.putExtra("BookType", bookType);
        intent.putExtra("TitleAudio", titleAudio);
        intent.putExtra("TitleText", titleText);
        intent.putExtra("QuestionInfo", questionInfo);
        intent.putExtra("WorkID", workId);
        intent.putExtra("AnswerType", answerType);
        intent.putExtra("AnswerCode", answerCode);
        intent.putExtra("promptType", 1);
        startActivity(intent);
        finish();
    }

    /**
     * Acts only when there is no work ID, opening the result detail with prompt type 2. It passes
     * this activity's answerCode field rather than the argument, which is only logged.
     */
    @Override
    public void showSelectedAnswer(String answerCode) {
        LevelLogger.info(answerCode);
        if (TextUtils.isEmpty(workId)) {
            Intent intent = new Intent(QuestionV1Activity.this, QuestionResultDetailActivity.class);
            intent.putExtra("ModelType", 6);
            intent.putExtra("QCode", questionCode);
            intent.putExtra("QTitle", titleText);
            intent.putExtra("BookCode", bookCode);
            intent.putExtra("BookType", bookType);
            intent.putExtra("TitleAudio", titleAudio);
            intent.putExtra("TitleText", titleText);
            intent.putExtra("QuestionInfo", questionInfo);
            intent.putExtra("WorkID", workId);
            intent.putExtra("AnswerType", answerType);
            intent.putExtra("AnswerCode", this.answerCode);
            intent.putExtra("promptType", 2);
            startActivity(intent);
            finish();
        }
    }
}
