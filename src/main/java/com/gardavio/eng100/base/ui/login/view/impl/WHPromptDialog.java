/*
 * Shows a centred prompt with a title, a message and one action button. The setters only store
 * values, and initView copies them into the views, so they take effect only if called before the
 * view is set up. Any click handled here dismisses the dialog; only the action button also calls
 * the confirm listener.
 */
package com.gardavio.eng100.base.ui.login.view.impl;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.flyco.roundview.RoundTextView;
import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.mvp.presenter.impl.WeakViewPresenter;
import com.gardavio.eng100.base.ui.BaseDialog;
import com.gardavio.eng100.base.utils.AndroidUtils;

public class WHPromptDialog extends BaseDialog {

    private TextView titleText;
    private TextView contentText;
    private RoundTextView actionButton;

    /**
     * Defaults to the x260 dimension. setDialogWidth changes the window width only if called
     * before initView copies this value into the layout params.
     */
    private int dialogWidth = AndroidUtils.getDimensionPixelSize(R.dimen.x260);
    private final PromptConfirmListener listener;

    public WHPromptDialog(Context context, PromptConfirmListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void initView() {
        // Back cancels the dialog, but a touch outside it does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = dialogWidth;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // A ColorDrawable with no colour is transparent, so only the layout's own background
        // shows.
        window.setBackgroundDrawable(new ColorDrawable());
        window.setWindowAnimations(R.style.Dialog_Bottom_Animator);

        titleText = findViewById(R.id.tvPromptTitle);
        contentText = findViewById(R.id.tvPromptContent);
        actionButton = findViewById(R.id.tvActionBtn);
        actionButton.setOnClickListener(this);

        // A null or empty title, content or button text keeps the text defined in the layout.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }
        // Always applied, so the content is left-aligned unless setContentGravity was called
        // first.
        contentText.setGravity(contentGravity);
        if (!TextUtils.isEmpty(buttonText)) {
            actionButton.setText(buttonText);
        }
    }

    private String title;

    public void setPromptTitle(String title) {
        this.title = title;
    }

    private String content;

    public void setPromptContent(String content) {
        this.content = content;
    }

    private String buttonText;

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setDialogWidth(int dialogWidth) {
        this.dialogWidth = dialogWidth;
    }

    /**
     * Left-aligned by default; any android.view.Gravity value is accepted.
     */
    private int contentGravity = Gravity.LEFT;

    public void setContentGravity(int contentGravity) {
        this.contentGravity = contentGravity;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_wh_prompt;
    }

    @Override
    protected void initData() {

    }

    @Override
    public WeakViewPresenter getPresenter() {
        // This dialog uses no presenter.
        return null;
    }

    @Override
    public void onClick(View view) {
        // The listener is optional. A null listener still lets the action button close the dialog.
        super.onClick(view);
        int i = view.getId();
        if (i == R.id.tvActionBtn) {
            if (listener != null) {
                listener.onConfirm();
            }
        }
        dismiss();
    }

    public interface PromptConfirmListener {
        void onConfirm();
    }

}
