/*
 * Shows a dialog asking the user to apply for the entitlement, with an apply button and a close
 * button. The caller passes an ApplyListener to the constructor and may set title, reason, button
 * text, width and reason gravity. initView reads those fields, so they take effect only if set
 * before initView runs. Either button dismisses the dialog, and the apply button first calls the
 * listener.
 */
package com.gardavio.eng100.base.ui.login.view.impl;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.mvp.presenter.impl.WeakViewPresenter;
import com.gardavio.eng100.base.ui.BaseDialog;
import com.gardavio.eng100.base.utils.AndroidUtils;

/**
 * 申请权益对话框
 */

public class ApplyDialog extends BaseDialog {

    private TextView titleView, reasonView, applyButton;
    private ImageView closeButton;
    private ApplyListener listener;
    private String title, reason, buttonText;
    private int width, gravity;

    public interface ApplyListener {
        void onApply();
    }

    /**
     * The defaults are left-aligned reason text and a width of the x260 dimension; setGravity and
     * setWidth replace them.
     */
    public ApplyDialog(Context context, final ApplyListener listener) {
        super(context);
        this.listener = listener;
        gravity = Gravity.LEFT;
        width = AndroidUtils.getDimensionPixelSize(R.dimen.x260);
    }

    @Override
    protected void initView() {
        setCancelable(true);
        // Back can close the dialog but a touch outside cannot, so the user has to choose one of
        // the two buttons or press back.
        setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = width;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        Window window = getWindow();
        // The window itself stays centred, while the gravity field applies only to the reason
        // text.
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable());
        window.setWindowAnimations(R.style.Dialog_Bottom_Animator);

        titleView = (TextView) findViewById(R.id.tvApplyTitle);
        reasonView = (TextView) findViewById(R.id.tvApplyReason);
        applyButton = (TextView) findViewById(R.id.tvBtnApply);
        closeButton = (ImageView) findViewById(R.id.imageActionClose);

        applyButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Null or empty values keep the text from the layout, so each setter only overrides what
        // the layout already shows.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(reason)) {
            reasonView.setText(reason);
        }
        reasonView.setGravity(gravity);
        if (!TextUtils.isEmpty(buttonText)) {
            applyButton.setText(buttonText);
        }
    }

    /**
     * This overrides the dialog's own setTitle and only stores the text, which shows in
     * tvApplyTitle when initView runs.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_apply_login;
    }

    @Override
    public WeakViewPresenter createPresenter() {
        return null;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // The listener is null-checked, so a dialog built with a null listener simply closes on
        // apply.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tvBtnApply) {
            if (listener != null) {
                listener.onApply();
            }
        } else if (id == R.id.imageActionClose) {

        }
        // This runs for every click routed here, so both apply and close dismiss the dialog.
        dismiss();
    }
}
