/*
 * Runs the app's main screen: a three-tab host for the home, homework and mine fragments, plus the
 * update, agreement, coupon and class dialogs that presenters and EventBus events ask it to show.
 * initPresenters creates and binds four presenters, and onLoadComplete and the receivers call
 * them, so presenters must exist before those run. initEvents builds the tab list, then the tab
 * host, then registers receivers and checks notification permission. A study-time CountDownTimer
 * starts on resume or restart and is cancelled on screen-off, close-system-dialogs broadcasts and
 * destroy; when it finishes it shows a warning dialog. MainReceiver routes push taps and the app's
 * own broadcasts back into the activity.
 */
package com.gardavio.eng100.listening.pro.main.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.gardavio.eng100.base.app.App;
import com.gardavio.eng100.base.app.AppStartup;
import com.gardavio.eng100.base.bean.RefreshHomeworkEvent;
import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.bean.eventbus.EventActionCoupon;
import com.gardavio.eng100.base.bean.eventbus.EventApkInstall;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.bean.eventbus.NetEvent;
import com.gardavio.eng100.base.constant.PrefKeys;
import com.gardavio.eng100.base.db.DeleteDao;
import com.gardavio.eng100.base.db.LocalDataUpdater;
import com.gardavio.eng100.base.db.LocalDbDao;
import com.gardavio.eng100.base.ui.AgreementPromptDialog;
import com.gardavio.eng100.base.ui.BackWindowDialog;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.NetReceiver;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.gardavio.eng100.base.utils.ActivityUtils;
import com.gardavio.eng100.base.utils.ActivityTaskUtils;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AnalyticsUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.utils.ToastUtils;
import com.gardavio.eng100.base.utils.push.ActionType;
import com.gardavio.eng100.base.utils.push.Alias_Type;
import com.gardavio.eng100.base.utils.push.PushClickHandler;
import com.gardavio.eng100.base.view.FragmentTabHost;
import com.gardavio.eng100.base.view.dialog.tip.TipDialogBuilder;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.pro.home.HomeNewFragment;
import com.gardavio.eng100.listening.pro.homework.HomeworkFragment;
import com.gardavio.eng100.listening.pro.homework.HomeworkNotificationtDialog;
import com.gardavio.eng100.listening.pro.homework.HomeworkPromptDialog;
import com.gardavio.eng100.listening.pro.homework.presenter.ClassInfoPresenter;
import com.gardavio.eng100.listening.pro.homework.view.HomeworkDetailView;
import com.gardavio.eng100.listening.pro.main.answer.AnswerSubmitPresenter;
import com.gardavio.eng100.listening.pro.main.answer.MainPresenter;
import com.gardavio.eng100.listening.pro.mine.MineFragment;
import com.gardavio.eng100.listening.pro.mine.presenter.UserInfoPresenter;
import com.gardavio.eng100.listening.pro.mine.view.UserView;
import com.gardavio.eng100.listentest.pro.question.contract.AnswerEventView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements several view interfaces so the presenters bound in initPresenters report back here;
 * most of those callbacks are left empty.
 */
public class MainActivity extends BaseActivity implements TabHost.OnTabChangeListener, HomeworkDetailView, MainDialogView, UserView, AnswerEventView {

    private static final String TAG = "MainActivity";
    /**
     * Index of the last accepted tab; onTabChanged puts the tab host back on it when the homework
     * tab is refused.
     */
    private int currentTab = 0;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms; used only as the wake lock timeout in onDestroy.
     */
    private long oneDayMillis = 24 * 60 * 60 * 1000;
    /**
     * True from onPause until onResume, and true before the first onResume, so MainReceiver only
     * relaunches the activity while it is in the foreground.
     */
    private boolean paused = true;

    /**
     * Set by the first back press and cleared by a task on exitTimer 2000 ms later; a second press
     * while it is true finishes the activity.
     */
    private Boolean exitPending = false;

    /**
     * Key and known values of the reason extra in ACTION_CLOSE_SYSTEM_DIALOGS; MainReceiver only
     * logs which one arrived.
     */
    private static final String REASON = "reason";
    private static final String RECENT_APPS = "recentapps";
    private static final String HOME_KEY = "homekey";
    private static final String LOCK = "lock";
    private static final String ASSIST = "assist";
    /**
     * App-defined broadcast actions matched in MainReceiver: update refreshes the version check,
     * eye mode applies the shield setting, study time restarts the countdown.
     */
    public static String updateAppAction = "eng100-student-update-app-notification";
    public static String shieldEyeModeAction = "eng100-student-update-app-shield-eye-mode";
    public static String studyTimeWarningAction = "eng100-student-warning-study-time";

    private Timer timer;
    private TimerTask timerTask;
    /**
     * One timer thread for the exit-confirmation reset; cancelled and nulled in onDestroy.
     */
    private Timer exitTimer = new Timer();
    /**
     * Null means no countdown is running; each path that stops it for good sets it to null so
     * onResume, onRestart and screen-on can start a fresh one.
     */
    private CountDownTimer studyTimer;

