/*
 * Full-window player screen that plays the URL from the "VideoUrl" intent extra in a
 * PLVideoTextureView. It keeps a portrait controller bar and a landscape one in step, and each has
 * a play button, time labels and a seek bar. initEvents reads the URL, sets up the window, then
 * calls initViews and loadUserInfo in that order. The prepared callback calls play, which starts
 * the ProgressUpdater loop that refreshes both bars every 500 ms on controllerHandler. The
 * fullScreen flag decides which bar a tap on the video toggles and which layout a video size
 * change applies.
 */
package com.gardavio.eng100.base.view;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.DateTimeHelper;
import com.gardavio.eng100.base.utils.ScreenUtils;
import com.gardavio.eng100.base.utils.ToastUtils;

public class VideoPlayerActivity extends BaseActivity {
    private LinearLayout videoController;
    private LinearLayout horizontalController;
    private LinearLayout speedContainer;
    private PLVideoTextureView videoView;
    private String videoUrl;
    private TextView endTime;
    private TextView endHTime;
    private ImageView playStatusImage;
    private ImageView horizontalPlayStatusImage;
    private ImageView fullScreenImage;
    private ImageView horizontalFullScreenImage;
    private LinearLayout playStatusLayout ;
    private LinearLayout fullScreenLayout ;
    private TextView startTime;
    private TextView startHTime;
    private AppCompatSeekBar seekBar;
    private AppCompatSeekBar horizontalSeekBar;
    /**
     * Created while the activity is constructed, so it posts to that thread's looper. The progress
     * loop and the hide task share it, and removeCallbacks on it cancels either one.
     */
    private Handler controllerHandler = new Handler();
    private FrameLayout videoFrame;
    private ProgressUpdater progressUpdater;
    /**
     * Last position read by the progress loop, in the same units as getDuration.
     */
    private long currentPosition;
    /**
     * Tells the play button whether to pause or play; play, pause, completion and the toggle
     * branch all set it.
     */
    private boolean playing = false;
    /**
     * The pending auto-hide task, kept so that a tap hiding the bar early can cancel it.
     */
    private HideControllerTask hideTask = null;
    private ConstraintLayout videoContainer ;
    /**
     * Set once the full-screen button has requested landscape; it selects the horizontal
     * controller and the full-screen layout.
     */
    private boolean fullScreen = false;
    private LinearLayout backLayout;
    private LinearLayout speedLayout;
    private TextView actionNormal;
    private TextView action12;
    private TextView action15;
    private TextView action18;
    private float playSpeed = 1.0f;


