/*
 * Shows a centred two-button prompt with an optional title and content. getLayoutId picks one of
 * two layouts from dialogType. initView wires the buttons and copies any non-empty texts, and each
 * click reports to the ActionListener before cancelling the dialog. Texts and type therefore have
 * to be set before the base dialog builds its view.
 */
package com.gardavio.eng100.base.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.mvp.presenter.impl.WeakViewPresenter;
import com.gardavio.eng100.base.ui.event.ActionListener;

/**
 * 两个按钮 公用提示框dialog
 */
public class PromptDialog extends BaseDialog {
    private String titleText;
    private String contentText;
    private String subtitleText;
    private String hintText;
    /**
     * 1 selects the type_1 layout, and any other value, including the default 0, selects
     * dialog_prompt.
     */
    private int dialogType = 0;
    private ActionListener actionListener;

    public PromptDialog(Context context, ActionListener actionListener) {
        super(context);
        this.actionListener = actionListener;
    }

    @Override
    protected int getLayoutId() {
        return dialogType == 1 ? R.layout.dailog_prompt_layout_type_1 : R.layout.dialog_prompt;
    }

    TextView promptView, contentView;

    Button leftButton, rightButton;

    @Override
    protected void initView() {
        // Unlike back-key handling, which is left to Dialog's default, a touch outside also
        // cancels the dialog, and no callback runs for it.
        setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.windowAnimations = R.style.Dialog_Bottom_Animator;
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // The edited attributes are written back so the animation, centring and content width
        // apply.
        getWindow().setAttributes(params);

        promptView = findViewById(R.id.tvPrompt);
        contentView = findViewById(R.id.tvDialogContent);
        leftButton = findViewById(R.id.btnActionLeft);
        rightButton = findViewById(R.id.btnActionRight);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // Empty or null texts keep whatever the chosen layout already shows.
        if (!TextUtils.isEmpty(titleText)) {
            promptView.setText(titleText);
        }
        if (!TextUtils.isEmpty(contentText)) {
            contentView.setText(contentText);
        }

    }

    @Override
    protected void initData() {
        getWindow().setBackgroundDrawable(new ColorDrawable());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        int resId = view.getId();
        // The left button reports onSecondary and the right button onPrimary.
        if (resId == R.id.btnActionLeft) {
            if (actionListener != null) {
                actionListener.onSecondary();
            }
        } else if (resId == R.id.btnActionRight) {
            if (actionListener != null) {
                actionListener.onPrimary();
            }
        }
        // cancel dismisses the dialog after notifying any cancel listener, whichever view was
        // clicked.
        cancel();
    }


    @Override
    public WeakViewPresenter createPresenter() {
        return null;
    }

    public int getDialogType() {
        return dialogType;
    }

    public void setDialogType(int dialogType) {
        // Only changes the layout if called before getLayoutId is used to build the dialog.
        this.dialogType = dialogType;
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

}
