/*
 * Hosts one VideoView for a question step and lets its owner load, resume, pause and release it.
 * initOnce resolves the video folder from the fragment arguments and adds a sized VideoView to the
 * container, and loadUserInfo then either loads the step's video or pauses one already loaded. The
 * prepared flag carries state between these calls: true means nothing is loaded and false means
 * the player has reported ready. resumeVideo and releaseVideo act only while it is false, and the
 * owner learns of readiness through VideoPreparedListener.
 */
package com.wh.listen.talk.pro;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.gardavio.eng100.base.ui.BaseFragment;
import com.gardavio.eng100.base.utils.ScreenUtils;
import com.gardavio.eng100.base.utils.UiUtils;
import com.wh.listen.talk.R;
import com.wh.listen.talk.constant.TalkConstants;
import com.wh.listen.talk.bean.QuestionInfo;
import com.wh.listen.talk.io.TalkPathHelper;

import java.io.File;

public class QuestionPagerVideoFragment extends BaseFragment {
    private VideoView videoView;

    private RelativeLayout videoContainer;
    private QuestionInfo.PartInfo.StepInfo stepInfo;
    private String videoDir;

    private String partCode, questionCode;
    private int position;

    /**
     * Set true by resumeVideo and set false only when loadUserInfo pauses a loaded video.
     */
    private boolean playing = false;

    /**
     * Becomes false in onPrepared and returns to true on completion, in releaseVideo and in
     * onDestroyView.
     */
    private boolean prepared = true;

    public VideoPreparedListener videoListener = null;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_listen_talk_question_pager_video;
    }

    @Override
    protected void onDataLoaded() {
    }

    @Override
    protected void onLoadComplete() {
    }

    @Override
    protected void onRestoreState(Bundle bundle) {
    }

    @Override
    protected void initView(View rootView) {
        videoContainer = (RelativeLayout) rootView.findViewById(R.id.rlVideoLayout);
    }

    @Override
    protected void initOnce() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            stepInfo = bundle.getParcelable("Step");
            partCode = bundle.getString("QPart");
            questionCode = bundle.getString("QCode");
            position = bundle.getInt("Position");
        }

        // Ends with a separator so the step's relative video path can be appended directly in
        // loadUserInfo.
        videoDir = TalkPathHelper.getFilePath(partCode, questionCode).concat(File.separator);

        // 模拟试题按题号分到 A、B、C 三部分的目录
        if ("4".equals(partCode)) {
            // Positions 0 to 7 pick part A, 8 to 19 part B, and 20 and above part C; for example,
            // position 12 resolves to the PART_B_NAME folder.
            if (position < 8) {
                videoDir = videoDir.concat(TalkConstants.PART_A_NAME).concat(File.separator);
            } else if (position < 20) {
                videoDir = videoDir.concat(TalkConstants.PART_B_NAME).concat(File.separator);
            } else {
                videoDir = videoDir.concat(TalkConstants.PART_C_NAME).concat(File.separator);
            }
        }

        videoView = new VideoView(hostActivity);
        // viewCreated belongs to the base class and stays false until the player reports ready.
        viewCreated = false;

        // The width leaves an x10 margin on each side, and the height scales SCREEN_HEIGHT by the
        // same factor the width applies to SCREEN_WIDTH, which keeps that reference aspect ratio.
        // For example, a width of half SCREEN_WIDTH gives a height of half SCREEN_HEIGHT.
        int videoWidth = ScreenUtils.getScreenWidth(hostActivity) - UiUtils.getDimensionPixelSize(R.dimen.x10) * 2;
        float rate = (float) videoWidth / (TalkConstants.SCREEN_WIDTH * 1.0f);
        int videoHeight = (int) (TalkConstants.SCREEN_HEIGHT * 1.0f * rate);
        RelativeLayout.LayoutParams videoLayoutParams = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
        videoLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        videoLayoutParams.addRule(RelativeLayout.ALIGN_TOP);
        videoLayoutParams.topMargin = UiUtils.getDimensionPixelSize(R.dimen.y40);

        videoContainer.addView(videoView, videoLayoutParams);
        // No playback controls are shown, so playback is driven only through this fragment's
        // methods.
        videoView.setControls(null);
    }

    public void loadUserInfo() {
        if (videoView != null) {
            // Called on a video that is already loaded, this pauses it instead of loading it
            // again.
            if (!prepared) {
                this.playing = false;
                this.videoView.pause();
            } else {
                videoView.setKeepScreenOn(true);
                videoView.setScaleType(ScaleType.FIT_CENTER);
                videoView.setMeasureBasedOnAspectRatioEnabled(true);
                videoView.setControls(null);

                // Only positions 1 and 7 change the volume, to full and to muted; other positions
                // keep the player's current volume.
                if (position == 1) {
                    videoView.setVolume(1.0f);
                } else if (position == 7) {
                    videoView.setVolume(0.0f);
                }

                // stepInfo comes from the arguments, and the full path is videoDir followed by the
                // step's relative video path.
                videoView.setVideoPath(videoDir.concat(stepInfo.getVideoPath()));

                videoView.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared() {
                        // From here on, resumeVideo and releaseVideo take effect. The listener
                        // runs before videoView.pause().
                        viewCreated = true;
                        prepared = false;
                        if (videoListener != null) {
                            videoListener.onPrepared();
                        }

                        // Loading ends paused, so playback starts only when resumeVideo is called.
                        videoView.pause();
                        com.lcodecore.tkrefreshlayout.utils.LogUtil.i("视频播放准备就绪！");
                    }
                });

                videoView.setOnCompletionListener(new com.devbrackets.android.exomedia.listener.OnCompletionListener() {
                    @Override
                    public void onCompletion() {
                        com.lcodecore.tkrefreshlayout.utils.LogUtil.i("视频播放完成！");
                        // After completion, resumeVideo and releaseVideo do nothing until the
                        // video is loaded again.
                        prepared = true;
                    }
                });
            }
        }
    }

    public void setVideoListener(VideoPreparedListener listener) {
        this.videoListener = listener;
    }

    public void resumeVideo() {
        if (videoView != null && !prepared) {
            playing = true;
            videoView.start();
        }
    }

    public void releaseVideo() {
        if (videoView != null && !prepared) {
            // Resets and stops the player, then marks it unloaded so that a later loadUserInfo
            // sets the path again.
            videoView.reset();
            videoView.stopPlayback();
            prepared = true;
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPrepared() {
        return this.prepared;
    }

    /**
     * Both getters return 0 once onDestroyView has cleared the view.
     */
    public long getVideoDuration() {
        long duration = 0;
        if (videoView != null) {
            duration = videoView.getDuration();
        }
        return duration;
    }

    public long getVideoPosition() {
        long position = 0;
        if (videoView != null) {
            position = videoView.getCurrentPosition();
        }
        return position;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onDestroyView() {
        // The container is emptied and the player released before super, and the null view makes
        // the later calls on this fragment do nothing.
        if (videoView != null) {
            videoContainer.removeAllViews();
            videoView.stopPlayback();
            videoView.release();
            videoView = null;
            prepared = true;
        }

        super.onDestroyView();
    }

    public interface VideoPreparedListener {
        void onPrepared();
    }
}
