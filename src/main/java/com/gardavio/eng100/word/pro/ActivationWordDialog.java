/*
 * Bottom-anchored dialog fragment that collects an activation code and passes it to a registered
 * listener. createDialog builds a full-width window with a slide animation and the activation
 * layout, and initView finds the code field and pay button inside that dialog. readArguments
 * copies the user code and device token from the fragment arguments. Pressing the button forwards
 * non-empty input to OnActivationListener.onSubmit and hides the keyboard, while empty input shows
 * a toast; with no listener set, a press does nothing.
 */
package com.gardavio.eng100.word.pro;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.gardavio.eng100.base.bean.PayInfo;
import com.gardavio.eng100.base.ui.BaseDialogFragment;
import com.gardavio.eng100.base.utils.KeyboardUtils;
import com.gardavio.eng100.base.utils.ToastUtils;
import com.gardavio.eng100.base.view.RoundEditText;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.pro.presenter.PayPresenter;

public class ActivationWordDialog extends BaseDialogFragment {
    private OnActivationListener listener;
    private String deviceToken;
    private RoundEditText editCode;
    private PayInfo payInfo;
    private PayPresenter presenter;
    private Button payButton;
    private String userCode;

    @Override
    protected void initView(Dialog dialog) {
        editCode = (RoundEditText)dialog.findViewById(R.id.editActivationCode);
        payButton = (Button)dialog.findViewById(R.id.btnPay);
        payButton.setOnClickListener(this);
        // 获取焦点
        editCode.setFocusable(true);
        editCode.setFocusableInTouchMode(true);
        editCode.requestFocus();
        // Limiting keys to ASCII letters and digits keeps spaces, punctuation and other characters
        // out of the field, so onSubmit only ever receives alphanumeric text.
        editCode.setKeyListener(DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"));

    }

    @Override
    protected Dialog createDialog() {
        Dialog dialog = new Dialog(context, R.style.Dialog_Bottom);
        // A ColorDrawable with no color is transparent, so only the layout's own background shows
        // instead of the platform dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        // requestWindowFeature has to be called before setContentView, so this order is what keeps
        // the title bar off.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_activation_word);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Bottom gravity together with MATCH_PARENT width pins the dialog to the lower edge across
        // the full screen width. These attribute changes take effect through setAttributes below.
        layoutParams.windowAnimations = R.style.Dialog_Bottom_Animator;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        // Dismissal also happens when the user touches outside the dialog, which never reaches
        // onClick, so the keyboard is hidden here too. The null check guards a dismissal while
        // editCode is still unassigned.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (editCode != null)
                    KeyboardUtils.hideSoftInput(context,editCode);
            }
        });
        return dialog;
    }

    @Override
    protected void initData() {
    }



    @Override
    protected void releaseData() {

    }

    @Override
    protected void readArguments(Bundle arguments) {
        Bundle bundle = getArguments();
        // The keys "ucode" and "devicetoken" must match what the caller placed in the arguments. A
        // missing key leaves the field null.
        userCode = bundle.getString("ucode");
        deviceToken = bundle.getString("devicetoken");
    }

    @Override
    protected void onPrepare() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btnPay) {
            if (listener != null) {
                // The text is sent exactly as typed, without trimming.
                String code = editCode.getText().toString();
                if (!TextUtils.isEmpty(code)) {
                    // The keyboard is hidden only after the listener has returned.
                    listener.onSubmit(code);
                    KeyboardUtils.hideSoftInput(context,editCode);
                }   else  {
                    ToastUtils.showShortToast("激活码不能为空");
                }

            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Must be called before the user presses the button, or the click is ignored.
     */
    public void setListener(OnActivationListener listener) {
        this.listener = listener;
    }

    public interface OnActivationListener{
        void onSubmit(String code);
    }
}
