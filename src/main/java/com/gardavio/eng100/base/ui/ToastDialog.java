/*
 * Dialog that shows a single message in the middle of the screen, built on BaseDialog's hooks:
 * getLayoutId supplies the layout and initView configures the window and fills in the text. It
 * uses no presenter and loads no data.
 */
package com.gardavio.eng100.base.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.mvp.presenter.impl.WeakViewPresenter;
import com.gardavio.eng100.base.utils.AndroidUtils;

/**
 * 描述： 自定义的Toast
 */
public class ToastDialog extends BaseDialog {

    /**
     * Starts empty, so the prompt is never given null unless setMessage passes null.
     */
    private String message = "";

    public ToastDialog(Context context) {
        super(context);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    protected void initView() {
        //不可取消, 点击外部也不消失
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Width and height come from dimension resources and are written into the window's
        // attribute object.
        layoutParams.width = AndroidUtils.getDimensionPixelSize(R.dimen.x250);
        layoutParams.height = AndroidUtils.getDimensionPixelSize(R.dimen.y480);
        Window window = getWindow();
        //显示在中间
        window.setGravity(Gravity.CENTER);
        //去掉白边
        window.setBackgroundDrawable(new ColorDrawable());

        //弹出动画效果
        getWindow().setWindowAnimations(R.style.Dialog_Bottom_Animator);


        //显示内容
        TextView tvPrompt = findViewById(R.id.tvPrompt);
        // Shows the message held when initView runs; a later setMessage only changes the field and
        // does not update this view.
        tvPrompt.setText(message);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_toast;
    }

    @Override
    protected void initData() {
    }

    @Override
    public WeakViewPresenter createPresenter() {
        return null;
    }
}
