/*
 * Shows a centered loading dialog built from the dialog_loading layout, which holds a progress bar
 * and a line of text. getLayoutId names that layout, and initView binds the views, sets the window
 * gravity and animation, and puts the constructor message in place of the layout's text when it is
 * non-empty. The dialog needs no presenter, so createPresenter returns null.
 */
package com.gardavio.eng100.listening.pro.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;

import com.gardavio.eng100.base.mvp.presenter.impl.WeakViewPresenter;
import com.gardavio.eng100.base.ui.BaseDialog;
import com.gardavio.eng100.listening.R;

public class LoadingDialog extends BaseDialog {

    private final String message;

    LinearLayout loadingLayout;
    TextView loadingText;
    ContentLoadingProgressBar progressBar;

    public LoadingDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void initView() {

        loadingLayout = findViewById(R.id.llOrderLoading);
        progressBar = findViewById(R.id.loadingProgress);
        loadingText = findViewById(R.id.tvOrderLoading);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.Dialog_Bottom_Animator);

        // A null or empty message leaves whatever text the layout already defines.
        if (!TextUtils.isEmpty(message)) {
            loadingText.setText(message);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_loading;
    }

    @Override
    protected void initData() {

    }

    @Override
    public WeakViewPresenter createPresenter() {
        return null;
    }
}
