/*
 * Plays the audio of one listening test and keeps its controls, text list and section drawer in
 * step with the player. initEvents reads the intent extras and onLoadComplete asks the question
 * presenter for the set. showQuestion turns the result into section rows and asks the audio
 * presenter for audio and text, and showAudioAndTables then builds the player and the lists and
 * starts playback. Playback state is held by the player plus the isPaused, isStopped and
 * pausedByInterruption flags, which button presses, audio-focus changes and phone calls all change
 * through startPlayback, resumePlayback, pausePlayback and stopPlayback. A ProgressTicker reposts
 * itself every 500 ms to copy the position into the seek bar and time text and to reapply the
 * speed.
 */
package com.gardavio.eng100.listentest.pro.question;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.flyco.roundview.RoundTextView;
import com.gyf.immersionbar.ImmersionBar;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.gardavio.eng100.base.common.PhoneReceiver;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.Blur;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.ScreenUtils;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.gardavio.eng100.base.view.TouchListView;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.bean.QuestionAudio;
import com.gardavio.eng100.listentest.bean.QuestionInfo;
import com.gardavio.eng100.listentest.bean.SampleQuestionInfo;
import com.gardavio.eng100.listentest.pro.question.adapter.AudioTextAdapter;
import com.gardavio.eng100.listentest.pro.question.adapter.AudioTitleAdapter;
import com.gardavio.eng100.listentest.pro.question.contract.QuestionAudioView;
import com.gardavio.eng100.listentest.pro.question.contract.QuestionInfoView;
import com.gardavio.eng100.listentest.pro.question.presenter.QuestionAudioPresenter;
import com.gardavio.eng100.listentest.pro.question.presenter.QuestionPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Both presenters report back through the two view interfaces, and clicks on every control arrive
 * in onClick because initViews registers this activity as their listener.
 */
public class AudioPlayerActivity extends BaseActivity implements QuestionAudioView, QuestionInfoView {
    /**
     * Intent extras read in initEvents; qCode and bookCode also locate the whole-set audio file
     * through AppUtils.getJointAudio.
     */
    private String qCode;
    private String bookCode;
    private String titleAudio;
    private String bookTitle;
    private String bookType;
    private String titleText;
    private int modelType;

    /**
     * Filled by showAudioAndTables and handed to the text adapter; refreshTextList does nothing
     * while it is empty.
     */
    private List<QuestionAudio> audioList = new ArrayList<>();
    /**
     * Section rows from showQuestion; selectedTopicIndex indexes into it, while the drawer treats
     * its row 0 as the whole set, so drawer row n maps to index n - 1.
     */
    private List<SampleQuestionInfo.TableBean> topicList = new ArrayList<>();

    private boolean isReady = false;
    // 播放速度
    private float playSpeed = 1.0f;
    /**
     * Step for the back and forward buttons in milliseconds; a jump that would cross the start or
     * the end is skipped, not clamped.
     */
    private long seekStepMs = 5000;
    /**
     * Created in loadUserInfo and reused for every track; startPlayback stops it and sets a new
     * source, and onDestroy releases it and sets it to null, which the null checks throughout
     * depend on.
     */
    private PLMediaPlayer player;
    private String audioPath;
    /**
     * 文本列表是否显示
     */
    private boolean isTextListShown = false;

    // 媒体播放状态相关标志
    /**
     * 音频是否处于暂停状态
     */
    private boolean isPaused = true;
    /**
     * 音频是否处于停止状态
     */
    private boolean isStopped = true;

    /**
     * 是否因来电或短暂失去焦点而暂停
     */
    private boolean pausedByInterruption = false;

    /**
     * 快进状态
     */
    private boolean isSpeedFast = false;

    /**
     * 是否选择（切换）了不同部分/题
     */
    private boolean isTopicChosen = false;

    /**
     * 当前部分/题的位置
     */
    private int selectedTopicIndex = -1;
    // 用户播放进度
    private long currentPosition;
    /**
     * Track length in ms, set when the first source is prepared and refreshed by every tick.
     */
    private long duration;

    // 其他辅助对象
    private ProgressTicker progressTicker;
    /**
     * Replaced by a new instance on each startRotation; pause, stop and showTextList cancel
     * whichever instance is current.
     */
    private RotateAnimation rotateAnimation;
    private PhoneReceiver phoneReceiver;
    private AudioManager audioManager;
    /**
     * Built in initEvents before requestAudioFocus, and the same instance is passed again when
     * focus is abandoned.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    /**
     * Created once by refreshTextList and updated in place afterwards.
     */
    private AudioTextAdapter textAdapter;
    /**
     * Rebuilt each time showAudioAndTables runs; its playing flag and selected index are what the
     * drawer rows show.
     */
    private AudioTitleAdapter topicAdapter;

