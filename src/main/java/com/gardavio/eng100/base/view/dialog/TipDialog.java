/*
 * A short message toast built as a Dialog. show creates the dialog, displays it and posts a
 * delayed dismiss on its decor view. Touching outside closes it earlier, and the delayed task then
 * does nothing.
 */
package com.gardavio.eng100.base.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 短暂提示框：显示一行消息，不遮暗背景，显示 1.5 秒后自动关闭
 */
public class TipDialog extends Dialog {

    /**
     * Display time in milliseconds before the automatic dismiss.
     */
    static final long SHOW_MILLIS = 1500;

    TipDialog(Context context, CharSequence message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView textView = new TextView(context);
        // Padding is 12 dp on top and bottom and twice that on the sides; at density 2 that is 24
        // px and 48 px.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding * 2, padding, padding * 2, padding);
        textView.setTextColor(0xFFFFFFFF);
        textView.setGravity(Gravity.CENTER);
        textView.setText(message);
        setContentView(textView);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0xCC000000));
        // Clearing the dim flag leaves the screen behind at full brightness; only the message box
        // is darkened.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(true);
    }

    /**
     * 同 {@link com.gardavio.eng100.base.view.dialog.tip.TipDialogBuilder}
     */
    public static class TipDialogBuilder extends com.gardavio.eng100.base.view.dialog.tip.TipDialogBuilder {
        public TipDialogBuilder(Context context) {
            super(context);
        }
    }

    /**
     * 显示并在 SHOW_MILLIS 后关闭
     */
    public static TipDialog show(Context context, CharSequence message) {
        final TipDialog dialog = new TipDialog(context, message);
        dialog.show();
        // The dismiss is posted on the decor view, so it runs on the UI thread after the delay.
        dialog.getWindow().getDecorView().postDelayed(() -> {
            // The dialog may already be gone after an outside tap, so it is dismissed only if
            // still showing.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }, SHOW_MILLIS);
        return dialog;
    }
}
