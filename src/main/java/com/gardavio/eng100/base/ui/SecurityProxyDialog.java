/*
 * Shows a centred message dialog with one action button that cannot be closed by back or by
 * touching outside. The message is copied from the field when initView runs. The button only
 * forwards the tap to the listener and does not dismiss the dialog, so the caller decides when it
 * goes away.
 */
package com.gardavio.eng100.base.ui;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.flyco.roundview.RoundTextView;
import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.mvp.presenter.impl.WeakViewPresenter;
import com.gardavio.eng100.base.view.listener.OnActionClickListener;

/**
 * -备注 安全代理弹框提示
 */
public class SecurityProxyDialog extends BaseDialog {

    private String message;
    private OnActionClickListener actionListener;

    public SecurityProxyDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_security_proxy;
    }

    @Override
    protected void initView() {
        // Both back and outside touches are blocked.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ActionBar.LayoutParams.WRAP_CONTENT;
        params.height = ActionBar.LayoutParams.WRAP_CONTENT;
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // An empty ColorDrawable replaces the default window background so only the layout draws.
        window.setBackgroundDrawable(new ColorDrawable());
        window.setWindowAnimations(R.style.Dialog_Bottom_Animator);

        TextView messageView = findViewById(R.id.tvMsg);
        RoundTextView actionButton = findViewById(R.id.actionBtn);
        // A message set after initView is not shown, because setMessage only updates the field.
        messageView.setText(message);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after the dialog is shown still
                // receives the tap. The dialog stays open either way.
                if (SecurityProxyDialog.this.actionListener != null) {
                    SecurityProxyDialog.this.actionListener.onActionClick();
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public WeakViewPresenter createPresenter() {
        return null;
    }

    public void setOnActionClickListener(OnActionClickListener actionListener) {
        this.actionListener = actionListener;
    }
}
