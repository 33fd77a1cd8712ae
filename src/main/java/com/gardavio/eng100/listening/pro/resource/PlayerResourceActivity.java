/*
 * Plays a list of audio resources passed in the launching Intent, one at a time, over a scaled
 * backdrop image with blurred toolbar and controller panels, an optional lyric panel and a share
 * board. initEvents reads the list and start index, requests audio focus and calls initPlayer,
 * which builds the ExoMedia player, wires the seek bar and lyric view, loads the backdrop through
 * Glide and calls preparePlayback. preparePlayback picks a finished local download or, when
 * online, the remote URL (starting a download), prepares asynchronously, then starts playback and
 * a repeating PlaybackProgressTask. Track completion, the previous/next buttons, network events,
 * phone calls and audio-focus loss all lead into preparePlayback, startPlayback or pausePlayback,
 * which share mediaPlayer, currentIndex, playbackPaused and canSwitchTrack.
 */
package com.gardavio.eng100.listening.pro.resource;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.model.Progress;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.gardavio.eng100.base.bean.eventbus.NetEvent;
import com.gardavio.eng100.base.common.PhoneReceiver;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.constant.AppDirs;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AnalyticsUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.Blur;
import com.gardavio.eng100.base.utils.FileHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.gardavio.eng100.base.utils.glide.GlideApp;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.bean.ResourceInfo.TableBean;
import com.gardavio.eng100.listening.pro.resource.presenter.DownloadPresenter;
import com.xy.lyricview.LyricView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifImageView;
import pl.droidsonroids.gif.GifDrawable;

/**
 * 播放音频资源。
 */
public class PlayerResourceActivity extends BaseActivity implements View.OnTouchListener, ResourceDownloadView {

    /**
     * Log tag for LevelLogger; it holds the runtime simple class name, so a subclass logs under
     * its own name.
     */
    private String tag = getClass().getSimpleName();

    /**
     * Written on every animator frame by ScrollUpdateListener, even while scrolling is paused;
     * hideLyricPanel feeds it back through setCurrentPlayTime so the scroll resumes where it
     * stopped instead of from zero.
     */
    private long savedPlayTime = 0; // 背景动画已播放的时间

    /**
     * One-shot flags read by the pre-draw listeners that fitBackground installs; each listener
     * clears its flag on the first pre-draw it sees, so the blur runs once per new image or per
     * panel opening rather than on every frame.
     */
    private boolean backgroundLayoutPending = true;
    private boolean lyricLayoutPending;

    /**
     * Index into resourceList used by every get() in this class; it can be replaced by the
     * Intent's "Position" extra, and playNext briefly sets it to -1 so its own increment wraps it
     * to 0.
     */
    private int currentIndex = 0; // 当前索引

    /**
     * Filled from the "ResourceInfoList" extra only when that list is present and non-empty;
     * otherwise it stays empty.
     */
    private List<TableBean> resourceList = new ArrayList<>(); // 资源列表

    /**
     * Cleared when the previous or next button starts a switch and set again in onPrepared or when
     * an offline switch is refused, so repeated taps cannot start a second switch while one is
     * preparing.
     */
    private boolean canSwitchTrack = true;

    /**
     * View references, all assigned by findViewById in initViews; the other methods use them
     * without null checks, except where noted.
     */
    TextView actionShowText;
    AppCompatSeekBar progressSeekBar;
    TextView startTimeText;
    TextView endTimeText;
    GifImageView loadingView;
    NetWorkLayout netWorkLayout;
    ImageView backgroundImage;
    TextView titleText;
    ConstraintLayout rightToolbar;
    AppCompatImageView rightImage;
    View controllerLine;
    RelativeLayout container;
    ConstraintLayout backToolbar;
    AppCompatImageView backImage;
    View toolbarLine;
    RelativeLayout controllerLayout;
    ImageButton playButton;
    ImageButton previousButton;
    ImageButton nextButton;
    ConstraintLayout toolbar;
    LinearLayout lyricContainer;
    LyricView lyricView;

    /**
     * Decides which way a tap toggles the panel, whether the progress task pushes the time to
     * lyricView, and whether fitBackground reopens and blurs the panel for a new image.
     */
    private boolean lyricShowing = false; // 歌词面板是否显示
    /**
     * Created in initPlayer, posted on the inherited handler by onPrepared and startPlayback, and
     * removed by pausePlayback, onPlaybackComplete and onBackPressed.
     */
    private PlaybackProgressTask progressTask; // 控制播放进度

    /**
     * Replaced by a new player on each initPlayer call; released and set to null in onDestroy,
     * which is why most methods check it for null first.
     */
    private com.devbrackets.android.exomedia.AudioPlayer mediaPlayer;

    /**
     * Assigned only in startScrollAnimation, so every other use checks it for null first.
     */
    private ValueAnimator coverAnimator;
    private DownloadPresenter presenter;
    /**
     * Non-null exactly while the receiver is registered; registerPhoneReceiver and
     * unregisterPhoneReceiver use that as their flag, so neither acts twice.
     */
    private PhoneReceiver phoneReceiver;

    /* TouchEvent */
    float touchDownX = 0f; // TouchEvent DOWN event location
    float touchDownY = 0f; // 接触事件点按下事件位置
    /**
     * Absolute raw-coordinate distances from the down point, zeroed on DOWN and updated on each
     * MOVE; onTouch compares both against 50 on UP to tell a tap from a drag.
     */
    float moveX = 0f; // 触摸事件 MOVE 事件距离
    float moveY = 0f;

    /**
     * Set in the Glide callback each time a backdrop is ready, just before fitBackground reads
     * them; the height includes the navigation bar height.
     */
    private float screenWidth;
    private float screenHeight;

