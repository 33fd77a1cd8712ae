/*
 * A centered dialog fragment that lists up to ten result strings above two action buttons.
 * initData reads the button labels and the string list from the fragment arguments into views that
 * initViews looked up, so initViews must run first. A tap on either button notifies the
 * ActionListener given through setOnActionEventListener, if one is set, and then closes the
 * dialog.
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

public class GrammarTestDialog extends BaseDialogFragment {

    private ArrayList<String> resultList;

    TextView actionLeft;
    TextView actionRight;
    private ActionListener eventListener;
    private TextView optionOne, optionTwo, optionThree, optionFour, optionFive;
    private TextView optionSix, optionSeven, optionEight, optionNine, optionTen;
    TextView titleView;

    @Override
    protected void initViews(Dialog dialog) {
        actionLeft = dialog.findViewById(R.id.tvActionLeft);
        actionRight = dialog.findViewById(R.id.tvActionRight);
        optionOne = dialog.findViewById(R.id.tvOptionOne);
        optionTwo = dialog.findViewById(R.id.tvOptionTwo);
        optionThree = dialog.findViewById(R.id.tvOptionThree);
        optionFour = dialog.findViewById(R.id.tvOptionFour);
        optionFive = dialog.findViewById(R.id.tvOptionFive);
        optionSix = dialog.findViewById(R.id.tvOptionSix);
        optionSeven = dialog.findViewById(R.id.tvOptionSeven);
        optionEight = dialog.findViewById(R.id.tvOptionEight);
        optionNine = dialog.findViewById(R.id.tvOptionNine);
        optionTen = dialog.findViewById(R.id.tvOptionTen);
        actionLeft.setOnClickListener(this);
        actionRight.setOnClickListener(this);
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected Dialog createDialog() {
        // setContentView runs here so that initViews can find the option and action views. The
        // empty ColorDrawable replaces the style's window background, and WRAP_CONTENT width sizes
        // the window to the layout.
        final Dialog dialog = new Dialog(context, R.style.BackWindowDialog_style);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_special_test_one);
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
    protected void onLoadData() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Without arguments, the labels and options keep their layout text.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String primary = bundle.getString("ActionLeft");
            String secondary = bundle.getString("ActionRight");
            resultList = bundle.getStringArrayList("ResultList");
            // A null or empty label leaves that button's layout text in place.
            if (!TextUtils.isEmpty(primary)) {
                actionLeft.setText(primary);
            }
            if (!TextUtils.isEmpty(secondary)) {
                actionRight.setText(secondary);
            }
            // When arguments exist they must include "ResultList", since size is called on it
            // directly; only its first ten entries have a view.
            int size = resultList.size();
            for (int i = 0; i < size; i++) {
                String temp = resultList.get(i);
                // Null or empty entries are shown as a single space.
                if (TextUtils.isEmpty(temp)) {
                    temp = " ";
                }
                if (i == 0) {
                    optionOne.setText(temp);
                } else if (i == 1) {
                    optionTwo.setText(temp);
                } else if (i == 2) {
                    optionThree.setText(temp);
                } else if (i == 3) {
                    optionFour.setText(temp);
                } else if (i == 4) {
                    optionFive.setText(temp);
                } else if (i == 5) {
                    optionSix.setText(temp);
                } else if (i == 6) {
                    optionSeven.setText(temp);
                } else if (i == 7) {
                    optionEight.setText(temp);
                } else if (i == 8) {
                    optionNine.setText(temp);
                } else if (i == 9) {
                    optionTen.setText(temp);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two action buttons have this listener; each forwards to the listener only when
        // one is set.
        int id = v.getId();
        if (id == R.id.tvActionLeft) {
            if (eventListener != null) {
                eventListener.onPrimary();
            }
        } else if (id == R.id.tvActionRight) {
            if (eventListener != null) {
                eventListener.onSecondary();
            }
        }
        // Every click ends here, so the dialog closes with or without a listener. cancel runs only
        // while the dialog is showing; dismiss always runs.
        if (getDialog() != null && getDialog().isShowing()) {
            getDialog().cancel();
        }
        dismiss();
    }

    /**
     * 接口回调
     */
    public void setOnActionEventListener(ActionListener eventListener) {
        // Replaces any earlier listener; with null, button taps only close the dialog.
        this.eventListener = eventListener;
    }
}
