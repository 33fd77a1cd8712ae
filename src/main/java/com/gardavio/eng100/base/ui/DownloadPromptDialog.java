/*
 * Builds a centred dialog fragment with two buttons. Each button reports one of the two
 * ActionListener methods and then cancels the dialog. createDialog sets up the window and content,
 * and initView finds the buttons in that content and registers this fragment as their click
 * handler. The lifecycle hooks inherited from BaseDialogFragment are left empty here.
 */
package com.gardavio.eng100.base.ui;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.ui.event.ActionListener;

public class DownloadPromptDialog extends BaseDialogFragment {

    TextView titleView;
    TextView contentView;
    Button leftButton;
    Button rightButton;

    private ActionListener actionListener;

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initView(Dialog dialog) {
        titleView = dialog.findViewById(R.id.tvDialogTitle);
        contentView = dialog.findViewById(R.id.tvDialogContent);
        leftButton = dialog.findViewById(R.id.btnActionLeft);
        rightButton = dialog.findViewById(R.id.btnActionRight);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    protected Dialog createDialog() {
        // The no-title feature is requested before setContentView because Android does not allow
        // window features to be requested after content is set.
        Dialog dialog = new Dialog(context, R.style.Dialog_Bottom);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_download_prompt);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The attributes are changed on a copy and written back through setAttributes so the
        // animation, gravity and width apply to the window.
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

    }

    @Override
    public void onClick(View view) {
        int resId = view.getId();
        // Here the left button maps to onPrimary and the right button to onSecondary.
        if (resId == R.id.btnActionLeft) {
            if (actionListener != null) {
                actionListener.onPrimary();
            }
        } else if (resId == R.id.btnActionRight) {
            if (actionListener != null) {
                actionListener.onSecondary();
            }
        }
        // cancel runs any cancel listener before dismissing. The null check covers clicks that
        // arrive when the fragment no longer has a dialog.
        if (getDialog() != null) {
            getDialog().cancel();
        }
    }


    public void setOnActionEventListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
