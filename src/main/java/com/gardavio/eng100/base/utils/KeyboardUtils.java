/*
 * Shows or hides the soft keyboard for an EditText through InputMethodManager.
 */
package com.gardavio.eng100.base.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘显示与隐藏
 */
public class KeyboardUtils {

    public static void showSoftInput(Context context, EditText editText) {
        // Focus is requested first so that the input method opens for this field.
        editText.requestFocus();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftInput(Context context, EditText editText) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // Hiding uses the EditText's window token, so it only takes effect while the view is
            // attached to a window.
            manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
