/*
 * Detects the soft keyboard by comparing the window's visible display frame with this layout's
 * height on every global layout pass. addKeyboardListener registers an observer that calls the
 * listener only on transitions, with keyboardShown holding the previous result between passes.
 * removeKeyboardListener detaches whichever observer was stored last.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.LevelLogger;

/**
 * softKeyboard 的自定义根View
 */
public class KeyboardRelativeLayout extends RelativeLayout {
    private static final String TAG = KeyboardRelativeLayout.class.getSimpleName();
    /**
     * 软键盘状态未知
     */
    public static final byte KEYBOARD_STATE_UNKNOWN = -3;
    /**
     * 软键盘 hide
     */
    public static final byte KEYBOARD_STATE_HIDDEN = -2;
    /**
     * 软键盘 show
     */
    public static final byte KEYBOARD_STATE_SHOWN = -1;

    private int keyboardHeight;
    private boolean keyboardShowing = false;
    private boolean keyboardHidden = false;

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    /**
     * Previous shown state, starting false. A callback fires only when a new pass differs from it,
     * so repeated layouts while the keyboard stays open report once.
     */
    boolean keyboardShown = false;
    public KeyboardRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardRelativeLayout(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public KeyboardRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnKeyboardChangeListener {
        /**
         * Called on a global layout when the keyboard's shown state changes.
         * @param shown
         * @param keyboardH
         */
        void onKeyboardChanged(boolean shown , int keyboardH);
    }

    /**
     * The context is used only to read the status bar height inside the callback.
     */
    public void addKeyboardListener(Context context,final OnKeyboardChangeListener listener){
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                KeyboardRelativeLayout.this.getWindowVisibleDisplayFrame(r);
                // Height of the window area not covered by system windows such as the keyboard.
                int visibleHeight = r.bottom-r.top;
                int height = KeyboardRelativeLayout.this.getHeight();
                LevelLogger.info("ScreenHeight:",String.valueOf(height));
                // Estimated keyboard height is layout height minus visible height minus status
                // bar. For example, 1800 - 1000 - 60 = 740.
                int keyboardH = height - visibleHeight - AndroidUtils.getStatusBarHeight(context);
                // Counts as shown when under 80% of the layout height is visible, so for a height
                // of 1800 any visible height below 1440. If the height is 0, the division gives
                // infinity or NaN and the test is false.
                boolean shown = ((double) visibleHeight /height)<0.8;
                if(shown != keyboardShown){
                    listener.onKeyboardChanged(shown,keyboardH);
                }
                keyboardShown = shown;
            }
        };
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    public void removeKeyboardListener(){
        if (globalLayoutListener!=null){
            // removeOnGlobalLayoutListener exists from API 16; older versions offer only
            // removeGlobalOnLayoutListener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            } else {
                getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
            }
        }
    }
}
