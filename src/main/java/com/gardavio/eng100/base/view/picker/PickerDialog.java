/*
 * Base for bottom sheet pickers. Subclasses supply the wheel content through createContentView and
 * react in onConfirm. Each show builds a new Dialog: it dismisses any earlier one, lays out the
 * header and the content, and anchors the window at the bottom at full width. Style fields must be
 * set before show, because they are read only while the content is built.
 */
package com.gardavio.eng100.base.view.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * 底部弹出的选择器：顶部一行“取消 / 标题 / 确定”，下面是子类给出的滚轮内容。
 * 确定时调用 onConfirm，随后关闭。
 */
public abstract class PickerDialog {

    /**
     * A weak reference keeps a held picker from holding the activity in memory; show stops once
     * the activity is gone.
     */
    protected final WeakReference<Activity> activityRef;
    /**
     * These style fields are read by subclasses while they build wheels, so changing them affects
     * only the next show.
     */
    protected boolean canLoop = true;
    protected float textSize = 16;
    protected int selectedTextColor = Color.BLACK;
    protected int unSelectedTextColor = Color.GRAY;
    protected LineConfig lineConfig = new LineConfig();

    private CharSequence cancelText = "取消";
    private CharSequence submitText = "确定";
    private CharSequence titleText = "";
    private int submitTextColor = 0xFF20CB89;
    private Dialog dialog;
    /**
     * Kept so that setTitleText can update an open dialog's header.
     */
    private TextView titleView;

    public PickerDialog(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * 滚轮内容，每次显示时创建
     */
    @NonNull
    protected abstract View createContentView();

    /**
     * 点击确定
     */
    protected void onConfirm() {
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int color) {
        // Only the selected text colour is set here; the unselected colour keeps its default.
        this.selectedTextColor = color;
    }

    public void setCancelText(CharSequence cancelText) {
        this.cancelText = cancelText;
    }

    public void setSubmitText(CharSequence submitText) {
        this.submitText = submitText;
    }

    public void setSubmitTextColor(int submitTextColor) {
        this.submitTextColor = submitTextColor;
    }

    public void setTitleText(CharSequence titleText) {
        this.titleText = titleText;
        // If the dialog was built already, its header text changes at once; otherwise the text is
        // used at the next show.
        if (titleView != null) {
            titleView.setText(titleText);
        }
    }

    public void showPicker() {
        show();
    }

    public void show() {
        Activity activity = activityRef.get();
        // Does nothing if the activity was collected or is finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Dismisses any earlier dialog first, so repeated calls do not stack pickers on top of
        // each other.
        dismiss();
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout header = new LinearLayout(activity);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancelView = headerText(activity, cancelText, Color.GRAY);
        titleView = headerText(activity, titleText, Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        TextView submitView = headerText(activity, submitText, submitTextColor);
        header.addView(cancelView);
        // The title takes the leftover width with weight 1, which pushes cancel to the left edge
        // and submit to the right.
        header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        header.addView(submitView);
        root.addView(header);
        // The content is created anew on every show, so subclasses rebuild their wheels from the
        // current state.
        root.addView(createContentView());
        cancelView.setOnClickListener(v -> dismiss());
        submitView.setOnClickListener(v -> {
            // onConfirm runs before dismiss, while the wheels still hold the selection.
            onConfirm();
            dismiss();
        });
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // A transparent window background lets the white root layout define the visible sheet.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The attributes are applied after setContentView and before show, which anchors the
        // window to the bottom at full width.
        window.setAttributes(params);
        dialog.show();
    }

    private TextView headerText(Activity activity, CharSequence text, int color) {
        TextView view = new TextView(activity);
        // Header padding is 12 dp on each side, converted to pixels with the display density.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setTextColor(color);
        view.setText(text);
        return view;
    }

    public void dismiss() {
        // Does nothing when no dialog was built or it is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 释放对话框与控件
     */
    public void release() {
        // Drops the dialog and title references; a later show builds new ones.
        dismiss();
        dialog = null;
        titleView = null;
    }
}
