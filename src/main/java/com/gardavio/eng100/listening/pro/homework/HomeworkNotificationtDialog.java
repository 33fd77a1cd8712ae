/*
 * Centered dialog with one search-homework button that outside touches cannot close. A click on
 * the button calls the registered ActionListener's onPrimary when one is set. Every click handled
 * by onClick dismisses the dialog, whichever view it came from.
 */
package com.gardavio.eng100.listening.pro.homework;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.gardavio.eng100.base.mvp.presenter.impl.WeakViewPresenter;
import com.gardavio.eng100.base.ui.BaseDialog;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.listening.R;

/**
 * 描述：作业更新通知
 */
public class HomeworkNotificationtDialog extends BaseDialog {
    private LinearLayout searchButton;
    private ActionListener actionListener;

    public HomeworkNotificationtDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        // Sets the width on the window's current attributes object directly. The ColorDrawable
        // with no colour replaces the default dialog background with a transparent one.
        getWindow().getAttributes().width = WindowManager.LayoutParams.WRAP_CONTENT;

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable());
        window.setWindowAnimations(R.style.Dialog_Bottom_Animator);
        setCanceledOnTouchOutside(false);
        searchButton = (LinearLayout) findViewById(R.id.llSearchHomework);
        searchButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_homework_nofication;
    }

    @Override
    protected void initData() {

    }

    @Override
    public WeakViewPresenter createPresenter() {
        // This dialog uses no presenter.
        return null;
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
        // Dismissal runs after the id check, so the dialog closes even when no listener has been
        // set.
        dismiss();
    }

    /**
     * May be left unset or set to null; the button then only closes the dialog.
     */
    public void setOnActionEventListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
