/*
 * Shows a centered, non-dimming loading dialog with a spinning RotateLoading view. Instances come
 * only from the static factory, which applies the loading_dialog style. start() and stop() check
 * isShowing(), so repeated calls do nothing: the animation starts only when the dialog appears and
 * stops only when it is dismissed.
 */
package com.gardavio.eng100.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.view.RotateLoading;

public class LoadingProgressDialog extends Dialog {

    private RotateLoading progress;

    private LoadingProgressDialog(Context context, int theme) {
        super(context, theme);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.dimAmount = 0.0f; // 去背景遮盖
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);

        // Touches outside the dialog do not dismiss it.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_loading_page);
        // Null if the layout lacks this id, hence the checks in start and stop.
        progress = findViewById(R.id.rotateloading);
    }

    public static LoadingProgressDialog getLoadingProgressDialog(Context context) {
        return new LoadingProgressDialog(context, R.style.loading_dialog);
    }

    public void start() {
        if (!isShowing()) {
            if (progress != null) {
                progress.start();
            }
            show();
        }
    }

    public void stop() {
        if (isShowing()) {
            if (progress != null) {
                progress.stop();
            }

            dismiss();
        }
    }
}
