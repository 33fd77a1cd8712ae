/*
 * Plays one video from the "videoUrl" intent extra, with a seek bar, elapsed and total time
 * labels, a play/pause button and a fullscreen toggle. initEvents reads the URL and calls
 * toggleFullscreen, which enters landscape fullscreen because isFullscreen starts false.
 * onLoadComplete then wires the player listeners and sets the path. When the player is prepared,
 * onVideoPrepared fills the labels and seek bar and starts a ProgressUpdater that refreshes them
 * every 500 ms until pause, completion or onStop stops it. The play button, the seek bar and these
 * callbacks share the isPlaying flag.
 */
package com.gardavio.eng100.word.pro;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.DateTimeHelper;
import com.gardavio.eng100.word.R;

/*
 * 视频播放页面，支持全屏与非全屏切换，点击视频区域显示或隐藏控制栏，
 * 点击视频区域外关闭页面。
 */
public class PlayVideoActivity extends BaseActivity {

    private String videoUrl;
    private PLVideoTextureView videoView;
    private LinearLayout controllerLayout;
    private ImageView playStatusImage;
    private AppCompatSeekBar seekBar;
    private TextView startTimeText;
    private TextView endTimeText;
    /**
     * Main-thread handler that runs both the progress loop and the delayed controller hide.
     */
    private Handler uiHandler = new Handler();
    private boolean isPlaying = false;
    private ImageView fullscreenButton;
    private RelativeLayout toolbarLayout;
    private ProgressUpdater progressUpdater;
    /**
     * Last position in milliseconds, read by the progress loop.
     */
    private long currentPosition;
    /**
     * Pending auto-hide task, or null when none is scheduled; it is kept so a manual hide can
     * cancel it.
     */
    private ControllerHider hideControllerTask = null;
    /**
     * When false, both flag methods leave the window's FLAG_FULLSCREEN untouched, and toggling
     * changes only orientation, system UI and sizes.
     */
    public boolean fullscreenFlagsEnabled = true;
    /**
     * Sensor landscape lets the device use either landscape direction while in fullscreen.
     */
    public int landscapeOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    public int portraitOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private ImageView backImage;
    private TextView toolbarTitle;
    private FrameLayout videoContainer;
    private ProgressBar loadingView;
    private LinearLayout playStatusLayout;
    /**
     * Starts false, so the first toggleFullscreen call, from initEvents, enters fullscreen.
     */
    private boolean isFullscreen = false;

    @Override
    protected void initViews() {
        videoView = findViewById(R.id.plVideoView);
        controllerLayout = findViewById(R.id.llVideoController);
        playStatusImage = findViewById(R.id.imagePlayStatus);
        startTimeText = findViewById(R.id.tvStartTime);
        seekBar = findViewById(R.id.videoSeekbar);
        endTimeText = findViewById(R.id.tvEndTime);
        videoContainer = findViewById(R.id.flVideo);
        loadingView = findViewById(R.id.loadingView);
        fullscreenButton = findViewById(R.id.fullscreen);
        toolbarLayout = findViewById(R.id.rlToolbar);
        toolbarTitle = findViewById(R.id.tvToolbarTitle);
        backImage = findViewById(R.id.imageBack);

        playStatusImage.setOnClickListener(this);
        videoContainer.setOnClickListener(this);
        controllerLayout.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        toolbarLayout.setVisibility(View.GONE);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every drag movement seeks at once. Progress values are milliseconds, because
                // onVideoPrepared sets the maximum to the duration.
                if (fromUser && videoView != null) {
                    videoView.seekTo(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pauses without touching isPlaying, so the flag still records whether playback
                // was running before the drag.
                videoView.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (videoView != null) {
                    videoView.seekTo(seekBar.getProgress());
                    // Letting go of the thumb resumes playback only if it was playing before
                    // the drag.
                    if (isPlaying) videoView.start();
                }
            }
        });
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {
        loadUserInfo();
    }

    @Override
    protected void initEvents() {
        Intent intent = getIntent();
        if (intent != null) {
            videoUrl = intent.getStringExtra("videoUrl");
        }
        // With isFullscreen still false, this call enters fullscreen, so the screen opens in
        // landscape.
        toggleFullscreen();
    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_video_player;
    }

