/*
 * Runs one listening unit as a paged quiz, with page 0 for the section intro, pages 1 to n for the
 * topics and a final page after the last topic. Question data comes from the launching intent or,
 * failing that, from the presenter, and applyQuestionData turns it into file paths under the
 * unit's download folder before it builds the pager. One PLMediaPlayer at a time plays the audio
 * for the current page, and a ProgressTimer polls it on the handler to drive the progress bar and
 * detect the end. Page changes, calls, screen-off and EventBus events all route through
 * startPlayback, pausePlayback and stopPlayer, which share the playing flag and the player field.
 * In answering mode each page change also saves the question and the page index to shared
 * preferences.
 */
package com.wh.listen.special;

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
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.gardavio.eng100.base.bean.eventbus.EventActionRemoveQuestionCard;
import com.gardavio.eng100.base.common.PhoneReceiver;
import com.gardavio.eng100.base.common.ScreenStateMonitor;
import com.gardavio.eng100.base.ui.BackWindowDialog;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoScrollViewPager;
import com.wh.listen.special.adapter.QuestionPagerAdapter;
import com.wh.listen.special.bean.EventBusRefresh;
import com.wh.listen.special.bean.ListenSpecialQuestion;
import com.wh.listen.special.files.ListenSpecialFiles;
import com.wh.listen.special.presenter.QuestionPresenter;
import com.wh.listen.special.view.SpecialListView;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ListenSpecialQuestionActivity extends BaseActivity implements SpecialListView<ListenSpecialQuestion> {

    // data
    private String itemId;
    /**
     * Unit code, used both as the last folder of unitDir and as part of the preference keys in
     * saveProgress.
     */
    private String unitCode;
    private String unitName;
    private String workId;
    /**
     * 1 is answering mode, which saves progress on page change and asks before exit; 2 is review
     * mode, which a question-card event or fragment removal switches to; other values leave the
     * exit dialog texts empty.
     */
    private int modelType = 1;
    /**
     * Index of the selected pager page, kept by onPageSelected and read by toggleTopicText,
     * saveProgress and ProgressTimer.
     */
    private int currentPage = 0;
    private String sectionText;
    /**
     * Audio played on page 0; built from a fixed file name inside unitDir.
     */
    private String introAudioPath;
    private String topicText;

    /**
     * Comes from the intent extra, or from the presenter when the extra is absent; onLoadComplete
     * decides which.
     */
    private ListenSpecialQuestion question;

    /**
     * Whether audio is meant to be playing; it is set before async preparation so onPrepared knows
     * to start the player.
     */
    private boolean playing;
    private QuestionPresenter presenter;
    private String unitDir;
    private List<ListenSpecialQuestion.TopicListBean> topicList;
    private PLMediaPlayer mediaPlayer;
    /**
     * First audio played for a topic that has more than one question, before the topic's own audio
     * is repeated.
     */
    private String mergedAudioPath;
    private QuestionPagerAdapter pagerAdapter;

    private boolean hasStarted = false;
    /**
     * Number of replays of a multi-question topic's own audio; reset to 0 on each new page and
     * each fresh merged play.
     */
    private int repeatCount = 0;
    private boolean qCardShown = false;
    /**
     * When true, back in answering mode opens the exit dialog instead of leaving at once.
     */
    private boolean backConfirm = true;
    private BackWindowDialog backDialog;
    private ProgressTimer progressTimer;
    private PhoneReceiver phoneReceiver;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, so each acquire holds the wake lock for at most 30 minutes.
     */
    private long wakeLockTimeout = 30 * 60 * 1000L;
    private boolean destroying = false;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private ScreenStateMonitor screenMonitor;
    /**
     * Page to open on, from the "Progress" extra; 0 opens the intro page.
     */
    private int progress = 0;
    private boolean topicTextShown;
    private TopicTextFragment topicTextFragment;
    /**
     * False while a multi-question topic's merged audio plays, true while its own audio replays;
     * cleared on every page change.
     */
    private boolean inTopicRepeat = false;

    // view components
    private TextView pagerCount;
    private TextView toolbarTitle;
    private TextView pagerIndicator;
    private ImageButton qCardButton;
    private ImageButton audioButton;
    private ImageButton topicTextButton;
    private LinearLayout qCardWindow;
    private NetWorkLayout netWorkLayout;
    private ProgressBar audioProgressBar;
    private NoScrollViewPager topicPager;
    private ConstraintLayout audioControlLayout;
    private ConstraintLayout topIndicatorLayout;
    private ConstraintLayout toolbarBackLayout;

    // animation
    private ValueAnimator alphaAnimator;

    /**
     * Binds the views and registers the activity as click listener for the back area, both
     * buttons, the topic-text button and the card window, so all clicks arrive in onClick.
     */
    @Override
    protected void initView() {
        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarBackLayout = findViewById(R.id.cons_toolbar_Back);
        topIndicatorLayout = findViewById(R.id.ll_top_indicator);
        pagerIndicator = findViewById(R.id.tv_pager_indicator);
        pagerCount = findViewById(R.id.tv_pager_count);
        audioProgressBar = findViewById(R.id.audioProgressBar);
        topicPager = findViewById(R.id.topic_pager);
        audioButton = findViewById(R.id.imageAudio);
        topicTextButton = findViewById(R.id.image_btn_topic_text);
        netWorkLayout = findViewById(R.id.netWorkLayout);
        audioControlLayout = findViewById(R.id.cons_audio_control);
        qCardWindow = findViewById(R.id.llQCardWindow);
        qCardButton = findViewById(R.id.imageQCard);
        toolbarBackLayout.setOnClickListener(this);
        topicTextButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        qCardWindow.setOnClickListener(this);
        qCardButton.setOnClickListener(this);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.toolbar).init();
    }

    /**
     * A question passed in the intent skips loading; otherwise the presenter loads it and answers
     * through onDataLoaded or onErrorMessage.
     */
    @Override
    protected void onLoadComplete() {
        if (question == null) {
            presenter.loadQuestion(unitCode, cachedValue, userId);
        } else {
            applyQuestionData();
        }
    }

    /**
     * Reads the launch extras; question stays null when no "ListenSpecialQuestion" parcel is
     * given, which makes onLoadComplete load it. Playback hooks are set up here, before any data
     * exists.
     */
    @Override
    protected void setupViews() {
        Intent intent = getIntent();
        itemId = intent.getStringExtra("ItemID");
        unitCode = intent.getStringExtra("UnitCode");
        unitName = intent.getStringExtra("UnitName");
        workId = intent.getStringExtra("WorkID");
        modelType = intent.getIntExtra("ModelType", 1);
        progress = intent.getIntExtra("Progress", 0);
        question = intent.getParcelableExtra("ListenSpecialQuestion");
        qCardWindow.setVisibility(View.GONE);
        toolbarTitle.setText(unitName);
        initPlayback();
    }

    /**
     * Sets up everything that can pause playback from outside: a phone receiver, a screen-off
     * listener and audio focus, plus a screen wake lock.
     */
    private void initPlayback() {
        registerPhoneReceiver();
        try {
            powerManager = (PowerManager) AndroidUtils.getAppContext().getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                // Not reference counted, so the repeated acquire in onResume does not stack and a
                // single release frees it.
                wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, this.getClass().getName());
                wakeLock.setReferenceCounted(false);
                wakeLock.acquire(wakeLockTimeout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        screenMonitor = new ScreenStateMonitor(AndroidUtils.getAppContext());
        screenMonitor.register(new ScreenStateMonitor.ScreenStateListener() {
            @Override
            public void onScreenOn() {

            }

            @Override
            public void onScreenOff() {
                pausePlayback();
            }

            @Override
            public void onUserPresent() {

            }
        });
        // Focus is requested so other apps are told to yield, but losing focus later does not
        // pause playback.
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // Focus changes are not handled.
            }
        };
        requestAudioFocus();
    }

    /**
     * The manager is fetched lazily because abandonAudioFocus sets it to null; a refused request
     * is only logged and playback goes on anyway.
     */
    private void requestAudioFocus() {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager != null) {
            LevelLogger.info(simpleClassName, "Request audio focus");
            int result = audioManager.requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                LevelLogger.info(simpleClassName, "request audio focus fail. " + result);
        }
    }

    private void abandonAudioFocus() {
        if (audioManager != null) {
            LevelLogger.info(simpleClassName, "Abandon audio focus");
            audioManager.abandonAudioFocus(audioFocusListener);
            // Clearing the field lets a later requestAudioFocus fetch the service again and keeps
            // a second abandon from calling it twice.
            audioManager = null;
        }
    }

    /**
     * The null check keeps a single receiver registered; it listens for phone state changes and
     * outgoing calls.
     */
    private void registerPhoneReceiver() {
        if (phoneReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
            phoneReceiver = new PhoneReceiver(new PhoneReceiver.CallCallback() {
                @Override
                public void onCallStart() {
                    pausePlayback();
                }

                @Override
                public void onCallEnd() {
                    // startPlayback only acts when nothing is playing, so a call ending while
                    // audio plays changes nothing.
                    startPlayback();
                }
            });
            registerReceiver(phoneReceiver, filter);
        }
    }

    private void unregisterPhoneReceiver() {
        if (phoneReceiver != null) {
            unregisterReceiver(phoneReceiver);
            phoneReceiver = null;
        }
    }

    private void onPlayerReset() {

    }

    private void onResumeHook() {

    }

    @Override
    protected void initOther() {

    }

    /**
     * Back goes through onBackPressed so the topic-text and exit-dialog rules apply; the card
     * window click pauses audio and closes the topic text before the statistics fragment covers
     * the screen.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.imageAudio) {
            if (playing) {
                pausePlayback();
            } else {
                startPlayback();
            }
        } else if (id == R.id.image_btn_topic_text) {
            toggleTopicText();
        } else if (id == R.id.imageQCard) {
            if (qCardShown) {
                animateQCardWindow(0);
                qCardShown = false;
            } else {
                animateQCardWindow(1);
                qCardShown = true;
            }

        } else if (id == R.id.llQCardWindow) {
            pausePlayback();
            if (topicTextShown) {
                toggleTopicText();
            }
            showStatisticalFragment();
        }
    }

    /**
     * With no player, playPageAudio builds one for the current page and onPrepared starts it
     * because playing is already true; with a paused player it resumes and starts a fresh
     * ProgressTimer.
     */
    private void startPlayback() {
        if (!playing) {
            playing = true;
            if (mediaPlayer == null) {
                playPageAudio(currentPage);
            } else {
                audioButton.setImageResource(R.drawable.ic_play_state);
                mediaPlayer.start();
                progressTimer = new ProgressTimer();
                progressTimer.startProgressUpdates();
            }

        }
    }

    /**
     * Pausing stops the timer, which also resets the progress bar to 0, and drops it so
     * startPlayback creates a new one.
     */
    private void pausePlayback() {
        if (playing) {
            playing = false;
            audioButton.setImageResource(R.drawable.ic_stop_state);
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                if (progressTimer != null) {
                    progressTimer.stopProgressUpdates();
                    progressTimer = null;
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_listen_special_question;
    }

    /**
     * Type -3 jumps to the page in extra1, type 0 switches to review mode and opens the statistics
     * fragment, and any other type with a fragment removes that fragment, the type then naming the
     * page to return to.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusRmoveQuestionCard(EventActionRemoveQuestionCard actionBus) {
        int action = actionBus.getType();
        if (action == -3) {
            setCurrentPage(actionBus.getExtra1());
        } else if (action == 0) {
            modelType = 2;
            showStatisticalFragment();
        } else if (actionBus.getFragment() != null) {
            hideFragmentAndResume(actionBus.getFragment(), action);
        }
    }

    /**
     * After removing the fragment the adapter is reset into review mode; action -2 returns to the
     * intro page with the indicator hidden, any other action is a page index, e.g. 3 opens page 3
     * with the indicator shown.
     */
    private void hideFragmentAndResume(Fragment fragment, int action) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(fragment);
        transaction.commitAllowingStateLoss();

        modelType = 2;
        pagerAdapter.reset();
        pagerAdapter.setModelType(modelType);
        if (action == -2) {
            animateViewAlpha(topIndicatorLayout, false);
            setCurrentPage(0);
            showQCardWindow();
        } else {
            animateViewAlpha(topIndicatorLayout, true);
            setCurrentPage(action);
            showQCardWindow();
        }
    }

    /**
     * The card window appears and slides away after 2000 ms, unless it was already closed by hand,
     * in which case the flag check makes the delayed task do nothing.
     */
    private void showQCardWindow() {
        qCardWindow.setVisibility(View.VISIBLE);
        qCardShown = true;
        //============ display for 2000 =================
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (qCardShown) {
                    qCardShown = false;
                    animateQCardWindow(0);
                }
            }
        }, 2000);
    }

    @SuppressLint("ObjectAnimatorBinding")
    private void animateQCardWindow(int type) {
        // x49 is the slide distance: hiding moves the window from 0 to that width to the right,
        // showing moves it back to 0, each over 200 ms. The flag is set here, so onClick's own
        // assignments repeat the same value.
        int width = AndroidUtils.getDimensionPixelSize(R.dimen.x49);
        if (qCardWindow != null) {
            ObjectAnimator objectAnimator;
            if (type == 0) {
                qCardShown = false;
                objectAnimator = ObjectAnimator.ofFloat(qCardWindow, "TranslationX", 0, width);
            } else {
                qCardShown = true;
                objectAnimator = ObjectAnimator.ofFloat(qCardWindow, "TranslationX", width, 0);
            }
            objectAnimator.setDuration(200);
            objectAnimator.start();
        }
    }

    /**
     * Builds the exit dialog with texts chosen by modelType and the right button highlighted;
     * commitAllowingStateLoss lets it open even after the state has been saved.
     */
    private void openWindowDialog(ActionListener listener) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        backDialog = new BackWindowDialog();
        Bundle bundle = new Bundle();
        String title = "";
        String bodyString = "";
        String actionLeft = "";
        String actionRight = "";

        if (modelType == 1) {
            title = "退出答题提示";
            bodyString = "确定要退出答题吗？";
            actionLeft = "取消";
            actionRight = "确定";
        } else if (modelType == 2) {
            title = "退出试题回顾提示";
            bodyString = "确定要退出试题回顾吗？";
            actionLeft = "取消";
            actionRight = "确定";
        }
        bundle.putString("Title", title);
        bundle.putString("Content", bodyString);
        bundle.putString("ActionLeft", actionLeft);
        bundle.putString("ActionRight", actionRight);
        bundle.putString("BtnHightLight", "Right");
        backDialog.setArguments(bundle);
        transaction.add(backDialog, "backwindowdialog");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commitAllowingStateLoss();
        backDialog.setOnActionEventListener(listener);
    }

    /**
     * Takes the wake lock again because onStop released it; the 30-minute timeout restarts on
     * every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (wakeLock != null)
                wakeLock.acquire(wakeLockTimeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
        onResumeHook();
    }

    /**
     * Releases the wake lock while the screen is hidden; isHeld avoids releasing a lock that has
     * already timed out.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The adapter is refreshed first so pages rebuilt after a reset or mode change are shown, then
     * the pager jumps without animation; onPageSelected runs when the item actually changes.
     */
    public void setCurrentPage(int page) {
        pagerAdapter.notifyDataSetChanged();
        topicPager.setCurrentItem(page, false);
    }

    @Override
    protected void initPresenter() {
        presenter = new QuestionPresenter(this);
        attachView(presenter, this);
    }

    /**
     * Marks the network layout normal before applying the loaded data.
     */
    @Override
    public void onDataLoaded(ListenSpecialQuestion question) {
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        }
        this.question = question;
        applyQuestionData();
    }

    /**
     * unitDir is the unit download path plus unitCode, each followed by a separator, e.g. "/d/ID"
     * and "U1" give "/d/ID/U1/"; section text, intro audio, topic text and merged audio all use
     * fixed names inside it.
     */
    private void applyQuestionData() {
        topicList = question.getTopicList();
        unitDir = ListenSpecialFiles.getUnitDownloadPath(cachedValue, question.getItemID())
                .concat(File.separator)
                .concat(unitCode)
                .concat(File.separator);
        sectionText = presenter.readTextFile(unitDir.concat(ListenSpecialFiles.sectionTextName));
        introAudioPath = unitDir.concat(ListenSpecialFiles.sectionAudioName);
        topicText = presenter.readTextFile(unitDir.concat(ListenSpecialFiles.topicTextName));
        question.setSectionText(sectionText);
        mergedAudioPath = unitDir.concat(ListenSpecialFiles.topicAudioName);
        question.setTopicText(topicText);

        pagerCount.setText(String.valueOf(topicList.size()));
        setupPager();
        // Pages run 0 (intro), 1 to n (topics) and n + 1 (end), so in answering mode a saved
        // progress of n + 1 hides the indicator, a topic page shows it and 0 hides it.
        if (modelType == 1) {
            if (progress > 0) {
                topicPager.setCurrentItem(progress);
                if (progress == topicList.size() + 1) {
                    animateViewAlpha(topIndicatorLayout, false);
                } else if (progress >= 1) {
                    animateViewAlpha(topIndicatorLayout, true);
                }
            } else {
                animateViewAlpha(topIndicatorLayout, false);
            }
        }
    }

    /**
     * Chooses the file for a page: the intro on page 0, the topic's own audio for a
     * single-question topic, and for a multi-question topic the merged audio first and then its
     * own audio. E.g. three questions: merged once, then own audio at repeatCount 0 and 1, then
     * onAudioCompleted stops at 2.
     */
    private void playPageAudio(int page) {
        if (destroying) return;
        audioButton.setImageResource(R.drawable.ic_stop_state);
        String audioPath;
        if (page == 0) {
            audioPath = introAudioPath;
        } else {
            ListenSpecialQuestion.TopicListBean topicBean = topicList.get(page - 1);
            int questionCount = topicBean.getQuestionList().size();
            if (questionCount > 1) {
                if (!inTopicRepeat) {
                    repeatCount = 0;
                    audioPath = mergedAudioPath;
                } else {
                    if (repeatCount <= 1) {
                        String tempPath = topicBean.getTopicAudio();
                        audioPath = unitDir.concat(tempPath);
                    } else {
                        // A repeat count above 1 gives an empty path, which the check below
                        // reports as missing audio.
                        audioPath = "";
                    }
                }
            } else {
                String tempPath = topicBean.getTopicAudio();
                audioPath = unitDir.concat(tempPath);
            }
        }
        // Empty or missing files show a message and return before the old player is touched.
        if (TextUtils.isEmpty(audioPath)) {
            showMessage(null, "音频不存在");
            return;
        }
        File voiceFile = new File(audioPath);
        if (!voiceFile.exists()) {
            showMessage(null, "音频不存在");
            return;
        }
        // The previous player is released before a new one is made, so only one exists at a time.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        try {
            mediaPlayer = new PLMediaPlayer(context);
            mediaPlayer.setDataSource(voiceFile.getPath());
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new PLOnPreparedListener() {
                @Override
                public void onPrepared(int preparedTime) {
                    // The player may have been released (page change, stop or completion) or
                    // paused before async preparation finishes, so only a live player that is
                    // still meant to play is started.
                    if (mediaPlayer != null && playing) {
                        mediaPlayer.start();
                        progressTimer = new ProgressTimer();
                        progressTimer.startProgressUpdates();
                        audioButton.setImageResource(R.drawable.ic_play_state);
                    }
                }
            });

            // The page is captured here, so completion handles the page the audio was built for,
            // even if the pager has moved.
            mediaPlayer.setOnCompletionListener(new PLOnCompletionListener() {
                @Override
                public void onCompletion() {
                    onAudioCompleted(page);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached from the player's completion listener or from ProgressTimer when the position
     * reaches the duration; it frees the player and, for multi-question topics, chains the next
     * play as traced in playPageAudio.
     */
    private void onAudioCompleted(int page) {
        if (progressTimer != null)
            progressTimer.stopProgressUpdates();

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        audioButton.setImageResource(R.drawable.ic_stop_state);
        if (page > 0) {
            ListenSpecialQuestion.TopicListBean topicBean = topicList.get(page - 1);
            int questionCount = topicBean.getQuestionList().size();
            if (questionCount > 1) {
                if (!inTopicRepeat) {
                    inTopicRepeat = true;
                    playPageAudio(page);
                } else {
                    repeatCount++;
                    if (repeatCount <= 1) {
                        playPageAudio(page);
                    } else {
                        repeatCount = 0;
                        inTopicRepeat = false;
                    }
                }
            }
        }

        // playPageAudio creates its player synchronously, so a null player here means no further
        // audio is chained and nothing is playing.
        if (mediaPlayer == null) {
            playing = false;
        }

        // Finishing the intro audio moves on to the first topic with a smooth scroll, which then
        // runs onPageSelected.
        if (topicPager.getCurrentItem() == 0) {
            topicPager.setCurrentItem(1, true);
        }
    }

    /**
     * The statistics fragment gets the question and current mode and goes on the back stack, so
     * back in review mode pops it instead of finishing.
     */
    private void showStatisticalFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        StatisticalQuestionFragment questionFragment = new StatisticalQuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("ListenSpecialQuestion", question);
        bundle.putInt("ModelType", modelType);
        questionFragment.setArguments(bundle);
        transaction.add(R.id.rlContainer, questionFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * The listener is added before the adapter so the first setCurrentPage is seen by
     * onPageSelected.
     */
    private void setupPager() {
        topicPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int page) {
                currentPage = page;
                // Clearing the repeat state makes the next play on a multi-question topic start
                // with the merged audio.
                inTopicRepeat = false;
                // update indicator index
                pagerIndicator.setText(String.valueOf(page));
                // Each branch checks the current alpha because animateViewAlpha always starts from
                // a full 0 or 1 and would flash otherwise.
                if ((page == 0) && topIndicatorLayout.getAlpha() != 0) {
                    animateViewAlpha(topIndicatorLayout, false);
                } else if (page > 0
                        && page <= topicList.size()
                        && topIndicatorLayout.getAlpha() != 1) {
                    animateViewAlpha(topIndicatorLayout, true);
                    if (audioControlLayout.getAlpha() != 1) {
                        animateViewAlpha(audioControlLayout, true);
                    }
                } else if (page > topicList.size() && topIndicatorLayout.getAlpha() != 0 && audioControlLayout.getAlpha() != 0) {
                    animateViewAlpha(topIndicatorLayout, false);
                    animateViewAlpha(audioControlLayout, false);
                } else if (page > 0
                        && page <= topicList.size()
                        && topIndicatorLayout.getAlpha() != 1 && audioControlLayout.getAlpha() != 1) {
                    animateViewAlpha(topIndicatorLayout, true);
                    animateViewAlpha(audioControlLayout, true);
                }
                // Every page change stops the audio; in answering mode pages 0 to n, including the
                // intro, also save progress, while the end page only stops.
                if (topicList.size() >= page) {
                    repeatCount = 0;
                    if (modelType == 1) {
                        // 模拟考试
                        stopPlayer();
                        saveProgress();
                    } else {
                        // 模拟回顾
                        stopPlayer();
                    }
                } else {
                    // 结束页 stop audio
                    stopPlayer();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        topicPager.setScroll(true);
        // The adapter is built from the whole question with the current mode and work id, then the
        // pager jumps to the saved page.
        pagerAdapter = new QuestionPagerAdapter(getSupportFragmentManager(), question);
        pagerAdapter.setModelType(modelType);
        pagerAdapter.setWorkId(workId);
        topicPager.setAdapter(pagerAdapter);
        setCurrentPage(progress);
    }

    /**
     * The timer is stopped but kept in the field; the flag and icon are reset only when a player
     * existed.
     */
    private void stopPlayer() {
        if (progressTimer != null)
            progressTimer.stopProgressUpdates();
        if (mediaPlayer != null) {
            playing = false;
            audioButton.setImageResource(R.drawable.ic_stop_state);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Acts only on topic pages; it puts the topic's formatted text in flContainer, or a single
     * space when the text is empty, and a second call removes it again.
     */
    public void toggleTopicText() {
        if (currentPage > 0 && currentPage <= topicList.size()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!topicTextShown) {
                topicTextShown = true;
                String textString = topicList.get(currentPage - 1).getTopicText();
                textString = TextUtils.isEmpty(textString) ? " " : TextFormatUtils.format(textString);

                Bundle bundle = new Bundle();
                bundle.putString("TopicText", textString);
                topicTextFragment = new TopicTextFragment();
                topicTextFragment.setArguments(bundle);
                transaction.replace(R.id.flContainer, topicTextFragment, topicTextFragment.getClass().getName());
                transaction.commitAllowingStateLoss();
                topicTextButton.setImageResource(R.drawable.ic_audio_remove);
            } else {
                topicTextShown = false;
                if (topicTextFragment != null) {
                    transaction.remove(topicTextFragment);
                    transaction.commitAllowingStateLoss();
                    topicTextFragment = null;
                    topicTextButton.setImageResource(R.drawable.ic_topic_text);
                }
            }
        }
    }

    /**
     * Shows the message and switches the network layout to its error state.
     */
    @Override
    public void onErrorMessage(String msg) {
        showMessage(null, msg);
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        }
    }

    /**
     * Switches the network layout to its NET_NULL state while loading.
     */
    @Override
    public void onLoadStart() {
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
        }
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void showLoading() {
        startLoading();
    }

    @Override
    public void hideLoading() {
        stopLoading();
    }

    /**
     * Switches the network layout to its NET_DATA_EMPTY state.
     */
    @Override
    public void onRetry() {
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
        }
    }

    /**
     * Visibility is set to VISIBLE on every frame of a show and to INVISIBLE when a hide ends, and
     * INVISIBLE keeps the view's layout space when it is hidden. Only the latest animator is kept
     * in the field.
     */
    private void animateViewAlpha(View animView, boolean show) {
        if (show)
            alphaAnimator = ValueAnimator.ofFloat(0f, 1);
        else
            alphaAnimator = ValueAnimator.ofFloat(1f, 0);
        // 500 ms with an accelerate-decelerate curve.
        alphaAnimator.setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float currentAlpha = (float) valueAnimator.getAnimatedValue();
                animView.setAlpha(currentAlpha);
                if (show)
                    animView.setVisibility(View.VISIBLE);
            }
        });
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!show)
                    animView.setVisibility(View.INVISIBLE);
                // Removing the listeners when done drops the update and end listeners added above.
                animation.removeAllListeners();
            }
        });
        alphaAnimator.start();
    }

    /**
     * destroying is set first so any late prepare or completion path into playPageAudio returns at
     * once; focus, receivers, timer, player and wake lock are released before the base class runs.
     */
    @Override
    protected void onDestroy() {
        destroying = true;
        abandonAudioFocus();
        if (screenMonitor != null) {
            screenMonitor.unregister();
        }
        unregisterPhoneReceiver();
        // Two refresh events, types 1 and 2, tell EventBus subscribers elsewhere that this screen
        // is closing.
        EventBus.getDefault().post(new EventBusRefresh(1));
        EventBus.getDefault().post(new EventBusRefresh(2));
        if (progressTimer != null) {
            progressTimer.stopProgressUpdates();
            progressTimer = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * An open topic text is closed first; otherwise answering mode asks for confirmation and
     * review mode falls back to the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (topicTextShown) {
            toggleTopicText();
        } else {
            if (modelType == 1)
                confirmExit(true);
            else
                super.onBackPressed();
        }
    }

    /**
     * onSecondary finishes the activity and onPrimary leaves the dialog to close itself; without
     * backConfirm the default back handling runs.
     */
    private void confirmExit(boolean backStatus) {
        if (backConfirm) {
            openWindowDialog(new ActionListener() {
                @Override
                public void onPrimary() {

                }

                @Override
                public void onSecondary() {
                    finish();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Stores the whole question as JSON and the page as "page###total", where total counts intro,
     * topics and end page, e.g. page 3 of 5 topics gives "3###7"; both keys end with cachedValue
     * plus unitCode.
     */
    private void saveProgress() {
        String jsonstr = JsonHelper.toJson(question);
        SpUtils.putString(ListenSpecialFiles.listenShareKey, ListenSpecialFiles.answerTextKey.concat(cachedValue.concat(unitCode)), jsonstr);
        SpUtils.putString(ListenSpecialFiles.listenShareKey, ListenSpecialFiles.answerProgressKey.concat(cachedValue.concat(unitCode)), String.valueOf(currentPage).concat("###").concat(String.valueOf(topicList.size() + 2)));
    }


    /**
     * Reposts itself every 200 ms before doing its work, so it runs until stopProgressUpdates
     * removes the pending post; that is also why calling onAudioCompleted from inside run still
     * stops it.
     */
    class ProgressTimer implements Runnable {
        @Override
        public void run() {
            handler.postDelayed(this, 200L);
            if (mediaPlayer != null) {
                long duration = mediaPlayer.getDuration();
                long currentProgress = mediaPlayer.getCurrentPosition();
                ListenSpecialQuestionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        audioProgressBar.setMax((int) duration);
                        audioProgressBar.setProgress((int) currentProgress);
                    }
                });

                // A position at or past the duration, or a negative position, counts as finished
                // and is handled for the current page.
                if (duration <= currentProgress || currentProgress < 0) {
                    // 播放完成
                    onAudioCompleted(currentPage);
                }
            }
        }

        /**
         * Runs the first update at once instead of after 200 ms.
         */
        public void startProgressUpdates() {
            handler.post(this);
        }

        /**
         * Removing the callbacks ends the polling, and the bar is reset to 0 so a paused or
         * stopped track shows no progress.
         */
        public void stopProgressUpdates() {
            handler.removeCallbacks(this);
            audioProgressBar.setProgress(0);
        }
    }
}