    // UI相关组件
    private DrawerLayout drawerLayout;
    private FrameLayout topicFrame;
    private ListView topicListView;

    private TouchListView audioTextList;    // 文本列表

    private LinearLayout audioContainer;
    private RelativeLayout containerLayout;
    private LinearLayout audioMiddleLayout;
    private TextView clickTextView;          // 单击显示文字
    private ImageView centerImage;          // 中间旋转图片

    private TextView startTimeText;         // 播放时间
    private AppCompatSeekBar progressSeekBar;         // 播放进度条
    private TextView endTimeText;           // 播放总时长

    private ImageButton previousButton;           // 退5秒
    private ImageButton playButton;               // 暂停/播放
    private ImageButton nextButton;               // 快5秒
    private RoundTextView singleCycleButton;       // 打开/关闭题目列表
    private RoundTextView speedButton;             // 快速播放

    private ConstraintLayout toolbarLayout;         // 工具栏
    private ConstraintLayout backButton;            // 工具栏返回键

    private ImageView backImage;                    // 工具栏返回键图片
    private TextView toolbarTitle;
    private View toolbarLine;


    // 数据加载对象
    private QuestionPresenter questionLoader;
    /**
     * Besides loading audio and text, it resolves a section's stored audio name to a file path in
     * startPlayback.
     */
    private QuestionAudioPresenter topicAudioLoader;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_player;
    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected void createPresenters() {
        // Both presenters get this activity as their view, so their results come back through
        // showQuestion and showAudioAndTables.
        questionLoader = new QuestionPresenter(activity);
        topicAudioLoader = new QuestionAudioPresenter(activity);
        attachPresenter(questionLoader, this);
        attachPresenter(topicAudioLoader, this);
    }


    @Override
    protected void initViews() {
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        backButton = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        backImage = (ImageView) findViewById(R.id.toolbarImageBack);
        toolbarLayout = (ConstraintLayout) findViewById(R.id.toolbar);
        toolbarLine = findViewById(R.id.view_toolbar_line);
        audioTextList = (TouchListView) findViewById(R.id.audioTextList);

        startTimeText = (TextView) findViewById(R.id.tvStartTime);
        progressSeekBar = (AppCompatSeekBar) findViewById(R.id.playerSeekbar);
        endTimeText = (TextView) findViewById(R.id.tvEndTime);

        previousButton = (ImageButton) findViewById(R.id.btn_audio_before);
        playButton = (ImageButton) findViewById(R.id.btn_audio_play);
        nextButton = (ImageButton) findViewById(R.id.btn_audio_next);
        singleCycleButton = (RoundTextView) findViewById(R.id.btn_audio_single_cycle);
        speedButton = (RoundTextView) findViewById(R.id.tvActionSpeed);
        centerImage = (ImageView) findViewById(R.id.imageCenter);
        containerLayout = (RelativeLayout) findViewById(R.id.rlAudioContainer);
        audioContainer = (LinearLayout) findViewById(R.id.llAudioContainer);
        audioMiddleLayout = (LinearLayout) findViewById(R.id.llAudioMiddle);

        clickTextView = (TextView) findViewById(R.id.tvClickText);

        // Every control below is dispatched by its id in onClick.
        backButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        speedButton.setOnClickListener(this);
        clickTextView.setOnClickListener(this);
        audioMiddleLayout.setOnClickListener(this);
        singleCycleButton.setOnClickListener(this);


        drawerLayout = (DrawerLayout) findViewById(R.id.drawlayout);
        topicFrame = (FrameLayout) findViewById(R.id.audioTopicFrameLayout);
        topicListView = (ListView) findViewById(R.id.topicTitleListView);
        // 取消遮罩效果
        drawerLayout.setScrimColor(Color.TRANSPARENT);
    }


