/*
 * A compound audio button: it inflates a layout with a background box, a voice icon, a label and a
 * seconds count, and adds that layout as its only child. setVoiceTime(long) switches between a "My
 * recording" look with the seconds shown and a grey "No recording" look with empty text.
 * startAnimation posts DotAnimator on the view's Handler, and it steps the icon through three dot
 * images every 600 ms. stopAnimation, or detaching the view, removes the pending step. getHandler
 * is null while the view is detached, so the animation only advances while the view is attached.
 */
package com.gardavio.eng100.base.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.gardavio.eng100.base.R;

public class VoiceLayoutView extends RelativeLayout {
    private RelativeLayout contentLayout;
    private ImageView voiceIcon;
    private TextView voiceLabel;
    private TextView voiceTimeView;
    private TextView voiceTimeDot;

    private DotAnimator dotAnimator = null;
    private ValueAnimator animator;
    /**
     * Next animation step, one of 1, 2 or 3. Starting from 3, the icons shown cycle three-dot,
     * one-dot, two-dot, then three-dot again.
     */
    private int dotState = 3;

    public VoiceLayoutView(Context context) {
        super(context);
        initViews();
    }

    public VoiceLayoutView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VoiceLayoutView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflated with no parent and added afterwards, so the layout_ attributes on the layout's
        // root are not applied.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.layout_audio_button, null);
        contentLayout = root.findViewById(R.id.rlAudioContent);
        voiceIcon = root.findViewById(R.id.imageVoice);
        voiceLabel = root.findViewById(R.id.tvVoice);
        voiceTimeView = root.findViewById(R.id.tvVoiceTime);
        voiceTimeDot = root.findViewById(R.id.tvVoiceTimeDot);
        addView(root);
    }

    public void setVoiceTime(String voiceTime) {
        if (voiceTimeView != null) {
            voiceTimeView.setText(voiceTime);
        }
    }

    /**
     * A positive value in milliseconds is shown as whole seconds by integer division; for example,
     * 4500 shows "4". Zero or a negative value shows the grey no-recording look with empty time
     * and dot text.
     */
    public void setVoiceTime(long voiceTime) {
        long second = 0;
        if (voiceTimeView != null) {
            if (voiceTime > 0) {
                second = voiceTime / 1000;
                voiceLabel.setText("我的录音");
                voiceTimeView.setText(String.valueOf(second));
                contentLayout.setBackgroundResource(R.drawable.shape_bg_auido_button);
            } else {
                voiceLabel.setText("没有录音");
                voiceTimeView.setText("");
                voiceTimeDot.setText("");
                contentLayout.setBackgroundResource(R.drawable.shape_grey_bg_auido_button);
            }
        } else {
            voiceLabel.setText("没有录音");
            voiceTimeView.setText("");
            voiceTimeDot.setText("");
            contentLayout.setBackgroundResource(R.drawable.shape_grey_bg_auido_button);
        }
    }

    public void setVoice(String voice) {
        if (voiceLabel != null) {
            voiceLabel.setText(voice);
        }
    }

    public void startAnimation() {
        // Cancelling first leaves at most one DotAnimator scheduled, so repeated calls do not
        // speed up the cycle.
        stopAnimation();
        dotAnimator = new DotAnimator();
        getHandler().post(dotAnimator);
    }

    public void stopAnimation() {
        if (dotAnimator != null && getHandler() != null) {
            getHandler().removeCallbacks(dotAnimator);
            dotAnimator = null;
        }

        if (voiceIcon != null) {
            // The icon is reset to three dots whether or not an animation was running.
            voiceIcon.setImageResource(R.drawable.ic_voice_3dot);
        }
    }

    class DotAnimator implements Runnable {

        @Override
        public void run() {
            if (getHandler() != null) {
                // The next step is scheduled before the icon changes, and only while a Handler
                // exists; once the view is detached the chain stops.
                getHandler().postDelayed(this, 600);
                if (dotState == 3) {
                    dotState = 1;
                    voiceIcon.setImageResource(R.drawable.ic_voice_3dot);
                } else if (dotState == 2) {
                    dotState = 3;
                    voiceIcon.setImageResource(R.drawable.ic_voice_2dot);
                } else if (dotState == 1) {
                    dotState = 2;
                    voiceIcon.setImageResource(R.drawable.ic_voice_1dot);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the pending step so that the icon is not updated after the view leaves the
        // window.
        if (getHandler() != null && dotAnimator != null && getHandler() != null) {
            getHandler().removeCallbacks(dotAnimator);
        }
    }
}