    /**
     * Set by preparePlayback; true means the source is a finished local file, which stops
     * onPrepared from registering the network receiver.
     */
    private boolean audioCached; // 音频已缓存
    private ScrollUpdateListener scrollListener;
    /**
     * Taken lazily from loadingView on the first loadBackground call; stopped and recycled in
     * onDestroy.
     */
    private GifDrawable loadingDrawable;
    /**
     * Written by PlaybackProgressTask on each tick and read by its UI runnable and by loadLyric to
     * scroll lyrics to the current time.
     */
    private long currentPosition;
    private long duration;

    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    /**
     * Set only by onCallStart and consumed by onCallEnd, so only a pause caused by a call is
     * undone when the call ends.
     */
    private boolean pausedByCall; // 来电时正在播放
    /**
     * True only after pausePlayback actually paused a playing track; preparePlayback and
     * startPlayback clear it, and netEventBus checks it so a user's pause survives a reconnect.
     */
    private boolean playbackPaused; // 播放已暂停
    /**
     * Kept so fitBackground and releaseBackground can remove the previous listener before adding
     * another, leaving at most one of each on its observer.
     */
    private ViewTreeObserver.OnPreDrawListener backgroundPreDrawListener;
    private ViewTreeObserver.OnPreDrawListener lyricPreDrawListener;

    @Override
    protected void initPresenters() {
        // nop
    }

    @Override
    protected void initPresenter() {
        // The presenter reports download events back through this activity's ResourceDownloadView
        // methods and supplies getProgress, download and requestContent, so it must exist before
        // initPlayer or preparePlayback run.
        presenter = new DownloadPresenter(this);
        attachPresenter(presenter, this);
    }

    @Override
    protected void initViews() {
        backToolbar = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        rightToolbar = (ConstraintLayout) findViewById(R.id.cons_toolbar_Right);
        actionShowText = (TextView) findViewById(R.id.tvActionShowText);
        playButton = (ImageButton) findViewById(R.id.btn_audio_play);
        previousButton = (ImageButton) findViewById(R.id.btn_audio_before);
        nextButton = (ImageButton) findViewById(R.id.btn_audio_next);
        toolbar = (ConstraintLayout) findViewById(R.id.toolbar);
        controllerLayout = (RelativeLayout) findViewById(R.id.cons_controller);
        toolbarLine = findViewById(R.id.view_toolbar_line);
        controllerLine = findViewById(R.id.line_view_controller);
        rightImage = (AppCompatImageView) findViewById(R.id.toolbarImageRight);
        titleText = (TextView) findViewById(R.id.toolbarTitle);
        backgroundImage = (ImageView) findViewById(R.id.imageBackground);
        backImage = (AppCompatImageView) findViewById(R.id.toolbarImageBack);
        container = (RelativeLayout) findViewById(R.id.rlContainer);
        lyricView = (LyricView) findViewById(R.id.lrcview);
        lyricContainer = (LinearLayout) findViewById(R.id.llAudioTextContainer);
        startTimeText = (TextView) findViewById(R.id.tvStartTime);
        endTimeText = (TextView) findViewById(R.id.tvEndTime);
        progressSeekBar = (AppCompatSeekBar) findViewById(R.id.player_seekbar);
        loadingView = (GifImageView) findViewById(R.id.loadingImageView);
        netWorkLayout = (NetWorkLayout) findViewById(R.id.netWorkLayout);
        // All eight views share this activity's onClick, which switches on the view id; toolbar
        // and controllerLayout have no case there, so their clicks change nothing.
        backToolbar.setOnClickListener(this);
        rightToolbar.setOnClickListener(this);
        actionShowText.setOnClickListener(this);
        playButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        toolbar.setOnClickListener(this);
        controllerLayout.setOnClickListener(this);
    }

