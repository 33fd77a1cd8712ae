/*
 * A centred dialog that shows up to five result strings and two action buttons, whose labels can
 * be overridden through arguments. initData fills the views from the argument bundle once
 * initViews has bound them. onClick forwards a tap on either button to the ActionListener and then
 * closes the dialog.
 */
package com.gardavio.eng100.listentest.pro.special;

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

import com.gardavio.eng100.base.ui.BaseDialogFragment;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.listentest.R;

import java.util.ArrayList;

public class SpecialTestDialog extends BaseDialogFragment {
    private int index = 0;
    TextView titleView;
    TextView leftActionView;
    TextView rightActionView;
    private TextView optionOneView;
    private TextView optionTwoView;
    private TextView optionThreeView;
    private TextView optionFourView;
    private TextView optionFiveView;
    private ArrayList<String> resultList;
    private ActionListener actionListener;

    @Override
    protected void initViews(Dialog dialog) {
        leftActionView = dialog.findViewById(R.id.tvActionLeft);
        rightActionView = dialog.findViewById(R.id.tvActionRight);
        optionOneView = dialog.findViewById(R.id.tvOptionOne);
        optionTwoView = dialog.findViewById(R.id.tvOptionTwo);
        optionThreeView = dialog.findViewById(R.id.tvOptionThree);
        optionFourView = dialog.findViewById(R.id.tvOptionFour);
        optionFiveView = dialog.findViewById(R.id.tvOptionFive);

        leftActionView.setOnClickListener(this);
        rightActionView.setOnClickListener(this);
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected Dialog createDialog() {
        // The style and a ColorDrawable with no colour give the window a transparent background
        // before the content view is attached; the window then wraps its content's width and is
        // centred.
        Dialog dialog = new Dialog(context, R.style.BackWindowDialog_style);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_special_test);
        // Tapping outside cancels the dialog without going through onClick, so the listener is not
        // called in that case.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.Dialog_Bottom_Animator;
        lp.gravity = Gravity.CENTER;
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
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
        // Without arguments nothing is filled in, and the layout's own texts stay.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String actionLeft = bundle.getString("ActionLeft");
            String actionRight = bundle.getString("ActionRight");
            resultList = bundle.getStringArrayList("ResultList");
            // An empty label keeps the button text defined in the layout.
            if (!TextUtils.isEmpty(actionLeft)) {
                leftActionView.setText(actionLeft);
            }
            if (!TextUtils.isEmpty(actionRight)) {
                rightActionView.setText(actionRight);
            }

            // ResultList must be present whenever arguments are, because its size is read
            // directly; entries past the fifth are ignored.
            for (int i = 0; i < resultList.size(); i++) {
                String item = resultList.get(i);
                // An empty entry is shown as a single space rather than left blank.
                if (TextUtils.isEmpty(item)) {
                    item = " ";
                }
                if (i == 0) {
                    optionOneView.setText(item);
                } else if (i == 1) {
                    optionTwoView.setText(item);
                } else if (i == 2) {
                    optionThreeView.setText(item);
                } else if (i == 3) {
                    optionFourView.setText(item);
                } else if (i == 4) {
                    optionFiveView.setText(item);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The listener is optional; either way the dialog closes afterwards.
        if (id == R.id.tvActionLeft) {
            if (actionListener != null) {
                actionListener.onPrimary();
            }
        } else if (id == R.id.tvActionRight) {
            if (actionListener != null) {
                actionListener.onSecondary();
            }
        }
        // cancel runs only while the dialog is showing, and dismiss follows in every case.
        if (getDialog() != null) {
            if (getDialog().isShowing()) {
                getDialog().cancel();
            }
        }
        dismiss();
    }

    /**
     * Must be set before the user taps a button; without it, a tap only closes the dialog.
     */
    public void setOnActionEventListener(ActionListener listener) {
        this.actionListener = listener;
    }
}
