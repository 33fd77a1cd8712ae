/*
 * playAnimation calls NVolumeView's setVolume with 100 and posts a reset to 0 after the given
 * delay. It first cancels any pending reset, so a repeated play extends the animation instead of
 * being cut off early.
 */
package com.gardavio.eng100.word.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * 发音按钮上的喇叭：播放时显示一段声波动画
 */
public class VolumeView extends NVolumeView {

    private final Runnable silence = new Runnable() {
        @Override
        public void run() {
            setVolume(0);
        }
    };

    public VolumeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 声波动画，duration毫秒后回到静音
     */
    public void playAnimation(int duration) {
        removeCallbacks(silence);
        setVolume(100);
        postDelayed(silence, duration);
    }
}
