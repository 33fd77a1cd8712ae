/*
 * Borderless loading dialog with a rotating indicator, built only through create so the
 * loading_dialog style is always applied. showLoading and dismissLoading keep the indicator's
 * animation in step with whether the dialog is showing.
 */
package com.gardavio.eng100.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.view.RotateLoading;

/**
 * description: app正在加载页, 加载一般新的数据的时候使用
 */
public class LoadingDialog extends Dialog {

    private RotateLoading loadingView;

    private LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // A zero dim amount leaves the screen behind undarkened, and touches outside the dialog do
        // not close it.
        params.dimAmount = .0f;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_loading_page);
        loadingView = findViewById(R.id.rotateloading);
    }

    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context, R.style.loading_dialog);
    }

    public void showLoading() {
        // A repeated call while already showing does nothing, so the animation is not restarted;
        // dismissLoading likewise acts only while showing.
        if (!isShowing()) {
            if (loadingView != null) {
                loadingView.start();
            }
            show();
        }
    }

    public void dismissLoading() {
        if (isShowing()) {
            if (loadingView != null) {
                loadingView.stop();
            }
            dismiss();
        }
    }

}
