/*
 * Shows a full-width, centred prompt whose single button reports a confirm action and closes the
 * dialog. Touch outside is disabled and the back key is swallowed, so the button is the only way
 * this class itself offers to leave the dialog. The prompt text must be set before initView copies
 * it into the view.
 */
package com.gardavio.eng100.base.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.mvp.presenter.impl.WeakViewPresenter;
import com.gardavio.eng100.base.view.listener.OnActionClickListener;

/**
 * 确定订单提示框dialog
 */
public class ConfirmOrderDialog extends BaseDialog {
    /**
     * Fixed at construction. It can be null, and then the button only closes the dialog.
     */
    private final OnActionClickListener listener;
    TextView promptView;
    Button confirmButton;
    private String promptText;

    public ConfirmOrderDialog(Context context, OnActionClickListener listener) {
        super(context);
        this.listener = listener;
    }

    public void setPromptText(String promptText) {
        this.promptText = promptText;
    }

    @Override
    protected void initView() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // MATCH_PARENT makes the window span the screen width.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.Dialog_Bottom_Animator);

        promptView = findViewById(R.id.tvPromptState);
        confirmButton = findViewById(R.id.btnPromptAction);

        confirmButton.setOnClickListener(this);
        setCanceledOnTouchOutside(false);

        // Text set later through setPromptText is not shown, because only the field changes.
        promptView.setText(promptText);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_confirm_order;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.btnPromptAction) {
            if (listener != null) {
                listener.onActionClick();
            }
        }
        // Runs after the callback for every click routed here.
        dismiss();
    }

    @Override
    public void onBackPressed() {
        //禁止返回键关闭
    }

    @Override
    public WeakViewPresenter createPresenter() {
        return null;
    }
}
