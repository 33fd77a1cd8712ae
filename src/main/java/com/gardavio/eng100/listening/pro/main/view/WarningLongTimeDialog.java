/*
 * Shows a cancellable rest reminder that states how many minutes of continuous study the saved
 * rest-warning interval represents, with the number drawn in the app's main color. initView sizes
 * and centers the window, wires the close icon and builds the styled message. The close icon, the
 * back key and outside taps all dismiss it.
 */
package com.gardavio.eng100.listening.pro.main.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardavio.eng100.base.constant.PrefKeys;
import com.gardavio.eng100.base.mvp.presenter.impl.WeakViewPresenter;
import com.gardavio.eng100.base.ui.BaseDialog;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.listening.R;

public class WarningLongTimeDialog extends BaseDialog {

    private TextView messageView;
    private ImageView closeButton;

    public WarningLongTimeDialog(Context context) {
        super(context);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.dialog_warning_long_time;
    }

    @Override
    protected void initView() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams pl = getWindow().getAttributes();
        // The width comes from the x250 dimension and the height wraps the content.
        pl.width = AndroidUtils.getDimensionPixelSize(R.dimen.x250);
        pl.height = WindowManager.LayoutParams.WRAP_CONTENT;

        //显示
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable());
        window.setWindowAnimations(R.style.Dialog_Bottom_Animator);
        //初始化界面控件
        messageView = (TextView) findViewById(R.id.tvWarningStudy);
        closeButton = (ImageView) findViewById(R.id.imageClose);
        closeButton.setOnClickListener(this);
        // Falls back to PrefKeys.defaultInterval when no interval has been saved.
        int time = SpUtils.getInt(PrefKeys.settingsName, PrefKeys.restWarningTime, PrefKeys.defaultInterval);
        String tip = "今天已经连续学习" + time + "分钟\n眺望远方，让眼睛休息一会儿\n再回来学习吧！";
        String timeStr = String.valueOf(time);
        // The number follows a fixed prefix that contains no digits, so the first match is the
        // number itself. For example, time=45 gives colorStart=8 and a span from 8 to 10.
        int colorStart = tip.indexOf(timeStr);
        SpannableString styledText = new SpannableString(tip);
        styledText.setSpan(
                new ForegroundColorSpan(AndroidUtils.getColor(R.color.app_main_color)),
                colorStart, colorStart + timeStr.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageView.setText(styledText);
    }

    @Override
    protected void initData() {
    }

    @Override
    public WeakViewPresenter getPresenter() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the close icon dismisses the dialog.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imageClose:
                dismiss();
                break;
        }
    }
}
