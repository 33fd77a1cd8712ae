/*
 * Runs the launch sequence: an integrity check in non-debug builds, a short delay, the agreement
 * prompt when its version needs it, then an optional login refresh before MainActivity opens.
 * Control flows from onLoadComplete to delayedStart to loadUserInfo. loadUserInfo either shows the
 * agreement dialog or calls AppStartup.start and decideNextStep; accepting the agreement rejoins
 * that same path once the server confirms it. decideNextStep and every login outcome end in
 * goToMain. The responded flag keeps the login callbacks from navigating more than once.
 */
package com.gardavio.eng100.listening.pro.splash.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.gardavio.eng100.base.app.App;
import com.gardavio.eng100.base.app.AppStartup;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.bean.eventbus.EventActionCoupon;
import com.gardavio.eng100.base.bean.eventbus.EventApkInstall;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.constant.AppDirs;
import com.gardavio.eng100.base.db.DeleteDao;
import com.gardavio.eng100.base.db.StudyRecordDao;
import com.gardavio.eng100.base.ui.AgreementPromptDialog;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.SecurityProxyDialog;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AnalyticsUtils;
import com.gardavio.eng100.base.utils.AppSecurity;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.FileHelper;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.gardavio.eng100.base.utils.ToastUtils;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.gardavio.eng100.base.view.listener.OnActionClickListener;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.pro.home.api.UserInfoApi;
import com.gardavio.eng100.listening.pro.main.api.MainApi;
import com.gardavio.eng100.listening.pro.main.view.MainActivity;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends BaseActivity {

    private ImmersionBar splashImmersionBar;
    private UserInfoApi loginRequest;
    private String deviceId;
    private MainApi agreementRequest;
    private AgreementPromptDialog agreementDialog;
    /**
     * Set by whichever login callback handles the outcome first. The other callbacks check it, so
     * only one of them calls goToMain.
     */
    private boolean responded = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in effect when the window for this
        // activity is built.
        setTheme(R.style.startActivity_theme);
        // Assigned before super.onCreate, so the inherited onCreate already sees false.
        loadUserInfo = false;
        super.onCreate(savedInstanceState);
        // 带有 Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT 标签时直接结束
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            userId = AppUtils.getUUID();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {
        initStatusBar();
        ImageView imageBg = findViewById(R.id.imageBackground);
        TextView tvAppType = findViewById(R.id.tvAppType);
        String versionName = AppUtils.getPackageInfo().versionName;
        String packageName = AppUtils.getPackageInfo().packageName;
        // Custom-URL builds show the beta background and a label. For example, version "1.2" in
        // package "a.b" gives "测试版本 V1.2--a.b".
        if (ApiUrls.isCustomBaseUrl()) {
            imageBg.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.ic_beta_launch_bg));
            tvAppType.setText("测试版本 V".concat(versionName + "--").concat(packageName));
        }
        // Created here because the agreement dialog's accept action calls it in submitAgreement.
        agreementRequest = new MainApi();
    }


    @Override
    protected void initPresenters() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initStatusBar() {
        splashImmersionBar = ImmersionBar.with(this).fullScreen(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            splashImmersionBar.navigationBarColor(R.color.navigationBarColor);
        }
        splashImmersionBar.init();
    }

    @Override
    protected void onLoadData() {
    }

    @Override
    protected void onLoadComplete() {
        loginRequest = new UserInfoApi();

        // Non-debug builds continue only through onSecurityPassed; debug builds go straight to
        // delayedStart.
        if (!App.DEBUG) {
            try {
                AppSecurity security = AppSecurity.getInstance(getApplicationContext());
                security.run(new AppSecurity.SecurityListener() {
                    @Override
                    public void onSecurityViolation(String violation) {
                        SecurityProxyDialog securityProxyDialog = new SecurityProxyDialog(SplashActivity.this);
                        securityProxyDialog.setMessage(violation);
                        securityProxyDialog.setOnActionClickListener(new OnActionClickListener() {
                            @Override
                            public void onPrimary() {
                                // The violation dialog's primary button ends the app through
                                // AppSecurity; startup does not continue on this path.
                                if (security != null) security.finishApp();
                            }
                        });
                        securityProxyDialog.show();
                        // Reports the violation text to analytics under a fixed event id.
                        AnalyticsUtils.trackEventWithPairs("cc0bf806ea6b47198210bbb6f652cd03",
                                "message", violation);
                    }

                    @Override
                    public void onSecurityPassed() {
                        delayedStart();
                    }
                });
            } catch (Exception e) {
                // If the check itself throws, startup continues as if it had passed.
                e.printStackTrace();
                delayedStart();
            }
        } else {
            delayedStart();
        }
    }

    private void delayedStart() {
        // Defers loadUserInfo by 100 ms on the main thread.
        AndroidUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashActivity.this.loadUserInfo();
            }
        }, 100L);
    }

    private void decideNextStep() {
        try {
            // Login is skipped when there is no network, cachedValue is "0", or userId is empty.
            // For example, being online with cachedValue "0" goes straight to MainActivity.
            if (!NetworkUtils.isNetworkConnected() || "0".equals(cachedValue) || TextUtils.isEmpty(userId)) {
                goToMain();
            } else {
                requestLogin();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while deciding falls back to goToMain, so startup still reaches
            // MainActivity.
            goToMain();
        }
    }

    public void loadUserInfo() {
        String agreementContent = AndroidUtils.getString(R.string.agreementContent);
        String agreementTitle = AndroidUtils.getString(R.string.agreementTitle);
        String agreementVersion = AndroidUtils.getString(R.string.agreementVersion);

        String decodedUrl = TextFormatUtils.decodeUrl(agreementContent);
        // When isUpdateRequired reports the agreement version, startup waits for acceptance.
        // Otherwise AppStartup.start runs and the next step follows at once.
        if (AppUtils.isUpdateRequired(agreementVersion)) {
            showAgreementDialog(agreementVersion, agreementTitle, decodedUrl);
        } else {
            AppStartup.start();
            decideNextStep();
        }
    }

    private void showAgreementDialog(final String version, final String title, final String contentText) {
        FragmentTransaction mFragTransaction = getSupportFragmentManager().beginTransaction();
        agreementDialog = new AgreementPromptDialog();
        Bundle bundle = new Bundle();
        bundle.putString("Title", title);
        bundle.putString("Content", contentText);
        agreementDialog.setArguments(bundle);
        // The dialog is added by tag in a transaction and committed allowing state loss, so a
        // commit after the state is saved does not throw; the dialog may then be missing after a
        // restore.
        mFragTransaction.add(agreementDialog, "agreementPromptDialog");
        mFragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        mFragTransaction.commitAllowingStateLoss();

        agreementDialog.setOnActionEventListener(new ActionListener() {
            @Override
            public void onPrimary() {
                // Accepting sends cachedValue as ucode and userId as the device token. Declining
                // finishes the activity and ends startup.
                submitAgreement(version, cachedValue, userId);
            }

            @Override
            public void onSecondary() {
                finish();
            }
        });
    }

    public void submitAgreement(final String version, String ucode, String devicetoken) {
        agreementRequest.agreeAgreement(getClass().toString(), ucode, devicetoken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                BaseInfo baseInfo = JsonHelper.fromJson(response.body(), BaseInfo.class);
                // Only a "0000" reply saves the version, starts AppStartup and closes the dialog.
                // Any other code leaves the dialog open, so the user can press accept again.
                if ("0000".equals(baseInfo.getCode())) {
                    AppUtils.saveVersion(version);

                    AppStartup.start();

                    if (agreementDialog != null) {
                        // The dialog is cancelled and the fragment removed, then the field is
                        // cleared so the stale reference is not reused.
                        agreementDialog.getDialog().cancel();
                        agreementDialog.dismissAllowingStateLoss();
                        agreementDialog = null;
                    }
                    decideNextStep();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // On a transport failure only a toast appears, and the dialog stays up for another
                // try.
                ToastUtils.showShortToast(AndroidUtils.getString(R.string.NoNetWorkPrompt));
            }
        });
    }

    protected void requestLogin() {
        // The device id is read again for each login request.
        deviceId = AppUtils.getUPID();
        loginRequest.loadUserInfo(getClass().getSimpleName(), cachedValue, userId, deviceId, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The flag is set before parsing, so the onFinish that follows does not also
                // navigate; handleLoginResponse navigates instead.
                responded = true;
                handleLoginResponse(response.body());
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Marking responded here stops the following onFinish from calling goToMain a
                // second time.
                if (!responded) {
                    responded = true;
                    goToMain();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Navigates only when no earlier callback claimed the outcome, covering any ending
                // that is neither a success nor a handled error.
                if (!responded) {
                    goToMain();
                }
            }

            @Override
            public String convertResponse(okhttp3.Response response) throws Throwable {
                // A 404 closes the response and navigates at once. Because responded is set first,
                // any later onError or onFinish does nothing more.
                if (response.code() == 404 && !responded) {
                    responded = true;
                    if (response != null) {
                        response.close();
                    }
                    goToMain();
                }
                return super.convertResponse(response);
            }
        });
    }

    private void handleLoginResponse(final String json) {
        RxHelper.subscribeActivityUntilDestroy(emitter -> {
            LevelLogger.info(json);
            BaseInfo baseInfo = JsonHelper.fromJson(json, BaseInfo.class);
            String code = baseInfo.getCode();
            String msg = baseInfo.getMsg();
            // A "0000" reply stores the returned UserInfo as both the student and the login
            // record. When the reply asks for an alert, a sticky coupon event addressed to
            // MainActivity is posted, so a subscriber that registers later still receives it.
            if ("0000".equals(code)) {
                UserInfo userInfo = JsonHelper.fromJson(baseInfo.getData(), UserInfo.class);
                StudyRecordDao studyDb = new StudyRecordDao(AndroidUtils.getAppContext());
                studyDb.saveStudent(userInfo);
                studyDb.saveLoginRecord(userInfo);
                if (baseInfo.isAlert()) {
                    EventActionCoupon event = new EventActionCoupon();
                    event.couponDialogImgUrl = baseInfo.getAlertImg();
                    event.fromPageName = SplashActivity.this.getClass().getSimpleName();
                    event.toPageName = MainActivity.class.getSimpleName();
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(event);
                }
            } else if ("2014".equals(code) || "2001".equals(code)) {
                new DeleteDao(AndroidUtils.getAppContext()).deleteLoginRecords();
            }
            // The message is emitted for every code. Navigation happens only in the observer's
            // onComplete, so it depends on the stream completing after this value.
            emitter.onNext(msg);
        }, new ProgressObserver<String>() {
            @Override
            public void onComplete() {
                super.onComplete();
                goToMain();
            }
        }, this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAllMain(EventApkInstall event) {
    }

    private void goToMain() {
        // 启动时清除上传缓存目录
        File file = new File(AppDirs.uploadBookDir);
        if (file != null) {
            // Deletes the parent folder of the upload book directory, not just that directory,
            // before each navigation to main.
            FileHelper.deleteDirectory(file.getParent());
        }
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }
}
