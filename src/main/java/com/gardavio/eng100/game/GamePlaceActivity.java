/*
 * Runs one stage of a listening quiz as a ViewPager of question pages, in two modes chosen by the
 * modeType extra. In modeType 0, when no list is present, onLoadComplete asks QuizPresenter for
 * the questions and showTests binds them. Each page then runs a fixed sequence: a reading
 * countdown, the topic audio played once or twice, then an elapsed-time clock until the next
 * button advances or, on the last page, submits every answer so showSaveResult can open
 * GameResultActivity. In modeType 1 the list comes with the intent, pages scroll freely, audio is
 * toggled by tapping, and the last page's button finishes with an EventBus event. One handler
 * drives the three Runnable inner classes, while audioPlaying, audioPaused and
 * countdownTimer.finished decide what the lifecycle, screen and phone-call hooks pause or restart.
 */
package com.gardavio.eng100.game;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.devbrackets.android.exomedia.AudioPlayer;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.gyf.immersionbar.ImmersionBar;
import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.common.PhoneReceiver;
import com.gardavio.eng100.base.common.ScreenStateMonitor;
import com.gardavio.eng100.base.constant.UrlConstant;
import com.gardavio.eng100.base.db.LocalDbDao;
import com.gardavio.eng100.base.ui.BackWindowDialog;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.DateTimeHelper;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.gardavio.eng100.base.view.AudioPlayProgressView;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoScrollViewPager;
import com.gardavio.eng100.game.bean.GameStageEventBus;
import com.gardavio.eng100.game.bean.GameTestBean;
import com.gardavio.eng100.game.bean.RefreshStageEventBus;
import com.gardavio.eng100.game.presenter.QuizPresenter;
import com.gardavio.eng100.game.view.GameTestView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GamePlaceActivity extends BaseActivity implements GameTestView {

    /**
     * Has the same value as the platform window flag of this name; initWindow sets it on this
     * activity's window.
     */
    public static final int FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS = 0x80000000;

    private TextView tvNextAnswer;
    private LinearLayout llContainerBack;
    private TextView time;
    private TextView toolbarTitle;
    private GameProgressView progressView;
    private NoScrollViewPager viewPager;
    private RelativeLayout rlNext;
    private RelativeLayout rlPlayerView;
    private RelativeLayout rlToolbar;
    private AudioPlayProgressView audioPlayProgressView;
    private ImageView playerView;
    private RelativeLayout rlContainer;
    private NetWorkLayout netWorkLayout;
    private RelativeLayout rlTopicText;
    private RelativeLayout rlBottomContainer;
    private TextView tvTime;
    private LinearLayout llAudioTime;
    private ConstraintLayout topIndicatorLayout;
    private TextView tv_question_timer;
    private TextView tv_pager_indicator;
    private TextView tv_pager_count;
    private ImageButton imageButtonTopicText;
    private ListView listViewTopicText;
    private QuizPresenter presenter;
    /**
     * Pages of the stage; each GameTestBean carries the topic audio URL, the topic text and a
     * question list whose getUserAnswer values the next-button check counts and whose contents are
     * serialised on submit.
     */
    private List<GameTestBean> testList;
    private GameAnswerAdapter adapter;
    /**
     * Index of the shown page, kept equal to the pager position by onPageSelected and also
     * advanced directly by the modeType 0 next button.
     */
    private int currentIndex = 0;
    private CountdownTimer countdownTimer;
    private ElapsedTimer elapsedTimer;
    /**
     * Total answering time in milliseconds for the whole stage; it is never reset between pages,
     * and only time after each page's audio ends is added, because completeAudio moves
     * lastTickMillis to that moment.
     */
    private long elapsedMillis = 0;
    private BackWindowDialog backDialog;
    private boolean backDialogShown;
    private int modeType = 0;
    private int grade = -1;
    private int stage = -1;
    private int level = 0;
    private PhoneReceiver phoneReceiver;
    private AudioPlayer audioPlayer;
    /**
     * Full duration of the current track, captured in onPrepared; completeAudio uses it to draw
     * the progress view as complete.
     */
    private long audioPosition;
    /**
     * True only while the player is running; together with audioPaused it tells the pause and
     * resume hooks whether audio or the countdown is the active thing to stop or restart.
     */
    private boolean audioPlaying;
    /**
     * Marks a player held mid-track by pauseAudio, so a later startAudio resumes it instead of
     * preparing a new one.
     */
    private boolean audioPaused;
    private AudioProgressTask audioProgressTask;
    private String topicAudioUrl;
    private ScreenStateMonitor homeKeyReceiver;
    // 点亮屏幕
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    /**
     * 1000 ms × 60 × 30 = 1,800,000 ms, i.e. 30 minutes, the timeout used each time the wake lock
     * is acquired.
     */
    private long wakeLockTimeout = 1000 * 60 * 30;
    private String activityCode;
    private boolean isLastStage;
    /**
     * Intent extra read by the modeType 1 finish button: 2 hides it, and 1 keeps the retry label
     * even after a pass on a one-page stage.
     */
    private int status;
    private long pendingMillis = 0;
    /**
     * Wall-clock time of the last ElapsedTimer tick, or of the moment the page's audio finished;
     * zero means the clock never started, which submission turns into an elapsed time of zero.
     */
    private long lastTickMillis = 0;
    private boolean isPass = false;
    /**
     * Number of times the current page's audio has been prepared; completeAudio uses it to decide
     * on a replay and resets it to zero when answering opens.
     */
    private int playCount = 0;
    private boolean showTopicText = false;

    @Override
    protected void initView() {
        // Binds views and clicks; the content container stays invisible until showTests makes it
        // visible.
        rlToolbar = findViewById(R.id.rlToolbar);
        llContainerBack = findViewById(R.id.llContainerBack);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        tvNextAnswer = findViewById(R.id.tvNextAnswer);
        time = findViewById(R.id.tvAnswerTime);
        progressView = findViewById(R.id.gameProgressView);
        viewPager = findViewById(R.id.viewPager);
        rlNext = findViewById(R.id.rlNext);
        rlPlayerView = findViewById(R.id.rlPlayerView);
        audioPlayProgressView = findViewById(R.id.audioPlayProgress);
        playerView = findViewById(R.id.playerView);
        tvTime = findViewById(R.id.tvTime);
        rlContainer = findViewById(R.id.rlContainer);
        netWorkLayout = findViewById(R.id.netWorkLayout);
        rlTopicText = findViewById(R.id.rlTopicText);
        listViewTopicText = findViewById(R.id.topicListView);
        rlBottomContainer = findViewById(R.id.rlBottomContainer);
        llAudioTime = findViewById(R.id.llAudioTime);
        topIndicatorLayout = findViewById(R.id.ll_top_indicator);
        tv_question_timer = findViewById(R.id.tv_question_timer);
        tv_pager_indicator = findViewById(R.id.tv_pager_indicator);
        tv_pager_count = findViewById(R.id.tv_pager_count);
        imageButtonTopicText = findViewById(R.id.image_btn_topic_text);

        llContainerBack.setOnClickListener(this);
        rlNext.setOnClickListener(this);
        rlPlayerView.setOnClickListener(this);
        audioPlayProgressView.setOnClickListener(this);
        rlContainer.setVisibility(View.INVISIBLE);

        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.OnNetWorkClickListener() {
            @Override
            public void onNetWorkClick(View view, NetWorkLayout.NetState netState) {
                // NET_NULL opens the wireless settings screen; NET_ERROR, which showError sets,
                // repeats the same question load that onLoadComplete starts.
                if (netState == NetWorkLayout.NetState.NET_NULL) {
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                } else if (netState == NetWorkLayout.NetState.NET_ERROR) {
                    //重试
                    presenter.loadQuestions(cachedValue, activityCode, grade, stage, userId);
                }
            }
        });
    }

    /**
     * Runs on every page selection and also stores the page's audio URL so the next startAudio
     * plays this page. View work is posted to the handler, so it runs after the pager callback
     * rather than inside it.
     */
    private void refreshCurrentPage() {
        GameTestBean gameBean = testList.get(currentIndex);
        topicAudioUrl = gameBean.getTopicAudio();
        final int questionCount = gameBean.getQuestionList().size();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // modeType 0 moves the progress bar and starts a reading countdown of five seconds
                // per question, e.g. 4 questions give 20 seconds; modeType 1 shows the finish
                // button only on the last page and stops any audio left from the previous page.
                if (modeType == 0) {
                    progressView.setProgress(currentIndex + 1);
                    showReadingTimer(questionCount * 5);
                } else if (modeType == 1) {
                    if (currentIndex == testList.size() - 1) {
                        rlNext.setVisibility(View.VISIBLE);
                        if (!isPass) {
                            tvNextAnswer.setText("再来一次");
                        } else {
                            tvNextAnswer.setText("再来一关");
                        }
                        if (status == 2) {
                            rlNext.setVisibility(View.GONE);
                        }
                    } else {
                        rlNext.setVisibility(View.GONE);
                    }
                    completeAudio();
                }
            }
        });
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {

        // Fetches only in modeType 0 and only while testList is still null; modeType 1 always uses
        // the list passed in the intent.
        if (modeType == 0 && testList == null) {
            presenter.loadQuestions(cachedValue, activityCode, grade, stage, userId);
        }
    }

    @Override
    protected void initEvents() {
        immersionBar.titleBar(rlToolbar)
                .transparentBar()
                .init();

        // Stage parameters all come from intent extras; a missing modeType falls back to 0, the
        // answering flow, and a missing grade or stage falls back to -1.
        grade = getIntent().getIntExtra("grade", -1);
        stage = getIntent().getIntExtra("stage", -1);
        status = getIntent().getIntExtra("status", 0);
        modeType = getIntent().getIntExtra("modeType", 0);
        level = getIntent().getIntExtra("level", 0);
        isLastStage = getIntent().getBooleanExtra("IsLastStage", false);
        isPass = getIntent().getBooleanExtra("ispass", false);
        activityCode = getIntent().getStringExtra("ActivityCode");
        testList = getIntent().getParcelableArrayListExtra("gameTestBeanList");
        // Builds the title from the stage number, e.g. stage 3 gives "第3关".
        toolbarTitle.setText("第".concat(String.valueOf(stage)).concat("关"));

        // Lifts the player bar above the navigation bar by adding that bar's height to the bottom
        // margin; requestLayout applies the new margin.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlPlayerView.getLayoutParams();
        layoutParams.bottomMargin += ImmersionBar.getNavigationBarHeight(this);
        rlPlayerView.requestLayout();

        currentIndex = 0;

        setupViewPager();
    }

    private void setupViewPager() {

        viewPager.removeAllViews();
        viewPager.removeAllViewsInLayout();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {

                // Keeps currentIndex in step with swipes and with setCurrentItem calls from the
                // next button; the indicator text is 1-based, so page 0 shows "1".
                currentIndex = i;
                if (modeType == 1) {
                    tv_pager_indicator.setText(String.valueOf(currentIndex + 1));
                }
                refreshCurrentPage();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Answering flow: swiping is off, so pages change only through the next button, and the
        // phone, wake-lock and screen-state hooks are installed only in this branch.
        if (modeType == 0) {

            viewPager.setScroll(false);
            topIndicatorLayout.setVisibility(View.GONE);
            rlNext.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);

            // Same navigation-bar margin adjustment as the player bar, applied to the next button.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlNext.getLayoutParams();
            layoutParams.bottomMargin += ImmersionBar.getNavigationBarHeight(this);
            rlNext.requestLayout();

            //手机监听
            registerPhoneReceiver();

            // 屏幕常亮
            try {
                powerManager = (PowerManager) AndroidUtils.getAppContext().getSystemService(Context.POWER_SERVICE);
                if (powerManager != null) {
                    // FULL_WAKE_LOCK keeps the screen on; with reference counting off, the single
                    // release in onStop frees it however often onResume re-acquired it, and the
                    // timeout caps any hold at 30 minutes.
                    wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, this.getClass().getName());
                    wakeLock.setReferenceCounted(false);
                    wakeLock.acquire(wakeLockTimeout);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // 暂停或恢复播放与倒计时
            homeKeyReceiver = new ScreenStateMonitor(AndroidUtils.getAppContext());
            // Screen off pauses whichever is active, playing audio first and otherwise an
            // unfinished countdown; screen on restarts paused audio or resumes the countdown.
            homeKeyReceiver.register(new ScreenStateMonitor.ScreenStateListener() {
                @Override
                public void onScreenOn() {
                    if (testList != null && testList.size() > 0) {
                        if (audioPaused) {
                            startAudio();
                        } else {
                            if (countdownTimer != null && !countdownTimer.finished) {
                                countdownTimer.resume();
                            }
                        }
                    }
                }

                @Override
                public void onScreenOff() {

                    if (testList != null && testList.size() > 0) {
                        if (audioPlaying) {
                            pauseAudio();
                        } else {
                            if (countdownTimer != null && !countdownTimer.finished) {
                                countdownTimer.pause();
                            }
                        }
                    }
                }

                @Override
                public void onUserPresent() {

                }
            });

        } else {

            // modeType 1: the list from the intent is shown immediately, swiping is allowed, the
            // audio-time row is hidden and the page total goes into tv_pager_count.
            viewPager.setScroll(true);
            viewPager.setVisibility(View.VISIBLE);

            showTests(testList);

            rlNext.setVisibility(View.GONE);
            tv_pager_count.setText(String.valueOf(testList.size()));
            llAudioTime.setVisibility(View.GONE);
            playerView.setVisibility(View.VISIBLE);
            rlBottomContainer.setVisibility(View.VISIBLE);
            topIndicatorLayout.setVisibility(View.VISIBLE);
            imageButtonTopicText.setOnClickListener(this);

            // A one-page stage is already on its last page, so the finish button appears now; for
            // longer lists onPageSelected shows it on reaching the last page. The label is "再来一次"
            // when not passed or when status is 1, otherwise "再来一关", and status 2 hides the
            // button.
            if (testList.size() == 1) {
                rlNext.setVisibility(View.VISIBLE);
                if (!isPass) {
                    tvNextAnswer.setText("再来一次");
                } else {
                    if (status == 1) {
                        tvNextAnswer.setText("再来一次");
                    } else {
                        tvNextAnswer.setText("再来一关");
                    }
                }

                if (status == 2) {
                    rlNext.setVisibility(View.GONE);
                }

            } else {
                rlNext.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts or resumes the page audio. With no player it builds one for topicAudioUrl, falling
     * back to the current page's URL when that is empty, and prepares asynchronously; with a
     * player kept by pauseAudio it resumes playback and restarts progress polling.
     */
    private void startAudio() {

        if (audioPlayer == null) {

            audioPaused = false;
            audioProgressTask = new AudioProgressTask();
            audioPlayer = new AudioPlayer(this);

            if (TextUtils.isEmpty(topicAudioUrl)) {
                topicAudioUrl = testList.get(currentIndex).getTopicAudio();
            }

            audioPlayer.setDataSource(Uri.parse(UrlConstant.getFullUrl(topicAudioUrl)));
            audioPlayer.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared() {

                    // Stores the full duration for completeAudio, then starts the 200 ms progress
                    // polling before playback begins.
                    audioPosition = audioPlayer.getDuration();
                    handler.post(audioProgressTask);
                    audioPlaying = true;
                    audioPlayer.start();

                    // Each successful prepare counts as one play of this page; completeAudio reads
                    // this to decide on a replay.
                    playCount++;
                }
            });
            audioPlayer.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion() {

                    completeAudio();
                }
            });

            // Playback starts only in onPrepared, so audioPlaying stays false until preparation
            // finishes.
            audioPlayer.prepareAsync();

        } else {
            audioPlayer.start();
            handler.post(audioProgressTask);
            audioPlaying = true;
        }
    }

    /**
     * Keeps the player alive so startAudio can resume from the same position; it does nothing
     * unless audio is currently playing.
     */
    private void pauseAudio() {

        if (audioPlaying) {
            audioPlaying = false;
            audioPaused = true;

            if (audioPlayer != null) {
                audioPlayer.pause();
            }
            handler.removeCallbacks(audioProgressTask);
        }
    }

    /**
     * Ends playback and releases the player, whether the track finished or a page change stopped
     * it; with no player it does nothing. Nulling the player makes the next startAudio prepare a
     * fresh one.
     */
    private void completeAudio() {

        if (audioPlayer != null) {
            audioPlayProgressView.setCurrent((int) audioPosition);
            audioPlaying = false;
            audioPlayer.stopPlayback();
            handler.removeCallbacks(audioProgressTask);

            audioPlayer.reset();
            audioPlayer.release();
            audioPlayer = null;

            audioPaused = false;
            // Starts the answering clock at the end of the audio, so reading and listening time is
            // not added to elapsedMillis.
            lastTickMillis = System.currentTimeMillis();

            if (modeType == 0) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        audioPlayProgressView.setCurrent(0);

                        GameTestBean gameBean = testList.get(currentIndex);
                        List<GameTestBean.QuestionListBean> questionListBeans = gameBean.getQuestionList();

                        //是否需要重播 当前paper不少于2小题时 需要重播
                        if (questionListBeans.size() < 2 || playCount >= 2) {
                            // Replay rule traced: a 3-question page ends its first play with
                            // playCount 1, so startAudio plays it again; after the second play
                            // playCount is 2, the counter resets and answering opens. A 1-question
                            // page opens answering after a single play.
                            playCount = 0;
                            playerView.setVisibility(View.INVISIBLE);
                            tvTime.setVisibility(View.VISIBLE);
                            tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x13));
                            tvTime.setText("开始答题");
                            rlPlayerView.setVisibility(View.GONE);
                            rlNext.setVisibility(View.VISIBLE);

                            // A new ElapsedTimer for each page; its first run adds the gap since
                            // lastTickMillis, which was set just before.
                            elapsedTimer = new ElapsedTimer();
                            handler.post(elapsedTimer);
                        } else {
                            startAudio();
                        }
                    }
                });

            } else {
                // modeType 1 only returns the player controls to their ready state, so the next
                // tap starts the track from the beginning.
                playerView.setVisibility(View.VISIBLE);
                rlPlayerView.setVisibility(View.VISIBLE);
                tvTime.setVisibility(View.INVISIBLE);
                audioPlayProgressView.setCurrent(0);
            }
        }
    }

    /**
     * Shows the reading label, then after 500 ms replaces countdownTimer with a new one of the
     * given length and starts it.
     */
    private void showReadingTimer(final int seconds) {

        tvTime.setVisibility(View.VISIBLE);
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x13));
        tvTime.setText("读题时间");
        playerView.setVisibility(View.INVISIBLE);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                countdownTimer = new CountdownTimer(seconds);
                handler.post(countdownTimer);
            }
        }, 500);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_game_place;
    }

    @Override
    protected void initWindow() {
        getWindow().setFlags(FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for the home key code so the base class never handles it.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Registers at most once, because phoneReceiver stays non-null until unregisterPhoneReceiver.
     * Call-state changes and outgoing calls both reach PhoneReceiver, whose callbacks pause or
     * restore audio and the countdown the same way the screen hooks do.
     */
    private void registerPhoneReceiver() {
        if (phoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
            phoneReceiver = new PhoneReceiver(new PhoneReceiver.CallCallback() {
                @Override
                public void onCallStart() {
                    if (testList != null && testList.size() > 0) {
                        if (audioPlaying) {
                            pauseAudio();
                        } else {
                            if (countdownTimer != null && !countdownTimer.finished) {
                                countdownTimer.pause();
                            }
                        }
                    }
                }

                @Override
                public void onCallEnd() {
                    if (testList != null && testList.size() > 0) {
                        if (!audioPlaying && audioPaused) {
                            startAudio();
                        } else {
                            if (countdownTimer != null && !countdownTimer.finished) {
                                countdownTimer.resume();
                            }
                        }
                    }
                }
            });
            // Stays registered until onDestroy calls unregisterPhoneReceiver.
            registerReceiver(phoneReceiver, intentFilter);
        }
    }

    private void unregisterPhoneReceiver() {

        // Nulling the field lets a later registerPhoneReceiver register again.
        if (phoneReceiver != null) {
            unregisterReceiver(phoneReceiver);
            phoneReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 屏幕常亮
        try {
            if (wakeLock != null) {
                // Re-acquires with the same 30-minute timeout on every resume; with reference
                // counting off, this does not stack holds.
                wakeLock.acquire(wakeLockTimeout);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Paused audio takes priority; only when no audio is paused does an unfinished countdown
        // resume.
        if (testList != null && testList.size() > 0) {
            if (!audioPlaying && audioPaused) {
                startAudio();
            } else {
                if (countdownTimer != null && !countdownTimer.finished) {
                    countdownTimer.resume();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        // 取消屏幕常亮
        try {
            // Releases only when the lock is still held, since the timeout may already have
            // released it.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (testList != null && testList.size() > 0) {
            // Pauses playing audio, otherwise stops an unfinished countdown; onResume reverses
            // whichever was paused.
            if (audioPlaying && !audioPaused) {
                pauseAudio();
            } else {
                if (countdownTimer != null && !countdownTimer.finished) {
                    countdownTimer.pause();
                }
            }
        }
    }

    @Override
    protected void initPresenter() {
        presenter = new QuizPresenter(this);
        attachPresenter(presenter, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();

        if (id == R.id.llContainerBack) {
            //点击返回
            onBackPressed();
        } else if (id == R.id.audioPlayProgress) {
            //点击开始播放音频
            if (modeType == 1) {
                // In modeType 1 a tap toggles playback: it starts or resumes when nothing is
                // playing and pauses when the player reports it is playing.
                if (!audioPlaying) {
                    startAudio();
                } else {
                    if (audioPlayer != null && audioPlayer.isPlaying()) {
                        pauseAudio();
                    }
                }
            }

        } else if (id == R.id.rlNext) {
            //点击下一题
            if (modeType == 0) {
                // Counts answered questions on the current page; all of them must have a non-empty
                // answer, e.g. 3 of 4 answered shows "未选择答案！" and stays on the page.
                int userAnswerSize = 0;
                GameTestBean gameTestBean = testList.get(currentIndex);
                List<GameTestBean.QuestionListBean> questionListBeans = gameTestBean.getQuestionList();
                for (GameTestBean.QuestionListBean bean : questionListBeans) {

                    if (!TextUtils.isEmpty(bean.getUserAnswer())) {

                        userAnswerSize += 1;
                    }
                }
                if (questionListBeans.size() == userAnswerSize) {

                    // Stops this page's clocks and drops any player before moving on, so the next
                    // page's reading countdown and audio start from scratch.
                    handler.removeCallbacks(elapsedTimer);
                    handler.removeCallbacks(countdownTimer);

                    if (audioPlayer != null) {
                        handler.removeCallbacks(audioProgressTask);
                        audioPlayer.reset();
                        audioPlayer.release();
                        audioPlayer = null;
                    }

                    // Not yet on the last page: setCurrentItem fires onPageSelected, which starts
                    // the next reading countdown, and reaching the last page relabels the button
                    // "提交答案".
                    if (testList.size() - 1 > currentIndex) {
                        ++currentIndex;
                        viewPager.setCurrentItem(currentIndex);

                        if (testList.size() - 1 == currentIndex) {
                            tvNextAnswer.setText("提交答案");
                        }

                        rlPlayerView.setVisibility(View.VISIBLE);
                        rlNext.setVisibility(View.GONE);

                    } else {
                        // Last page: the whole list, answers included, is serialised to JSON and
                        // URL-encoded before being passed to submitAnswers.
                        String string = JsonHelper.toJson(testList);
                        string = TextFormatUtils.encodeUrl(string);

                        long currentTimeMillis = System.currentTimeMillis();
                        // Adds the time since the last tick, which the stopped ElapsedTimer did
                        // not count, e.g. 42,000 ms plus a 700 ms gap gives 42,700 ms; if the
                        // clock never started the result is 0.
                        elapsedMillis = (lastTickMillis == 0 ? 0 : currentTimeMillis + elapsedMillis - lastTickMillis);

                        presenter.submitAnswers(cachedValue, activityCode, String.valueOf(grade), String.valueOf(stage), string, String.valueOf(elapsedMillis), userId);
                    }
                } else {
                    showMessage(null, "未选择答案！");
                }
            } else if (modeType == 1) {
                // Finishes and reports the outcome: GameStageEventBus(0) when not passed,
                // otherwise GameStageEventBus(1) plus a sticky RefreshStageEventBus(0), which
                // stays available to subscribers that register later.
                if (!isPass) {
                    finish();
                    org.greenrobot.eventbus.EventBus.getDefault().post(new GameStageEventBus(0));
                } else {
                    finish();
                    org.greenrobot.eventbus.EventBus.getDefault().post(new GameStageEventBus(1));
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new RefreshStageEventBus(0));
                }
            }
        } else if (id == R.id.image_btn_topic_text) {
            //点击显示文字材料
            if (!showTopicText) {
                // Toggles the transcript panel; opening it rebuilds the line list from the current
                // page's topic text each time.
                List<String> texts = new ArrayList<>();
                if (testList != null) {
                    String topicText = testList.get(currentIndex).getTopicText();
                    // Strips carriage returns and newlines, so the text is split only at speaker
                    // tags.
                    topicText = topicText.replaceAll("\\r|\\n*", "");
                    if (topicText.contains("W:") || topicText.contains("M:") || topicText.contains("W：") || topicText.contains("M：")) {
                        String command = topicText;
                        // A limit of -1 keeps trailing empty pieces, so split[i] is the text after
                        // the i-th tag. Example: "W:Hi.M:Yes." splits into "", "Hi.", "Yes." and
                        // matches "W:" then "M:", giving lines "W:Hi." and "M:Yes."; any text
                        // before the first tag is dropped. Half-width and full-width colons are
                        // both accepted.
                        String[] split = command.split("(W:)|(M:)|(W：)|(M：)", -1);
                        String patternStr = "(W:)|(M:)|(W：)|(M：)";
                        Pattern pt = Pattern.compile(patternStr);
                        Matcher mc = pt.matcher(command);
                        int i = 0;
                        while (mc.find()) {
                            i++;
                            String find = mc.group();
                            texts.add(find.concat(split[i]));
                        }
                    } else {
                        texts.add(topicText);
                    }
                }

                // Extra bottom padding equal to the navigation-bar height keeps the last
                // transcript line above that bar.
                TopicTextAdapter adapter = new TopicTextAdapter(texts);
                adapter.setExtraBottomPadding(ImmersionBar.getNavigationBarHeight(this));
                listViewTopicText.setAdapter(adapter);
                rlTopicText.setVisibility(View.VISIBLE);
                // The pager is hidden while the transcript is shown; a second tap, or back in
                // modeType 1, restores it.
                viewPager.setVisibility(View.INVISIBLE);
                showTopicText = true;
            } else {
                rlTopicText.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                showTopicText = false;
            }
        }
    }

    @Override
    public void showError(String errorMsg) {
        // Switches the network layout to its error state, whose click handler in initView retries
        // the load.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        showMessage(null, errorMsg);
    }

    @Override
    public void showTests(List<GameTestBean> gameTestBeanList) {
        // Receives the list from the presenter in modeType 0 or from setupViewPager in modeType 1,
        // reveals the content and binds the list to a new GameAnswerAdapter.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        rlContainer.setVisibility(View.VISIBLE);
        testList = gameTestBeanList;
        if (gameTestBeanList.size() > 0) {
            // Page 0's audio URL is set here, so startAudio plays the first page after its
            // countdown.
            topicAudioUrl = gameTestBeanList.get(0).getTopicAudio();
        }
        if (modeType == 0) {
            adapter = new GameAnswerAdapter(getSupportFragmentManager(), gameTestBeanList);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(0);
            rlBottomContainer.setVisibility(View.VISIBLE);
            // The progress view gets one piece per page and starts at piece 1; refreshCurrentPage
            // advances it.
            int progressCount = gameTestBeanList.size();
            progressView.setCount(progressCount);
            progressView.setPieceInterval(AndroidUtils.getDimensionPixelSize(R.dimen.x2));
            progressView.setProgressVerticalInterval(AndroidUtils.getDimensionPixelSize(R.dimen.x2) / 1.5f);
            progressView.setPieceBackgroundColor(AndroidUtils.getColor(R.color.windowBackground));
            progressView.setProgressBackgroundColor(AndroidUtils.getColor(R.color.app_main_color));
            progressView.setProgress(1);
            GameTestBean gameBean = gameTestBeanList.get(0);
            List<GameTestBean.QuestionListBean> questionListBeans = gameBean.getQuestionList();
            int questionCount = questionListBeans.size();
            if (gameTestBeanList.size() == 1) {
                tvNextAnswer.setText("提交答案");
            } else {
                tvNextAnswer.setText("下一题");
            }
            // First page's reading countdown, e.g. 2 questions give 10 seconds.
            showReadingTimer(questionCount * 5);
        } else if (modeType == 1) {
            rlBottomContainer.setVisibility(View.GONE);//底部的答题卡片框
            progressView.setVisibility(View.INVISIBLE);//游戏进度
            adapter = new GameAnswerAdapter(getSupportFragmentManager(), gameTestBeanList);
            adapter.setMode(modeType);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the list, answers included, under the same key the intent uses; onInitData reads
        // it back.
        outState.putParcelableArrayList("gameTestBeanList", (ArrayList<? extends Parcelable>) testList);
    }

    @Override
    protected void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);
        if (savedInstanceState != null) {
            testList = savedInstanceState.getParcelableArrayList("gameTestBeanList");
        }
    }

    @Override
    public void showSaveResult(String ec, String result, boolean ispass) {

        // Opens GameResultActivity with the returned ec and result as mark and level, the pass
        // flag, the total elapsed time and the answered list, then finishes this screen. The name
        // and head picture come from the local database row for cachedValue.
        LocalDbDao localDbDao = new LocalDbDao(activity);
        UserInfo studentByUserCode = localDbDao.getStudentByUserCode(cachedValue);
        Intent intent = new Intent(this, GameResultActivity.class);
        intent.putExtra("mark", ec);
        intent.putExtra("level", result);
        intent.putExtra("stage", stage);
        intent.putExtra("ispass", ispass);
        intent.putExtra("ActivityCode", activityCode);
        intent.putExtra("IsLastStage", isLastStage);
        intent.putExtra("username", studentByUserCode.getRealName());
        intent.putExtra("userhead", studentByUserCode.getHeadPic());
        intent.putExtra("stageTime", elapsedMillis);
        intent.putExtra("grade", grade);
        intent.putParcelableArrayListExtra("gameTestBeanList", (ArrayList<? extends Parcelable>) testList);
        // On the last stage, writes false under GameMain's jump key before leaving.
        if (isLastStage) {
            SpUtils.putBoolean(GameMain.gameNameKey, GameMain.magicGameJumpKey, false);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void showResult(String userId, String errorIds, String score, String gameModel) {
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
        // Sets the network layout to its empty-data state.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
    }

    @Override
    protected void onDestroy() {
        // Undoes what setupViewPager and playback set up: the phone receiver, handler tasks, the
        // player, the screen monitor and the exit dialog. removeCallbacksAndMessages(null) then
        // clears any other work still posted, such as a delayed countdown start from
        // showReadingTimer.
        super.onDestroy();

        unregisterPhoneReceiver();

        if (countdownTimer != null) {

            handler.removeCallbacks(countdownTimer);
        }

        if (elapsedTimer != null) {

            handler.removeCallbacks(elapsedTimer);
        }

        if (audioPlayer != null) {
            if (audioProgressTask != null) {
                handler.removeCallbacks(audioProgressTask);
            }
            audioPlayer.reset();
            audioPlayer.release();
            audioPlayer = null;
        }

        if (powerManager != null) {
            powerManager = null;
        }

        if (homeKeyReceiver != null) {
            homeKeyReceiver.unregister();
        }

        if (backDialog != null) {
            // commitAllowingStateLoss avoids the exception a plain commit throws once instance
            // state has been saved.
            getSupportFragmentManager().beginTransaction().remove(backDialog).commitAllowingStateLoss();
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {

        // A fragment that handles back gets its entry popped; otherwise, with an empty back stack,
        // back closes the modeType 1 transcript first, asks for confirmation in modeType 0, and
        // leaves directly in any other case.
        if (currentFragment != null && currentFragment.handleBack()) {
            //when current fragment handle back event,the code will go there
            getSupportFragmentManager().popBackStack();
        } else if (getSupportFragmentManager().getBackStackEntryCount() < 1) {
            if (modeType == 1 && rlTopicText != null && rlTopicText.getVisibility() == View.VISIBLE) {
                rlTopicText.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                showTopicText = false;
            } else if (modeType == 0) {
                showExitDialog();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Shows a confirm dialog; only onSecondary finishes the activity, and onPrimary does nothing
     * here.
     */
    private void showExitDialog() {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        backDialog = new BackWindowDialog();
        Bundle bundle = new Bundle();
        bundle.putString("Title", "退出答题提示");
        bundle.putString("Content", "确定要退出吗？");
        bundle.putString("ActionLeft", "取消");
        bundle.putString("ActionRight", "确定");
        bundle.putString("BtnHightLight", "Right");
        backDialog.setArguments(bundle);
        ft.add(backDialog, "backwindowdialog");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commitAllowingStateLoss();
        backDialogShown = true;

        backDialog.setOnActionEventListener(new ActionListener() {
            @Override
            public void onPrimary() {
            }

            @Override
            public void onSecondary() {

                finish();
            }
        });
    }

    /**
     * Reading countdown ticking once per second on the handler. The first run only schedules, so
     * the label still reads "读题时间"; later runs show the remaining seconds, and at zero it marks
     * itself finished, stops rescheduling and starts the page audio. For 10 seconds: eleven runs
     * at about 0 s to 10 s, showing 9 down to 0.
     */
    class CountdownTimer implements Runnable {

        private int totalSeconds = 0;
        private int remainingSeconds = 0;
        /**
         * Starts true, so until the first run the pause and resume hooks treat this timer as done;
         * run sets it to false.
         */
        private boolean finished = true;

        public CountdownTimer(int seconds) {
            totalSeconds = seconds;
            remainingSeconds = seconds;
        }

        /**
         * Removes any pending run before posting, so a resume never starts a second tick chain;
         * counting continues from remainingSeconds.
         */
        public void resume() {
            handler.removeCallbacks(this);
            handler.post(this);
        }

        public void pause() {
            handler.removeCallbacks(this);
        }

        public boolean isTimeUp() {
            return remainingSeconds == 0;
        }

        @Override
        public void run() {
            finished = false;
            // Reschedules first; the pause() at zero removes this very post, which ends the chain.
            handler.postDelayed(this, 1000);
            if (remainingSeconds < totalSeconds) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvTime.setText("");
                        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x20));
                        tvTime.setText(String.valueOf(remainingSeconds));
                    }
                });
            }
            // Zero is reached after totalSeconds decrements, and remainingSeconds never goes below
            // zero because the decrement happens only in the else branch.
            if (remainingSeconds == 0) {
                finished = true;
                pause();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        tvTime.setVisibility(View.GONE);
                        playerView.setVisibility(View.VISIBLE);
                        startAudio();
                    }
                });
            } else {
                --remainingSeconds;
            }
        }
    }

    /**
     * Each run adds the wall-clock time since lastTickMillis rather than a fixed 1000 ms, so late
     * handler runs do not skew the total, and shows the sum as hours, minutes and seconds.
     */
    class ElapsedTimer implements Runnable {

        @Override
        public void run() {

            handler.postDelayed(this, 1000);

            long currentTimeMillis = System.currentTimeMillis();
            elapsedMillis = elapsedMillis + currentTimeMillis - lastTickMillis;

            lastTickMillis = currentTimeMillis;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    time.setText(DateTimeHelper.formatHourMinuteSecond(elapsedMillis));
                }
            });
        }
    }

    /**
     * Polls the player every 200 ms to update the progress view, and ends playback itself when the
     * position is negative or equals the duration.
     */
    class AudioProgressTask implements Runnable {

        @Override
        public void run() {

            handler.postDelayed(this, 200);

            long during = 0;
            long pos = 0;

            if (audioPlayer != null) {
                during = audioPlayer.getDuration();
                if (modeType == 0) {
                    // pos is still 0 here, so status 2 shows while the player reports position 0,
                    // and status 1 with the real duration and position once playback has moved on.
                    if (pos >= audioPlayer.getCurrentPosition()) {
                        pos = 0;
                        audioPlayProgressView.setStatus(2);
                    } else {
                        pos = audioPlayer.getCurrentPosition();
                        audioPlayProgressView.setStatus(1);
                        audioPlayProgressView.setDuring((int) during);
                        audioPlayProgressView.setCurrent((int) pos);
                    }
                } else if (modeType == 1) {
                    pos = audioPlayer.getCurrentPosition();
                    audioPlayProgressView.setDuring((int) during);
                    audioPlayProgressView.setCurrent((int) pos);
                }
                // Ends playback here in addition to the completion listener; completeAudio removes
                // this task's pending post and releases the player, so polling stops.
                if (pos < 0 || pos == during) {
                    completeAudio();
                }
            }
        }
    }
}