    private PowerManager powerManager;
    /**
     * Created in initEvents and used only in onDestroy.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Held so onAgreementAccepted can close the dialog opened by showAgreementDialog.
     */
    private AgreementPromptDialog agreementDialog;
    /**
     * Order must match the tab widget children: position i is used both as list index and child
     * index, and other code assumes 1 is homework and 2 is mine.
     */
    private List<TabInfo> tabs;

    private MainPresenter mainPresenter;
    private AnswerSubmitPresenter syncPresenter;
    private UserInfoPresenter minePresenter;

    private FragmentTabHost tabHost;
    private ClassInfoPresenter homeworkPresenter;

    private BackWindowDialog backWindowDialog;

    /**
     * Assigned only in initUmengPush, so it can be null, which onDestroy checks.
     */
    private PushAgent pushAgent;
    /**
     * Filled from the push agent after enabling push or from the UDeviceToken extra of an
     * App.pushAction broadcast.
     */
    private String registrationId;
    private MainReceiver receiver;

    @Override
    protected void initBeforeLayout() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onLoadData() {
        // Compares the version name stored before an update attempt with the installed one and
        // logs an update-status event: equal means the update did not land, different means it
        // did. Example: stored 2.1.0 and installed 2.1.0 logs a failure; installed 2.2.0 logs
        // success. An empty stored value logs nothing.
        try {
            String lastVersionName = SpUtils.getString(PrefKeys.SP_APP, PrefKeys.KEY_UPDATE_VERSION_NAME);
            String newVersionName = AppUtils.getPackageInfo().versionName;
            if (!TextUtils.isEmpty(lastVersionName)) {
                if (lastVersionName.equals(newVersionName)) {
                    //未更新成功
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (context.getPackageManager().canRequestPackageInstalls()) {
                            AnalyticsUtils.trackEventWithPairs("YOUR_ANALYTICS_APP_KEY", "update_status", "apk更新失败-用户放弃更新-apk安装失败");
                        } else {
                            AnalyticsUtils.trackEventWithPairs("YOUR_ANALYTICS_APP_KEY", "update_status", "apk更新失败-apk安装权限未通过");
                        }
                    } else {
                        AnalyticsUtils.trackEventWithPairs("YOUR_ANALYTICS_APP_KEY", "update_status", "apk更新失败-用户放弃更新-apk安装失败");
                    }
                } else {
                    //更新完成
                    AnalyticsUtils.trackEventWithPairs("YOUR_ANALYTICS_APP_KEY", "update_status", "apk更新成功");
                }
            }

            // Removing the key makes each attempt logged once; if anything above throws, removal
            // is skipped and the next load logs again.
            SpUtils.remove(PrefKeys.SP_APP, PrefKeys.KEY_UPDATE_VERSION_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空旧的样题数据
     */
    private void clearSamplesIfNeeded() {
        // The flag defaults to true, so the first load deletes samples; it becomes false only
        // after deleteSamples returns, so a failed delete is retried on the next load.
        if (SpUtils.getBoolean(PrefKeys.SP_APP, PrefKeys.KEY_CLEAR_SAMPLES, true)) {
            try {
                DeleteDao deleteDao = new DeleteDao(AndroidUtils.getAppContext());
                deleteDao.deleteSamples();
                SpUtils.putBoolean(PrefKeys.SP_APP, PrefKeys.KEY_CLEAR_SAMPLES, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onLoadComplete() {
        // Runs the one-time cleanup and version check before any sync is started.
        clearSamplesIfNeeded();
        refreshAppData();

        // cachedValue equal to defaultValue means nobody is logged in. Syncing needs both a connection
        // and a real user.
        if (NetworkUtils.isNetworkConnected() && !defaultValue.equals(cachedValue)) {//有网络并且已登录时同步
            // All three syncs run once at load; the network listener below resyncs only answers
            // and records.
            syncPresenter.syncAnswers(cachedValue, userId);
            syncPresenter.syncRecords(cachedValue, userId);
            syncPresenter.syncPendingData(cachedValue, userId);
        }

        // netReceiver is inherited and may be null; registerNetReceiver in afterInit registers it,
        // and beforeDestroy unregisters it.
        if (netReceiver != null) {
            netReceiver.setOnNetWorkListener(new NetReceiver.NetEventListener() {
                @Override
                public void onNetEvent(NetEvent netEvent) {
                    boolean netOk = netEvent.isNetworkAvailable();
                    netEvent.isWifi();
                    // On every available-network event, answers and records are synced unless the
                    // upload activity, matched by its class name, is running; unlike the load-time
                    // sync, this does not check cachedValue against defaultValue.
                    if (netOk && !ActivityTaskUtils.isActivityRunning(context, "com.gardavio.eng100.listentest.pro.question.QuestionUploadActivity")) {
                        syncPresenter.syncAnswers(cachedValue, userId);
                        syncPresenter.syncRecords(cachedValue, userId);
                    }
                }
            });
        }

        syncHomeworkIfNeeded();
    }

    /**
     * Joins the homework flow only when cachedValue differs from defaultValue and the local
     * database holds a non-empty class code; called at load and after the LGOIN event.
     */
    private void syncHomeworkIfNeeded() {
        if (!defaultValue.equals(cachedValue)) {//已登录
            String classId = new LocalDbDao(context).getStudentClassCode(cachedValue);
            if (!TextUtils.isEmpty(classId)) {//有班课
                homeworkPresenter.addClass(cachedValue, userId);
            }
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
    }

    @Override
    protected void initEvents() {
        try {
            powerManager = (PowerManager) AndroidUtils.getAppContext().getSystemService(POWER_SERVICE);
            if (powerManager != null) wakeLock = powerManager.newWakeLock(26, getClass().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The tab list must exist before initTabHost loops over it, and afterInit registers the
        // receivers only after tabHost is set.
        initTabData();
        initTabHost();
        afterInit();
    }

    /**
     * Reads the allowed minutes from settings (default from PrefKeys) and counts them down,
     * logging every 10 s. Example: 45 minutes gives 45 × 60 × 1000 = 2,700,000 ms. A negative
     * value starts no timer.
     */
    private void startStudyTimer() {
        int leftTime = SpUtils.getInt(PrefKeys.SP_SETTING, PrefKeys.KEY_STUDY_TIME, PrefKeys.DEFAULT_STUDY_TIME);
        if (leftTime >= 0) {
            // Cancels any running countdown first so two timers never run and raise two warnings.
            if (studyTimer != null) {
                studyTimer.cancel();
                studyTimer = null;
            }
            studyTimer = new CountDownTimer(leftTime * 60 * 1000, 10 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    LevelLogger.info("学习时间", String.valueOf(millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    WarningLongTimeDialog warningDialog = new WarningLongTimeDialog(context);
                    warningDialog.show();
                    // Clearing the field lets the next onResume or onRestart start a new full
                    // period.
                    studyTimer = null;
                }
            }.start();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        LevelLogger.info("学习时间", "onUserLeaveHint");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LevelLogger.info("学习时间", "onRestart");
        // Both onRestart and onResume check for null, so only the first of them starts a
        // countdown.
        if (studyTimer == null) {
            startStudyTimer();
        }
    }

    @Override
    protected void onPause() {
        // Set before super so a broadcast delivered during pause no longer relaunches the
        // activity.
        paused = true;
        super.onPause();
        LevelLogger.info("学习时间", "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LevelLogger.info("学习时间", "onStop");
    }

    /**
     * Shows a prompt only when the app's notifications are off; its primary action opens the
     * system notification settings for this package.
     */
    private void checkNotificationEnabled() {
        boolean isEnable = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (!isEnable) {
            HomeworkNotificationtDialog dialog = new HomeworkNotificationtDialog(context);
            dialog.setOnActionEventListener(new ActionListener() {
                @Override
                public void onPrimary() {
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                        intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                        intent.putExtra("android.intent.extra.CHANNEL_ID", getApplicationInfo().uid);
                        intent.putExtra("app_package", getPackageName());
                        intent.putExtra("app_uid", getApplicationInfo().uid);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If the notification settings screen cannot be started, the app details
                        // settings screen for this package is opened instead.
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                }

                @Override
                public void onSecondary() {

                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onResume() {
        paused = false;
        super.onResume();
        LevelLogger.info("学习时间", "onResume");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Posted to the handler; if the install-permission flag is set, logs whether the
                // permission is now granted and removes the flag so the result is logged once.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (SpUtils.getBoolean(PrefKeys.SP_APP, PrefKeys.KEY_REQUEST_INSTALL_PERMISSION, false)) {
                            if (context.getPackageManager().canRequestPackageInstalls()) {
                                AnalyticsUtils.trackEventWithPairs("YOUR_ANALYTICS_APP_KEY", "update_status", "apk安装权限设置通过");
                            } else {
                                AnalyticsUtils.trackEventWithPairs("YOUR_ANALYTICS_APP_KEY", "update_status", "apk安装权限设置未通过");
                            }
                            SpUtils.remove(PrefKeys.SP_APP, PrefKeys.KEY_REQUEST_INSTALL_PERMISSION);
                        }
                    }
                });
            }
            // Starts the study countdown only when none is running.
            if (studyTimer == null) {
                startStudyTimer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After the tabs are set up: network, screen and push-tap receivers, then the notification
     * permission prompt.
     */
    private void afterInit() {
        registerNetReceiver();
        registerScreenReceiver();
        checkNotificationEnabled();
    }

    /**
     * Only the network receiver is unregistered here; MainReceiver is unregistered separately in
     * onDestroy.
     */
    private void beforeDestroy() {
        unregisterNetReceiver();
    }

    /**
     * One receiver handles all screen, push and app actions; the instance is kept so onDestroy can
     * unregister it.
     */
    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(studyTimeWarningAction);
        filter.addAction(PushClickHandler.broadcastAction);
        filter.addAction(updateAppAction);
        filter.addAction(shieldEyeModeAction);
        filter.addAction(App.pushAction);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        receiver = new MainReceiver();
        registerReceiver(receiver, filter);
    }

    /**
     * Asks MainPresenter for an update check; the result comes back through showUpdatePrompt or
     * showInstallPrompt. Called at load and on updateAppAction.
     */
    private void refreshAppData() {
        mainPresenter.checkAppUpdate(cachedValue, userId);
    }

    /**
     * Each presenter is tagged with this class name and bound to this activity as its view;
     * MainPresenter and AnswerSubmitPresenter receive the activity, the other two the context.
     */
    @Override
    protected void initPresenters() {
        mainPresenter = new MainPresenter(this);
        mainPresenter.setTag(getClass().getName());
        bindPresenter(mainPresenter, this);
        syncPresenter = new AnswerSubmitPresenter(this);
        syncPresenter.setTag(getClass().getName());
        bindPresenter(syncPresenter, this);
        minePresenter = new UserInfoPresenter(context);
        minePresenter.setTag(getClass().getName());
        bindPresenter(minePresenter, this);
        homeworkPresenter = new ClassInfoPresenter(context);
        homeworkPresenter.setTag(getClass().getName());
        bindPresenter(homeworkPresenter, this);
    }

    /**
     * Commits allowing state loss, so it can run from a delayed callback after state is saved, at
     * the cost of the dialog being dropped on restore.
     */
    protected void showCouponDialog(String imgUrl) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        CouponDialog dialogFragment = new CouponDialog();
        Bundle bundle = new Bundle();
        bundle.putString("CouponImg", imgUrl);
        dialogFragment.setArguments(bundle);
        ft.add(dialogFragment, "CouponDialog");
        ft.commitAllowingStateLoss();
    }

    /**
     * 弹框显示优惠券
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventAllMain(EventActionCoupon couponEvent) {
        final String classForm = getClass().getSimpleName();
        if (classForm.equals(couponEvent.toPageName)) {//要显示在这个页面里
            //通知后面页面不显示了
            EventBus.getDefault().removeStickyEvent(couponEvent);
            // Shows the coupon after 1000 ms.
            AndroidUtils.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //有可能执行的过程中页面被杀掉了
                    if (context instanceof BaseActivity && !(context instanceof LoginActivity)) {
                        showCouponDialog(couponEvent.couponDialogImgUrl);
                    }
                }
            }, 1000);
        }
    }

    /**
     * Extends the base handler: after a login event, homework sync is retried because cachedValue
     * may now differ from defaultValue.
     */
    @Override
    public void onEventAllMain(EventBusType event) {
        super.onEventAllMain(event);
        if (event == EventBusType.LGOIN) {
            syncHomeworkIfNeeded();
        }
    }

    @Override
    public void showUpdatePrompt(String apkUrl, String versionName, String versionCode, String versionInfo) {
        AnalyticsUtils.trackEventWithPairs("YOUR_ANALYTICS_APP_KEY", "update_status", "弹出更新提示框");
        showUpdateDialog(false, apkUrl, versionName, versionCode, versionInfo);
    }

    @Override
    public void showInstallPrompt(String apkUrl, String versionName, String versionCode, String versionInfo) {
        String apkName = AppUtils.getDownloadApkPath(versionName, versionCode);
        if (new File(apkName).exists()) {
            showUpdateDialog(true, apkUrl, versionName, versionCode, versionInfo);
        } else {
            showUpdateDialog(false, apkUrl, versionName, versionCode, versionInfo);
        }
    }

    @Override
    public void onServerVersionLoaded(String apkUrl, String versionName, String versionCode, String versionInfo) {

    }

    @Override
    public void onDeviceTokenUploaded(String info) {

    }

    @Override
    public void onDeviceTokenUploadFailed(String info) {

    }

    @Override
    public void showAgreementDialog(String title, String info) {
        // Agreement dialog: primary submits the agreement through MainPresenter, which leads to
        // onAgreementAccepted; secondary only shows a toast and submits nothing.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        agreementDialog = new AgreementPromptDialog();
        Bundle bundle = new Bundle();
        bundle.putString("Title", title);
        bundle.putString("Content", info);
        agreementDialog.setArguments(bundle);
        ft.add(agreementDialog, "agreementPromptDialog");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commitAllowingStateLoss();

        // The transaction is committed asynchronously, so setting the listener right after commit
        // still attaches it before the dialog is displayed.
        agreementDialog.setOnActionEventListener(new ActionListener() {
            @Override
            public void onPrimary() {
                mainPresenter.submitAgreement(cachedValue, userId);
            }

            @Override
            public void onSecondary() {
                ToastUtils.show("您同意之后方可使用本软件");
            }
        });
    }

    @Override
    public void onAgreementAccepted(boolean isBack) {
        if (agreementDialog != null) {
            agreementDialog.getDialog().cancel();
            agreementDialog.dismissAllowingStateLoss();
            agreementDialog = null;
        }
        AppStartup.start();
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(msg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAllMain(EventApkInstall apkEvent) {
        boolean isInstall = apkEvent.isDownloadApk();
        String apkUrl = apkEvent.getApkUrl();
        String versionCode = apkEvent.getVersionCode();
        String versionName = apkEvent.getVersionName();
        String versionInfo = apkEvent.getVersionDescript();
        AnalyticsUtils.trackEventWithPairs("YOUR_ANALYTICS_APP_KEY", "update_status", "apk下载");
        showApkDownloadDialog(isInstall, apkUrl, versionName, versionCode, versionInfo);
    }

    /**
     * Passes version data to the update dialog through arguments; showApkDownloadDialog below uses
     * the same keys with a different dialog class and tag.
     */
    private void showUpdateDialog(boolean isInstall, String apkUrl, String versionName, String versionCode, String versionInfo) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        UpdateApkFragmentDialog dialogFragment = new UpdateApkFragmentDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("IsDownloadApk", isInstall);
        bundle.putString("VersionName", versionName);
        bundle.putString("VersionCode", versionCode);
        bundle.putString("VersionDescript", versionInfo);
        bundle.putString("ApkUrl", apkUrl);
        dialogFragment.setArguments(bundle);
        ft.add(dialogFragment, "UpdateApkFragmentDialog");
        ft.commitAllowingStateLoss();
    }

    private void showApkDownloadDialog(boolean isInstall, String apkUrl, String versionName, String versionCode, String versionInfo) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ApkDownloadFragmentDialog dialogFragment = new ApkDownloadFragmentDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("IsDownloadApk", isInstall);
        bundle.putString("VersionName", versionName);
        bundle.putString("VersionCode", versionCode);
        bundle.putString("VersionDescript", versionInfo);
        bundle.putString("ApkUrl", apkUrl);
        dialogFragment.setArguments(bundle);
        ft.add(dialogFragment, "ApkDownloadFragmentDialog");
        ft.commitAllowingStateLoss();
    }

    /**
     * Each TabInfo index equals its list position; onTabChanged treats index 1 as homework and
     * MainReceiver switches to 1 and 2.
     */
    private void initTabData() {
        tabs = new ArrayList<>();
        tabs.add(new TabInfo(0, R.drawable.ic_tab_home, R.drawable.ic_tab_home_lighted, R.string.tabbar_title_home, HomeNewFragment.class));
        tabs.add(new TabInfo(1, R.drawable.ic_tab_homework, R.drawable.ic_tab_homework_lighted, R.string.tabbar_title_homework, HomeworkFragment.class));
        tabs.add(new TabInfo(2, R.drawable.ic_tab_me, R.drawable.ic_tab_me_lighted, R.string.tabbar_title_mine, MineFragment.class));
    }

    /**
     * The tab tag is the localized title, which onTabChanged compares against; the tabArray
     * resource must hold at least as many entries as tabs.
     */
    private void initTabHost() {
        String[] tabDescriptions = AndroidUtils.getStringArray(R.array.tabArray);
        tabHost = findViewById(android.R.id.tabhost);
        //绑定到内容布局
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        tabHost.getTabWidget().setDividerDrawable(null);
        for (int i = 0; i < tabs.size(); i++) {
            TabInfo tabInfo = tabs.get(i);
            TabHost.TabSpec tab = tabHost.newTabSpec(tabInfo.getTitle()).setIndicator(tabInfo.getIndicatorView());
            Bundle bundle = new Bundle();
            bundle.putInt("Page", tabInfo.index);
            bundle.putString("tabTitle", tabInfo.getTitle());
            // Setting indicatorBundle before getArguments makes getArguments return this bundle,
            // with key Page, instead of its fallback with key page.
            tabInfo.indicatorBundle = bundle;
            tabHost.addTab(tab, tabInfo.getFragmentClass(), tabInfo.getArguments());
            tabHost.getTabWidget().getChildAt(i).setBackgroundColor(getResources().getColor(R.color.tabBar_bg_daylight));
            tabHost.getTabWidget().getChildAt(i).setContentDescription(tabDescriptions[i]);
            tabHost.setOnTabChangedListener(this);
            // The first tab starts selected and lit.
            if (i == 0) {
                currentTab = i;
                tabInfo.setLighted(true);
            }
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        for (int i = 0; i < tabs.size(); i++) {
            TabInfo tabInfo = tabs.get(i);
            if (tabInfo.getTitle().equals(tabId)) {
                if (i == 1 && defaultValue.equals(cachedValue)) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("toPageName", getClass().getSimpleName());
                    startActivity(intent);
                    tabHost.setCurrentTab(currentTab);
                    return;
                } else {
                    currentTab = i;
                    tabInfo.setLighted(true);
                }
            } else {
                tabInfo.setLighted(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back press goes first to the current fragment, then pops the fragment back stack, then
        // needs two presses within 2000 ms to finish.
        if (currentFragment == null || !currentFragment.handleBackPressed()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                if (!exitPending) {//未按返回键
                    exitPending = true;
                    new TipDialogBuilder(this).setMessage("再次点击，退出").show();
                    TimerTask exitTask = new TimerTask() {
                        @Override
                        public void run() {
                            exitPending = false;
                        }
                    };
                    exitTimer.schedule(exitTask, 2000);
                } else {//已按过返回键
                    super.onBackPressed();
                }
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Inner receiver that reads and changes the activity's fields: tabHost, studyTimer, paused and
     * registrationId.
     */
    class MainReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A push tap is acted on only when its Activity and Fragment extras name this activity
            // and HomeworkFragment: new homework shows a prompt whose primary action selects tab 1
            // and posts a refresh event; the mine type selects tab 2.
            if (PushClickHandler.broadcastAction.equals(action)) {
                String activity = intent.getStringExtra("Activity");
                String fragment = intent.getStringExtra("Fragment");
                String actionType = intent.getStringExtra("ActionType");
                if ("com.gardavio.eng100.listening.pro.main.view.MainActivity".equals(activity)
                        && "com.gardavio.eng100.listening.pro.homework.HomeworkFragment".equals(fragment)) {
                    if (ActionType.TYPE_NEW_HOMEWORK.type.equals(actionType)) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        HomeworkPromptDialog dialog = new HomeworkPromptDialog();
                        ft.add(dialog, "homeworkPromptDialog");
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        ft.commitAllowingStateLoss();
                        dialog.setOnActionEventListener(new ActionListener() {
                            @Override
                            public void onPrimary() {
                                if (tabHost != null) {
                                    tabHost.setCurrentTab(1);
                                }
                                EventBus.getDefault().post(new RefreshHomeworkEvent(1));
                            }

                            @Override
                            public void onSecondary() {

                            }
                        });
                    } else if (ActionType.TYPE_MINE.type.equals(actionType)) {
                        if (tabHost != null) {
                            tabHost.setCurrentTab(2);
                        }
                    }
                }
                // For every push-tap broadcast, while the activity is in the foreground it is
                // started again with a new-task flag.
                if (!paused) {
                    Intent mainIntent = new Intent();
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mainIntent.setClassName(MainActivity.this.context, MainActivity.class.getName());
                    startActivity(mainIntent);
                }
            } else if (updateAppAction.equals(action)) {
                refreshAppData();
            } else if (shieldEyeModeAction.equals(action)) {//护眼模式
                AppUtils.setShieldEyeMode(MainActivity.this);
            } else if (studyTimeWarningAction.equals(action)) {//学习时长超时
                // A study-time warning restarts the countdown from the full configured period.
                if (studyTimer != null) {
                    studyTimer.cancel();
                }
                ToastUtils.show("重置时间");
                startStudyTimer();
            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {//home键监听
                String reason = intent.getStringExtra(REASON);
                if (HOME_KEY.equals(reason)) {
                    LevelLogger.info("home键监听", "homekey");
                } else if (RECENT_APPS.equals(reason)) {
                    LevelLogger.info("home键监听", "long press home key or activity switch");
                } else if (LOCK.equals(reason)) {
                    LevelLogger.info("home键监听", "lock");
                } else if (ASSIST.equals(reason)) {
                    LevelLogger.info("home键监听", "assist");
                }
                // After logging the reason, the countdown is stopped and cleared; it starts again
                // on the next onResume or onRestart.
                if (studyTimer != null) {
                    studyTimer.cancel();
                    studyTimer = null;
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {//屏幕关闭
                if (studyTimer != null) {
                    studyTimer.cancel();
                    studyTimer = null;
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                //屏幕开启--未锁屏时重新开始计时
                if (!ActivityUtils.isScreenLocked(AndroidUtils.getAppContext())) {
                    if (studyTimer == null) {
                        startStudyTimer();
                    }
                }
            } else if (App.pushAction.equals(action)) {
                // The push token arrives as the UDeviceToken extra.
                registrationId = intent.getStringExtra("UDeviceToken");
            }
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void showUser(UserInfo userInfo) {
        LevelLogger.info("用户数据获取成功！");
    }

    @Override
    public void showSubmitError(String errorMsg) {

    }

    @Override
    protected void onDestroy() {
        LevelLogger.info("学习时间", "onDestroy");
        beforeDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        if (pushAgent != null) pushAgent.setCallback(null);
        if (studyTimer != null) {
            studyTimer.cancel();
            studyTimer = null;
        }
        if (exitTimer != null) {
            exitTimer.cancel();
            exitTimer = null;
        }
        if (tabs != null) {
            tabs.clear();
            tabs = null;
        }
        if (tabHost != null) {
            tabHost.clearAllTabs();
            tabHost.removeAllViews();
            tabHost = null;
        }
        try {
            if (wakeLock != null) {
                wakeLock.acquire(oneDayMillis);
            }
            if (wakeLock != null) {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void showTextAnswer(String paperId, String questionId) {
        // When an answer is reported, the stored record for cachedValue is removed through the
        // sync presenter.
        syncPresenter.removeRecord(cachedValue);
    }

    @Override
    public void showMessage(String msg) {

    }

    @Override
    public void showResult(String info, String startTime, String endTime, String paperId, String questionId) {

    }

    @Override
    public void showResultFailure(String info, String startTime, String endTime, String paperId, String questionId) {
        if (TextUtils.isEmpty(info)) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            backWindowDialog = new BackWindowDialog();
            Bundle bundle = new Bundle();
            bundle.putString("Title", "提示");
            bundle.putString("Content", "该班级已经被老师解散，是否加入新的班级？");
            bundle.putString("ActionLeft", "确定");
            bundle.putInt("ShowBtn", 1);
            backWindowDialog.setArguments(bundle);
            ft.add(backWindowDialog, "backwindowdialog");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.commitAllowingStateLoss();
            backWindowDialog.setOnActionEventListener(new ActionListener() {
                @Override
                public void onPrimary() {
                    homeworkPresenter.joinClass(0, cachedValue, userId);
                }

                @Override
                public void onSecondary() {

                }
            });
        }
    }

    @Override
    public void showFailure(String info) {

    }

    @Override
    public void showDetail(int deleteFlag, String info) {
        if (deleteFlag == 0) {//清除本地班级
            new LocalDataUpdater(AndroidUtils.getAppContext()).setClassCode(cachedValue, "");
            EventBus.getDefault().post(EventBusType.UPDATE_CLASS_CODE);
        }
    }

    @Override
    public void showSelectedAnswer(String info) {
        LevelLogger.info(info);
    }

    /**
     * Starts the push agent and enables or disables push by the setting, default on. On a
     * successful enable it reads the registration id, uploads it when cachedValue differs from
     * defaultValue, then applies push options.
     */
    private void initUmengPush() {
        pushAgent = AppUtils.getPushAgent();
        pushAgent.onAppStart();
        if (SpUtils.getBoolean(PrefKeys.SP_SETTING, PrefKeys.KEY_PUSH_ENABLE, true)) {
            pushAgent.enable(new IUmengCallback() {
                @Override
                public void onSuccess() {
                    LevelLogger.info("start UMengPush Successfully");
                    registrationId = AppUtils.getPushAgent().getRegistrationId();
                    //同步Token到服务器
                    if (!defaultValue.equals(cachedValue)) {
                        mainPresenter.uploadDeviceToken(cachedValue, registrationId, userId);
                    }
                    setupPushOptions();
                }

                @Override
                public void onFailure(String errCode, String errDesc) {
                    LevelLogger.info("start UMengPush Fail");
                }
            });
        } else {
            pushAgent.disable(new IUmengCallback() {
                @Override
                public void onSuccess() {
                    LevelLogger.info("close UMengPush Successfully");
                }

                @Override
                public void onFailure(String errCode, String errDesc) {
                    LevelLogger.info("close UMengPush Fail");
                }
            });
        }
    }

    /**
     * Chooses notification sound and vibrate values by the sound-vibrate setting, default on,
     * fills registrationId if still empty, and resets the alias when cachedValue differs from
     * defaultValue.
     */
    private void setupPushOptions() {
        if (SpUtils.getBoolean(PrefKeys.SP_SETTING, PrefKeys.KEY_PUSH_SOUND_VIBRATE, true)) {
            pushAgent.setNotificationPlaySound(1);
            pushAgent.setNotificationPlayVibrate(1);
        } else {
            pushAgent.setNotificationPlaySound(2);
            pushAgent.setNotificationPlayLights(0);
            pushAgent.setNotificationPlayVibrate(2);
        }
        pushAgent.setNoDisturbMode(0, 0, 0, 0);
        if (TextUtils.isEmpty(registrationId)) registrationId = pushAgent.getRegistrationId();
        if (!defaultValue.equals(cachedValue)) {
            resetAlias();
        }
    }

    /**
     * Deletes the user alias, then in the callback adds and sets it again whether or not the
     * delete succeeded; add and set are issued back to back without waiting for each other.
     */
    private void resetAlias() {
        pushAgent.deleteAlias(cachedValue, Alias_Type.USERID.getType(), new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                if (Boolean.TRUE.equals(isSuccess)) {
                    Log.i(TAG, "exclusive removeAlias was set successfully.");
                }
                //删除后再添加并设置alias
                addUserAlias();
                bindUserAlias();
            }
        });
    }

    /**
     * Adds cachedValue as a user-id alias and only logs the result.
     */
    private void addUserAlias() {
        pushAgent.addAlias(cachedValue, Alias_Type.USERID.getType(), new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                Log.i(TAG, "isSuccess:" + isSuccess + "," + message);
                if (isSuccess) {
                    Log.i(TAG, "alias was set successfully.");
                }
            }
        });
    }

    /**
     * Sets cachedValue as the user-id alias and logs only on success.
     */
    private void bindUserAlias() {
        pushAgent.setAlias(cachedValue, Alias_Type.USERID.getType(), new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                if (isSuccess) {
                    Log.i(TAG, "set alias was successfully.");
                }
            }
        });
    }

    /**
     * Per-tab data plus lazily built indicator views; setLighted changes nothing until
     * getIndicatorView has created iconView and titleView.
     */
    public class TabInfo {

        private final int index;
        @DrawableRes
        private int normalIconRes;
        @DrawableRes
        private int lightedIconRes;
        @StringRes
        private int titleRes;
        private Class<? extends Fragment> fragmentClass;
        private View indicatorView;
        private Bundle indicatorBundle;
        private ImageView iconView;
        private TextView titleView;

        public TabInfo(int index, int iconRes, int lightedIcon, int titleRes, Class<? extends Fragment> clazz) {
            this.index = index;
            this.normalIconRes = iconRes;
            this.lightedIconRes = lightedIcon;
            this.titleRes = titleRes;
            this.fragmentClass = clazz;
        }

        @DrawableRes
        public int getLightedIcon() {
            return lightedIconRes;
        }

        /**
         * A titleRes of 0 gives an empty title, which would then be used as the tab tag.
         */
        public String getTitle() {
            return titleRes == 0 ? "" : AndroidUtils.getString(titleRes);
        }

        public Class<? extends Fragment> getFragmentClass() {
            return fragmentClass;
        }

        @DrawableRes
        public int getNormalIcon() {
            return normalIconRes;
        }

        @StringRes
        public int getTitleRes() {
            return titleRes;
        }

        /**
         * Builds a fallback bundle only when none was set; initTabHost sets one first, so this
         * fallback is not used there.
         */
        public Bundle getArguments() {
            if (indicatorBundle == null) {
                indicatorBundle = new Bundle();
                indicatorBundle.putString("tabTitle", AndroidUtils.getString(titleRes));
                indicatorBundle.putInt("page", index);
            }
            return indicatorBundle;
        }

        /**
         * Lit tabs get the lighted icon, the selected text color and a bounce; unlit tabs get the
         * normal icon and color without animation.
         */
        public void setLighted(boolean isLighted) {
            if (iconView != null) {
                if (isLighted) {
                    iconView.setImageResource(lightedIconRes);
                    playScaleAnimation(iconView);
                } else {
                    iconView.setImageResource(normalIconRes);
                }
            }
            if (titleView != null) {
                if (isLighted) {
                    titleView.setTextColor(AndroidUtils.getColor(R.color.tabBar_seleted_text_color_daylight));
                } else {
                    titleView.setTextColor(AndroidUtils.getColor(R.color.tabBar_text_color_daylight));
                }
            }
        }

        /**
         * Scales both axes through 0.75, 1.3, 1.0, 1.2 and 1.0 over 800 ms; the listener added
         * after start removes all listeners when the animation ends.
         */
        private void playScaleAnimation(ImageView imageView) {
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(imageView, "scaleX", 0.75F, 1.3F, 1.0F, 1.2F, 1.0F);
            ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(imageView, "scaleY", 0.75F, 1.3F, 1.0F, 1.2F, 1.0F);
            animatorSet.playTogether(objectAnimatorScaleX, objectAnimatorScaleY);
            animatorSet.setDuration(800);
            animatorSet.start();
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animation.removeAllListeners();
                }
            });
        }

        public View getIndicatorView() {
            if (indicatorView == null) {
                // Inflated once without a parent; titleView is looked up only when titleRes is
                // positive, so a tab without a title keeps a null titleView and setLighted skips
                // its text.
                indicatorView = getLayoutInflater().inflate(R.layout.tabbar_indicator, null);
                iconView = indicatorView.findViewById(R.id.iv_tab);
                if (titleRes > 0) {
                    titleView = indicatorView.findViewById(R.id.tv_tab);
                    titleView.setText(getTitle());
                }
                iconView.setImageResource(normalIconRes);
            }
            return indicatorView;
        }
    }

}
