/*
 * Shows a centred two-button dialog with a title, a body text and cancel and confirm labels, all
 * supplied through setters. initView copies the four stored strings into the views, so setters
 * called after that point change only the fields. Each click runs the listener method for the
 * button that was tapped and then closes the dialog.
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

import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.mvp.presenter.impl.WeakViewPresenter;
import com.gardavio.eng100.base.utils.AndroidUtils;

public class BlankDialog extends BaseDialog {
    private String titleText;
    private String contentText;
    private String cancelText;
    private String confirmText;
    /**
     * Optional. When it is null, the buttons still close the dialog.
     */
    private BlankDialogActionListener actionListener;

    public BlankDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_blank;
    }

    private TextView titleView;

    private TextView contentView;

    private TextView cancelView;

    private TextView confirmView;

    @Override
    protected void initView() {
        // Back can close the dialog, but a touch outside cannot.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The width comes from the x260 dimension resource and the height follows the content.
        params.width = AndroidUtils.getDimensionPixelSize(R.dimen.x260);
        params.height = ActionBar.LayoutParams.WRAP_CONTENT;
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // An empty ColorDrawable replaces the window's default background, leaving only the
        // layout's own drawing.
        window.setBackgroundDrawable(new ColorDrawable());
        window.setWindowAnimations(R.style.Dialog_Bottom_Animator);

        titleView = findViewById(R.id.tvDialogTitle);
        contentView = findViewById(R.id.tvDialogContent);
        cancelView = findViewById(R.id.tvCancle);
        confirmView = findViewById(R.id.tvDetermine);

        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        // Null fields give empty text, so set these strings before initView runs.
        titleView.setText(titleText);
        contentView.setText(contentText);
        cancelView.setText(cancelText);
        confirmView.setText(confirmText);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        // The base handler runs first, then the matching callback, then dismiss.
        super.onClick(view);
        int resId = view.getId();
        if (resId == R.id.tvCancle) {
            if (actionListener != null) {
                actionListener.onCancelClick();
            }

        } else if (resId == R.id.tvDetermine) {
            if (actionListener != null) {
                actionListener.onConfirmClick();
            }
        }
        // Reached for any click routed here, not only the two buttons.
        dismiss();
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public String getCancelText() {
        return cancelText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public String getConfirmText() {
        return confirmText;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    @Override
    public WeakViewPresenter createPresenter() {
        // No presenter is used by this dialog.
        return null;
    }

    public void setOnBlankDialogActionListener(BlankDialogActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface BlankDialogActionListener {
        void onCancelClick();

        void onConfirmClick();
    }
}
