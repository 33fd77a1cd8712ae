/*
 * DialogFragment counterpart of the homework notification dialog. createDialog builds a centered,
 * title-less Dialog with the prompt layout that closes on outside touch. initView then finds the
 * search-homework button in that dialog, so it depends on the content view set there. A click
 * calls the optional ActionListener's onPrimary and then dismisses the fragment.
 */
package com.gardavio.eng100.listening.pro.homework;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.gardavio.eng100.base.ui.BaseDialogFragment;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.listening.R;

/**
 * 描述：作业
 */
public class HomeworkPromptDialog extends BaseDialogFragment {
    private LinearLayout searchButton;
    private ActionListener actionListener;

    @Override
    protected void initView(Dialog dialog) {
        searchButton = (LinearLayout) dialog.findViewById(R.id.llSearchHomework);
        searchButton.setOnClickListener(this);
    }

    @Override
    protected Dialog createDialog() {
        final Dialog dialog = new Dialog(context, R.style.BackWindowDialog_style);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        Window window = dialog.getWindow();
        // Android requires requestWindowFeature before setContentView, so the title is removed
        // before the layout is attached.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_homework_prompt);
        //描述：点击屏幕其他地方消失
        dialog.setCanceledOnTouchOutside(true);
        // Animation, gravity and width are changed on the attributes copy and applied by
        // setAttributes; without that call the edits may not reach the window.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.windowAnimations = R.style.Dialog_Bottom_Animator;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        return dialog;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void onInitData(Bundle savedInstanceState) {

    }

    @Override
    protected void onLoadData() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.llSearchHomework) {
            if (null != actionListener) {
                actionListener.onPrimary();
            }
        }
        // Runs for every click routed here, so the dialog closes after the listener call, or
        // straight away when no listener is set.
        dismiss();
    }

    public void setOnActionEventListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
