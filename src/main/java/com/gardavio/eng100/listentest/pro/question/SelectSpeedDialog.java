/*
 * Shows a centred dialog with the dialog_select_speed layout and the same window setup as
 * RealQuestionDialog. No views are looked up, no listeners wired and no arguments read, so the
 * layout appears as it is and no interaction is handled here.
 */
package com.gardavio.eng100.listentest.pro.question;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.gardavio.eng100.base.ui.BaseDialogFragment;
import com.gardavio.eng100.listentest.R;

public class SelectSpeedDialog extends BaseDialogFragment {

    @Override
    protected void initViews(Dialog dialog) {

    }

    @Override
    protected void initParams() {

    }

    @Override
    protected Dialog createDialog() {
        Dialog dialog = new Dialog(context, R.style.BackWindowDialog_style);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_speed);
        // A tap outside does not close it; the width wraps the content and the window sits in the
        // centre.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        p.windowAnimations = R.style.Dialog_Bottom_Animator;
        p.gravity = Gravity.CENTER;
        p.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(p);
        return dialog;
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
}
