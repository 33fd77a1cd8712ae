/*
 * Two-button confirm dialog that an outside touch can close. initData reads "Title", "Content",
 * "ActionLeft", "ActionRight", "BtnHightLight" and "ShowBtn" from the arguments, styles the
 * buttons and sets their text. A click on the left button calls onPrimary and a click on the right
 * calls onSecondary. After either, the dialog cancels and dismisses itself.
 */
package com.gardavio.eng100.base.ui;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.utils.AndroidUtils;

/**
 * 返回,继续对话框
 *
 */

public class BackWindowDialog extends BaseDialogFragment {

    TextView titleView;
    TextView contentView;
    TextView leftButton;
    TextView rightButton;
    private ActionListener actionListener;
    // 0:显示两个按钮, 1:只显示左侧按钮
    private int buttonMode;

    @Override
    protected void initViews(Dialog dialog) {
        titleView = (TextView)dialog.findViewById(R.id.tvDialogTitle);
        contentView = (TextView)dialog.findViewById(R.id.tvDialogContent);
        leftButton = (TextView)dialog.findViewById(R.id.tvActionLeft);
        rightButton = (TextView)dialog.findViewById(R.id.tvActionRight);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected Dialog createDialog() {
        // Same window setup as the agreement prompt, except an outside touch cancels the dialog.
        Dialog dialog = new Dialog(context, R.style.BackWindowDialog_style);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_back_window);
        //点击外部,dialog消失
        dialog.setCanceledOnTouchOutside(true);
        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.windowAnimations = R.style.Dialog_Bottom_Animator;
        params.gravity = Gravity.CENTER;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
        return dialog;
    }

    @Override
    protected void onDialogShow() {

    }

    @Override
    protected void onDialogDismiss() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        //获取数据
        Bundle bundle = getArguments();
        if (bundle!=null) {
            String title = bundle.getString("Title");
            String content = bundle.getString("Content");
            String actionLeft = bundle.getString("ActionLeft");
            String actionRight = bundle.getString("ActionRight");
            String btnHightLight = bundle.getString("BtnHightLight");
            // Defaults to 0 (both buttons) when "ShowBtn" is absent.
            buttonMode = bundle.getInt("ShowBtn", 0);
            // Highlighting applies only in mode 0, and matching is case-sensitive. "Left" fills
            // the left button with a white-text corner shape and makes the right button
            // transparent with gray text, and "Right" does the reverse. Any other value, such as
            // "left", keeps the layout's styling.
            if (!TextUtils.isEmpty(btnHightLight) && buttonMode == 0) {
                if ("Left".equals(btnHightLight)) {
                    leftButton.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_single_left_bottom_corner));
                    leftButton.setTextColor(AndroidUtils.getColor(R.color.white));
                    rightButton.setBackgroundColor(AndroidUtils.getColor(R.color.translate));
                    rightButton.setTextColor(AndroidUtils.getColor(R.color.item_gray_text_color_daylight));
                } else if ("Right".equals(btnHightLight)) {
                    rightButton.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_single_right_bottom_corner));
                    rightButton.setTextColor(AndroidUtils.getColor(R.color.white));
                    leftButton.setBackgroundColor(AndroidUtils.getColor(R.color.translate));
                    leftButton.setTextColor(AndroidUtils.getColor(R.color.item_gray_text_color_daylight));
                }
            }

            // Mode 1 hides the right button and gives the left one the fully rounded bottom shape;
            // the highlight block above has already been skipped. Values other than 0 and 1 show
            // both buttons unhighlighted.
            if (buttonMode == 1) {
                rightButton.setVisibility(View.GONE);
                leftButton.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_bottom_round_corner));
                leftButton.setTextColor(AndroidUtils.getColor(R.color.white));
            }

            // Empty strings keep the layout's default texts.
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            if (!TextUtils.isEmpty(content)) {
                contentView.setText(content);
            }
            if (!TextUtils.isEmpty(actionLeft)) {
                leftButton.setText(actionLeft);
            }
            if (!TextUtils.isEmpty(actionRight)) {
                rightButton.setText(actionRight);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvActionLeft) {
            if (actionListener!= null) {
                actionListener.onPrimary();
            }
        } else if (id == R.id.tvActionRight) {
            if (actionListener!= null) {
                actionListener.onSecondary();
            }
        }
        // getDialog() can be null once the fragment is gone. cancel() fires the dialog's cancel
        // callbacks before the fragment is removed.
        if(getDialog()!=null && getDialog().isShowing())getDialog().cancel();
        // The AllowingStateLoss variant does not throw when called after the host's state has been
        // saved.
        dismissAllowingStateLoss();
    }

    /**
     * A null listener still lets the buttons close the dialog.
     */
    public void setOnActionEventListener(ActionListener listener){
        this.actionListener = listener;
    }
}
