/*
 * Shows a centred, keyboard-proof dialog fragment with a next action and a close icon. Only the
 * next action reports to the TapListener, and both actions dismiss the dialog. Title and content
 * are read from the "Title" and "Content" arguments in initData after initView has found the
 * views. Outside touches are disabled and every key is consumed, so the two actions are the only
 * ways out.
 */
package com.gardavio.eng100.base.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.ui.event.TapListener;

public class PermissionsDialog extends BaseDialogFragment {

    TextView titleView;
    TextView contentView;

    TextView nextView;

    ImageView closeView;

    private TapListener actionListener;

    @Override
    protected void initView(Dialog dialog) {
        titleView = dialog.findViewById(R.id.tvDialogTitle);
        contentView = dialog.findViewById(R.id.tvDialogContent);
        nextView = dialog.findViewById(R.id.tvActionNext);
        closeView = dialog.findViewById(R.id.imageActionClose);

        nextView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    @Override
    protected Dialog createDialog() {
        Dialog dialog = new Dialog(context, R.style.BackWindowDialog_style);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Features are requested before setContentView, as Android requires.
        dialog.setContentView(R.layout.dialog_permissions_above);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.windowAnimations = R.style.Dialog_Bottom_Animator;
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // setAttributes applies the animation, centring and content width to the window.
        window.setAttributes(params);

        return dialog;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Missing arguments or empty strings leave the layout's default text.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String title = bundle.getString("Title");
            String message = bundle.getString("Content");
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            if (!TextUtils.isEmpty(message)) {
                contentView.setText(message);
            }
        }
        // Every key event, back included, is consumed and does nothing.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int resId = view.getId();
        // The close icon reports nothing and only reaches the dismiss below.
        if (resId == R.id.imageActionClose) {
            //X关闭,取消弹框
        } else if (resId == R.id.tvActionNext) {
            if (actionListener != null) {
                actionListener.onTap();
            }
        }
        // Avoids IllegalStateException if this runs after the host activity saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    protected void initPresenter() {

    }


    public void setOnActionEventListener(TapListener actionListener) {
        this.actionListener = actionListener;
    }
}