    @Override
    protected void onLoadData() {
        // nop
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onLoadComplete() {
        // Phone-call monitoring starts here and stays active until onDestroy unregisters it.
        registerPhoneReceiver();
    }

    private void registerPhoneReceiver() {
        //监听来电状态
        if (phoneReceiver == null) {
            // Phone-state changes and outgoing-call broadcasts both go to PhoneReceiver, which
            // reports back through the CallCallback below.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);

            phoneReceiver = new PhoneReceiver(new PhoneReceiver.CallCallback() {
                @Override
                public void onCallStart() {
                    // The playing state is recorded before pausing, because pausePlayback does not
                    // report whether it paused anything; if the user had already paused, the
                    // call's end will not restart playback.
                    pausedByCall = mediaPlayer != null && mediaPlayer.isPlaying();
                    pausePlayback();
                }

                @Override
                public void onCallEnd() {
                    // startPlayback acts only when isPlaying() is false, so a call ending while playback
                    // is running has no effect.
                    if (pausedByCall) {
                        pausedByCall = false;
                        startPlayback();
                    }
                }
            });

            // Registered on this activity, so it must be unregistered before the activity is
            // destroyed, which onDestroy does.
            registerReceiver(phoneReceiver, intentFilter);
        }
    }

    /**
     * 取消来电监听
     */
    private void unregisterPhoneReceiver() {
        if (phoneReceiver != null) {
            unregisterReceiver(phoneReceiver);
            phoneReceiver = null;
        }
    }

    /**
     * 监听网络变化
     *
     * @param netEvent 网络事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void netEventBus(NetEvent netEvent) {
        // Runs on the main thread. A reconnect re-prepares the current track when isPlaying() is false, or
        // builds the player if none exists yet. A disconnect event is ignored here.
        if (netEvent.isNetConnected()) {
            // The error overlay returns to normal before any playback work, so it is cleared even
            // when no replay is needed.
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
            if (mediaPlayer != null) {
                // playbackPaused keeps a reconnect from restarting a track the user paused.
                if (!mediaPlayer.isPlaying() && !playbackPaused) {
                    preparePlayback();
                }
            } else {
                // With no player yet, initPlayer builds one and also reloads the backdrop,
                // prepares the track, requests its content and records the analytics event.
                initPlayer();
            }
        }
    }

    @Override
    protected void initEvents() {
        Intent intent = getIntent();
        if (intent != null) {
            // The list and index arrive as Intent extras; the index is not checked, so the caller
            // must pass a position valid for the list, because later get() calls use it directly.
            List<TableBean> resourceInfoList = intent.getParcelableArrayListExtra("ResourceInfoList");
            if (resourceInfoList != null && resourceInfoList.size() > 0) {
                resourceList.clear();
                resourceList.addAll(resourceInfoList);
            }

            currentIndex = intent.getIntExtra("Position", currentIndex);
        }
        setupToolbar();

        // Touches on the container go to onTouch, where a short tap toggles the lyric panel.
        container.setOnTouchListener(this);

        // Only a click on the no-network state opens the system settings; clicks in other states
        // do nothing here.
        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.OnNetWorkClickListener() {
            @Override
            public void onNetWorkClick(View v, NetWorkLayout.NetState state) {
                if (state == NetWorkLayout.NetState.NET_NULL) {
                    AppUtils.goToSystemSettings(activity);
                }
            }
        });

        // The cast assumes the layout gives loadingView a GifDrawable; the animation stays stopped
        // and hidden until loadBackground shows it.
        GifDrawable drawable = (GifDrawable) loadingView.getDrawable();
        if (drawable != null) {
            drawable.stop();
        }

        loadingView.setVisibility(View.GONE);
        // Starting hidden also sets lyricShowing to false and makes the toggle text opaque.
        hideLyricPanel();

        // 监听音频焦点
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // Only a permanent loss pauses playback; transient loss, ducking and regaining
                // focus fall to default and are ignored, so playback is never resumed by a focus
                // gain.
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS:
                        pausePlayback();
                        break;
                    default:
                        break;
                }
            }
        };

        // Focus is requested before the player is built, so a failed request does not stop
        // playback; it is only logged.
        requestAudioFocus();
        initPlayer();
    }

    /**
     * Request audio focus
     */
    private void requestAudioFocus() {
        // The manager is fetched again whenever abandonAudioFocus has set it to null.
        if (audioManager == null) {
            // 初始化系统音频管理对象
            audioManager = ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
        }

        if (audioManager != null) {
            LevelLogger.info(tag, "Request audio focus");
            // 请求音频焦点
            int rs = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            if (rs != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                LevelLogger.info(tag, "request audio focus fail. " + rs);
            }
        }
    }

    /**
     * Abandon audio focus
     */
    private void abandonAudioFocus() {
        if (audioManager != null) {
            LevelLogger.info(tag, "Abandon audio focus");
            // Setting the manager to null makes a second call, as from onDestroy after
            // onBackPressed, do nothing.
            audioManager.abandonAudioFocus(audioFocusListener);
            audioManager = null;
        }
    }

    /**
     * 检查是否有音频缓存
     */
    private void checkCachedAudio() {
        final TableBean resourceInfo = resourceList.get(currentIndex);
        File file = getLocalAudioFile(resourceInfo.getSAudio());
        if (NetworkUtils.isNetworkConnected()) {
            initPlayer();
        } else {
            Progress progress = presenter.getProgress(resourceInfo.getSAudio());
            if (progress != null) {
                if (file.exists() && progress.status == Progress.FINISH) {
                    initPlayer();
                } else {
                    netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
                }
            } else {
                netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
            }
        }
    }

    private void initPlayer() {

        // Each call replaces mediaPlayer with a new player on the music stream and wires every
        // listener below to it.
        mediaPlayer = new com.devbrackets.android.exomedia.AudioPlayer(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(new com.devbrackets.android.exomedia.listener.OnCompletionListener() {
            @Override
            public void onCompletion() {
                // End of track leads to onPlaybackComplete, which advances to the next resource,
                // looping back to the first after the last.
                onPlaybackComplete();
            }
        });

        mediaPlayer.setOnSeekCompletionListener(new com.devbrackets.android.exomedia.listener.OnSeekCompletionListener() {
            @Override
            public void onSeekComplete() {
                // nop
            }
        });

        mediaPlayer.setOnBufferUpdateListener(new com.devbrackets.android.exomedia.listener.OnBufferUpdateListener() {
            @Override
            public void onBufferingUpdate(int percent) {
                if (progressSeekBar != null) {
                    progressSeekBar.setSecondaryProgress(percent);
                }
            }
        });

        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // nop
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // nop
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens only when the thumb is released, not while dragging; the bar's
                // max is the duration in ms set in onPrepared, so for a 180000 ms track a thumb at
                // half seeks to 90000.
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo((long) seekBar.getProgress());
                }
            }
        });

        mediaPlayer.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(Exception e) {
                return false;
            }
        });

        // A new progress task per player; the old one is replaced here, so it must already be
        // removed from the handler to stop ticking.
        progressTask = new PlaybackProgressTask();

        lyricView.setHintColor(AndroidUtils.getColor(R.color.translate_gray));
        lyricView.setHighLightColor(AndroidUtils.getColor(R.color.white));
        lyricView.setOnPlayerClickListener(new LyricView.OnPlayerClickListener() {
            @Override
            public void onPlayerClicked(long progress, String content) {
                // Tapping a lyric line seeks playback to that line's time in milliseconds.
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo((long) (int) progress);
                }
            }

            @Override
            public void onLyricClicked() {
                // Tapping the lyric text itself closes the panel and resumes the backdrop scroll.
                hideLyricPanel();
            }
        });

        // The current entry drives the backdrop URL, the playback source, the content request by
        // its code and the analytics event that records its title.
        TableBean tableBean = resourceList.get(currentIndex);
        loadBackground(ApiUrls.prependBaseUrl(tableBean.getSThumbPic()));
        preparePlayback();

        // 获取资源内容
        presenter.requestContent(tableBean.getSCode());

        // 音乐资源播放数据采集
        AnalyticsUtils.trackEventWithPairs("ecadcd12e9814fcd8e3f98d32b2022fd", "Music", tableBean.getFTitle());
    }

    /**
     * 加载背景图
     *
     * @param url 地址
     */
    private void loadBackground(String url) {
        // The loading GIF is shown and restarted for every load and hidden again in either Glide
        // callback.
        loadingView.setVisibility(View.VISIBLE);

        if (loadingDrawable == null && loadingView != null) {
            loadingDrawable = (GifDrawable) loadingView.getDrawable();
        }

        if (loadingDrawable != null) {
            loadingDrawable.start();
        }

        SimpleTarget target = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                // Screen size is read each time an image arrives, just before fitBackground uses
                // it; adding the navigation bar height lets the scaled image reach under that bar.
                WindowManager wm = (WindowManager) PlayerResourceActivity.this.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                screenWidth = display.getWidth();
                screenHeight = display.getHeight() + ImmersionBar.getNavigationBarHeight(PlayerResourceActivity.this.activity);

                if (drawable != null) {
                    // Fix the Matrix
                    fitBackground(drawable);
                }

                if (PlayerResourceActivity.this.loadingDrawable != null && PlayerResourceActivity.this.loadingView != null) {
                    PlayerResourceActivity.this.loadingDrawable.stop();
                    PlayerResourceActivity.this.loadingDrawable.removeAnimationListener(null);
                    PlayerResourceActivity.this.loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                if (PlayerResourceActivity.this.loadingDrawable != null) {
                    PlayerResourceActivity.this.loadingDrawable.stop();
                }
                if (PlayerResourceActivity.this.loadingView != null) {
                    PlayerResourceActivity.this.loadingView.setVisibility(View.GONE);
                }
            }
        };

        // Loading with the application context ties the request to the app rather than this
        // activity; DiskCacheStrategy.DATA caches the downloaded source data.
        GlideApp.with(AndroidUtils.getAppContext())
                .asDrawable()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .load(url)
                .into(target);
    }

    private void setupToolbar() {
        // The status bar is made transparent and ImmersionBar pads the toolbar below it with light
        // status-bar text, so the backdrop shows behind the bar.
        setStatusBarColor(false, R.color.translate);
        immersionBar.titleBar(toolbar).flymeOSStatusBarFontColor(R.color.white).statusBarDarkFont(false).init();
        if (toolbar != null) {
            toolbar.setBackgroundColor(Color.parseColor("#55555555"));
            // The toolbar divider is forced to 1 dp tall; requestLayout applies the changed
            // height.
            toolbarLine.getLayoutParams().height = AndroidUtils.dpToPx(1);
            toolbarLine.requestLayout();
            toolbarLine.setBackgroundColor(Color.parseColor("#22ffffff"));
            controllerLine.setBackgroundColor(Color.parseColor("#22ffffff"));
            titleText.setTextColor(AndroidUtils.getColor(R.color.white));
            backImage.setImageResource(R.drawable.ic_white_back);
            backToolbar.setVisibility(View.VISIBLE);
            // Default title; preparePlayback replaces it with the track title when one exists.
            titleText.setText("资源");
            rightToolbar.setVisibility(View.VISIBLE);
            rightImage.setImageResource(R.drawable.ic_white_share);
        }
    }

    /**
     * 对View进行模糊处理操作
     *
     * @param bv 需要模糊背景的 View
     */
    private void blurView(final View bv, int bitmapRadius, int sentSize) {
        // Copies the part of backgroundImage's drawing cache under bv into a bitmap of bv's
        // measured size, blurs it and sets it as bv's background; translating by minus bv's left
        // and top moves that part to the origin, so a view 1600 px down draws the cache shifted up
        // 1600 px.
        try {
            backgroundImage.buildDrawingCache();
            Bitmap bmp = backgroundImage.getDrawingCache();
            // A view not yet measured has width or height 0, which makes createBitmap throw; the
            // catch below then leaves the view's old background in place.
            Bitmap viewPortionBmp = Bitmap.createBitmap(bv.getMeasuredWidth(), bv.getMeasuredHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(viewPortionBmp);
            canvas.translate(-bv.getLeft(), -bv.getTop());
            canvas.drawBitmap(bmp, 0, 0, null);
            // The two size arguments go to Blur.blur as (bitmap, scale, radius), with sentSize
            // used as the scale.
            Bitmap blurBitmap = blurBitmap(bitmapRadius, sentSize, viewPortionBmp);
            if (!viewPortionBmp.isRecycled()) {
                viewPortionBmp.recycle();
            }
            if (bmp.isRecycled()) {
                bmp.recycle();
            }
            Drawable drawable = new BitmapDrawable(getResources(), blurBitmap);
            bv.setBackgroundDrawable(drawable);
            // On API 26 and later, when the controller panel is blurred, the navigation bar takes
            // the colour of the pixel two in from its bottom-right corner so the bar continues the
            // panel; splitting and recombining the channels gives the same ARGB value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (controllerLayout == bv) {
                    int navigationBarColorInt = blurBitmap.getPixel(blurBitmap.getWidth() - 2, blurBitmap.getHeight() - 2);
                    int a = Color.alpha(navigationBarColorInt);
                    int r = Color.red(navigationBarColorInt);
                    int g = Color.green(navigationBarColorInt);
                    int b = Color.blue(navigationBarColorInt);
                    immersionBar.navigationBarColorInt(Color.argb(a, r, g, b));
                    immersionBar.init();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Bitmap blurBitmap(int bitmapRadius, int scaleXY, Bitmap bitmap) {
        return Blur.blur(bitmap, scaleXY, bitmapRadius);
    }

    /**
     * 对图片处理
     *
     * @param drawable drawable
     */
    private void fitBackground(Drawable drawable) {
        // Landscape images are scaled to fill the screen height; portrait or square ones to the
        // width plus 400 px, raised to fill the height if still short. For a 1080x2340 screen and
        // an 800x1200 image: 1480/800 gives 1.85, 1200x1.85 is 2220, under 2340, so the scale
        // becomes 2340/1200, 1.95. A 1600x900 image gets 2340/900, 2.6.
        if (drawable == null) {
            return;
        }

        // 图片原始尺寸
        int oH = drawable.getIntrinsicHeight();
        int oW = drawable.getIntrinsicWidth();
        float scale;

        if (oW > oH) {
            scale = screenHeight / oH;
        } else {
            scale = (screenWidth + 400) / oW;
            // 缩放后
            if (oH * scale < screenHeight) {
                scale = screenHeight / oH;
            }
        }

        float sW = oW * scale;

        Matrix baseMatrix = new Matrix();
        baseMatrix.setScale(scale, scale);
        baseMatrix.postTranslate(0, 0);

        if (backgroundImage != null) {
            backgroundImage.setImageMatrix(null);
            backgroundImage.setImageMatrix(baseMatrix);
            backgroundImage.setImageDrawable(drawable);

            // If the panel was open when a new image arrives, reopening it loads the current
            // track's lyrics and blurs the panel over the new image at once.
            if (lyricShowing) {
                // 显示歌词面板
                showLyricPanel();
                blurView(lyricContainer, 10, 20);
            }

            // Arms the toolbar and controller blur for the next pre-draw, and disarms the lyric
            // blur that showLyricPanel just armed, since that blur has already been done.
            backgroundLayoutPending = true;
            lyricLayoutPending = false;
            // 监听View布局过程
            backgroundImage.getViewTreeObserver().removeOnPreDrawListener(backgroundPreDrawListener);
            backgroundPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                @SuppressLint("ResourceType")
                public boolean onPreDraw() {
                    // Returning true lets drawing go on; the blur waits until the first pre-draw,
                    // when the new image and the panels are laid out.
                    if (PlayerResourceActivity.this.backgroundLayoutPending) {
                        PlayerResourceActivity.this.backgroundLayoutPending = false;
                        PlayerResourceActivity.this.blurView(toolbar, 10, 20);
                        PlayerResourceActivity.this.blurView(controllerLayout, 10, 20);
                    }

                    return true;
                }
            };
            backgroundImage.getViewTreeObserver().addOnPreDrawListener(backgroundPreDrawListener);

            lyricContainer.getViewTreeObserver().removeOnPreDrawListener(lyricPreDrawListener);
            lyricPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Fires only after showLyricPanel arms the flag, so the panel is blurred once
                    // it is visible and measured.
                    if (PlayerResourceActivity.this.lyricLayoutPending) {
                        PlayerResourceActivity.this.lyricLayoutPending = false;
                        PlayerResourceActivity.this.blurView(PlayerResourceActivity.this.lyricContainer, 10, 20);
                    }

                    return true;
                }
            };
            lyricContainer.getViewTreeObserver().addOnPreDrawListener(lyricPreDrawListener);
        }
    }

    /**
     * 背景图片横向往返滚动动画。
     *
     * @param baseMatrix 图片缩放转换矩阵
     */
    private void startScrollAnimation(float sW, Matrix baseMatrix) {
        coverAnimator = ValueAnimator.ofFloat(0, sW);
        coverAnimator.setDuration(30000).setInterpolator(new LinearInterpolator());
        scrollListener = new ScrollUpdateListener(baseMatrix);
        coverAnimator.addUpdateListener(scrollListener);
        coverAnimator.setRepeatMode(ValueAnimator.REVERSE);
        coverAnimator.setRepeatCount(ValueAnimator.INFINITE);
        coverAnimator.setStartDelay(1000);
        coverAnimator.start();
    }

    // 对背景图片进行动画
    class ScrollUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        /**
         * On each frame the image is offset horizontally from a copy of the base matrix by the
         * animated value, and the toolbar and controller are blurred again; while paused, frames
         * still record savedPlayTime but move nothing.
         */
        private final Matrix baseMatrix;
        private boolean paused = false;

        public ScrollUpdateListener(Matrix baseMatrix) {
            // Copying keeps later changes to the caller's matrix from moving the base position.
            this.baseMatrix = new Matrix(baseMatrix);
        }

        public void pauseScroll() {
            paused = true;
        }

        public void resumeScroll() {
            paused = false;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float deltaX = (float) animation.getAnimatedValue();
            savedPlayTime = coverAnimator.getCurrentPlayTime();
            if (!paused) {
                Matrix tempMatrix = new Matrix(baseMatrix);
                tempMatrix.postTranslate(deltaX, 0);
                backgroundImage.setImageMatrix(tempMatrix);
                backgroundImage.invalidate();
                blurView(toolbar, 10, 20);
                blurView(controllerLayout, 10, 20);
            }

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A tap (under 50 px of movement on both axes) toggles the lyric panel and is consumed; a
        // larger move, or any other action, is passed to the activity's onTouchEvent. A 30 px by
        // 10 px swipe toggles; an 80 px swipe does not.
        boolean handled = true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moveX = 0f;
                moveY = 0f;
                touchDownX = event.getRawX();
                touchDownY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = Math.abs(event.getRawX() - touchDownX);
                moveY = Math.abs(event.getRawY() - touchDownY);
                break;
            case MotionEvent.ACTION_UP:
                LevelLogger.info("baseX:" + moveX + ",baseY:" + moveY);
                if (moveX < 50 && moveY < 50) {
                    if (lyricShowing) {
                        hideLyricPanel();
                    } else {
                        showLyricPanel();
                    }
                    break;
                }
                // 移动距离过大时交给默认处理
            default:
                // Also reached by an ACTION_UP that moved too far, and by cancel or multi-touch
                // actions; the result is whatever the activity's onTouchEvent returns.
                handled = super.onTouchEvent(event);
                break;
        }

        return handled;
    }


    class PlaybackProgressTask implements Runnable {

        @Override
        public void run() {
            // The task posts its next run before doing any work, so it keeps repeating every 500
            // ms until handler.removeCallbacks(progressTask) is called. Every run comes from the
            // handler, and the UI updates below go through runOnUiThread.
            handler.postDelayed(this, 500);

            if (mediaPlayer != null) {
                // Duration is re-read each tick; the position in ms becomes the seek bar value,
                // matching the max set from the duration in onPrepared.
                duration = mediaPlayer.getDuration();
                currentPosition = mediaPlayer.getCurrentPosition();

                final String mCurrDurationText = TextFormatUtils.formatShortDuration(currentPosition);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressSeekBar.setProgress((int) currentPosition);
                        startTimeText.setText(mCurrDurationText);
                        if (lyricShowing) {
                            lyricView.setCurrentTimeMillis(currentPosition);
                        }

                        // A negative position is taken as the end of the track and triggers the
                        // same advance as the completion listener.
                        if (currentPosition < 0) {
                            onPlaybackComplete();
                        }
                    }
                });
            }
        }
    }

    /**
     * Download callbacks only log; whether a cached file is played is decided later in
     * preparePlayback by asking the presenter for its Progress record.
     */
    @Override
    public void onDownloadStart(Progress progress) {
        LevelLogger.info(tag, "音乐开始缓存：" + progress.fraction);
    }

    @Override
    public void onDownloadFinish(File file, Progress progress) {
        LevelLogger.info(tag, "音乐缓存完成：" + file.getPath());
    }

    @Override
    public void onDownloadProgress(Progress progress) {
        LevelLogger.info(tag, "音乐缓存中：" + progress.fraction);
    }

    @Override
    public void onDownloadError(Progress progress) {
        LevelLogger.info(tag, "音乐缓存开始");
    }

    @Override
    protected int getLayoutId() {
        // Layout holding every view that initViews looks up.
        return R.layout.activity_player_resource;
    }

    @Override
    protected void onResume() {
        // Paired with the cancel in onPause, so the backdrop scroll runs only while the activity
        // is in the foreground.
        if (coverAnimator != null) {
            coverAnimator.start();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        if (coverAnimator != null) {
            coverAnimator.cancel();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Teardown runs before super.onDestroy: receivers and audio focus first, then the
        // presenter, loading GIF, animator, player and backdrop resources.
        unregisterNetReceiver();
        unregisterPhoneReceiver();
        abandonAudioFocus();
        // Lets the share SDK release what it holds for this activity.
        UMShareAPI.get(this).release();

        if (presenter != null) {
            presenter.stop();
        }

        if (loadingDrawable != null) {
            loadingDrawable.stop();
            loadingDrawable.recycle();
            loadingDrawable.removeAnimationListener(null);
            loadingDrawable = null;
        }

        if (coverAnimator != null) {
            coverAnimator.removeAllUpdateListeners();
            coverAnimator.removeAllListeners();
            scrollListener = null;
            coverAnimator = null;
        }

        if (mediaPlayer != null) {
            // The finally block still releases and clears the player even if detaching a listener
            // throws.
            try {
                mediaPlayer.setOnPreparedListener(null);
                mediaPlayer.setOnCompletionListener(null);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        // Detaches the pre-draw listeners and frees the background bitmap while the views still
        // exist.
        releaseBackground();
        super.onDestroy();
    }

    /**
     * Release background
     */
    private void releaseBackground() {
        // Reads backgroundImage's background, not its image drawable; only a BitmapDrawable has
        // its bitmap recycled, any other type just has its callback detached, then the pre-draw
        // listeners from fitBackground are removed and the matrix cleared.
        if (backgroundImage != null) {
            Bitmap bitmap = null;
            if (backgroundImage.getBackground() != null) {
                try {
                    bitmap = ((BitmapDrawable) backgroundImage.getBackground()).getBitmap();
                } catch (ClassCastException e) {
                    backgroundImage.getBackground().setCallback(null);
                }
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }

            backgroundImage.getViewTreeObserver().removeOnPreDrawListener(backgroundPreDrawListener);
            lyricContainer.getViewTreeObserver().removeOnPreDrawListener(lyricPreDrawListener);
            backgroundImage.setImageMatrix(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_audio_play:
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        pausePlayback();
                    } else {
                        // When getCurrentPosition() is 0 or equals getDuration(), the track is prepared again from the start;
                        // any other position is simply resumed.
                        if (mediaPlayer.getCurrentPosition() == 0 || mediaPlayer.getCurrentPosition() == mediaPlayer.getDuration()) {
                            preparePlayback();
                        } else {
                            startPlayback();
                        }
                    }
                }
                break;
            case R.id.btn_audio_before:
                // The flag is cleared before switching and restored when the new track is prepared
                // or the switch is refused, so taps in between are ignored.
                if (mediaPlayer != null && canSwitchTrack) {
                    canSwitchTrack = false;
                    playPrevious();
                }

                break;
            case R.id.btn_audio_next:
                if (mediaPlayer != null && canSwitchTrack) {
                    canSwitchTrack = false;
                    playNext();
                }

                break;
            case R.id.cons_toolbar_Back:
                onBackPressed();
                break;
            case R.id.cons_toolbar_Right:
                shareResource();
                break;
            case R.id.tvActionShowText:
                if (lyricShowing) {
                    hideLyricPanel();
                } else {
                    showLyricPanel();
                }

                break;
        }
    }

    private void shareResource() {
        // Opens a share board with four targets; the shared item is a web link to the current
        // entry's share URL with its title, a fixed description and its thumbnail,
        // scale-compressed. Success and cancel show a message; start and error are only logged.
        SHARE_MEDIA[] shares = new SHARE_MEDIA[]{SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE};
        ShareAction shareAction = new ShareAction(activity).setDisplayList(shares).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                LevelLogger.info(share_media.toString());
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                showMessage(null, "分享成功");
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                LevelLogger.info(share_media.toString());
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                showMessage(null, "取消分享");
            }
        });

        TableBean resourceInfo = resourceList.get(currentIndex);
        UMImage image = new UMImage(activity, ApiUrls.prependBaseUrl(resourceInfo.getSThumbPic()));
        image.compressStyle = UMImage.CompressStyle.SCALE;
        UMWeb umWeb = new UMWeb(resourceInfo.getShareUrl(), resourceInfo.getSTitle(), "汇集英语学习资料，学习英语更轻松。", image);
        shareAction.withMedia(umWeb);

        ShareBoardConfig config = new ShareBoardConfig();
        config.setMenuItemBackgroundShape(ShareBoardConfig.SHAREBOARD_POSITION_CENTER);
        shareAction.open(config);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the share SDK receive the outcome of the screens it opened.
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 播放下一首
     */
    private void playNext() {
        // Goes ahead when online or when the next file (wrapping to the first) exists locally.
        // Past the end, index -1 and a recursive call give 0: with 3 items at index 2, 3 is not
        // below 3, so -1, then the check repeats for index 0 and plays it.
        if (NetworkUtils.isNetworkConnected() || isNeighborCached(true)) {
            currentIndex += 1;
            if (currentIndex < resourceList.size()) {
                if (coverAnimator != null) {
                    coverAnimator.end();
                    coverAnimator.cancel();
                    coverAnimator.removeAllUpdateListeners();
                }
                TableBean tableBean = resourceList.get(currentIndex);
                loadBackground(ApiUrls.prependBaseUrl(tableBean.getSThumbPic()));
                preparePlayback();
            } else {
                currentIndex = -1;
                // 点击循环
                playNext();
            }
        } else {
            // When the button started this call canSwitchTrack is already false, so only the
            // message shows; when onPlaybackComplete started it the flag is still true, so the
            // current track restarts from the beginning.
            showMessage(null, "请检查网络！");
            if (canSwitchTrack && mediaPlayer != null) {
                mediaPlayer.seekTo(0L);
                startPlayback();
            }
            canSwitchTrack = true;
        }
    }

    /**
     * 播放上一首
     */
    private void playPrevious() {
        LevelLogger.info("Audio", "preAudio:" + currentIndex);
        // Index 0 wraps to the last entry: with 3 items, previous from 0 plays index 2; otherwise
        // the index steps back by one before the backdrop reloads and the track is prepared.
        if (NetworkUtils.isNetworkConnected() || isNeighborCached(false)) {
            if (currentIndex > 0) {
                currentIndex -= 1;
                if (coverAnimator != null) {
                    coverAnimator.end();
                    coverAnimator.cancel();
                    coverAnimator.removeAllUpdateListeners();
                }
                TableBean tableBean = resourceList.get(currentIndex);
                loadBackground(ApiUrls.prependBaseUrl(tableBean.getSThumbPic()));
                preparePlayback();
            } else {
                currentIndex = resourceList.size() - 1;
                if (coverAnimator != null) {
                    coverAnimator.end();
                    coverAnimator.cancel();
                    coverAnimator.removeAllUpdateListeners();
                }
                TableBean tableBean = resourceList.get(currentIndex);
                loadBackground(ApiUrls.prependBaseUrl(tableBean.getSThumbPic()));
                preparePlayback();
            }
        } else {
            // Reached only from the previous button, where canSwitchTrack is already false, so
            // only the message shows before the flag is reset.
            showMessage(null, "请检查网络！");
            if (canSwitchTrack && mediaPlayer != null) {
                mediaPlayer.seekTo(0L);
                mediaPlayer.start();
            }
            canSwitchTrack = true;
        }
    }

    /**
     * 获取的邻居是否已经缓存音频文件
     *
     * @param isNext 是否是下一首
     * @return 当前音频文件已经缓存，返回true
     */
    private boolean isNeighborCached(boolean isNext) {
        // Finds the neighbour with wrap-around, so with 4 items next of 3 is 0 and previous of 0
        // is 3, and reports only whether its file exists, without checking the download status
        // that preparePlayback also requires.
        File file;
        int neighborIndex = currentIndex;
        if (isNext) {
            neighborIndex++;
            if (neighborIndex >= resourceList.size()) {
                neighborIndex = 0;
            }
        } else if (--neighborIndex < 0) {
            neighborIndex = resourceList.size() - 1;
        }

        file = getLocalAudioFile(resourceList.get(neighborIndex).getSAudio());
        return file.exists();
    }

    /**
     * @param lyric 歌词
     */
    private void loadLyric(String lyric) {
        // getSText must not be null here, since replaceAll on null throws; each pair of newlines
        // is replaced once, so three in a row become two.
        lyric = lyric.replaceAll("\n\n", "\n");
        lyricView.setLyric(lyric);
        // Scrolling to the last position the progress task saw makes a panel opened mid-track
        // start at the current line.
        lyricView.scrollToTime(currentPosition);
    }


    /**
     * 播放音频
     */
    private void preparePlayback() {
        try {
            // Both flags are reset for every track before the source is chosen.
            audioCached = false;
            playbackPaused = false;
            final TableBean resourceInfo = resourceList.get(currentIndex);
            String music_name = resourceInfo.getSTitle();
            //播放链接
            String url = resourceInfo.getSAudio();
            if (TextUtils.isEmpty(music_name)) {
                titleText.setText("资源");
            } else {
                titleText.setText(music_name);
            }

            LevelLogger.info(tag, "当前音频地址：" + resourceInfo.getSAudio());
            startTimeText.setText(TextFormatUtils.formatShortDuration(0L));
            progressSeekBar.setProgress(0);
            // The player is reset before a new source is set, which also stops the current track.
            mediaPlayer.reset();

            File musicFile = getLocalAudioFile(url);
            Progress progress = presenter.getProgress(resourceInfo.getSAudio());

            // A local file counts as cached only if it exists and the presenter's record says
            // FINISH, so a partly downloaded file is never played.
            if (progress != null) {
                if (musicFile.exists() && progress.status == Progress.FINISH) {
                    audioCached = true;
                    mediaPlayer.setDataSource(Uri.fromFile(musicFile));
                    LevelLogger.info(tag, "音频缓存地址：" + musicFile.getPath());
                }
            }

            // Without a finished cache, an online device streams the remote URL and starts a
            // download for later; offline, the no-network overlay and message show, the network
            // receiver is registered so netEventBus can prepare again on reconnect, and nothing is
            // prepared.
            if (!audioCached) {
                // 检查网络
                if (NetworkUtils.isNetworkConnected()) {
                    mediaPlayer.setDataSource(Uri.parse(ApiUrls.prependBaseUrl(resourceInfo.getSAudio())));
                    // 缓存音频，连接状态下开启缓存
                    presenter.download(resourceInfo.getSAudio());
                } else {
                    netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
                    showMessage(null, "请检查网络");
                    registerNetReceiver();
                    return;
                }
            }

            mediaPlayer.prepareAsync();

            // 监听准备播放完毕事件
            mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared() {
                    // When ready, playback starts, the bar's max becomes the duration in ms, the
                    // end time is shown, the progress task begins and track switching is allowed
                    // again.
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                        duration = mediaPlayer.getDuration();
                        progressSeekBar.setMax((int) duration);
                        endTimeText.setText(TextFormatUtils.formatShortDuration(duration));
                        playButton.setImageResource(R.drawable.ic_resource_play_state);
                        // 更新歌曲播放进度
                        handler.post(progressTask);
                        canSwitchTrack = true;
                        // Streamed tracks register the network receiver so connectivity changes
                        // reach netEventBus.
                        if (!audioCached) {
                            registerNetReceiver();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    private File getLocalAudioFile(String url) {
        File musicFile;
        // The file name comes from FileHelper.lastPathSegment(url) under AppDirs.audioDir, so URLs
        // that yield the same segment share one local file.
        String fileName = AppDirs.audioDir.concat(File.separator).concat(FileHelper.lastPathSegment(url));
        musicFile = new File(fileName);
        return musicFile;
    }

    /**
     * 开始播放音频
     */
    private void startPlayback() {
        // Acts only when not already playing; it clears playbackPaused and restarts the progress
        // task that pausePlayback removed.
        if (mediaPlayer != null) {

            if (!mediaPlayer.isPlaying()) {
                LevelLogger.info("Music Start");

                playButton.setImageResource(R.drawable.ic_resource_theme_play_state);
                mediaPlayer.start();
                playbackPaused = false;
                // 更新歌曲播放进度
                handler.post(progressTask);
            }
        }
    }

    /**
     * 暂停播放音频
     */
    private void pausePlayback() {
        // Acts only while playing; removing the progress task freezes the seek bar, time label and
        // lyric highlight at the pause point.
        if (mediaPlayer != null) {

            if (mediaPlayer.isPlaying()) {
                LevelLogger.info("Music Pause");
                mediaPlayer.pause();
                playbackPaused = true;
                playButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
                handler.removeCallbacks(progressTask);
            }
        }
    }

    /**
     * 播放完成操作
     */
    private void onPlaybackComplete() {
        LevelLogger.info("Audio", "Stop");

        // Stops the player and the progress updates, then advances with canSwitchTrack usually
        // still true, so an unreachable next track offline makes the current one restart.
        mediaPlayer.stopPlayback();
        playButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
        handler.removeCallbacks(progressTask);
        playNext();
    }

    /**
     * 显示歌词面板
     */
    private void showLyricPanel() {
        // Arms the one-shot lyric blur for the next pre-draw, loads the current entry's text,
        // fades the toggle text to alpha 0 and stops the backdrop scroll; scrollListener is
        // assigned together with coverAnimator, so it is set here.
        lyricShowing = true;
        lyricContainer.setBackgroundColor(Color.parseColor("#22eeeeee"));
        lyricContainer.setVisibility(View.VISIBLE);
        lyricLayoutPending = true;

        // 加载歌词文件
        final TableBean resourceInfo = resourceList.get(currentIndex);
        loadLyric(resourceInfo.getSText());
        actionShowText.setAlpha(0f);

        if (coverAnimator != null) {
            // 取消动画
            coverAnimator.cancel();
            scrollListener.pauseScroll();
        }
    }

    /**
     * 隐藏歌词面板
     */
    private void hideLyricPanel() {
        // Disarms the lyric blur, clears the lyric view, restores the toggle text and restarts the
        // scroll from savedPlayTime after a 100 ms delay.
        lyricLayoutPending = false;
        lyricShowing = false;
        lyricContainer.setVisibility(View.GONE);
        lyricContainer.setBackgroundColor(Color.parseColor("#22eeeeee"));
        if (lyricView != null) {
            lyricView.reset();
        }

        actionShowText.setAlpha(1f);

        if (coverAnimator != null) {
            // 继续动画
            coverAnimator.setCurrentPlayTime(savedPlayTime);
            coverAnimator.setStartDelay(100);
            scrollListener.resumeScroll();
            coverAnimator.start();
        }
    }

    @Override
    public void onBackPressed() {
        // The player is reset and the progress task removed before leaving, and focus is given up
        // here; onDestroy's later abandonAudioFocus then does nothing because audioManager is
        // already null.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
                handler.removeCallbacks(progressTask);
                progressTask = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        abandonAudioFocus();
        super.onBackPressed();
    }
}
