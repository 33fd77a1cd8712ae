/*
 * Runs a timed listening-test screen. It reads the question parameters from the launching intent
 * and gets the question tables either from that intent or through QuestionPresenter. The tables go
 * to QuestionAudioPresenter, and the pages are shown in a ViewPager2 and shared through
 * QuestionRealViewModel. One joined MP3 plays through PLMediaPlayer while a ProgressUpdater polls
 * its position every 10 ms. The paused flag ties lifecycle, screen-state and phone-call callbacks
 * together, since each resumes playback only while it is false. Submission arrives as an EventBus
 * event for AnswerRecordPresenter, and the result callbacks open QuestionResultDetailActivity and
 * close this screen.
 */
package com.gardavio.eng100.listentest.pro.question;

import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager2.widget.ViewPager2;

import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.gardavio.eng100.base.common.PhoneReceiver;
import com.gardavio.eng100.base.common.ScreenStateMonitor;
import com.gardavio.eng100.base.ui.BackWindowDialog;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.utils.ActivityUtils;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.AudioFocusUtils;
import com.gardavio.eng100.base.utils.DateTimeHelper;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.gardavio.eng100.base.utils.WakeLockUtils;
import com.gardavio.eng100.base.view.VoicePlayingView;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.bean.EventBusAction;
import com.gardavio.eng100.listentest.bean.EventBusBean;
import com.gardavio.eng100.listentest.bean.QuestionAudio;
import com.gardavio.eng100.listentest.bean.QuestionInfo;
import com.gardavio.eng100.listentest.bean.SampleInfo;
import com.gardavio.eng100.listentest.bean.SampleQuestionInfo;
import com.gardavio.eng100.listentest.db.ListenDbHelper;
import com.gardavio.eng100.listentest.pro.question.presenter.AnswerRecordPresenter;
import com.gardavio.eng100.listentest.pro.question.presenter.QuestionAudioPresenter;
import com.gardavio.eng100.listentest.pro.question.presenter.QuestionPresenter;
import com.gardavio.eng100.listentest.pro.question.adapter.PagerAdapter2;
import com.gardavio.eng100.listentest.pro.question.contract.AnswerEventView;
import com.gardavio.eng100.listentest.pro.question.contract.QuestionAudioView;
import com.gardavio.eng100.listentest.pro.question.contract.QuestionInfoView;
import com.gardavio.eng100.listentest.pro.question.model.QuestionRealViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QuestionRealModelActivity extends BaseActivity implements QuestionAudioView, QuestionInfoView, AnswerEventView {

    /**
     * Created anew on each back press by openWindowDialog and kept only so the latest dialog stays
     * referenced.
     */
    private BackWindowDialog backWindowDialog;
    private PhoneReceiver phoneReceiver;
    private ScreenStateMonitor screenStateMonitor;

    private PagerAdapter2 pagerAdapter;
    private QuestionAudioPresenter audioPresenter;
    private QuestionPresenter questionPresenter;
    private AnswerRecordPresenter answerPresenter;

    private String workId;
    private String bookCode;
    private String bookTitle;
    private String bookType;
    private String qCode;
    private String titleText;
    private String titleAudio;
    private String answerType = "";
    /**
     * showQuestion and showTextAnswer use this field as the record key, while submitQuestion
     * declares a local UUID of the same name that hides it.
     */
    private String recordKey = "1"; // the Version AnswerRecordPresenter saves the answers under
    private QuestionInfo questionInfo = null;

    private boolean isPromptQuestion;
    /**
     * False means playback is wanted: onResume, onCallEnd, onScreenOn and onUserPresent resume
     * only in that state. setupPager sets it false when the pager opens on page 0, and resetPlayer
     * sets it true when a track ends. pauseAudio leaves it unchanged, so a paused track can
     * restart later.
     */
    private boolean paused = true;
    /**
     * Set by showQuestion when a saved record exists, so that setupPager opens on the last page
     * instead of page 0.
     */
    private boolean lastPageRequested = false;

    /**
     * 答题界面类型
     */
    private int modelType = 0;

    /**
     * 页面表格数据
     */
    private List<SampleInfo.TableBean> tableBeans = new ArrayList<>();
    /**
     * Holds the pages the pager shows. After showAudioAndTables it carries two extra copies, one
     * at index 0 and one at index 6, which submitQuestion removes again before submitting.
     */
    private List<SampleQuestionInfo.TableBean> questionTables = new ArrayList<>();
    private List<QuestionAudio> questionAudios = new ArrayList<>();

    /**
     * Null whenever no track is loaded. playAudio creates the player, resetPlayer and onDestroy
     * release it and set it back to null, and the other methods use a null player to mean "start
     * from scratch".
     */
    private PLMediaPlayer mediaPlayer;
    private ProgressUpdater progressUpdater;
    private boolean playerIdle = true;
    /**
     * Tracks the selected pager position, and setupPager uses it to choose between autoplay (page
     * 0) and silence (any other page).
     */
    private int currentPage = 0;

    private Handler mainHandler;

    /**
     * Set in onDestroy so that a ProgressUpdater already queued on the handler stops itself
     * instead of reposting.
     */
    private boolean destroyed = false;

    // >>>>> 布局控件对象 ==> 请尽量按顺序书写
    private ViewPager2 topicPager;
    private ConstraintLayout toolbarLayout;
    private ConstraintLayout backButtonLayout;
    private TextView toolbarTitleText;
    private RelativeLayout containerLayout;

    private ConstraintLayout audioControlLayout;
    private ProgressBar audioProgressBar;
    private VoicePlayingView voicePlayingView;
    private TextView countdownText;
    private TextView promptText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_question_real_model;
    }

    @Override
    protected void initViews() {
        // Looks up the toolbar, pager and audio-control views. The back button gets this activity
        // as its click listener, which routes to onClick.
        toolbarLayout = findViewById(R.id.toolbar);
        backButtonLayout = findViewById(R.id.cons_toolbar_Back);
        toolbarTitleText = findViewById(R.id.toolbarTitle);

        containerLayout = findViewById(R.id.rlContainer);
        topicPager = findViewById(R.id.topic_pager);

        audioControlLayout = findViewById(R.id.cons_audio_control);
        countdownText = findViewById(R.id.tvCountdown);
        audioProgressBar = findViewById(R.id.audioProgressBar);
        voicePlayingView = findViewById(R.id.voicePlayView);
        promptText = findViewById(R.id.tvPromptContent);

        backButtonLayout.setOnClickListener(this);
        backButtonLayout.setVisibility(View.VISIBLE);
        promptText.setText("");
    }

    @Override
    protected void initPresenters() {
        // Each presenter gets this activity's class name as its title (except
        // AnswerRecordPresenter) and is attached with this activity as its view, which receives
        // their callbacks.
        questionPresenter = new QuestionPresenter(activity);
        questionPresenter.setTitle(getClass().getName());
        attachPresenter(questionPresenter, this);

        audioPresenter = new QuestionAudioPresenter(activity);
        audioPresenter.setTitle(getClass().getName());
        attachPresenter(audioPresenter, this);

        answerPresenter = new AnswerRecordPresenter(activity);
        attachPresenter(answerPresenter, this);
    }

    @Override
    protected void initEvents() {
        // The extras are read before anything else because the view model, toolbar title and later
        // loading all depend on them. ModelType keeps its default of 0 when absent, while a
        // missing AnswerType extra makes answerType null, replacing its "" default.
        Intent intent = getIntent();
        if (intent != null) {
            questionInfo = intent.getParcelableExtra("QuestionInfo");
            this.bookTitle = intent.getStringExtra("BookTitle");
            this.bookCode = intent.getStringExtra("BookCode");
            this.titleText = intent.getStringExtra("TitleText");
            this.titleAudio = intent.getStringExtra("TitleAudio");
            this.workId = intent.getStringExtra("WorkID");
            this.qCode = intent.getStringExtra("QCode");
            this.answerType = intent.getStringExtra("AnswerType");
            this.bookType = intent.getStringExtra("BookType");
            this.modelType = intent.getIntExtra("ModelType", this.modelType);
            this.isPromptQuestion = intent.getBooleanExtra("IsPromptQuestion", false);
        }

        // modelType is stored in the view model as the page index, and the title text is shared
        // with the pages.
        QuestionRealViewModel viewModel = ViewModelProviders.of(this).get(QuestionRealViewModel.class);
        viewModel.setPageIndex(this.modelType);
        viewModel.setTitleText(this.titleText);

        toolbarTitleText.setText(this.titleText);
        backButtonLayout.setVisibility(View.VISIBLE);

        immersionBar
                .titleBar(toolbarLayout)
                .init();

        mainHandler = AndroidUtils.getMainHandler();
        // The phone receiver is registered here, and both it and the screen monitor are
        // unregistered in onDestroy.
        registerPhoneReceiver();

        screenStateMonitor = new ScreenStateMonitor(AndroidUtils.getAppContext());

        // Screen off pauses a running track. Screen on and unlock resume it only while the app is
        // in the foreground and paused is false.
        screenStateMonitor.register(new ScreenStateMonitor.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                if (!ActivityUtils.isAppBackground(QuestionRealModelActivity.this)) {
                    if (!paused) {
                        resumeAudio();
                    }
                }
            }

            @Override
            public void onScreenOff() {
                if (!paused) {
                    pauseAudio();
                }
            }

            @Override
            public void onUserPresent() {
                if (!ActivityUtils.isAppBackground(QuestionRealModelActivity.this)) {
                    if (!paused) {
                        resumeAudio();
                    }
                }
            }
        });
        // Asks for audio focus at start-up with a listener that ignores focus changes.
        AudioFocusUtils.requestAudioFocus(context, new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
            }
        });
    }

    /**
     * A SKIP_QUESTION_PAGE event jumps straight to the page number carried in intAction, with no
     * scroll animation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    public void onEventBus(EventBusBean bus) {
        if (bus.action == EventBusAction.SKIP_QUESTION_PAGE) {
            int page = bus.intAction;
            topicPager.setCurrentItem(page, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    public void submitQuestion(EventBusAction event) {
        // A fresh UUID is used as the record key for each submission. The view model's tables are
        // copied before the duplicate pages are removed, so the list shown in the pager is left
        // intact.
        if (event == EventBusAction.SUBMIT_TEST_ANSWER_RESULT) {
            QuestionRealViewModel questionModel = ViewModelProviders.of(this).get(QuestionRealViewModel.class);
            List<SampleQuestionInfo.TableBean> tableBeans = questionModel.getTableBeans();
            String recordKey = TextFormatUtils.generateUuid();
            List<SampleQuestionInfo.TableBean> tempTableBeans = new ArrayList<>();
            tempTableBeans.addAll(tableBeans);
            // drop the two duplicated pages added in showAudioAndTables
            tempTableBeans.remove(0);
            tempTableBeans.remove(5);
            answerPresenter.submitSectionAnswers(this.workId, this.titleText, this.bookCode, this.bookType, this.answerType,
                    recordKey, this.cachedValue, this.userId, this.qCode, questionInfo, tempTableBeans);
        }
    }

    /**
     * 播放音频
     */
    private void playAudio() {
        try {
            // The MP3 path comes from AppUtils.getJointAudio for this book and question. If the
            // file is absent, the path itself is shown as the message and nothing plays.
            AudioFocusUtils.requestAudioFocus(context, null);

            String mp3Path = AppUtils.getJointAudio(bookCode, qCode);
            File mp3File = new File(mp3Path);
            if (!mp3File.exists()) {
                showMessage(null, mp3Path + "");
            } else {
                // With no player yet, the progress updater is posted first, so the countdown reads
                // 00:00 and polling begins before prepareAsync finishes. playerIdle is cleared for
                // the duration of the track.
                if (mediaPlayer == null) {
                    playerIdle = false;
                    progressUpdater = new ProgressUpdater();
                    handler.post(progressUpdater);
                    mediaPlayer = new PLMediaPlayer(context);
                    mediaPlayer.setDataSource(mp3File.getPath());

                    // When the track finishes, the player is torn down completely, so the next
                    // play has to build a new one.
                    mediaPlayer.setOnCompletionListener(new PLOnCompletionListener() {
                        @Override
                        public void onCompletion() {
                            resetPlayer();
                        }
                    });
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new PLOnPreparedListener() {
                        @Override
                        public void onPrepared(int i) {
                            // The null check covers a player that was released between
                            // prepareAsync and this callback, for example by resetPlayer or
                            // onDestroy.
                            if (mediaPlayer != null) {
                                mediaPlayer.start();
                                if (voicePlayingView != null) {
                                    voicePlayingView.startWave();
                                }
                                if (promptText != null) {
                                    promptText.setText("");
                                }
                            }
                        }
                    });
                } else {
                    // An existing player is restarted through resumeAudio rather than rebuilt.
                    // resumeAudio calls back here only when the player is null, so the two never
                    // loop.
                    if (!paused) {
                        resumeAudio();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void resetPlayer() {
        if (mediaPlayer != null) {
            // Setting progress to the full duration shows the bar as complete. setMax was already
            // set to the same duration by ProgressUpdater.
            long duration = mediaPlayer.getDuration();
            audioProgressBar.setProgress((int) duration);

            if (voicePlayingView != null) {
                voicePlayingView.stopWave();
            }

            // The updater is removed before the player is released, because it would otherwise
            // keep polling a player that is gone.
            if (progressUpdater != null) {
                handler.removeCallbacks(progressUpdater);
                progressUpdater = null;
            }

            mediaPlayer.release();
            mediaPlayer = null;
            playerIdle = true;
            promptText.setText("");
            countdownText.setText("");
            // Setting paused to true stops lifecycle, screen and call callbacks from restarting
            // the finished track.
            paused = true;
        }
    }

    /**
     * Polls the player on the handler every 10 ms to drive the progress bar and the countdown
     * text. Each pause removes its instance, and each resume posts a new one.
     */
    class ProgressUpdater implements Runnable {

        public ProgressUpdater() {
            countdownText.setText("00:00");
        }

        @Override
        public void run() {
            // After onDestroy, the queued run pauses any remaining player and stops without
            // reposting.
            if (destroyed) {
                if (mediaPlayer != null) {
                    handler.removeCallbacks(this);
                    mediaPlayer.pause();
                    if (voicePlayingView != null) {
                        voicePlayingView.stopWave();
                    }
                    progressUpdater = null;
                }
            } else {
                // The next run is posted before the player is read, so polling goes on even when
                // the player is null at this moment.
                handler.postDelayed(this, 10L);
                if (mediaPlayer != null) {
                    final long currentPosition = mediaPlayer.getCurrentPosition();
                    long duration = mediaPlayer.getDuration();
                    audioProgressBar.setMax((int) duration);
                    audioProgressBar.setProgress((int) currentPosition);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            countdownText.setText(DateTimeHelper.formatHourMinuteSecond(currentPosition));
                        }
                    });
                    // A negative position is taken as playback having ended. Polling stops and the
                    // player is reset on the UI thread.
                    if (currentPosition < 0L) {
                        if (progressUpdater != null) {
                            handler.removeCallbacks(progressUpdater);
                            progressUpdater = null;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resetPlayer();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * The receiver is registered at most once, since a non-null phoneReceiver skips the
     * registration. It listens for phone-state changes and outgoing calls.
     */
    private void registerPhoneReceiver() {
        if (phoneReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PHONE_STATE");
            filter.addAction("android.intent.action.NEW_OUTGOING_CALL");

            phoneReceiver = new PhoneReceiver(new PhoneReceiver.CallCallback() {
                @Override
                public void onCallStart() {
                    // Any call start pauses audio while the app is in the foreground, but only a
                    // call end with paused still false resumes it.
                    if (!ActivityUtils.isAppBackground(QuestionRealModelActivity.this)) {
                        pauseAudio();
                    }
                }

                @Override
                public void onCallEnd() {
                    if (!ActivityUtils.isAppBackground(QuestionRealModelActivity.this) && !paused) {
                        resumeAudio();
                    }
                }
            });

            registerReceiver(phoneReceiver, filter);
        }
    }

    /**
     * Nulling the receiver after unregistering keeps a second call from unregistering it twice.
     */
    private void unregisterPhoneReceiver() {
        if (phoneReceiver != null) {
            this.unregisterReceiver(phoneReceiver);
            phoneReceiver = null;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The toolbar back button goes through onBackPressed, so it shows the same exit
        // confirmation as the system back key.
        if (v.getId() == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }

    /**
     * These view callbacks are intentionally empty, except that showLoading and hideLoading map to
     * the base class's loading indicator.
     */
    @Override
    public void refreshPage() {
    }

    @Override
    public void setLoading(boolean isLoading) {
    }

    @Override
    public void showAnswer(String data) {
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
    public void showTip(String msg) {
    }

    @Override
    public void onRetry() {
    }

    @Override
    protected void onLoadData() {
    }

    @Override
    protected void onLoadComplete() {
        // With no QuestionInfo in the intent, the question is loaded through QuestionPresenter,
        // whose result comes back through showQuestion. Otherwise the intent's question is
        // converted to tables and handed to the audio presenter directly.
        if (questionInfo == null) {
            questionPresenter.loadQuestion(qCode, titleAudio, titleText, cachedValue, bookCode, bookType, bookTitle, userId);
        } else {
            List<SampleQuestionInfo.TableBean> questionTables = questionPresenter.toSectionTables(questionInfo);
            audioPresenter.loadQuestionAudio(true, bookCode, bookType, qCode, titleAudio, titleText, questionTables);
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning to the foreground restarts audio only if playback was wanted before onStop
        // paused it.
        if (!paused) {
            resumeAudio();
        }
    }

    private void resumeAudio() {
        // Resuming a track that is already playing is a no-op, which prevents a second progress
        // updater from being posted.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            return;
        }
        // Audio focus and the wake lock are acquired again on each resume. pauseAudio releases the
        // wake lock.
        AudioFocusUtils.requestAudioFocus(context, null);
        WakeLockUtils.acquireWakeLock(context);

        if (mediaPlayer != null) {
            // A paused player resumes with a new progress updater, because pauseAudio discarded
            // the old one.
            progressUpdater = new ProgressUpdater();
            handler.post(progressUpdater);
            mediaPlayer.start();
            voicePlayingView.startWave();
            promptText.setText("");
        } else {
            playAudio();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Leaving the foreground pauses audio but keeps paused false, so onResume knows to restart
        // it.
        if (!paused) {
            pauseAudio();
        }
    }

    /**
     * Stops polling and pauses the player while leaving paused unchanged. The wake lock is
     * released even when no player exists.
     */
    private void pauseAudio() {
        if (mediaPlayer != null) {
            if (progressUpdater != null) {
                handler.removeCallbacks(progressUpdater);
                progressUpdater = null;
            }
            mediaPlayer.pause();
            voicePlayingView.stopWave();
            promptText.setText("");
        }
        WakeLockUtils.releaseWakeLock();
    }


    private void openWindowDialog(final ActionListener listener) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        backWindowDialog = new BackWindowDialog();
        Bundle args = new Bundle();
        // The title and content are the exit-confirmation texts, and the empty action labels leave
        // the button captions to the dialog's own handling.
        args.putString("Title", "退出答题提示");
        args.putString("Content", "确定要退出吗？");
        args.putString("ActionLeft", "");
        args.putString("ActionRight", "");
        args.putString("BtnHightLight", "Right");
        backWindowDialog.setArguments(args);
        ft.add(backWindowDialog, "backwindowdialog");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // commitAllowingStateLoss lets the dialog be added even after the activity state has been
        // saved. The listener is attached after the commit, before the user can tap anything.
        ft.commitAllowingStateLoss();
        backWindowDialog.setOnActionEventListener(listener);
    }

    @Override
    public void onBackPressed() {
        // Only the secondary action pauses audio and closes the screen, and the primary action
        // does nothing here.
        openWindowDialog(new ActionListener() {
            @Override
            public void onPrimary() {

            }

            @Override
            public void onSecondary() {
                pauseAudio();
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The updater is removed and the player released before destroyed is set. Any updater run
        // still queued checks destroyed and the null player, then stops.
        if (progressUpdater != null) {
            handler.removeCallbacks(progressUpdater);
            progressUpdater = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        AudioFocusUtils.abandonAudioFocus();
        unregisterPhoneReceiver();

        destroyed = true;
        if (screenStateMonitor != null) {
            screenStateMonitor.unregister();
        }
        // voicePlayingView is set to null here, and the player callbacks check it for null before
        // using it.
        if (voicePlayingView != null) {
            voicePlayingView.stopWave();
            voicePlayingView = null;
        }
        super.onDestroy();
    }

    @Override
    public void showQuestion(QuestionInfo info) {
        this.questionInfo = info;
        // When a saved answer record exists under this key set, the stored JSON replaces the
        // question passed in, and the pager will open on its last page. Both branches then send
        // the question's tables to the audio presenter.
        if (ListenDbHelper.exists(cachedValue, qCode, workId, answerType, recordKey)) {
            lastPageRequested = true;
            String jsonStr = ListenDbHelper.queryValue(cachedValue, qCode, workId, answerType, recordKey);
            questionInfo = JsonHelper.fromJson(jsonStr, QuestionInfo.class);
            List<SampleQuestionInfo.TableBean> questionTables = questionPresenter.toSectionTables(questionInfo);
            audioPresenter.loadQuestionAudio(true, bookCode, bookType, qCode, titleAudio, titleText, questionTables);
        } else {
            List<SampleQuestionInfo.TableBean> questionTables = questionPresenter.toSectionTables(info);
            audioPresenter.loadQuestionAudio(true, bookCode, bookType, qCode, titleAudio, titleText, questionTables);
        }
    }

    @Override
    public void showAudioAndTables(List<QuestionAudio> questionAudios, List<SampleQuestionInfo.TableBean> questionTables) {
        // Copies of the first and sixth tables are inserted at indexes 0 and 6. Example:
        // [a,b,c,d,e,f] becomes [a,a,b,c,d,e,f,f]. get(5) needs at least six tables.
        if (this.questionTables.size() == 0) {
            if (questionTables != null && questionTables.size() > 0) {
                this.questionTables.clear();
                this.questionTables.addAll(questionTables);
                this.questionTables.add(0, questionTables.get(0));
                this.questionTables.add(6, questionTables.get(5));
                setupPager();
            }
        } else {
            // When the list already holds pages, the two copies are inserted into the existing
            // list again and the pager is rebuilt from it.
            this.questionTables.add(0, questionTables.get(0));
            this.questionTables.add(6, questionTables.get(5));
            setupPager();
        }
    }

    private void setupPager() {
        // Pages read the table list and the submitted flag from the shared view model, so both
        // must be set before the adapter is created.
        QuestionRealViewModel questionModel = ViewModelProviders.of(this).get(QuestionRealViewModel.class);
        questionModel.setTableBeans(questionTables);
        questionModel.setSubmitted(isPromptQuestion);

        pagerAdapter = new PagerAdapter2(this, questionTables, bookType, modelType);
        // In prompt mode swiping is disabled and the audio controls are hidden, and the view model
        // marks the test as already submitted.
        topicPager.setUserInputEnabled(!isPromptQuestion);
        topicPager.setOffscreenPageLimit(3);
        topicPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Reaching the last page posts REFRESH_QUESTION_TABLE. Example: with 8 pages, this
                // fires when position 7 is selected.
                if (currentPage == pagerAdapter.getItemCount() - 1) {
                    EventBus.getDefault().post(EventBusAction.REFRESH_QUESTION_TABLE);
                }
            }
        });

        // A saved record opens the pager on the last page. Example: 8 pages give currentPage 7, so
        // nothing autoplays.
        if (lastPageRequested) {
            currentPage = pagerAdapter.getItemCount() - 1;
        }

        if (this.isPromptQuestion) {
            audioControlLayout.setVisibility(View.GONE);
        } else {
            audioControlLayout.setVisibility(View.VISIBLE);
        }

        topicPager.setAdapter(pagerAdapter);
        // The starting page is set without animation, and only after setAdapter, since the pager
        // has no items until then.
        topicPager.setCurrentItem(currentPage, false);

        // Audio starts automatically only on page 0. Any other start page clears the texts and
        // leaves playback off.
        if (currentPage == 0) {
            paused = false;
            playAudio();
        } else {
            paused = true;
            promptText.setText("");
            countdownText.setText("");
        }
    }

    @Override
    public void showTextAnswer(String sampleCode, String userRanking) {
        //----数据库操作----
        ListenDbHelper.update(cachedValue, qCode, workId, answerType, recordKey);
        Intent intent = new Intent(QuestionRealModelActivity.this, QuestionResultDetailActivity.class);
        // The result screen gets ModelType 6 and promptType 1, together with the answer code and
        // user ranking from this callback.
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
        intent.putExtra("AnswerCode", sampleCode);
        intent.putExtra("promptType", 1);
        // The pause is run on the UI thread, and the activity is then finished, so onDestroy
        // releases the player.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pauseAudio();
            }
        });
        startActivity(intent);
        finish();
    }

    @Override
    public void showSelectedAnswer(String msg) {
        // The message is only logged. The result screen opens with an empty ranking and answer
        // code and with promptType 2, and the saved record is not updated.
        LevelLogger.error(msg);
        Intent intent = new Intent(QuestionRealModelActivity.this, QuestionResultDetailActivity.class);
        intent.putExtra("ModelType", 6);
        intent.putExtra("QCode", qCode);
        intent.putExtra("QTitle", titleText);
        intent.putExtra("BookCode", bookCode);
        intent.putExtra("TitleAudio", titleAudio);
        intent.putExtra("UserRanking", "");
        intent.putExtra("TitleText", titleText);
        intent.putExtra("WorkID", workId);
        intent.putExtra("QuestionInfo", questionInfo);
        intent.putExtra("AnswerType", answerType);
        intent.putExtra("AnswerCode", "");
        intent.putExtra("promptType", 2);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pauseAudio();
            }
        });
        startActivity(intent);
        finish();
    }
}
