/*
 * Dialog shown before entering a set of questions: it states how many questions there are and how
 * many minutes the user has, and offers two actions. initData builds the message from the QCount
 * and QTime arguments with both numbers coloured and bold; onClick forwards the left tap to
 * onPrimary and the right tap to onSecondary of the listener set through setOnActionEventListener,
 * then closes the dialog.
 */
package com.gardavio.eng100.listentest.pro.question;

import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gardavio.eng100.base.ui.BaseDialogFragment;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.listentest.R;

/**
 * 进入题目前的弹窗
 */
public class RealQuestionDialog extends BaseDialogFragment {
    TextView contentView;
    TextView actionLeftView;
    TextView actionRightView;

    /**
     * Optional; with none set, either button still closes the dialog.
     */
    private ActionListener actionListener;
    private String tag = RealQuestionDialog.class.getSimpleName();

    @Override
    protected void initViews(Dialog dialog) {
        contentView = (TextView) dialog.findViewById(R.id.tvDialogContent);
        actionLeftView = (TextView) dialog.findViewById(R.id.tvActionLeft);
        actionRightView = (TextView) dialog.findViewById(R.id.tvActionRight);
        actionLeftView.setOnClickListener(this);
        actionRightView.setOnClickListener(this);
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected Dialog createDialog() {
        // Transparent window background and no title bar; setCanceledOnTouchOutside(false) keeps a
        // tap outside the dialog from closing it.
        Dialog dialog = new Dialog(context, R.style.BackWindowDialog_style);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_real_question);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        p.windowAnimations = R.style.Dialog_Bottom_Animator;
        p.gravity = Gravity.CENTER;
        p.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(p);
        return dialog;
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String qCount = bundle.getString("QCount");
            String qTime = bundle.getString("QTime");
            // Both values are needed; if either is missing the content view keeps whatever text
            // the layout gives it.
            if (!TextUtils.isEmpty(qCount) && !TextUtils.isEmpty(qTime)) {
                // For QCount "20" and QTime "15" the text reads "共20小题,您有15分钟时间答题".
                String content = "共".concat(qCount).concat("小题,").concat("您有")
                        .concat(qTime).concat("分钟时间答题");
                // indexOf returns the first match, so with QCount "10" and QTime "1" both
                // highlight spans start at index 1, inside "10".
                int countIndex = content.indexOf(qCount);
                int timeIndex = content.indexOf(qTime);

                SpannableString spanContent = new SpannableString(content);
                // The base colour covers the whole text; the number spans are then added on top of
                // it.
                spanContent.setSpan(new ForegroundColorSpan(AndroidUtils.getColor(R.color.item_black_shallow_text_color_daylight)),
                        0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                spanContent.setSpan(new ForegroundColorSpan(AndroidUtils.getColor(R.color.app_main_color)),
                        countIndex, countIndex + qCount.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spanContent.setSpan(new StyleSpan(Typeface.BOLD), countIndex, countIndex + qCount.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spanContent.setSpan(new ForegroundColorSpan(AndroidUtils.getColor(R.color.app_main_color)),
                        timeIndex, timeIndex + qTime.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spanContent.setSpan(new StyleSpan(Typeface.BOLD), timeIndex, timeIndex + qTime.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                contentView.setText(spanContent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvActionLeft) {
            if(actionListener!=null){
                actionListener.onPrimary();
            }
        } else if (id == R.id.tvActionRight && actionListener != null) {
            actionListener.onSecondary();
        }
        // cancel runs only while the dialog is showing; dismiss follows on every tap to remove the
        // fragment.
        if (getDialog() != null && getDialog().isShowing()) {
            getDialog().cancel();
        }
        dismiss();
    }

    /**
     * Has to be set before a button is tapped for the choice to be reported.
     */
    public void setOnActionEventListener(ActionListener listener) {
        actionListener = listener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
