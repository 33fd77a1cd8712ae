/*
 * Keeps at most one audio focus request, in static state. requestAudioFocus first abandons any
 * earlier request, then asks for lasting focus on the music stream with the new listener.
 * abandonAudioFocus releases that request and clears both fields.
 */
package com.gardavio.eng100.base.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;

/**
 * 音频焦点请求类
 */
public class AudioFocusUtils {

    /**
     * Both fields are set together by a request and cleared together by abandonAudioFocus. The
     * system releases focus only when it is given the same listener object that made the request.
     */
    private static AudioManager audioManager = null;
    private static OnAudioFocusChangeListener onAudioFocusChangeListener = null;
    private static String TAG = AudioFocusUtils.class.getSimpleName();

    /**
     * 请求音频焦点
     */
    public static void requestAudioFocus(Context mContext, OnAudioFocusChangeListener listener) {
        try {
            abandonAudioFocus();
            audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                onAudioFocusChangeListener = listener;
                int result = audioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                // A denied request is only logged. The listener stays stored, so a later abandon
                // still releases it.
                if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    LogUtils.i(TAG, "request audio focus fail. " + result);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 取消音频焦点
     */
    public static void abandonAudioFocus() {
        if (audioManager != null) {
            if (onAudioFocusChangeListener != null) {
                audioManager.abandonAudioFocus(onAudioFocusChangeListener);
            }
            onAudioFocusChangeListener = null;
            audioManager = null;
        }
    }

}