    @Override
    public void onClick(View v) {
        // The base class handling runs first, then the id dispatch below.
        super.onClick(v);

        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {           //back 返回键
            finish();

        } else if (id == R.id.btn_audio_before) {      //before 退5秒
            // Example: at 3000 ms, 3000 - 5000 is negative, so nothing happens instead of jumping
            // to 0; at 8000 ms it seeks to 3000.
            if (player != null && (player.getCurrentPosition() - seekStepMs > 0)) {
                player.seekTo(player.getCurrentPosition() - seekStepMs);
            }

        } else if (id == R.id.btn_audio_next) {      //快5秒
            // Example: on a 60000 ms track at 57000 ms, 62000 is not below the length, so the
            // press is ignored.
            if (player != null && (player.getCurrentPosition() + seekStepMs < player.getDuration())) {
                player.seekTo(player.getCurrentPosition() + seekStepMs);
            }

        } else if (id == R.id.btn_audio_play) {      //play 播放/暂停
            // A stopped player needs a fresh source and preparation, so it goes through
            // startPlayback; a paused one only needs start().
            if (player != null) {
                if (player.isPlaying()) {
                    pausePlayback();

                } else if (isStopped) {
                    startPlayback();

                } else {
                    resumePlayback();
                }
            }

        } else if (id == R.id.btn_audio_single_cycle) {     //打开/关闭题目列表

            // The section list lives in the start-side drawer, so this button toggles that drawer.
            if (drawerLayout.isDrawerOpen(Gravity.START))
                drawerLayout.closeDrawers();
            else
                drawerLayout.openDrawer(Gravity.START);

        } else if (id == R.id.tvActionSpeed) {     //播放倍速

            // The speed is only stored here; the player takes it on the next ProgressTicker tick,
            // which calls setPlaySpeed, so while paused or stopped the change waits until playback
            // runs again.
            if (isSpeedFast) {
                isSpeedFast = false;
                playSpeed = 1f;
                speedButton.setText("标速");
            } else {
                isSpeedFast = true;
                playSpeed = 1.2f;
                speedButton.setText("快速");
            }

        } else if (id == R.id.tvClickText || id == R.id.llAudioMiddle) {
            // Tapping the prompt or the middle area swaps between the spinning picture and the
            // text list.
            if (isTextListShown) {
                hideTextList();
            } else {
                showTextList();
            }
        }
    }


    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {
        showLoading();

        //获取播放题目列表  TitleAudio  TitleText
        questionLoader.loadQuestion(qCode, titleAudio, titleText, cachedValue, bookCode, bookType, bookTitle, userId);

        // Decoding and blurring the background runs off the UI thread; only setting the drawable
        // goes back to it through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //设置毛玻璃背景图
                final Drawable background = loadBlurredBackground(R.mipmap.ic_book_background);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        containerLayout.setBackgroundDrawable(background);
                    }
                });
            }
        }).start();
    }

    @Override
    protected void initEvents() {
        LevelLogger.info(simpleClassName, "initView");

        // Without an intent every string field stays null; ModelType falls back to 1 when the
        // extra is missing.
        final Intent intent = getIntent();
        if (intent != null) {
            qCode = intent.getStringExtra("QCode");
            bookCode = intent.getStringExtra("BookCode");
            bookTitle = intent.getStringExtra("BookTitle");
            bookType = intent.getStringExtra("BookType");
            titleAudio = intent.getStringExtra("TitleAudio");
            titleText = intent.getStringExtra("TitleText");
            modelType = intent.getIntExtra("ModelType", 1);
        }

        toolbarTitle.setText(titleText);

        // The status bar is transparent with light icons, so the toolbar title, back icon, divider
        // and background are switched to white and transparent to match.
        immersionBar.titleBar(R.id.toolbar).transparentBar().statusBarDarkFont(false).init();
        toolbarTitle.setTextColor(AndroidUtils.getColor(R.color.white));
        backImage.setImageResource(R.drawable.vector_drawable_white_back);
        toolbarLine.setBackgroundColor(AndroidUtils.getColor(R.color.translate));
        toolbarLayout.setBackgroundColor(AndroidUtils.getColor(R.color.translate));

        ((RelativeLayout.LayoutParams) audioContainer.getLayoutParams()).bottomMargin =
                ImmersionBar.getActionBarHeight(activity);

        // The control strip is lifted by the action bar height and gets extra bottom padding only
        // when a navigation bar is present.
        if (ImmersionBar.hasNavigationBar(activity)) {
            audioContainer.setPadding(0, 0, 0, AndroidUtils.getDimensionPixelSize(R.dimen.x20));
        } else {
            audioContainer.setPadding(0, 0, 0, 0);
        }
        // Needed because the layout params were changed in place rather than set anew.
        audioContainer.requestLayout();

        //设置   暂停/播放  图片
        if (playButton != null) playButton.setImageResource(R.drawable.vector_audio_stop);

        //注册电话监听
        registerPhoneReceiver();

        //音频焦点变化监听
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                LevelLogger.info("onAudioFocusChangeListener---" + focusChange);
                // A transient loss pauses and marks the pause as an interruption, so a later gain
                // resumes it; a permanent loss goes through pausePlayback, which clears that mark,
                // so focus returning later does not restart playback.
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:        //失去短暂的焦点
                        pauseForInterruption();
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:      //失去焦点
                        pausePlayback();
                        break;
                    // No break: a transient gain with ducking is handled like a full gain. Both
                    // resume from where playback paused, and only if a transient loss or a call
                    // paused it.
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK://获得短暂焦点，可与另一方降低音量共同使用
                        LevelLogger.error("STREAM_MUSIC");
                        // 继续执行获得焦点的处理
                    case AudioManager.AUDIOFOCUS_GAIN:                  //获得焦点
                        resumeAfterInterruption();
                        break;
                    default:
                        break;
                }
            }
        };

        //请求焦点
        requestAudioFocus();
    }

    /**
     * Registers at most once, guarded by phoneReceiver being null; onDestroy unregisters it and
     * clears the field.
     */
    private void registerPhoneReceiver() {
        if (phoneReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PHONE_STATE");
            filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
            phoneReceiver = new PhoneReceiver(new PhoneReceiver.CallCallback() {
                @Override
                public void onCallStart() {
                    // A call starting pauses running playback, and a call ending resumes only
                    // playback that this pause stopped.
                    pauseForInterruption();
                }

                @Override
                public void onCallEnd() {
                    resumeAfterInterruption();
                }
            });

            registerReceiver(phoneReceiver, filter);
        }
    }

    /**
     * pausePlayback clears pausedByInterruption, so the mark must be set after it; only playback
     * that is actually running gets marked, so a call that arrives while already paused leaves it
     * paused afterwards.
     */
    private void pauseForInterruption() {
        if (player != null && player.isPlaying()) {
            pausePlayback();
            pausedByInterruption = true;
        }
    }

    /**
     * Resumes only when an interruption paused the track and it is still paused but not stopped; a
     * track that finished during the call stays stopped. The mark is cleared either way, so one
     * interruption resumes at most once even if call end and focus gain both arrive.
     */
    private void resumeAfterInterruption() {
        boolean resume = pausedByInterruption && isPaused && !isStopped;
        pausedByInterruption = false;
        if (resume) {
            resumePlayback();
        }
    }

    /**
     * 创建播放器并设置准备完成、播放结束和进度条拖动的监听
     */
    public void loadUserInfo() {
        // Builds the player for the whole-set file and prepares it asynchronously; the track
        // itself is started by startPlayback, which replaces the prepared listener set here. Any
        // failure is printed and loading is hidden in finally.
        try {

            player = new PLMediaPlayer(activity);
            audioPath = AppUtils.getJointAudio(bookCode, qCode);
            try {
                player.setDataSource(audioPath);
                // prepareAsync returns at once; the prepared listener below fills in the length
                // and the seek bar range.
                player.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // One ticker instance is shared; each start runs it once on a new thread, after which
            // it keeps itself going through handler.
            progressTicker = new ProgressTicker();


            //设置准备完成监听
            player.setOnPreparedListener(new PLOnPreparedListener() {
                @Override
                public void onPrepared(int preparedTime) {
                    // Get duration
                    if (player != null) {
                        duration = player.getDuration();
                        String timeString = TextFormatUtils.formatShortDuration(duration);
                        endTimeText.setText(timeString);

                        //设置播放器进度
                        if (progressSeekBar != null) {
                            // Seek bar units are milliseconds, so its progress can be passed
                            // straight to seekTo.
                            progressSeekBar.setMax((int) duration);
                            progressSeekBar.setProgress(0);
                        }
                    }
                }
            });

            //设置播放结束监听
            player.setOnCompletionListener(new PLOnCompletionListener() {
                @Override
                public void onCompletion() {
                    // Completion resets the UI to the start; because isStopped becomes true, the
                    // next play press goes through startPlayback.
                    stopPlayback();
                }
            });

            progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                // Seeking happens only when the thumb is released, not on every progress change;
                // otherwise the ticker moves the thumb.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    //根据拖动的进度改变音乐播放进度
                    if (player != null && seekBar != null) {
                        player.seekTo(seekBar.getProgress());
                        currentPosition = player.getCurrentPosition();
                    }
                }
            });

            // Applies the speed chosen before the player existed.
            if (player != null) {
                player.setPlaySpeed(playSpeed);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            hideLoading();
        }
    }


    /**
     * 开始播放
     */
    private void startPlayback() {
        // Used for the first play, after a stop and on every section choice: it picks the file,
        // restarts the player on it and starts the track only in the prepared callback.
        try {
            hideTextList();

            // Index -1 means the whole set, played from the joint file; otherwise the section's
            // own audio name is resolved to a path by the audio presenter.
            if (selectedTopicIndex == -1) {
                audioPath = AppUtils.getJointAudio(bookCode, qCode);
            } else {
                audioPath = topicAudioLoader.resolvePath(topicList.get(selectedTopicIndex).getTopicAudio());
            }
            File file = new File(audioPath);

            // A missing file leaves the player as it was and only shows a message.
            if (!file.exists()) {
                showMessage(null, "音频不存在，请去试题列表重新下载后，再试！");

            } else {
                // Stopping before setting the new source is what lets a section choice switch
                // tracks while one is playing.
                player.stop();
                player.setDataSource(file.getPath());
                player.prepareAsync();

                //设置准备完成监听
                player.setOnPreparedListener(new PLOnPreparedListener() {
                    @Override
                    public void onPrepared(int preparedTime) {
                        // Get duration
                        if (player != null) {
                            // Kept local here; the duration field is refreshed by the ticker
                            // instead.
                            long trackDuration = player.getDuration();
                            String timeString = TextFormatUtils.formatShortDuration(trackDuration);
                            endTimeText.setText(timeString);

                            //设置播放器进度
                            if (progressSeekBar != null) {
                                progressSeekBar.setMax((int) trackDuration);
                                progressSeekBar.setProgress(0);
                            }

                            //设置   暂停/播放  图片
                            if (playButton != null) playButton.setImageResource(R.drawable.vector_audio_start);

                            try {
                                // Updates the progress
                                new Thread(progressTicker).start();
                                // Once these flags say playing, the play button toggles to pause
                                // and hideTextList knows to restart the spin.
                                isPaused = false;
                                isStopped = false;

                                player.start();

                                //是否文本列表显示状态
                                if(!isTextListShown){   //否:开始旋转中间图片
                                    // With the text list up the picture is hidden, so the spin
                                    // starts only when it is visible; hideTextList starts it later
                                    // otherwise.
                                    startRotation();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            //设置Drawer_title背景色
                            if (topicAdapter != null) {
                                // Drawer rows show the playing state of the selection.
                                topicAdapter.setPlaying(true);
                                topicAdapter.notifyDataSetChanged();
                            }

                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resumes media player i.e. player.start() 1. Changes states of stopped and paused 2. Calls
     * player.start() 3. Starts rotation of centerImage when the text list is hidden 4. Kickstarts
     * progress thread 5. Changes play button image 6. Notifies adapter of playing state change
     */
    public void resumePlayback() {
        // Continues from the paused position without reloading, and starts the ticker again since
        // pausePlayback removed its pending post.
        if (player != null) {
            isPaused = false;
            isStopped = false;
            player.start();

            //是否文本列表显示状态
            if (!isTextListShown){ //否:旋转中间图片
                startRotation();
            }

            new Thread(progressTicker).start();
            //设置   暂停/播放  图片  变成播放状态
            if (playButton != null) playButton.setImageResource(R.drawable.vector_audio_start);

            if (topicAdapter != null) {
                topicAdapter.setPlaying(true);
                topicAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Pauses player 1. Sets state to paused 2. Pauses player 3. Stops animation 4. Cancels and
     * stops progress thread 5. Swaps out pause/start & play/stop buttons 6. Notifies adapter of
     * paused state change
     */
    public void pausePlayback() {
        // Clearing pausedByInterruption makes a user pause stick: focus gain or call end will not
        // resume it. pauseForInterruption sets the mark again after calling this.
        if (player != null) {
            pausedByInterruption = false;
            isPaused = true;
            player.pause();

            // 如果没在显示文本列表时，需要停止动画，同时清空
            if (!isTextListShown) {
                // When the text list is showing, showTextList has already cancelled the spin and
                // hidden the picture.
                if (rotateAnimation != null) {
                    rotateAnimation.cancel();

                    // 移除动画
                    centerImage.clearAnimation();
                }
            }
            // Removes the pending 500 ms repost so the time and seek bar stop updating.
            handler.removeCallbacks(progressTicker);

            //设置   暂停/播放  图片  变成停止状态
            if (playButton != null)
                playButton.setImageResource(R.drawable.vector_audio_stop);

            if (topicAdapter != null) {
                topicAdapter.setPlaying(false);
                topicAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Stops player 1. Sets state to stopped and paused 2. Stops player 3. Stops animations 4.
     * Cancels and stops progress thread 5. Swaps out pause/start & play/stop buttons 6. Notifies
     * adapter of paused/playing state change
     */
    public void stopPlayback() {
        // Sets both flags so the next play press re-prepares the file through startPlayback, and
        // resets the position, seek bar and start time to zero.
        if (player != null) {
            isStopped = true;
            isPaused = true;
            player.stop();
            if (!isTextListShown) {
                if (rotateAnimation != null) {
                    rotateAnimation.cancel();

                    centerImage.clearAnimation();
                }
            }
            handler.removeCallbacks(progressTicker);
            currentPosition = 0;

            //设置   暂停/播放  图片  变成停止状态
            if (playButton != null) {
                playButton.setImageResource(R.drawable.vector_audio_stop);
                if (progressSeekBar != null) {
                    progressSeekBar.setProgress(0);
                }
            }
            // Text fixed to match a zero position.
            startTimeText.setText("0:00");

            if (topicAdapter != null) {
                topicAdapter.setPlaying(false);
                topicAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 音频聚焦请求
     */
    private void requestAudioFocus() {
        // The AudioManager is fetched lazily and kept until abandonAudioFocus clears it.
        if (audioManager == null) {
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        }

        if (audioManager != null) {
            LevelLogger.info(simpleClassName, "Request audio focus");

            //该函数带3个参数。
            //参数1：AudioManager.OnAudioFocusChangeListener 监听焦点变化的情况，就是上面我们刚设置的。
            //参数2：指定声音类型，根据焦点类型来决定选择哪一个值。进行音频播放时，使用的是AudioManager.STREAM_MUSIC，因此这里一般指定为该值
            //参数3：请求音频焦点的类型。选择AUDIOFOCUS_GAIN，是指永久获得焦点。
            //        除此之外，还有 AUDIOFOCUS_GAIN_TRANSIENT -- 短暂获得焦点，
            //						AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK -- 短暂获得焦点，但是期望另一方降低音量而不是彻底终止自己的声音，
            //						AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE -- 音频焦点临时请求，并要求焦点所有者不该有任何声音。
            int ret = audioManager.requestAudioFocus(
                    audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            // A refused request is only logged; playback does not wait for focus.
            if (ret != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                LevelLogger.info(simpleClassName, "request audio focus fail. " + ret);
            }
        }
    }

    /**
     * 音频失去聚焦
     */
    private void abandonAudioFocus() {
        if (audioManager != null) {
            LevelLogger.info(simpleClassName, "Abandon audio focus");
            // Uses the same listener instance that was passed in requestAudioFocus.
            audioManager.abandonAudioFocus(audioFocusListener);
            // Cleared so a later requestAudioFocus fetches the service again.
            audioManager = null;
        }
    }


    @Override
    protected void initStatusBar() {
        super.initStatusBar();
    }


    @Override
    public void onDestroy() {
        // The pending tick is removed before the player is released, and player is set to null, so
        // ticks do no player work after this point.
        handler.removeCallbacks(progressTicker);
        progressTicker = null;
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
            if (centerImage != null)
                centerImage.clearAnimation();
            rotateAnimation = null;
        }
        if (phoneReceiver != null) {
            // Pairs with the single registration made in registerPhoneReceiver.
            unregisterReceiver(phoneReceiver);
            phoneReceiver = null;
        }

        // 释放掉音频焦点
        abandonAudioFocus();
        super.onDestroy();
    }


    /**
     * 刷新文本列表
     */
    private void refreshTextList() {
        // Does nothing until showAudioAndTables has filled audioList. The highlighted text is the
        // selected section's text, or an empty string for the whole set.
        if (audioList.size() > 0) {
            String text = "";
            if (selectedTopicIndex != -1) {
                text = topicList.get(selectedTopicIndex).getTopicText();
            }
            // The first call creates the adapter and its touch listener; later calls only update
            // the selection and redraw.
            if (textAdapter == null) {
                textAdapter = new AudioTextAdapter(audioList, selectedTopicIndex, text);
                textAdapter.setSelectedPosition(selectedTopicIndex);
                textAdapter.setSelectedText(text);
                audioTextList.setAdapter(textAdapter);

                //TouchListView   自身的点击事件监听名为：onTouchVisibleListener
                //listView  自身的监听名为:setOnItemClickListener
                audioTextList.setOnTouchVisibleListener(new TouchListView.TouchListener() {
                    @Override
                    public boolean onTouchVisible(MotionEvent event) {
                        // A touch on the text list toggles it just like a tap on the middle area.
                        if (isTextListShown) {
                            hideTextList();
                        } else {
                            showTextList();
                        }
                        return true;
                    }
                });

            } else {
                textAdapter.setSelectedPosition(selectedTopicIndex);
                textAdapter.setSelectedText(text);
                textAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void showAudioAndTables(List<QuestionAudio> audioList, List<SampleQuestionInfo.TableBean> list) {
        //设置文本列表内容
        this.audioList.clear();
        // Copied into the field list, which the text adapter is built on; the parameter shares the
        // field's name.
        this.audioList.addAll(audioList);


        //初始化播放器
        loadUserInfo();

        //文本列表默认是不显示的
        audioTextList.setVisibility(View.INVISIBLE);

        //设置文本列表
        refreshTextList();


        // topicList was filled in showQuestion before the audio presenter was asked, so the drawer
        // already has its sections.
        topicAdapter = new AudioTitleAdapter(topicList);
        topicListView.setAdapter(topicAdapter);

        //原生listView 监听
        topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //0 为全部
                if (position == 0) {
                    // Row 0 stands for the whole set; row 3, for example, selects topicList index
                    // 2.
                    selectedTopicIndex = -1;
                    isTopicChosen = false;

                } else {
                    selectedTopicIndex = position - 1;
                    isTopicChosen = true;
                }

                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawers();
                }

                //设置辅助Adapter
                topicAdapter.setSelectedIndex(selectedTopicIndex);
                topicAdapter.setPlaying(true);
                topicAdapter.notifyDataSetChanged();

                // showTextList also refreshes the text adapter to the new selection; startPlayback
                // then hides the list again as its first step.
                if (isTextListShown) {
                    hideTextList();
                } else {
                    showTextList();
                }

                startPlayback();
            }
        });
        // Playback starts on its own once the data is shown.
        this.startPlayback();
    }

    // 整套的部分和题
    @Override
    public void showQuestion(QuestionInfo questionList) {

        // A null or empty result ends loading without any player being built.
        List<SampleQuestionInfo.TableBean> tables = questionLoader.toSectionTables(questionList);
        if (tables != null && tables.size() > 0) {
            topicList.clear();
            // The audio presenter receives topicList itself and answers through
            // showAudioAndTables.
            topicList.addAll(tables);

            // 题目音频以及文本
            topicAudioLoader.loadQuestionAudio(true, bookCode, bookType, qCode,
                    titleAudio, titleText, topicList);

        } else {
            hideLoading();
        }
    }

    @Override
    public void showTip(String tip) {

    }

    @Override
    public void refreshPage() {

    }

    @Override
    public void setLoading(boolean refreshing) {

    }

    @Override
    public void showAnswer(String data) {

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


    /**
     * 显示文字
     */
    private void showTextList() {
        // Hides the prompt and the picture, stops the spin and shows the text list refreshed for
        // the current selection.
        isTextListShown = true;
        clickTextView.setVisibility(View.GONE);
        audioTextList.setVisibility(View.VISIBLE);
        refreshTextList();
        if (rotateAnimation != null) {
            rotateAnimation.cancel();

            centerImage.clearAnimation();
        }
        centerImage.setVisibility(View.INVISIBLE);
    }

    /**
     * 隐藏文字
     */
    private void hideTextList() {
        // The picture spins again only while the player is actually playing and not marked paused.
        isTextListShown = false;
        clickTextView.setVisibility(View.VISIBLE);
        audioTextList.setVisibility(View.INVISIBLE);

        //判断是否播放中；如果播放中，需要显示动画
        if (player != null && player.isPlaying() && !isPaused) {
            startRotation();
        }
        centerImage.setVisibility(View.VISIBLE);
    }

    /**
     * 开始旋转中间图片
     */
    private void startRotation() {
        // One turn around the image centre, at half its own width and height, every 5000 ms at
        // constant speed, repeating until cancelled.
        rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(5 * 1000);

        //view完成动作后保持动画状态
        rotateAnimation.setFillAfter(true);         //ture：图片停在动画结束位置     false：返回到动画开始的位置
        rotateAnimation.setRepeatMode(Animation.RESTART);

        //对animation进行速度干预
        rotateAnimation.setInterpolator(new LinearInterpolator());      //匀速转
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        // A new animation is made on every call, so rotateAnimation always refers to the latest
        // one.
        centerImage.setAnimation(rotateAnimation);
        rotateAnimation.start();
    }

    /**
     * 加载模糊背景图
     */
    private Drawable loadBlurredBackground(int resId) {
        //确定屏幕大小
        int screenWidth = ScreenUtils.getScreenWidth((Context) activity);
        // Height-to-width ratio of the screen, e.g. 2160 / 1080 = 2.0.
        float screenScale = (float) (1.0 * ScreenUtils.getScreenHeight((Context) activity) / screenWidth * 1.0);

        Bitmap image = decodeBackground(resId);

        //裁剪图片中间部分
        int height = (int) (image.getWidth() * 0.5f * screenScale);
        // Takes a centred crop half as wide as the image with the screen's ratio. Example: a 1000
        // x 2000 image on a 1080 x 2160 screen gives 500 x 1000, cut from x 250, y 500.
        int width = (int) (image.getWidth() * 0.5f);
        image = Bitmap.createBitmap(image, (int) ((image.getWidth() - width) * 0.5),
                (int) ((image.getHeight() - height) * 0.5), width, height);

        //Blur  模糊
        image = Blur.blur(image, 6f, 6);

        Drawable drawable = new BitmapDrawable(image);
        // Multiplying by a grey darkens every colour channel of the blurred crop.
        drawable.setColorFilter(Color.parseColor("#FFAAAAAA"), PorterDuff.Mode.MULTIPLY);
        return drawable;
    }

    /**
     * 解码背景图片
     */
    private Bitmap decodeBackground(int resId) {
        //确定屏幕大小
        int screenWidth = ScreenUtils.getScreenWidth((Context) activity);
        int screenHeight = ScreenUtils.getScreenHeight((Context) activity);

        //将图片解码
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only reads the size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resId, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        int scale = 2;
        // An image smaller than the screen in both directions is still decoded at half size.
        if (imageWidth < screenWidth && imageHeight < screenHeight) {
            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            return BitmapFactory.decodeResource(getResources(), resId, options);
        } else {
            //确定缩放比例
            scale = imageWidth / screenWidth;
            // Both ratios divide by the screen width with integer division. Example on a 1080 wide
            // screen: 2160 x 3840 gives 2 and 3, and since 3 > 2 > 1 the sample size is 3; 1200 x
            // 2000 gives 1 and 1 and falls back to 2; 4320 x 3240 gives 4 and 3, skips the branch
            // and keeps 4.
            int heightScale = imageHeight / screenWidth;
            if (scale <= heightScale || heightScale <= 1) {       //取高度缩放比例
                if (heightScale > scale && scale > 1) {
                    scale = heightScale;
                } else {
                    scale = 2;
                }
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;
            // RGB_565 stores two bytes per pixel and has no alpha.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            return BitmapFactory.decodeResource(getResources(), resId, options);
        }
    }


    /**
     * 进度 ticker
     */
    class ProgressTicker implements Runnable {

        /**
         * Reposting itself first keeps it ticking every 500 ms on handler until removeCallbacks
         * drops the pending post. Each tick reads length and position, stops playback on a
         * negative position, and on the UI thread moves the seek bar, reapplies playSpeed and
         * updates the start time.
         */
        @Override
        public void run() {
            handler.postDelayed(this, 500);

            if (player != null) {
                duration = player.getDuration();
                currentPosition = player.getCurrentPosition();
                // A negative position is handled as the end of playback.
                if (currentPosition < 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopPlayback();
                        }
                    });
                }

                final String timeString = TextFormatUtils.formatShortDuration(currentPosition);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (player != null && progressSeekBar != null) {
                            progressSeekBar.setProgress((int) currentPosition);
                            player.setPlaySpeed(playSpeed);
                            startTimeText.setText(timeString);
                        }
                    }
                });
            }
        }
    }
}