    @Override
    protected void onInitPresenter() {

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.flVideo) {
            //点击视频区域，显示或隐藏控制栏
            if (controllerLayout.getVisibility() == View.VISIBLE) {
                // Cancels the pending auto-hide, so an old task cannot fire after the bar has been
                // shown again later.
                uiHandler.removeCallbacks(hideControllerTask);
                hideControllerTask = null;
                controllerLayout.setVisibility(View.INVISIBLE);
                if (isFullscreen) toolbarLayout.setVisibility(View.INVISIBLE);
            } else {
                // Showing the bar schedules a hide after 8 seconds; the toolbar appears with it
                // only in fullscreen.
                controllerLayout.setVisibility(View.VISIBLE);
                if (isFullscreen) toolbarLayout.setVisibility(View.VISIBLE);
                hideControllerTask = new ControllerHider();
                uiHandler.postDelayed(hideControllerTask, 8000);
            }
        } else if (id == R.id.imagePlayStatus || id == R.id.llPlayStatus) {
            // 播放或暂停状态
            if (videoView != null) {
                // Resuming goes through onVideoPrepared, which refreshes the labels, restarts the
                // progress loop and starts the video from where it paused.
                if (isPlaying) {
                    isPlaying = false;
                    pauseVideo();
                } else {
                    isPlaying = true;
                    onVideoPrepared();
                }
            }
        } else if (id == R.id.fullscreen) {
            toggleFullscreen();
        } else if (id == R.id.imageBack) {
            PlayVideoActivity.this.onBackPressed();
        }
    }

    // 切换全屏与非全屏切换
    private void toggleFullscreen() {
        if (isFullscreen) {
            isFullscreen = false;
            clearFullscreenFlag(context);
            getActivityWindow(context).getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            toolbarLayout.setVisibility(View.GONE);
            setOrientation(context, portraitOrientation);
            videoContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            videoContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            videoContainer.requestLayout();
            // In portrait the video keeps the fixed height of the x200 dimension instead of
            // filling the screen.
            videoView.getLayoutParams().height = AndroidUtils.getDimensionPixelSize(R.dimen.x200);
            videoView.requestLayout();
            fullscreenButton.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.ic_fullscreen));
        } else {
            isFullscreen = true;
            setFullscreenFlag(context);
            setOrientation(context, landscapeOrientation);
            // Flags, orientation and immersive system UI are set before the container and video
            // are stretched to fill the window.
            hideSystemUi(context);
            videoContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            videoContainer.requestLayout();
            videoView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoView.requestLayout();
            fullscreenButton.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.ic_nofullscreen));
            toolbarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the progress loop before registering the prepared listener, because onVideoPrepared
     * calls start on it. Setting the path last begins loading, and loadingView serves as the
     * player's buffering indicator.
     */
    public void loadUserInfo() {
        progressUpdater = new ProgressUpdater();

        videoView.setOnPreparedListener(mp -> onVideoPrepared());
        videoView.setOnSeekCompleteListener(() -> {

        });
        videoView.setOnVideoSizeChangedListener((width, height) -> {

        });
        videoView.setOnCompletionListener(() -> onPlaybackCompleted());
        videoView.setBufferingIndicator(loadingView);
        videoView.setVideoPath(videoUrl);
    }

    //视频准备完成，可以播放了
    public void onVideoPrepared() {
        // Also used to resume after a pause. Duration and position are in milliseconds; the (int)
        // casts hold for videos shorter than about 24.8 days.
        long duration = videoView.getDuration();
        long currentPosition = videoView.getCurrentPosition();
        String startTimeStr = DateTimeHelper.formatMinuteSecond(currentPosition);
        String endTimeStr = DateTimeHelper.formatMinuteSecond(duration);
        startTimeText.setText(startTimeStr);
        endTimeText.setText(endTimeStr);
        seekBar.setMax((int) duration);
        seekBar.setProgress((int) currentPosition);
        playStatusImage.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.ic_ijk_pause));
        progressUpdater.start();
        isPlaying = true;
        videoView.start();
    }

    /**
     * Stops the progress loop before pausing, so the labels stay at the paused position.
     */
    public void pauseVideo() {
        if (videoView != null) {
            playStatusImage.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.ic_ijk_play));
            if (progressUpdater != null) progressUpdater.stop();
            isPlaying = false;
            videoView.pause();
        }
    }

    //视频播放完了
    public void onPlaybackCompleted() {
        // Reaching the end resets only the icon, the loop and the flag; the seek bar and time
        // labels keep their last values.
        if (videoView != null) {
            playStatusImage.setImageDrawable(AndroidUtils.getDrawable(com.gardavio.eng100.base.R.mipmap.ic_ijk_play));
            if (progressUpdater != null) progressUpdater.stop();
            isPlaying = false;
        }
    }

    /**
     * Hides only the controller bar; a toolbar shown with it in fullscreen stays visible.
     */
    class ControllerHider implements Runnable {
        @Override
        public void run() {
            if (controllerLayout != null) controllerLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Self-reposting loop: start posts it at once, each run schedules the next one 500 ms later
     * before updating, and stop removes the queued run.
     */
    class ProgressUpdater implements Runnable {

        public void start() {
            uiHandler.post(this);
        }

        public void stop() {
            uiHandler.removeCallbacks(this);
        }

        @Override
        public void run() {
            uiHandler.postDelayed(this, 500);
            AndroidUtils.runOnUiThread(() -> {
                currentPosition = videoView.getCurrentPosition();
                String startTimeStr = DateTimeHelper.formatMinuteSecond(currentPosition);
                startTimeText.setText(startTimeStr);
                seekBar.setProgress((int)currentPosition);
            });
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // The activity receives only touches that no view consumed. A touch outside the
        // container's bounds closes the screen, and those bounds are positions within the
        // container's parent.
        float x = event.getX();
        float y = event.getY();

        if (x < videoContainer.getLeft() || y < videoContainer.getTop()
                || x > videoContainer.getRight() || y > videoContainer.getBottom()) {
            // 点击在了视频控件外面
            finish();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the auto-hide, resets playback state through onPlaybackCompleted and then stops
        // the player.
        if (videoView != null) {
            if (hideControllerTask != null) uiHandler.removeCallbacks(hideControllerTask);
            onPlaybackCompleted();
            videoView.stopPlayback();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // 横竖屏与窗口设置相关的方法
    public static Activity findActivity(Context ctx) {
        // Walks down ContextWrapper base contexts until an Activity is found; returns null for a
        // null context or for a chain with no Activity.
        if (ctx == null) {
            return null;
        }
        if (ctx instanceof Activity) {
            return (Activity) ctx;
        }
        if (ctx instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) ctx).getBaseContext());
        }
        return null;
    }

    public static void setOrientation(Context ctx, int orientation) {
        // The context must resolve to an Activity; the orientation is then applied through
        // setRequestedOrientation.
        if (findActivity(ctx) != null) {
            findActivity(ctx).setRequestedOrientation(orientation);
        } else {
            findActivity(ctx).setRequestedOrientation(orientation);
        }
    }

    /**
     * 如果 context 为 Activity，等同于： ((Activity) context).getWindow();
     *
     * @param context 必须 为 Activity 的子类
     * @return 所在 Activity 的窗口
     */
    public static Window getActivityWindow(Context context) {
        if (findActivity(context) != null) {
            return findActivity(context).getWindow();
        } else {
            return findActivity(context).getWindow();
        }
    }

    public void clearFullscreenFlag(Context context) {
        // Does nothing when fullscreenFlagsEnabled is false; setFullscreenFlag below follows the
        // same rule.
        if (fullscreenFlagsEnabled) {
            final Window window = getActivityWindow(context);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void setFullscreenFlag(Context context) {
        if (fullscreenFlagsEnabled) {
            final Window window = getActivityWindow(context);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void hideSystemUi(Context context) {
        final int uiOptions;
        // KitKat and later add IMMERSIVE_STICKY, so bars revealed by a swipe hide again on their
        // own. The chosen flags replace the decor view's earlier visibility flags rather than
        // adding to them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        int visibility = getActivityWindow(context).getDecorView().getSystemUiVisibility();
        getActivityWindow(context).getDecorView().setSystemUiVisibility(uiOptions);
    }
}
