/*
 * A dialog that collects a player's name, school, grade and gender, prefilled from the fragment
 * arguments, and submits them through RegisterPresenter. initView binds the views and makes the
 * dialog their click listener, and initPresenter attaches the presenter with this dialog as its
 * RegisterView. initData reads the arguments into the views, so it needs them bound first. The
 * right button validates the text and calls register, and the presenter answers through
 * showRegisterResult, which records the update in preferences and closes the dialog, and through
 * the loading and error methods, which go to the host activity.
 */
package com.gardavio.eng100.game;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.gardavio.eng100.base.ui.BaseDialogFragment;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.utils.InputFilters;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.utils.ToastUtils;
import com.gardavio.eng100.game.presenter.RegisterPresenter;
import com.gardavio.eng100.game.view.RegisterView;

/**
 * @Package: com.gardavio.eng100.game
 * @ClassName: UserInfoInputDialog
 * @Description: 用户信息输入
 */
public class UserInfoInputDialog
        extends BaseDialogFragment
        implements RegisterView {

    TextView titleText;
    TextView actionLeftButton;
    TextView actionRightButton;
    private EditText userNameInput;
    private EditText schoolNameInput;
    private RadioGroup classGroup;
    private RadioGroup genderGroup;
    private AppCompatRadioButton classOneButton;
    private AppCompatRadioButton classTwoButton;
    private AppCompatRadioButton classThreeButton;
    private AppCompatRadioButton menButton;
    private AppCompatRadioButton womenButton;
    /**
     * Told of the left button through onSecondary and of a submit through onPrimary; it may be
     * null.
     */
    private ActionListener actionListener;
    private RegisterPresenter presenter;
    private String userCode;
    private String deviceToken;
    private String userName;
    /**
     * Read from the Gender argument: 0 checks the women button, any positive value checks the men
     * button, and a negative value leaves both unchecked.
     */
    private int gender;
    private String schoolName;
    private String gradeName;
    private String activityCode;
    private String logTag = "RealQuestionDialog";

    @Override
    protected void initListener() {

    }

    @Override
    protected void initView(Dialog dialog) {
        userNameInput = (EditText) dialog.findViewById(R.id.editUserName);
        schoolNameInput = (EditText) dialog.findViewById(R.id.editSchoolName);
        classGroup = (RadioGroup) dialog.findViewById(R.id.rgClass);
        classOneButton = (AppCompatRadioButton) dialog.findViewById(R.id.rbClassOne);
        classTwoButton = (AppCompatRadioButton) dialog.findViewById(R.id.rbClassTwo);
        classThreeButton = (AppCompatRadioButton) dialog.findViewById(R.id.rbClassThree);

        genderGroup = (RadioGroup) dialog.findViewById(R.id.rgGender);
        menButton = (AppCompatRadioButton) dialog.findViewById(R.id.rbMen);
        womenButton = (AppCompatRadioButton) dialog.findViewById(R.id.rbWomen);


        actionLeftButton = dialog.findViewById(R.id.tvActionLeft);
        actionRightButton = dialog.findViewById(R.id.tvActionRight);

        // The dialog itself handles both clicks in onClick, switching on the view id.
        actionLeftButton.setOnClickListener(this);
        actionRightButton.setOnClickListener(this);
    }

    @Override
    protected void initPresenter() {
        presenter = new RegisterPresenter(activity);
        attachPresenter(presenter, this);
    }

    @Override
    protected Dialog createDialog() {
        Dialog dialog = new Dialog(activity, R.style.BackWindowDialog_style);
        // A ColorDrawable with no color set is fully transparent, so only the layout's own
        // background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉Dialog的标题，需要在setContentView()之前
        dialog.setContentView(R.layout.dialog_userinfo_input);
        // Only the buttons or the back key close the dialog, not a tap outside it.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.Dialog_Bottom_Animator;  //添加动画
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        return dialog;
    }

    @Override
    protected void restoreState(Bundle bundle) {

    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        // With no arguments every text field stays null and gender stays 0, so the women button
        // ends up checked.
        if (bundle != null) {
            userCode = bundle.getString("UserCode");
            deviceToken = bundle.getString("DeviceToken");
            userName = bundle.getString("UserName");
            // getInt returns 0 for a missing key, which also selects women.
            gender = bundle.getInt("Gender");
            schoolName = bundle.getString("SchoolName");
            gradeName = bundle.getString("GradeName");
            activityCode = bundle.getString("ActivityCode");
        }
        if (!TextUtils.isEmpty(userName)) {
            userNameInput.setText(userName);
        }
        // The name is capped at 10 characters and the school at 20, and each also gets the two
        // InputFilters filters.
        userNameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10), InputFilters.createInvalidXmlCharFilter(), InputFilters.createNonPrintableFilter()});
        if (!TextUtils.isEmpty(schoolName)) {
            schoolNameInput.setText(schoolName);
        }
        schoolNameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20), InputFilters.createInvalidXmlCharFilter(), InputFilters.createNonPrintableFilter()});
        if (!TextUtils.isEmpty(gradeName)) {
            // 高一 checks the first grade button, 高二 the second and any other non-empty grade the
            // third; an empty grade leaves the group unchecked.
            if ("高一".equals(gradeName)) {
                classOneButton.setChecked(true);
            } else if ("高二".equals(gradeName)) {
                classTwoButton.setChecked(true);
            } else {
                classThreeButton.setChecked(true);
            }
        }
        if (gender >= 0) {
            if (gender == 0) {
                womenButton.setChecked(true);
            } else {
                menButton.setChecked(true);
            }
        }
    }

    // Back closes the whole host activity, not just the dialog. Reacting only to ACTION_DOWN
    // makes one press finish it once, and returning true consumes the key. (The base dialog is
    // this key listener.)
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            getActivity().finish();
            flag = true;
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tvActionLeft) {
            if (actionListener != null) {
                // The listener is told first; cancel runs the dialog's cancel handling if it is
                // still showing, and dismiss then removes the fragment.
                actionListener.onSecondary();
            }
            if (getDialog() != null && getDialog().isShowing()) {
                getDialog().cancel();
            }
            this.dismiss();
        } else if (viewId == R.id.tvActionRight) {
            // With no gender checked the value stays "0", and with no grade checked it falls to
            // 高三, so a submit always sends both choices.
            String genderValue = "0", classValue;
            if (genderGroup.getCheckedRadioButtonId() == R.id.rbMen) {
                genderValue = "1";
            } else if (genderGroup.getCheckedRadioButtonId() == R.id.rbWomen) {
                genderValue = "0";
            }
            if (classGroup.getCheckedRadioButtonId() == R.id.rbClassOne) {
                classValue = "高一";
            } else if (classGroup.getCheckedRadioButtonId() == R.id.rbClassTwo) {
                classValue = "高二";
            } else {
                classValue = "高三";
            }
            String userNameValue = userNameInput.getText().toString();
            String schoolNameValue = schoolNameInput.getText().toString();
            // A name or school with a special character stops the submit with a toast, and the
            // presenter is not called.
            if (InputFilters.containsSpecialChar(userNameValue)) {
                ToastUtils.showShortToast("姓名不能包含特殊字符！");
                return;
            }
            if (InputFilters.containsSpecialChar(schoolNameValue)) {
                ToastUtils.showShortToast("学校名称不能包含特殊字符！");
                return;
            }
            // onPrimary fires right after register is requested, before showRegisterResult reports
            // the outcome; the dialog stays open until a positive result arrives.
            presenter.register(userCode, activityCode, userNameValue, genderValue, schoolNameValue, classValue, deviceToken);
            if (actionListener != null) {
                actionListener.onPrimary();
            }
        }
    }

    public void setOnActionEventListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void showRegisterResult(boolean hasRegister) {
        // A false result leaves the dialog open so the user can edit and submit again.
        if (hasRegister) {
            // Stores false for updateUserInfoKey plus the user code, so code "42" gives
            // "is-update-userinfo42", with gameNameKey as the first argument; userCode must be
            // non-null here because String.concat throws on null.
            SpUtils.putBoolean(GameMain.gameNameKey, GameMain.updateUserInfoKey.concat(this.userCode), false);
            if (getDialog() != null && getDialog().isShowing()) {
                getDialog().cancel();
            }
            this.dismiss();
        }
    }

    @Override
    public void showError(String msg) {
        // Errors and the loading state are shown by the host activity, not by the dialog.
        activity.showError(null, msg);
    }

    @Override
    public void showLoading() {
        activity.showLoading();
    }

    @Override
    public void hideLoading() {
        activity.hideLoading();
    }
}
