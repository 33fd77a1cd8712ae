/*
 * Shows one video full screen in a PLVideoTextureView, with a control bar that a tap shows or
 * hides, holding a play/pause button, elapsed and total time labels and a seek bar. initView sets
 * up the dialog window, then initViews binds the views, then initPlayer takes over the host
 * activity's window, so initViews must come first. initPlayer hands the stored videoPath to the
 * player, so setVideoPath has to be called before it runs. When the video is prepared, play()
 * starts it, and ProgressTicker refreshes the time and seek bar every 500 ms on the shared
 * Handler. onStop restores the activity orientation and system UI that initPlayer saved, and stops
 * playback.
 */
package com.gardavio.eng100.base.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.mvp.presenter.impl.WeakViewPresenter;
import com.gardavio.eng100.base.ui.BaseDialog;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.DateTimeHelper;
import com.gardavio.eng100.base.utils.ScreenUtils;

public class VideoPlayerDialog extends BaseDialog {
    private PLVideoTextureView player;
    private LinearLayout controller;
    private ImageView playStatusImage;
    private TextView startTimeView;
    private AppCompatSeekBar seekBar;
    private TextView endTimeView;
    /**
     * Last position read from player.getCurrentPosition by ProgressTicker; only the ticker writes
     * it.
     */
    private long currentPosition;
    private LinearLayout controlBar;
    private FrameLayout videoContainer;
    private ProgressTicker progressTicker;
    /**
     * Bound to the looper of the thread that builds the dialog; both ProgressTicker and
     * ControllerHider are posted on it, so removeCallbacks here cancels either one.
     */
    private Handler handler = new Handler();
    private ProgressBar loadingView;
    /**
     * Whether the user wants playback; onStopTrackingTouch resumes only when this is true, and
     * onClick reads it to choose between play and pause.
     */
    private boolean playing = false;
    private String videoPath;
    /**
     * Pending auto-hide task, or null when none is scheduled; kept so that a tap or onStop can
     * cancel it.
     */
    private ControllerHider hideTask = null;
    //是否开启全屏模式
    public boolean fullScreen = true;
    //屏幕方向,传给setRequestedOrientation
    public int requestedOrientation = 6;
    public int displayMode = 1;
    /**
     * Activity orientation and decor system UI flags captured in initPlayer before they are
     * changed, and written back in onStop.
     */
    private int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private int savedSystemUiVisibility = 0;

    public VideoPlayerDialog(Context context) {
        super(context);
    }

