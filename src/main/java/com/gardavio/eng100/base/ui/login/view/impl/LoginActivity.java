/*
 * Login screen. It reads the mobile number and password, asks for phone-state permission, then
 * calls LoginPresenter.login whatever the outcome of that request. The login button stays disabled
 * until a LoginCallback method re-enables it. Success posts a sticky LGOIN event and closes the
 * screen after one second. A required entitlement opens ApplyDialog, whose apply action calls
 * verifyLogin. A teacher account gets a prompt that opens or installs the teacher app. Register
 * and forgot-password open RegisterFragment in the same container, and back presses go first to
 * that fragment, then to the back stack.
 */
package com.gardavio.eng100.base.ui.login.view.impl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gyf.immersionbar.ImmersionBar;
import com.umeng.analytics.MobclickAgent;
import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.app.activity.ActivityStack;
import com.gardavio.eng100.base.bean.eventbus.EventActionCoupon;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.bean.eventbus.LoginEchoEvent;
import com.gardavio.eng100.base.db.LocalDbDao;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.login.presenter.LoginPresenter;
import com.gardavio.eng100.base.ui.login.view.LoginCallback;
import com.gardavio.eng100.base.ui.login.view.UserState;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.KeyboardUtils;
import com.gardavio.eng100.base.utils.PermissionUtils;
import com.gardavio.eng100.base.view.KeyboardRelativeLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements LoginCallback {

    KeyboardRelativeLayout keyboardLayout;
    ConstraintLayout toolbarLayout;
    EditText mobileEdit;
    EditText passwordEdit;
    Button loginButton;
    TextView forgetPwdView;
    TextView registerView;
    private LoginPresenter presenter;
    /**
     * Device token, read when loading completes and again just before each login or verification
     * request.
     */
    private String deviceId;
    private ApplyDialog applyDialog;
    private WHPromptDialog promptDialog;
    /**
     * Target page from the launching intent, passed on to the register fragment and to the coupon
     * event.
     */
    private String toPageName;
    private ImageView topImage;
    /**
     * True while the top image has its normal zero margin, so the keyboard listener changes the
     * layout only on a transition, not on every callback.
     */
    private boolean topImageAtRest = true;

    @Override
    protected void initViews() {
        keyboardLayout = (KeyboardRelativeLayout) findViewById(R.id.rlContainer);
        toolbarLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        mobileEdit = (EditText) findViewById(R.id.edit_mobile);
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        loginButton = (Button) findViewById(R.id.loginBtn);
        forgetPwdView = (TextView) findViewById(R.id.tvToForgetPWD);
        registerView = (TextView) findViewById(R.id.tvToRegister);
        topImage = (ImageView) findViewById(R.id.imageLoginTop);
        toolbarLayout.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerView.setOnClickListener(this);
        forgetPwdView.setOnClickListener(this);
    }

    @Override
    protected void onLoadData() {
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onLoadComplete() {
        deviceId = AppUtils.getDeviceToken();
    }

    @Override
    protected void initEvents() {
        setupStatusBar();
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves toPageName null, and it is then forwarded as null.
            toPageName = intent.getStringExtra("toPageName");
        }
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Handles the editor action with id edit_password or IME_NULL (the Enter key) by
                // logging in, and returns true to consume it; other actions fall through to
                // default handling.
                if (id == R.id.edit_password || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        setupKeyboardListener();
    }

    private void setupStatusBar() {
        toolbarLayout.setVisibility(View.VISIBLE);
        immersionBar.transparentStatusBar().init();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolbarLayout.getLayoutParams();
        // Vertically centres the toolbar inside the action-bar band below the status bar. For
        // example, a 24px status bar, a 56px action bar and an 40px-high toolbar give 24 + 28 − 20
        // = 32px; each division truncates toward zero.
        layoutParams.topMargin = (ImmersionBar.getStatusBarHeight(activity) + ImmersionBar.getActionBarHeight(activity) / 2
                - layoutParams.height / 2);
        toolbarLayout.requestLayout();
    }

    @Override
    protected boolean useStatusBar() {
        return super.useStatusBar();
    }

    @Override
    protected void initPresenters() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initPresenter() {
        presenter = new LoginPresenter(this);
        // The presenter is given this class's full name as its title before it is attached to this
        // activity as its view.
        presenter.setTitle(getClass().getName());
        attachPresenter(presenter, this);
    }

    private void setupKeyboardListener() {
        keyboardLayout.addKeyboardListener(activity, new KeyboardRelativeLayout.OnKeyboardChangeListener() {

            @Override
            public void onKeyboardChanged(boolean isActive, int keyboardHeight) {
                if (isActive) {
                    // 键盘弹出
                    if (topImageAtRest) {
                        topImageAtRest = false;
                        if (topImage != null) {
                            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) topImage.getLayoutParams();
                            layoutParams.topMargin = -AndroidUtils.getDimensionPixelSize(R.dimen.x40);
                            topImage.requestLayout();
                        }
                    }
                } else {
                    // 键盘收起
                    if (!topImageAtRest) {
                        topImageAtRest = true;
                        if (topImage != null) {
                            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) topImage.getLayoutParams();
                            layoutParams.topMargin = 0;
                            topImage.requestLayout();
                        }
                    }
                }
            }
        });
    }

    @SuppressLint("CheckResult")
    private void attemptLogin() {
        // Request code 3 asks for READ_PHONE_STATE; both callbacks are identical, so login
        // proceeds whether or not it is granted.
        PermissionUtils.requestPermissions(LoginActivity.this,
                3,
                new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        userId = AppUtils.getUPID();
                        deviceId = AppUtils.getDeviceToken();
                        // Disabling the button blocks repeat submits until a callback re-enables
                        // it; onCouponReceived is the only callback that does not.
                        loginButton.setEnabled(false);
                        presenter.login(
                                mobileEdit.getText().toString(),
                                passwordEdit.getText().toString(),
                                userId,
                                deviceId,
                                "",
                                "");
                    }

                    @Override
                    public void onDenied() {
                        userId = AppUtils.getUPID();
                        deviceId = AppUtils.getDeviceToken();
                        loginButton.setEnabled(false);
                        presenter.login(
                                mobileEdit.getText().toString(),
                                passwordEdit.getText().toString(),
                                userId,
                                deviceId,
                                "",
                                "");
                    }
                },
                Manifest.permission.READ_PHONE_STATE);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The keyboard is hidden for whichever field has focus before any click is handled.
        View focusedView = getCurrentFocus();
        if (focusedView == mobileEdit) {
            KeyboardUtils.hideSoftInput(activity, mobileEdit);
        } else if (focusedView == passwordEdit) {
            KeyboardUtils.hideSoftInput(activity, passwordEdit);
        }
        int id = view.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
            return;
        } else if (id == R.id.loginBtn) {
            attemptLogin();
        } else if (id == R.id.tvToRegister) {
            // Register forwards toPageName, while forgot-password instead passes Type 1 to the
            // same fragment without a target page.
            Bundle bundle = new Bundle();
            bundle.putString("toPageName", toPageName);
            switchFragment(bundle, new RegisterFragment(), R.id.rlContainer, true);
        } else if (id == R.id.tvToForgetPWD) {
            Bundle bundle = new Bundle();
            bundle.putInt("Type", 1);
            switchFragment(bundle, new RegisterFragment(), R.id.rlContainer, true);
        }
    }

    @Override
    public void onBackPressed() {
        // A fragment that returns true from onBackPressed consumes the press. Otherwise a pushed
        // fragment is popped, or the activity takes the default back action once the back stack is
        // empty.
        if (currentFragment == null || !currentFragment.onBackPressed()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void showLoading() {
        startLoading();
    }

    @Override
    public void hideLoading() {
        stopLoading();
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onLoginStateError(UserState type) {
        // A null state is ignored; any other state shows its hint and re-enables the login button.
        if (type == null) return;
        showMessage(null, type.getStateValue());
        loginButton.setEnabled(true);
        switch (type) {
            case MOBILE_NOT_EXIST:

                break;

        }
    }

    @Override
    public void onVerifyStateError(UserState type) {
        if (type == null) return;
        showMessage(null, type.getStateValue());
        loginButton.setEnabled(true);
        switch (type) {

        }
    }

    @Override
    public void onLoginSuccess(final String message) {
        loginButton.setEnabled(true);
        showMessage(null, message);
        // The event is posted sticky, so subscribers registered later still receive it.
        EventBus.getDefault().postSticky(EventBusType.LGOIN);
        // Records the sign-in for analytics under the user code last stored in the local database.
        MobclickAgent.onProfileSignIn(new LocalDbDao(AndroidUtils.getAppContext()).getLastLoginUserCode());
        // Shows the message first, then finishes the screen 1000ms later on the main looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    @Override
    public void loadUserInfo() {
        // All of its view and dialog work runs on the UI thread through runOnUiThread.
        activity.runOnUiThread(() -> {
            loginButton.setEnabled(true);
            promptDialog = new WHPromptDialog(activity, new WHPromptDialog.PromptConfirmListener() {
                @Override
                public void onConfirm() {
                    // Opens the store page if the teacher app is missing. Otherwise it launches
                    // the app, and any exception, such as a missing launch intent, falls back to
                    // the store.
                    if (!AppUtils.checkAppInstalled(activity, "com.gardavio.eng100.teacher")) {
                        AppUtils.goToMarket(activity, "com.gardavio.eng100.teacher");
                    } else {
                        try {
                            PackageManager packageManager = activity.getPackageManager();
                            Intent intent = new Intent();
                            intent = packageManager.getLaunchIntentForPackage("com.gardavio.eng100.teacher");
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppUtils.goToMarket(activity, "com.gardavio.eng100.teacher");
                        }
                    }
                    // All activities are finished after either path, so this app closes once the
                    // user confirms.
                    ActivityStack.getInstance().finishAll();
                }

            });
            promptDialog.setPromptContent("您当前为教师账号，请登录教师端。");
            promptDialog.show();
        });
    }

    @Override
    public void onLoginError(String errMsg) {
        loginButton.setEnabled(true);
        showMessage(null, errMsg);
        // Closes an open ApplyDialog, for example after a failed verifyLogin started from it.
        if (applyDialog != null && applyDialog.isShowing()) {
            applyDialog.dismiss();
        }
    }

    @Override
    public void onApplyRequired(String message) {
        showMessage(null, message);
        loginButton.setEnabled(true);
        // A new dialog is built for each call. The apply action reads the mobile field, userId and
        // deviceId as they are at click time.
        applyDialog = new ApplyDialog(this, new ApplyDialog.ApplyListener() {
            @Override
            public void onApply() {
                presenter.verifyLogin(
                        mobileEdit.getText().toString(), //账号
                        userId, //设备ID
                        deviceId);
            }
        });
        applyDialog.show();
    }

    @Override
    public void onCouponReceived(String couponDialogImgUrl) {
        // A null or empty image URL posts nothing; otherwise a sticky coupon event carries the URL
        // and the source and target page names.
        if (!TextUtils.isEmpty(couponDialogImgUrl)) {
            EventActionCoupon ea = new EventActionCoupon();
            ea.couponDialogImgUrl = couponDialogImgUrl;
            ea.fromPageName = getClass().getSimpleName();
            ea.toPageName = toPageName;
            EventBus.getDefault().postSticky(ea);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void doEventBus(LoginEchoEvent eLoginEcho) {
        // The sticky event is removed before use, so it fills the fields once and does not reach
        // later subscribers.
        EventBus.getDefault().removeStickyEvent(eLoginEcho);
        // Each field is null-checked, so a field not yet bound is skipped rather than written.
        if (null != mobileEdit) {
            mobileEdit.setText(eLoginEcho.mobile);
        }
        if (null != passwordEdit) {
            passwordEdit.setText(eLoginEcho.password);
        }

    }

    @Override
    protected void onDestroy() {
        // Releases the keyboard listener and any pending permission request before the base
        // teardown.
        if (keyboardLayout != null) {
            keyboardLayout.removeKeyboardListener();
        }
        PermissionUtils.cancelRequest(activity);
        super.onDestroy();
    }
}