    @Override
    protected void initViews() {
        videoView = findViewById(R.id.plVideoView);
        videoController = findViewById(R.id.llVideoController);
        horizontalController = findViewById(R.id.llHVideoController);
        playStatusImage = findViewById(R.id.imagePlayStatus);
        horizontalPlayStatusImage = findViewById(R.id.imageHPlayStatus);
        startTime = findViewById(R.id.tvStartTime);
        startHTime = findViewById(R.id.tvStartHTime);
        seekBar = findViewById(R.id.videoSeekbar);
        horizontalSeekBar = findViewById(R.id.videoHSeekbar);
        endTime = findViewById(R.id.tvEndTime);
        endHTime = findViewById(R.id.tvHEndTime);
        fullScreenImage = findViewById(R.id.imageFullScreen);
        horizontalFullScreenImage = findViewById(R.id.imageHFullScreen);
        playStatusLayout = findViewById(R.id.llPlayStatus);
        fullScreenLayout = findViewById(R.id.llFullscreen);
        videoContainer = findViewById(R.id.consVideoContainer);
        videoFrame = findViewById(R.id.flVideo);
        backLayout = findViewById(R.id.llBack);
        speedLayout = findViewById(R.id.llTimeSpeed);
        speedContainer = findViewById(R.id.llTimeSpeedContainer);

        actionNormal = findViewById(R.id.tvActionNormal);
        action12 = findViewById(R.id.tvAction12);
        action15 = findViewById(R.id.tvAction15);
        action18 = findViewById(R.id.tvAction18);

        actionNormal.setOnClickListener(this);
        action12.setOnClickListener(this);
        action15.setOnClickListener(this);
        action18.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        speedLayout.setOnClickListener(this);
        playStatusImage.setOnClickListener(this);
        fullScreenImage.setOnClickListener(this);
        videoFrame.setOnClickListener(this);
        playStatusLayout.setOnClickListener(this);
        fullScreenLayout.setOnClickListener(this);
        horizontalController.setVisibility(View.GONE);
        videoController.setVisibility(View.VISIBLE);
        horizontalController.setOnClickListener(this);
        videoController.setOnClickListener(this);
        // The two seek bars get identical listeners, so either one can scrub.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out the setProgress calls made by play and the progress loop,
                // which would otherwise seek the player to its own position on every tick.
                if (fromUser && videoView != null) {
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback is held while the thumb is being dragged.
                videoView.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, seeks to the final thumb position and resumes playback.
                if (videoView != null) {
                    videoView.seekTo(seekBar.getProgress());
                    videoView.start();
                }
            }
        });
        // Same listener as the portrait bar, attached to the landscape controller.
        horizontalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && videoView != null) {
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                videoView.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (videoView != null) {
                    videoView.seekTo(seekBar.getProgress());
                    videoView.start();
                }
            }
        });
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {

    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // A tap on the video toggles the controller for the current mode. Hiding it cancels the
        // pending hide task; showing it schedules a new one 8000 ms later.
        if (id == R.id.flVideo) {
            if (fullScreen) {
                if (horizontalController.getVisibility() == View.VISIBLE) {
                    controllerHandler.removeCallbacks(hideTask);
                    hideTask = null;
                    horizontalController.setVisibility(View.INVISIBLE);
                } else {
                    horizontalController.setVisibility(View.VISIBLE);
                    HideControllerTask task = new HideControllerTask();
                    hideTask = task;
                    controllerHandler.postDelayed(task, 8000);
                }
                // In full screen the same tap also closes an open speed panel.
                if (speedContainer.getVisibility() == View.VISIBLE){
                    speedContainer.setVisibility(View.INVISIBLE);
                }
            } else {
                if (videoController.getVisibility() == View.VISIBLE) {
                    controllerHandler.removeCallbacks(hideTask);
                    hideTask = null;
                    videoController.setVisibility(View.INVISIBLE);
                } else {
                    videoController.setVisibility(View.VISIBLE);
                    HideControllerTask task = new HideControllerTask();
                    hideTask = task;
                    controllerHandler.postDelayed(task, 8000);
                }
            }
        } else if (id == R.id.llPlayStatus || id == R.id.imagePlayStatus) {
            if (videoView != null) {
                // The choice comes from the playing flag, not from asking the player.
                if (playing) {
                    playing = false;
                    pause();
                } else {
                    playing = true;
                    play();
                }
            }
        } else if (id == R.id.llFullscreen || id == R.id.imageFullScreen) {
            // Only flips the flag, the container colour and the requested orientation; the view
            // sizes change later in onConfigurationChanged or in the video size callback.
            if (!fullScreen) {
                fullScreen = true;
                videoContainer.setBackgroundColor(AndroidUtils.getColor(R.color.videoWindowTranslateGrey));
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                fullScreen = false;
                videoContainer.setBackgroundColor(AndroidUtils.getColor(R.color.black));
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (id == R.id.llBack) {
            // Steps back 5000 units. At 12000 it seeks to 7000, at 3000 or less it seeks to 0, and
            // a position past the reported duration is left alone.
            long duration = videoView.getDuration();
            long position = videoView.getCurrentPosition();
            if (position > 5000 && position <= duration){
                videoView.seekTo(position - 5000);
            }else if (position <= 5000){
                videoView.seekTo(0);
            }
        } else if (id == R.id.tvActionNormal) {
            // Each speed choice sets the player speed and highlights the matching label by index,
            // from 0 to 3.
            playSpeed = 1.0f ;
            videoView.setPlaySpeed(playSpeed);
            updateSpeedButtons(0);
        } else if (id == R.id.tvAction12) {
            playSpeed = 1.2f ;
            videoView.setPlaySpeed(playSpeed);
            updateSpeedButtons(1);
        } else if (id == R.id.tvAction15) {
            playSpeed = 1.5f;
            videoView.setPlaySpeed(playSpeed);
            updateSpeedButtons(2);
        } else if (id == R.id.tvAction18) {
            playSpeed = 1.8f;
            videoView.setPlaySpeed(playSpeed);
            updateSpeedButtons(3);
        } else if (id == R.id.llTimeSpeed) {
            // Outside full screen the speed button does nothing.
            if (fullScreen){
                if (speedContainer.getVisibility() == View.VISIBLE){
                    speedContainer.setVisibility(View.INVISIBLE);
                }else{
                    speedContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * position is a child index in speedContainer that counts every child, so the speed labels
     * must sit at indices 0 to 3 in the order normal, 1.2, 1.5, 1.8. The TextView at that index
     * gets app_main_20cb89 and every other TextView child gets white; children that are not
     * TextViews are skipped.
     */
    private void updateSpeedButtons (int position){

        int count = speedContainer.getChildCount() ;
        for (int i = 0 ; i < count ; i++){
            View view = speedContainer.getChildAt(i) ;
            if (view instanceof TextView){
                TextView action = (TextView) view ;
                if (i == position){
                    action.setTextColor(AndroidUtils.getColor(R.color.app_main_20cb89));
                }else{
                    action.setTextColor(AndroidUtils.getColor(R.color.white));
                }
            }
        }

    }

    @Override
    protected void initPresenters() {

    }

    public void setVideoUrl(String url) {
        videoUrl = url;
    }

    /**
     * Registers the player callbacks before setting the path, so the prepared callback, which
     * calls play, is in place before loading starts. It needs initViews to have run first, and it
     * creates progressUpdater, which play and pause use.
     */
    public void loadUserInfo() {
        progressUpdater = new ProgressUpdater();
        videoView.setOnPreparedListener(mp -> play());
        videoView.setOnSeekCompleteListener(() -> {

        });
        // Whenever the stream reports a new size, the layout for the current mode is applied
        // again.
        videoView.setOnVideoSizeChangedListener((width, height) -> {
            if (fullScreen) {
                setFullScreenLayout();
            } else {
                setPortraitLayout();
            }
        });
        // Completion only resets the icons, the loop and the flag, so the next tap on the play
        // button goes through play.
        videoView.setOnCompletionListener(() -> onPlayComplete());
        videoView.setVideoPath(videoUrl);
    }

    /**
     * -1 is MATCH_PARENT, so in full screen the frame and the video both fill their parents;
     * aspect ratio mode 1 is passed to the player.
     */
    private void setFullScreenLayout() {
        ViewGroup.LayoutParams layoutParams = videoFrame.getLayoutParams();
        layoutParams.width = -1;
        layoutParams.height = -1;
        videoController.requestLayout();
        ViewGroup.LayoutParams layoglParams = videoView.getLayoutParams();
        layoglParams.width = -1;
        layoglParams.height = -1;
        videoView.requestLayout();
        videoView.setDisplayAspectRatio(1);
    }

    /**
     * The frame wraps its content, and the video gets the full screen width and a height of
     * floor(width / 1.6); a 1080 px wide screen gives 1080 by 675.
     */
    private void setPortraitLayout() {
        videoView.setDisplayAspectRatio(2);
        ViewGroup.LayoutParams layoutParams = videoFrame.getLayoutParams();
        layoutParams.width = -1;
        layoutParams.height = -2;
        videoFrame.requestLayout();
        int parentWidth = ScreenUtils.getScreenWidth(this);
        double width = (parentWidth / 1.6f);
        width = Math.floor(width);
        ViewGroup.LayoutParams layoglParams = videoView.getLayoutParams();
        layoglParams.width = parentWidth;
        layoglParams.height = (int) width;
        videoView.requestLayout();
    }

    /**
     * Refreshes both controllers from the player before starting: the time labels, the seek bar
     * range set to the duration, the thumb set to the position, and the pause icon. Duration and
     * position are narrowed to int for the seek bars.
     */
    public void play() {
        long duration = videoView.getDuration();
        long position = videoView.getCurrentPosition();
        String startT = DateTimeHelper.formatMinuteSecond(position);
        String endT = DateTimeHelper.formatMinuteSecond(duration);
        startTime.setText(startT);
        startHTime.setText(startT);
        endHTime.setText(endT);
        endTime.setText(endT);
        seekBar.setMax((int) duration);
        horizontalSeekBar.setMax((int) duration);
        seekBar.setProgress((int) position);
        horizontalSeekBar.setProgress((int) position);
        playStatusImage.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.ic_ijk_pause));
        horizontalPlayStatusImage.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.ic_ijk_pause));
        // startUpdating posts the loop right away; play is reached from the prepared callback and
        // from the play toggle.
        progressUpdater.startUpdating();
        playing = true;
        videoView.start();
    }

    /**
     * Reverses play: shows the play icon, stops the loop, clears the flag and pauses the player.
     */
    public void pause() {
        if (videoView != null) {
            playStatusImage.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.ic_ijk_play));
            horizontalPlayStatusImage.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.ic_ijk_play));
            progressUpdater.stopUpdating();
            playing = false;
            videoView.pause();
        }
    }

    /**
     * Same reset as pause, but without calling videoView.pause.
     */
    public void onPlayComplete() {
        if (videoView != null) {
            playStatusImage.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.ic_ijk_play));
            horizontalPlayStatusImage.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.ic_ijk_play));
            progressUpdater.stopUpdating();
            playing = false;
        }
    }

    @Override
    protected void initEvents() {
        // Has to run before loadUserInfo, which hands videoUrl to the player.
        videoUrl = getIntent().getStringExtra("VideoUrl");
        Window window = getWindow();
        int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;// 全屏显示
        window.addFlags(flags);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above the decor view consumes the system window insets, so child views
            // get no system-bar padding.
            ViewCompat.setOnApplyWindowInsetsListener(window.getDecorView(), new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                    return insets.consumeSystemWindowInsets();
                }
            });
        }
        // Colour 0 is fully transparent in ARGB; the window is then centred and set to fill the
        // screen.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // initViews is called here, before loadUserInfo, because loadUserInfo uses the views it
        // looks up.
        initViews();
        loadUserInfo();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the layout for the new orientation and shows a centred toast; other orientation
        // values are ignored.
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ToastUtils.showCenteredToast("横屏");
            setFullScreenLayout();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            ToastUtils.showCenteredToast("竖屏屏");
            setPortraitLayout();
        }
    }

    @Override
    protected int getLayoutId() {
        // Android requires window features to be requested before the content view is set, so this
        // works only if the layout id is asked for first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
        return R.layout.fragment_video_player;
    }

    /**
     * Maps the two flags to a window state. isFull adds FLAG_FULLSCREEN and requests landscape;
     * otherwise the flag is cleared and portrait is requested. fullAuto picks the reverse variant
     * of either orientation.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private void setScreenOrientation(boolean isFull, boolean fullAuto) {
        if (isFull) {
            // 隐藏状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (fullAuto) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);// 反向横屏
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横屏
            }
        } else {
            // 显示状态栏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (fullAuto) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);// 反向竖屏
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (videoView != null) {
            // Playback and the progress updater are stopped when the window goes away.
            progressUpdater.stopUpdating();
            videoView.stopPlayback();
        }
    }

    /**
     * A self-rescheduling tick on controllerHandler. startUpdating posts it, and each run posts
     * itself again 500 ms ahead, then refreshes the elapsed-time labels and both seek bars. The
     * loop ends only through stopUpdating.
     */
    class ProgressUpdater implements Runnable {
        public void startUpdating() {
            controllerHandler.post(this);
        }

        public void stopUpdating() {
            controllerHandler.removeCallbacks(this);
        }

        @Override
        public void run() {
            controllerHandler.postDelayed(this, 500);
            AndroidUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentPosition = videoView.getCurrentPosition();
                    String text = DateTimeHelper.formatMinuteSecond(currentPosition);
                    startTime.setText(text);
                    startHTime.setText(text);
                    // setProgress from here reports fromUser as false, so the seek listeners do
                    // not seek the player.
                    seekBar.setProgress((int) currentPosition);
                    horizontalSeekBar.setProgress((int) currentPosition);
                }
            });
        }
    }

    /**
     * Reads fullScreen when it runs, not when it was posted, so if the mode changes during the 8 s
     * delay it hides the bar of the new mode.
     */
    class HideControllerTask implements Runnable {
        @Override
        public void run() {
            if (fullScreen) {
                if (horizontalController != null) {
                    horizontalController.setVisibility(View.INVISIBLE);
                }
            } else {
                if (videoController != null) {
                    videoController.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
