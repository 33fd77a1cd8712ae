/*
 * Shows an inflated audio-button layout with an icon, a voice label and a duration text. There are
 * two icon animations. The one used by startTicking and stopTicking is a Handler loop that reposts
 * itself every 600 ms and steps through dot images using dotState. The other is a private
 * ValueAnimator pair that cycles the images over 1000 ms. Detaching from the window removes the
 * pending ticker, which ends the loop.
 */
package com.wh.listen.talk.pro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wh.listen.talk.R;

public class VoiceLayoutView extends RelativeLayout {

  private ImageView voiceImage;

  private TextView voiceText;

  private TextView voiceTimeText;

  private VoiceAnimationTicker dotTicker;

  /**
   * Step that the ticker shows next. State 3 shows three dots and moves to 1, state 1 shows one
   * dot and moves to 2, and state 2 shows two dots and moves back to 3.
   */
  private int dotState = 3;

  private ValueAnimator dotAnimator;

  public VoiceLayoutView(Context context) {
    super(context);
    initViews();
  }

  public VoiceLayoutView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public VoiceLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
  }

  private void initViews() {
    LayoutInflater inflate = LayoutInflater.from(getContext());

    // Because the layout is inflated with no parent, its root layout attributes are not applied,
    // and addView gives it default parameters instead.
    View layout = inflate.inflate(R.layout.layout_audio_button, null);
    voiceImage = layout.findViewById(R.id.imageVoice);
    voiceText = layout.findViewById(R.id.tvVoice);
    voiceTimeText = layout.findViewById(R.id.tvVoiceTime);
    addView(layout);
  }

  private void stopDotAnimation() {
    // Does nothing if no animator is running; otherwise the animator is cleared and the icon
    // returns to three dots.
    if (dotAnimator != null) {
      dotAnimator.cancel();
      dotAnimator.removeAllUpdateListeners();
      dotAnimator = null;
      voiceImage.setImageResource(R.drawable.ic_voice_3dot);
    }
  }

  private void startDotAnimation() {
    // The animated integer runs through 0, 1 and 2 in each cycle, and these map to one, two and
    // three dots.
    dotAnimator = ObjectAnimator.ofInt(0, 1, 2).setDuration(1000);
    dotAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        int dotState = (int) animation.getAnimatedValue();
        if (voiceImage != null) {
          if (dotState == 0) {
            voiceImage.setImageResource(R.drawable.ic_voice_1dot);
          } else if (dotState == 1) {
            voiceImage.setImageResource(R.drawable.ic_voice_2dot);
          } else if (dotState == 2) {
            voiceImage.setImageResource(R.drawable.ic_voice_3dot);
          }
        }
      }
    });
    dotAnimator.setInterpolator(new LinearInterpolator());
    // -1 is ValueAnimator.INFINITE, so the animation ends only through cancel in stopDotAnimation.
    dotAnimator.setRepeatCount(-1);
    dotAnimator.setRepeatMode(ValueAnimator.RESTART);
    dotAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        // With infinite repeats, the end callback arrives only after a cancel, and here it drops
        // all of the animator's listeners.
        animation.cancel();
        animation.removeAllListeners();
      }
    });
    dotAnimator.start();
  }

  // Cycles the voice icon through its dot images every 600 ms while attached.
  class VoiceAnimationTicker implements Runnable {

    @Override
    public void run() {
      // getHandler() is null once the view is detached, so the loop stops without posting again.
      if (getHandler() != null) {
        // Posting again before changing the image keeps the 600 ms cycle running until its
        // callback is removed.
        getHandler().postDelayed(this, 600);
        if (dotState == 3) {
          dotState = 1;
          voiceImage.setImageResource(R.drawable.ic_voice_3dot);
        } else if (dotState == 2) {
          dotState = 3;
          voiceImage.setImageResource(R.drawable.ic_voice_2dot);
        } else if (dotState == 1) {
          dotState = 2;
          voiceImage.setImageResource(R.drawable.ic_voice_1dot);
        }
      }
    }
  }

  public void startTicking() {
    // Removes any pending ticker first, so two loops never run at once and double the rate.
    stopTicking();
    dotTicker = new VoiceAnimationTicker();
    // The view must be attached here, because getHandler() returns null otherwise.
    getHandler().post(dotTicker);
  }

  public void stopTicking() {
    if (dotTicker != null) {
      getHandler().removeCallbacks(dotTicker);
    }
    // Resets the icon to three dots even if no ticker ever ran.
    voiceImage.setImageResource(R.drawable.ic_voice_3dot);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (getHandler() != null) {
      getHandler().removeCallbacks(dotTicker);
    }
  }

  public void setVoice(String voice) {
    if (voiceText != null) {
      voiceText.setText(voice);
    }
  }

  public void setVoiceTime(String time) {
    if (voiceTimeText != null) {
      voiceTimeText.setText(time);
    }
  }

  public void setVoiceTime(long voiceTime) {
    if (voiceTimeText != null) {
      // Converts milliseconds to whole seconds and drops the remainder, so 2500 shows as "2".
      voiceTimeText.setText(String.valueOf(voiceTime / 1000));
    }
  }
}
