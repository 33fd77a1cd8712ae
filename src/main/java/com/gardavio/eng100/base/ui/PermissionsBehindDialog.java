/*
 * Shows a centred dialog fragment that can only be closed through its next or cancel action.
 * Outside touches are disabled and every key event is consumed. Title and content come from the
 * "Title" and "Content" argument keys, and empty values keep the layout's own text. initView must
 * have found the views before initData fills them in.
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
import android.widget.TextView;

import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.ui.event.ActionListener;

public class PermissionsBehindDialog extends BaseDialogFragment {

    TextView titleView;
    TextView contentView;

    TextView nextView;

    TextView cancelView;

    private ActionListener actionListener;

    @Override
    protected void initView(Dialog dialog) {
        titleView = dialog.findViewById(R.id.tvDialogTitle);
        contentView = dialog.findViewById(R.id.tvDialogContent);
        nextView = dialog.findViewById(R.id.tvActionNext);
        cancelView = dialog.findViewById(R.id.tvActionCancel);

        nextView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    protected Dialog createDialog() {
        // The no-title feature is requested before setContentView because Android rejects feature
        // requests once content is set.
        Dialog dialog = new Dialog(context, R.style.BackWindowDialog_style);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permissions_behind);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        // The changed attributes are written back with setAttributes to apply the animation,
        // centring and content width.
        WindowManager.LayoutParams params = window.getAttributes();
        params.windowAnimations = R.style.Dialog_Bottom_Animator;
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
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
        // With no arguments, or with empty strings, the layout's default texts stay in place.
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
        // Returning true consumes every key, back included, so the dialog cannot be cancelled from
        // the keyboard.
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
        // Cancel reports onSecondary and next reports onPrimary.
        if (resId == R.id.tvActionCancel) {
            if (actionListener != null) {
                actionListener.onSecondary();
            }
        } else if (resId == R.id.tvActionNext) {
            //下一步
            if (actionListener != null) {
                actionListener.onPrimary();
            }
        }
        // Used instead of dismiss so closing does not throw IllegalStateException after the host's
        // state has been saved.
        dismissAllowingStateLoss();
    }

    @Override
    protected void initPresenter() {

    }


    public void setOnActionEventListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