    protected void initViews() {
        player = findViewById(R.id.plVideoView);
        controller = findViewById(R.id.llVideoController);
        playStatusImage = findViewById(R.id.imagePlayStatus);
        startTimeView = findViewById(R.id.tvStartTime);
        seekBar = findViewById(R.id.videoSeekbar);
        endTimeView = findViewById(R.id.tvEndTime);
        videoContainer = findViewById(R.id.flVideo);
        loadingView = findViewById(R.id.loadingView);

        playStatusImage.setOnClickListener(this);
        videoContainer.setOnClickListener(this);
        controller.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The flag is true only for user drags; ProgressTicker's own setProgress calls
                // arrive with false, so periodic updates never turn into seekTo calls.
                if(b && player != null) {
                    player.seekTo(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback holds while the thumb is dragged. onStopTrackingTouch seeks to the
                // final position and resumes if it was playing.
                player.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(player != null) {
                    player.seekTo(seekBar.getProgress());
                    // onStartTrackingTouch paused the player directly rather than through
                    // pausePlayback, so this flag still holds the state from before the drag.
                    if (playing) {
                        player.start();
                    }
                }
            }
        });
    }

    @Override
    protected void initView() {
        final Window window = getWindow();
        // Marks the dialog's own window full screen; the host activity's window is changed
        // separately in initPlayer.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final View decorView = window.getDecorView();
            ViewCompat.setOnApplyWindowInsetsListener(decorView, new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                    // Consuming the system window insets stops the decor view from padding its
                    // content for the status and navigation bars.
                    return insets.consumeSystemWindowInsets();
                }
            });
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        // The window fills the screen, so the bounds check in onTouchEvent compares against a
        // container that spans the whole dialog.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // initPlayer uses videoContainer, player and loadingView, so the views must be bound
        // first.
        initViews();
        initPlayer();
    }

    @Override
    protected int getLayoutId() {
        requestWindowFeature(1);
        return R.layout.dialog_video_player;
    }

    @Override
    protected void initData() {
    }

    @Override
    public WeakViewPresenter createPresenter() {
        return null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        // If the controller is visible, the pending hider is cancelled before hiding it. Otherwise
        // an old hider could later hide a controller that was shown again, before its fresh 8 s
        // delay ends.
        if (viewId == R.id.flVideo) {
            if (controller.getVisibility() == View.VISIBLE) {
                handler.removeCallbacks(hideTask);
                hideTask = null;
                controller.setVisibility(View.INVISIBLE);
            } else {
                controller.setVisibility(View.VISIBLE);
                // 延后8s隐藏
                hideTask = new ControllerHider();
                handler.postDelayed(hideTask, 8000);
            }
        } else if (viewId == R.id.imagePlayStatus || viewId == R.id.llPlayStatus) {
            // playing is flipped here before the call, so the next tap takes the opposite branch.
            if (player != null) {
                if (playing) {
                    playing = false;
                    pausePlayback();
                }
                else {
                    playing = true;
                    play();
                }
            }
        }
    }

    public void setVideoPath(String path) {
        this.videoPath = path;
    }

    public void initPlayer() {
        // Saved before any change is made, so that onStop restores the values the activity had
        // before the dialog opened.
        savedOrientation = getActivity(getContext()).getRequestedOrientation();
        savedSystemUiVisibility = getActivityWindow(getContext()).getDecorView().getSystemUiVisibility();
        enterFullScreen(getContext());
        setOrientation(getContext(), requestedOrientation);
        hideSystemUi(getContext());
        videoContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        videoContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        videoContainer.requestLayout();


        // The ticker is created before the path is set, so it already exists when the prepared
        // listener calls play().
        progressTicker = new ProgressTicker();
        player.setDisplayOrientation(90);
        // Playback begins automatically once the player reports it is prepared.
        player.setOnPreparedListener(preparedTime -> play());
        player.setOnSeekCompleteListener(() -> {

        });
        player.setOnVideoSizeChangedListener((width, height) -> {

        });
        // On completion the icon and ticker are reset, and playing becomes false, so the next tap
        // calls play().
        player.setOnCompletionListener(() -> onPlaybackCompleted());
        player.setBufferingIndicator(loadingView);
        player.setVideoPath(this.videoPath);
    }

    /**
     * Fixes the player to the full screen width and a height of floor(width / 1.6); for example, a
     * 1080 px width gives 675 px.
     */
    private void resizeVideoView() {
        player.setDisplayAspectRatio(2);
        ViewGroup.LayoutParams containerParams = videoContainer.getLayoutParams();
        containerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        containerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        videoContainer.requestLayout();
        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        double screenHeight = Math.floor((screenWidth / 1.6f));
        ViewGroup.LayoutParams playerParams = player.getLayoutParams();
        playerParams.width = screenWidth;
        playerParams.height = (int) screenHeight;
        player.requestLayout();
    }

    /**
     * Fills both time labels and sets the seek bar's max to the duration, so seek bar progress
     * uses the same units as seekTo; for example, a duration of 90000 gives max 90000. It then
     * starts the ticker and the player.
     */
    public void play() {
        long duration = player.getDuration();
        long currentPosition = player.getCurrentPosition();
        String currentTime = DateTimeHelper.formatMinuteSecond(currentPosition);
        String durationTime = DateTimeHelper.formatMinuteSecond(duration);
        startTimeView.setText(currentTime);
        endTimeView.setText(durationTime);
        seekBar.setMax((int) duration);
        seekBar.setProgress((int) currentPosition);
        playStatusImage.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.ic_ijk_pause));
        progressTicker.start();
        playing = true;
        player.start();
    }

    /**
     * Reverses play(): it shows the play icon, stops the periodic refresh, clears playing and
     * pauses the player.
     */
    public void pausePlayback() {
        if(player != null) {
            playStatusImage.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.ic_ijk_play));
            progressTicker.stop();
            playing = false;
            player.pause();

        }
    }

    public void onPlaybackCompleted() {
        if(player != null) {
            playStatusImage.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.ic_ijk_play));
            progressTicker.stop();
            playing = false;
        }
    }

    /**
     * Each run reschedules itself 500 ms ahead before updating the views, so the refresh repeats
     * until stop() removes the pending post.
     */
    class ProgressTicker implements Runnable {
        public void start() {
            handler.post(this);
        }
        public void stop() {
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            handler.postDelayed(this, 500);
            AndroidUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentPosition = player.getCurrentPosition();
                    String currentTime = DateTimeHelper.formatMinuteSecond(currentPosition);
                    startTimeView.setText(currentTime);
                    // This call reports fromUser as false, so onProgressChanged does not seek.
                    seekBar.setProgress((int) currentPosition);
                }
            });
        }
    }

    /**
     * Any touch whose coordinates fall outside videoContainer's left, top, right or bottom edge
     * dismisses the dialog and consumes the event; touches inside go to the default handling.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if(x < videoContainer.getLeft() || y < videoContainer.getTop()
                || x > videoContainer.getRight() || y > videoContainer.getBottom())
        {
            dismiss();
            return true;
        }
        else return super.onTouchEvent(event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Undoes in turn the full-screen flag, the orientation and the system UI flags that
        // initPlayer applied to the activity.
        exitFullScreen(getContext());
        setOrientation(getContext(), savedOrientation);
        getActivityWindow(getContext()).getDecorView().setSystemUiVisibility(savedSystemUiVisibility);
        if (player != null) {
            if (hideTask != null) {
                handler.removeCallbacks(hideTask);
            }
            // onPlaybackCompleted stops the ProgressTicker, so no position reads are posted once
            // playback stops.
            onPlaybackCompleted();
            player.stopPlayback();
        }
    }

    @Nullable
    public static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }
    /**
     * Applies the requested orientation to the activity found by getActivity.
     */
    public static void setOrientation(Context context, int requestedOrientation) {
        if (getActivity(context) != null) {
            getActivity(context).setRequestedOrientation(requestedOrientation);
        } else {
            getActivity(context).setRequestedOrientation(requestedOrientation);
        }
    }
    public static Window getActivityWindow(Context context) {
        if (getActivity(context) != null) {
            return getActivity(context).getWindow();
        } else {
            return getActivity(context).getWindow();
        }
    }
    /**
     * Only acts when fullScreen is set, matching enterFullScreen, so a dialog that never set the
     * flag does not clear it.
     */
    @SuppressLint("RestrictedApi")
    public void exitFullScreen(Context context) {
        if (fullScreen) {
            getActivityWindow(context).clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
    public void enterFullScreen(Context context) {
        if (fullScreen) {
            getActivityWindow(context).setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
    /**
     * Picks system UI flags by API level. On 19 and above, IMMERSIVE_STICKY is added, so bars
     * revealed by a swipe hide again on their own.
     */
    public void hideSystemUi(Context context) {
        int flags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //SDK 19及以上 启用一些新的标志位.
            flags = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION //显示在 NavigationBAr层上
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN //显示在 StatusBAr层上
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // 隐藏statusBar
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  // 隐藏NavigationBar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY; //粘性沉浸模式
        } else {
            flags = View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        getActivityWindow(context).getDecorView().getSystemUiVisibility();
        getActivityWindow(context).getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Posted 8 s after the controller is shown; it hides the controller if it still exists.
     */
    class ControllerHider implements Runnable {
        @Override
        public void run() {
            if (controller != null) {
                controller.setVisibility(View.INVISIBLE);
            }
        }
    }
}
