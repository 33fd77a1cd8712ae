/*
 * Runs one phone-number form for two flows, chosen by the "Type" argument: 0 registers a new
 * account and non-zero values reset a password. setupView reads the arguments first, then sets up
 * titles, keyboard handling and the agreement row. Taps go through onClick to the presenter, which
 * answers through the LoginView callbacks; these re-enable the buttons and show messages. Before
 * each verification-code request is sent, it is throttled per mobile number using a counter record
 * saved as JSON in shared preferences. A confirmed send starts a 60-second countdown, and a
 * successful submit posts a sticky EventBus event and closes the screen one second later.
 */
package com.gardavio.eng100.base.ui.login.view.impl;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gyf.immersionbar.ImmersionBar;
import com.umeng.message.IUmengCallback;
import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.bean.VerificationCodeDetection;
import com.gardavio.eng100.base.bean.eventbus.EventActionCoupon;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.bean.eventbus.LoginEchoEvent;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.constant.PrefKeys;
import com.gardavio.eng100.base.ui.BaseFragment;
import com.gardavio.eng100.base.ui.login.presenter.AccountPresenter;
import com.gardavio.eng100.base.ui.login.view.LoginView;
import com.gardavio.eng100.base.ui.login.view.UserState;
import com.gardavio.eng100.base.ui.web.LoadWebActivity;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.DateTimeHelper;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.KeyboardUtils;
import com.gardavio.eng100.base.utils.PermissionUtils;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.utils.ToastUtils;
import com.gardavio.eng100.base.view.KeyboardRelativeLayout;

public class RegisterFragment extends BaseFragment implements LoginView {
    ConstraintLayout toolbarBack;
    ImageView topImage;
    EditText mobileEdit;
    EditText securityEdit;
    EditText passwordEdit;
    LinearLayout agreementLayout;
    AppCompatCheckBox agreementCheck;
    TextView agreementText;
    TextView privacyText;
    Button registerButton;
    TextView inviteText;
    KeyboardRelativeLayout keyboardLayout;

    private AccountPresenter presenter;

    /**
     * True while the top image sits at its normal offset, so the keyboard listener changes the
     * margin only when the state really flips.
     */
    private boolean logoNormal = true;
    /**
     * Kept so onDestroyView can cancel a running countdown.
     */
    private VerificationCountDownTimer countDownTimer;
    /**
     * Set by the push agent's success callback in initData and refreshed from AppUtils again just
     * before registering.
     */
    private String deviceToken;
    /**
     * 0 means registration and 1 means forgot password. Any other value uses the reset texts and
     * sends "resetpwd" as the code type. Stays 0 when there are no arguments.
     */
    private int type;
    /**
     * Only forwarded in the coupon event built by onCouponReceived.
     */
    private String toPageName;

    private TextView pwdTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_register;
    }

    @Override
    protected void initView(View view) {
        keyboardLayout = view.findViewById(R.id.rlContainer);
        toolbarBack = view.findViewById(R.id.cons_toolbar_Back);
        topImage = view.findViewById(R.id.imageLoginTop);
        mobileEdit = view.findViewById(R.id.edit_mobile);
        securityEdit = view.findViewById(R.id.edit_security);
        passwordEdit = view.findViewById(R.id.edit_password);
        agreementLayout = view.findViewById(R.id.llRegistrationAgreement);
        agreementCheck = view.findViewById(R.id.cbRegistrationAgreement);
        agreementText = view.findViewById(R.id.tvRegistrationAgreement);
        privacyText = view.findViewById(R.id.tvRegistratioPrivacyPrivacy);
        registerButton = view.findViewById(R.id.registerBtn);
        inviteText = view.findViewById(R.id.tvActionInvite);
        pwdTitle = view.findViewById(R.id.tvPwdTitle);
        // The fragment listens to all five clickable views, and onClick tells them apart by view
        // id.
        registerButton.setOnClickListener(this);
        toolbarBack.setOnClickListener(this);
        inviteText.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
    }

    @Override
    protected void initPresenter() {
        // The presenter is tagged with this class name and attached to this view, so its results
        // come back through the LoginView methods below.
        presenter = new AccountPresenter(hostActivity);
        presenter.setTag(getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
    }

    /**
     * Only registers a keyboard listener. While the soft keyboard is shown, the top image is
     * pulled up by the x40 dimension; when it hides, the margin goes back to 0.
     */
    private void loadUserInfo() {
        keyboardLayout.addKeyboardListener(hostActivity, new KeyboardRelativeLayout.OnKeyboardChangeListener() {
            @Override
            public void onKeyboardChanged(boolean isShown, int keyboardHeight) {
                if (isShown) {
                    // The flag skips repeated layout requests when the listener reports the same
                    // keyboard state several times.
                    if (logoNormal) {
                        logoNormal = false;
                        if (topImage != null) {
                            ((ConstraintLayout.LayoutParams) topImage.getLayoutParams()).topMargin = -AndroidUtils.getDimensionPixelSize(R.dimen.x40);
                            topImage.requestLayout();
                        }
                    }
                } else {
                    if (!logoNormal) {
                        logoNormal = true;
                        if (topImage != null) {
                            ((ConstraintLayout.LayoutParams) topImage.getLayoutParams()).topMargin = 0;
                            topImage.requestLayout();
                        }
                    }
                }
            }
        });
    }

    private void listenEditorAction() {
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // 6 is EditorInfo.IME_ACTION_DONE: the keyboard closes and the action is consumed.
                // Other actions return false and keep their default handling.
                if (actionId == 6) {
                    if (passwordEdit != null) {
                        KeyboardUtils.hideSoftInput(hostActivity, passwordEdit);
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void setupTitles() {
        toolbarBack.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolbarBack.getLayoutParams();
        // Centres the back button inside the action-bar band below the status bar. For example, a
        // 24px status bar, a 56px action bar and a 40px button give 24 + 28 - 20 = 32px.
        layoutParams.topMargin = ImmersionBar.getStatusBarHeight(hostActivity) + ImmersionBar.getActionBarHeight(hostActivity) / 2 - layoutParams.height / 2;
        toolbarBack.requestLayout();

        // Registration keeps the "注册" button and plain password texts. Every non-zero type
        // switches to new-password wording and a "确定" button.
        if (type == 0) {
            registerButton.setText("注册");
            pwdTitle.setText("密　码：");
            passwordEdit.setHint("请输入密码");
        } else {
            pwdTitle.setText("新密码：");
            passwordEdit.setHint("请输入新密码");
            registerButton.setText("确定");
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        // The token is captured only when enabling succeeds. A failure leaves deviceToken as it
        // was until the register click reads it again.
        AppUtils.getPushAgent().enable(new IUmengCallback() {
            @Override
            public void onSuccess() {
                deviceToken = AppUtils.getDeviceToken();
            }

            @Override
            public void onFailure(String errCode, String errDesc) {
            }
        });
    }

    @Override
    protected void setupView() {

        // Without arguments, type stays 0 and toPageName stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("Type", 0);
            toPageName = bundle.getString("toPageName");
        }

        // type must already be read here, because the titles and the agreement row both depend on
        // it.
        setupTitles();

        listenEditorAction();

        loadUserInfo();

        // The agreement row is shown only for registration, which is the only flow whose submit
        // checks the checkbox.
        if (type == 0) {
            agreementLayout.setVisibility(View.VISIBLE);
        } else {
            agreementLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.cons_toolbar_Back) {
            // The keyboard is hidden before leaving, so it does not stay open over the previous
            // screen.
            if (passwordEdit != null) {
                KeyboardUtils.hideSoftInput(hostActivity, passwordEdit);
            }
            hostActivity.onBackPressed();
        } else if (i == R.id.tvRegistrationAgreement) {
            // The agreement and privacy links both open LoadWebActivity, differing only in the id
            // in the path and the title.
            String url = ApiUrls.prependBaseUrl("/AgreeMent/Index/?id=1");
            Intent intent = new Intent(hostActivity, LoadWebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", "使用服务协议");
            startActivity(intent);
        } else if (i == R.id.tvRegistratioPrivacyPrivacy) {
            String url = ApiUrls.prependBaseUrl("/AgreeMent/Index/?id=2");
            Intent intent = new Intent(hostActivity, LoadWebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", "隐私政策");
            startActivity(intent);
        } else if (i == R.id.tvActionInvite) {
            // Disabled at once to block double taps. Every early return below re-enables it, as do
            // the presenter callbacks for mobile, verification and request errors.
            inviteText.setEnabled(false); //点击发送验证码后

            ///验证码防盗刷
            final String mobile = mobileEdit.getText().toString();
            // Records are kept apart per flow and per number by adding the mobile to the prefix
            // key. With any other type, json stays empty, so a fresh record is used and nothing is
            // saved.
            String json = "";
            if (type == 0) {
                json = SpUtils.getString(PrefKeys.PREF_NAME, PrefKeys.REGISTER_CODE_KEY.concat(mobile));
            } else if (type == 1) {
                json = SpUtils.getString(PrefKeys.PREF_NAME, PrefKeys.FORGET_CODE_KEY.concat(mobile));
            }
            VerificationCodeDetection info;
            if (TextUtils.isEmpty(json)) {
                info = new VerificationCodeDetection();
            } else {
                info = JsonHelper.fromJson(json, VerificationCodeDetection.class);
            }

            // The attempt is counted and saved before the limits are checked, so rejected taps
            // also add to the counts.
            info.plusTimes();
            info.plusCount();

            if (type == 0) {
                SpUtils.putString(PrefKeys.PREF_NAME, PrefKeys.REGISTER_CODE_KEY.concat(mobile), JsonHelper.toJson(info));
            } else if (type == 1) {
                SpUtils.putString(PrefKeys.PREF_NAME, PrefKeys.FORGET_CODE_KEY.concat(mobile), JsonHelper.toJson(info));
            }
            long currentTime = info.getFirstTime();
            long thirtyMinutesLaterTime = info.getLastTime();
            int times = info.getHalfTimeVerCount();
            int totalTimes = info.getAllVerCount();

            // Within one day: if the two stored times are at least half an hour apart, only the
            // daily count is limited (above 5 is refused). Otherwise the half-hour count is
            // limited too (above 3 is refused). For example, totalTimes 4 with times 4 inside the
            // window shows "操作频繁！".
            if (DateTimeHelper.isSameDay(currentTime, thirtyMinutesLaterTime)) {
                if (DateTimeHelper.isAtLeastHalfHourApart(currentTime, thirtyMinutesLaterTime)) {
                    if (totalTimes > 5) {
                        inviteText.setEnabled(true);
                        ToastUtils.showShortToast("今日发送验证码已超过限制！");
                        return;
                    }
                } else {
                    if (totalTimes > 5) {
                        inviteText.setEnabled(true);
                        ToastUtils.showShortToast("今日发送验证码已超过限制！");
                        return;
                    }
                    if (times > 3) {
                        inviteText.setEnabled(true);
                        ToastUtils.showShortToast("操作频繁！");
                        return;
                    }
                }
            } else {
                // When the stored times fall on different days, the record is cleared, this
                // attempt is counted afresh and saved, and the request goes ahead with no limit
                // check.
                info.clearVer();
                info.plusTimes();
                info.plusCount();
                if (type == 0) {
                    SpUtils.putString(PrefKeys.PREF_NAME, PrefKeys.REGISTER_CODE_KEY.concat(mobile), JsonHelper.toJson(info));
                } else if (type == 1) {
                    SpUtils.putString(PrefKeys.PREF_NAME, PrefKeys.FORGET_CODE_KEY.concat(mobile), JsonHelper.toJson(info));
                }
            }

            // This local shadows the field, so this.type is used below. 0 maps to "register", 1 to
            // "forgetpwd" and anything else to "resetpwd".
            String type = "resetpwd";
            if (this.type == 0) {
                type = "register";
            } else if (this.type == 1) {
                type = "forgetpwd";
            }
            presenter.sendVerificationCode(type, mobile);
        } else if (i == R.id.registerBtn) {
            // Granted and denied run the same code. Whether registration can go on is decided
            // later in submitRegister, by whether getUPID returned a non-empty id.
            PermissionUtils.requestPermissions(hostActivity, 3, new PermissionUtils.PermissionCallback() {
                @Override
                public void onGranted() {
                    if (type == 0) {
                        // userId and deviceToken are read right before submitting, so they reflect
                        // the state after the permission prompt.
                        userId = AppUtils.getUPID();
                        deviceToken = AppUtils.getDeviceToken();
                        submitRegister();
                    } else {
                        submitReset();
                    }
                }

                @Override
                public void onDenied() {
                    if (type == 0) {
                        userId = AppUtils.getUPID();
                        deviceToken = AppUtils.getDeviceToken();
                        submitRegister();
                    } else {
                        submitReset();
                    }
                }
            }, Manifest.permission.READ_PHONE_STATE);
        }
    }

    /**
     * 注册
     */
    private void submitRegister() {
        // The button is disabled up front. Local rejections re-enable it here, and otherwise the
        // presenter's form, submit, success or error callback does.
        String mobile = mobileEdit.getText().toString();
        String security = securityEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        registerButton.setEnabled(false);
        if (!agreementCheck.isChecked()) {
            registerButton.setEnabled(true);
            showMessage(null, "请同意《使用服务协议》和《隐私政策》");
            return;
        }
        // An empty userId blocks registration with a message that phone permission was not
        // granted.
        if (!TextUtils.isEmpty(userId)) {
            presenter.register(mobile, security, password, userId, deviceToken, "", "");
        } else {
            registerButton.setEnabled(true);
            showMessage(null, "您没有通过获取电话权限，无法正常注册！");
        }
    }

    /**
     * 重置
     */
    private void submitReset() {
        // Reset has no agreement or userId check. userId is passed through as it is, even if
        // empty.
        String mobile = mobileEdit.getText().toString();
        String security = securityEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        registerButton.setEnabled(false);
        presenter.resetPassword(mobile, security, password, userId);
    }

    @Override
    public void showLoading() {
        hostActivity.showLoading();
    }

    @Override
    public void hideLoading() {
        hostActivity.hideLoading();
    }

    @Override
    public void onRequestComplete() {

    }

    @Override
    public void onMobileState(UserState state) {
        // Any mobile-state result ends the code request, so the send button is re-enabled whatever
        // the state.
        inviteText.setEnabled(true);
        if (state != null) {
            showMessage(null, state.getStateValue());
            // Only the empty and irregular cases re-enable the register button. Other states just
            // show their text.
            switch (state) {
                case MOBILE_EMPTY:
                    registerButton.setEnabled(true);
                    break;
                case MOBILE_IRREGULARITY:
                    registerButton.setEnabled(true);
                    mobileEdit.clearComposingText();
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops further ticks from writing to views after the view is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        PermissionUtils.cancelRequest(hostActivity);
        if (passwordEdit != null) {
            passwordEdit.removeCallbacks(null);
            passwordEdit.setOnEditorActionListener(null);
        }
        if (keyboardLayout != null) {
            // Detaches the keyboard listener registered in loadUserInfo.
            keyboardLayout.removeKeyboardListener();
        }
        super.onDestroyView();
    }

    @Override
    public void onFormState(UserState state) {
        registerButton.setEnabled(true);
        if (state != null) {
            showMessage(null, state.getStateValue());
        }
    }

    @Override
    public void onVerificationState(UserState state) {
        registerButton.setEnabled(true);
        if (state != null) {
            showMessage(null, state.getStateValue());
            // On success a new timer replaces the field; its constructor keeps the send button
            // disabled. Any other state re-enables the button so the user can try again.
            if (UserState.VERIFICATION_SEND_SUCCESS.equals(state)) {
                countDownTimer = new VerificationCountDownTimer(inviteText, 60000, 1000);
                countDownTimer.start();
            } else {
                if (inviteText != null) {
                    inviteText.setEnabled(true); //  验证码发送失败
                }
            }
        }
    }

    @Override
    public void onVerificationError(String verificationCode) {
        inviteText.setEnabled(true); // 验证码请求错误
        ToastUtils.showShortToast(verificationCode);
    }

    @Override
    public void onSubmitState(UserState state) {
        registerButton.setEnabled(true);
    }

    @Override
    public void onSubmitSuccess(String msg) {
        registerButton.setEnabled(true);
        showMessage(null, msg);

        // Registration posts the sticky LGOIN event. Reset posts the mobile and new password as a
        // LoginEchoEvent. Both are sticky, so a subscriber that registers later still receives
        // them.
        if (type == 0) {
            org.greenrobot.eventbus.EventBus.getDefault().postSticky(EventBusType.LGOIN);
        } else {
            String mobile = mobileEdit.getText().toString();
            String mPwd = passwordEdit.getText().toString();

            LoginEchoEvent event = new LoginEchoEvent(mobile, mPwd);
            org.greenrobot.eventbus.EventBus.getDefault().postSticky(event);
        }

        // After 1000 ms, registration finishes the host activity and reset only goes back. The
        // Handler uses the looper of the thread that calls this method.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (type == 0) {
                    hostActivity.finish();
                } else {
                    hostActivity.onBackPressed();
                }
            }
        }, 1000);

    }

    @Override
    public void onRequestError(String msg) {
        // Both buttons are re-enabled because the error may come from either the code request or
        // the submit.
        registerButton.setEnabled(true);
        inviteText.setEnabled(true);
        showMessage(null, msg);
    }

    @Override
    public void onCouponReceived(String couponDialogImgUrl) {
        // A null or empty image URL posts no coupon event.
        if (!TextUtils.isEmpty(couponDialogImgUrl)) {
            EventActionCoupon coupon = new EventActionCoupon();
            coupon.fromPageName = this.getClass().getSimpleName();
            coupon.toPageName = toPageName;
            coupon.couponDialogImgUrl = couponDialogImgUrl;
            org.greenrobot.eventbus.EventBus.getDefault().postSticky(coupon);
        }
    }

    /**
     * Counts down on the send-code view. Constructing it disables the send button. Each tick
     * writes the whole seconds left, and finishing re-enables the button and restores the "发送验证码"
     * label.
     */
    class VerificationCountDownTimer extends CountDownTimer {
        private TextView countTarget;

        public VerificationCountDownTimer(TextView target, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            countTarget = target;

            if (inviteText != null) {
                inviteText.setEnabled(false); // 开始计时中...
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {

            if (countTarget != null) {
                // Integer division drops the fraction, so 45500 ms left shows "45秒后重试".
                countTarget.setText(String.valueOf(millisUntilFinished / 1000).concat("秒后重试"));
            }
        }

        @Override
        public void onFinish() {
            if (inviteText != null) {
                inviteText.setEnabled(true); // 可重新发送验证码

                countTarget.setText("发送验证码");
            }
        }
    }


}
