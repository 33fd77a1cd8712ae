/*
 * Settings screen: initViews binds the rows, fills the rest-reminder options, shows the installed
 * version, starts a silent update check, restores the eye-protection brightness state and measures
 * the cache in the background. Taps go through onClick, which either changes a value in SpUtils or
 * opens a confirm or select dialog whose callback does the work. Changed settings are announced by
 * broadcasts with MainActivity's action strings. MainPresenter reports update checks back through
 * onServerVersionLoaded, which reads the checkingUpdate flag. LogOutPresenter reports the
 * account-cancellation request through showLogOutSuccess or showLogOutError.
 */
package com.gardavio.eng100.listening.pro.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lzy.okserver.OkDownload;
import com.umeng.analytics.MobclickAgent;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.constant.AppDirs;
import com.gardavio.eng100.base.constant.PrefKeys;
import com.gardavio.eng100.base.db.DeleteDao;
import com.gardavio.eng100.base.ui.BackWindowDialog;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.BaseDialogFragment;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.ui.event.StateValue;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AnalyticsUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.CacheUtils;
import com.gardavio.eng100.base.utils.ScreenBrightnessUtils;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.utils.ToastUtils;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.pro.common.SelectItemDialog;
import com.gardavio.eng100.listening.pro.homework.HomeworkNotificationtDialog;
import com.gardavio.eng100.listening.pro.main.answer.MainPresenter;
import com.gardavio.eng100.listening.pro.main.view.MainActivity;
import com.gardavio.eng100.listening.pro.main.view.MainDialogView;
import com.gardavio.eng100.listening.pro.mine.AboutActivity;
import com.gardavio.eng100.listening.pro.settings.contract.LogOutView;
import com.gardavio.eng100.listening.pro.settings.presenter.LogOutPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Both presenters are attached with this activity as their view. Of the MainDialogView callbacks,
 * only onServerVersionLoaded and the loading hooks act here.
 */
public class SettingsActivity extends BaseActivity implements MainDialogView, LogOutView {

  private ConstraintLayout systemSettingsLayout;
  private ConstraintLayout accountCancelLayout;
  private ConstraintLayout quitLoginLayout;

  private ConstraintLayout toolbarLayout;
  private ConstraintLayout screenLightLayout;
  private ConstraintLayout shieldEyeLayout;
  private ConstraintLayout listenCacheLayout;
  private ConstraintLayout useLongTimeLayout;
  private ConstraintLayout checkAppUpdateLayout;
  private ConstraintLayout aboutMeLayout;
  private TextView toolbarTitleView;
  private TextView useLongTimeValueView;
  private TextView cacheNumView;
  private TextView appVersionView;
  private TextView accountSettingsView;

  private TextView newAppRemindView;

  private AppCompatSeekBar screenLightSeekBar;
  private SwitchCompat shieldEyeSwitch;
  private SwitchCompat backupSwitch;

  private ConstraintLayout toolbarBackLayout;
  private ConstraintLayout placeholderLayout;

  private SelectItemDialog selectItemDialog;
  private BackWindowDialog backWindowDialog;

  /**
   * Label-to-minutes map for the rest reminder, with -1 for 永不. LinkedHashMap keeps insertion
   * order, so the dialog lists 15, 30, 60 and then 永不, and a list index maps back to the same key.
   */
  private Map<String, Integer> timeOptions;

  private MainPresenter mainPresenter;

  /**
   * Distinguishes the automatic check made from initViews (false) from a tap on the update row. It
   * is set to true only in onClick and is not reset, so after one tap every later result counts as
   * user-requested.
   */
  private boolean checkingUpdate = false;

  private LogOutPresenter settingsPresenter;
  //是否可以修改系统设置。
  private int requestCodeWriteSettings = 1000;
  /**
   * Request code used by loadUserInfo when it opens the notification settings screen.
   */
  private int requestCodeNotification = 1001;

  public SettingsActivity() {
    // The map must exist before initViews fills it and before onClick reads it.
    timeOptions = new LinkedHashMap<>();
  }

  @Override
  protected void createPresenters() {
    mainPresenter = new MainPresenter(activity);
    attachPresenter(mainPresenter, this);
      // Attached the same way as mainPresenter, so logOut results arrive in showLogOutSuccess or
      // showLogOutError.
      settingsPresenter = new LogOutPresenter(activity);
      attachPresenter(settingsPresenter, this);
  }

  @Override
  protected void initViews() {
    toolbarLayout = (ConstraintLayout) findViewById(R.id.toolbar);
    screenLightLayout = (ConstraintLayout) findViewById(R.id.consScreenLight);
    shieldEyeSwitch = (SwitchCompat) findViewById(R.id.switchShieldEyeMode);
    shieldEyeLayout = (ConstraintLayout) findViewById(R.id.consShieldEyeMode);
    listenCacheLayout = (ConstraintLayout) findViewById(R.id.consListenCache);
    cacheNumView = (TextView) findViewById(R.id.tvCacheNum);
    useLongTimeLayout = (ConstraintLayout) findViewById(R.id.consUseLongTime);
    checkAppUpdateLayout = (ConstraintLayout) findViewById(R.id.consCheckAppUpdate);
    aboutMeLayout = (ConstraintLayout) findViewById(R.id.consAboutMe);
    quitLoginLayout = (ConstraintLayout) findViewById(R.id.consQuitLogin);
    screenLightSeekBar = (AppCompatSeekBar) findViewById(R.id.seekbarScreenLight);
    useLongTimeValueView = (TextView) findViewById(R.id.tvUseLongTimeValue);
    appVersionView = (TextView) findViewById(R.id.tvAppVersion);
    newAppRemindView = (TextView) findViewById(R.id.tvNewAppRemind);
    accountCancelLayout = (ConstraintLayout) findViewById(R.id.consAccountCancel);
    systemSettingsLayout = (ConstraintLayout) findViewById(R.id.consSystemSettings);
    accountSettingsView = (TextView) findViewById(R.id.tvAccountSettings);

    toolbarBackLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
    toolbarTitleView = (TextView) findViewById(R.id.toolbarTitle);

    toolbarBackLayout.setOnClickListener(this);
    useLongTimeLayout.setOnClickListener(this);
    shieldEyeLayout.setOnClickListener(this);
    checkAppUpdateLayout.setOnClickListener(this);
    aboutMeLayout.setOnClickListener(this);
    quitLoginLayout.setOnClickListener(this);
    listenCacheLayout.setOnClickListener(this);
    accountCancelLayout.setOnClickListener(this);
    systemSettingsLayout.setOnClickListener(this);

    // Put order fixes the order of options in the select dialog and of lookups in
    // getTimeOptionKey.
    timeOptions.put("15分钟", 15);
    timeOptions.put("30分钟", 30);
    timeOptions.put("60分钟", 60);
    timeOptions.put("永不", -1);

    PackageInfo info = AppUtils.getPackageInfo();
    String appVersionName = info.versionName;
    int appVersionCode = info.versionCode;
    // Joins name and code, e.g. versionName "2.1" and versionCode 35 give "v2.1.35".
    appVersionView.setText("v".concat(appVersionName)
        .concat(".")
        .concat(String.valueOf(appVersionCode)));
    // The new-version hint stays hidden until onServerVersionLoaded finds a newer server version.
    newAppRemindView.setVisibility(View.GONE);

    // This check runs without a tap, while checkingUpdate is still false. onServerVersionLoaded
    // therefore only shows the new-version hint and sends no broadcast.
    mainPresenter.checkAppUpdate(cachedValue, userId);
    // Matches Android's 0–255 system brightness scale, so stored and system values can be shown
    // directly.
    screenLightSeekBar.setMax(255);

    // Runs for user toggles and for setChecked calls made in code, both the restore step below and
    // the shield-eye row click. The work is posted to the handler rather than run inside the
    // callback.
    shieldEyeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            if (isChecked) {
              // The previous status is read before the write further down overwrites it, which is
              // how "turning back on" is told apart from "first time on".
              boolean shieldEyeOpenStatus = SpUtils.getBoolean
                  (PrefKeys.settingsName,
                      PrefKeys.shieldEyeOpenStatus,
                      false);
              int nowLightValue = ScreenBrightnessUtils.getSystemBrightness((Context) activity);
              // If the mode was already on, the saved brightness wins over the current system
              // value. For example, with 120 saved, the bar shows 120 whatever the system level
              // is.
              if (shieldEyeOpenStatus) {
                int defaultLightValue = SpUtils.getInt(PrefKeys.settingsName,
                    PrefKeys.shieldEyeModeLightValue,
                    nowLightValue);
                nowLightValue = defaultLightValue;
              }
              screenLightLayout.setVisibility(View.VISIBLE);
              // If the value changes, setProgress fires onProgressChanged, which applies it to
              // this window.
              screenLightSeekBar.setProgress(nowLightValue);
            } else {
              screenLightLayout.setVisibility(View.GONE);
            }
            // The state is saved before the broadcast so that MainActivity reads the new value,
            // and only then applied to this window.
            SpUtils.putBoolean(PrefKeys.settingsName,
                PrefKeys.shieldEyeOpenStatus, isChecked);
            Intent intent = new Intent();
            intent.setAction(MainActivity.shieldEyeModeAction);
            sendBroadcast(intent);
            AppUtils.setShieldEyeMode(activity);
          }
        });
      }
    });

    screenLightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Applies brightness live to this window only, including changes made by setProgress.
        // Nothing is saved until the finger is lifted.
        ScreenBrightnessUtils.setWindowBrightness(activity, progress);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // Lifting the finger saves the level and also switches the mode on in prefs, then tells
        // MainActivity to re-read it.
        int currValue = seekBar.getProgress();
        SpUtils.putInt(PrefKeys.settingsName, PrefKeys.shieldEyeModeLightValue, currValue);
        SpUtils.putBoolean(PrefKeys.settingsName, PrefKeys.shieldEyeOpenStatus, true);
        Intent intent = new Intent();
        intent.setAction(MainActivity.shieldEyeModeAction);
        sendBroadcast(intent);
      }
    });
    boolean shieldEyeOpenStatus = SpUtils.getBoolean(PrefKeys.settingsName,
        PrefKeys.shieldEyeOpenStatus,
        false);
    // On-screen restore: the bar starts at the saved level, falling back to the current system
    // brightness when nothing has been saved.
    if (shieldEyeOpenStatus) {
      int nowLightValue = ScreenBrightnessUtils.getSystemBrightness((Context) activity);
      int defaultLightValue = SpUtils.getInt(PrefKeys.settingsName,
          PrefKeys.shieldEyeModeLightValue,
          nowLightValue);
      screenLightSeekBar.setProgress(defaultLightValue);
      AppUtils.setShieldEyeMode(activity);
      screenLightLayout.setVisibility(View.VISIBLE);

    } else {
      screenLightLayout.setVisibility(View.GONE);

    }
    // Called after the switch listener is attached, so if this changes the checked state, the
    // listener runs too and re-saves and broadcasts the same value.
    shieldEyeSwitch.setChecked(shieldEyeOpenStatus);


    // Maps the stored minutes back to a label, e.g. 30 gives "30分钟". A value missing from the map
    // yields "" and an empty label.
    int useLongTimeValue = SpUtils.getInt(PrefKeys.settingsName,
        PrefKeys.restWarningTime,
        PrefKeys.defaultInterval);
    String timeOptionKey = getTimeOptionKey(useLongTimeValue, timeOptions);
    useLongTimeValueView.setText(timeOptionKey);


    // Size is computed off the UI thread; the label is filled when the result arrives.
    refreshCacheSize();

  }

  /**
   * Acts only when notifications are disabled for the app. The dialog's primary action opens the
   * app's notification settings, and if starting that screen throws, it opens the app details page
   * instead.
   */
  private void loadUserInfo() {
    boolean checkStatus = NotificationManagerCompat.from(this).areNotificationsEnabled();
    if (!checkStatus) {
      HomeworkNotificationtDialog dialog = new HomeworkNotificationtDialog(activity);
      dialog.setOnActionEventListener(new ActionListener() {
        @Override
        public void onPrimary() {
          try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
              intent.putExtra("android.intent.extra.CHANNEL_ID", getApplicationInfo().uid);
            }
            intent.putExtra("app_package", getPackageName());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
              intent.putExtra("app_uid", getApplicationInfo().uid);
            }
            startActivityForResult(intent, requestCodeNotification);
          } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivityForResult(intent, requestCodeNotification);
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
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == requestCodeWriteSettings) {
      // Settings.System.canWrite exists only from API 23, hence the version guard.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        boolean canWriteStatus = Settings.System.canWrite(getApplicationContext());
        if (canWriteStatus) {

        }
      }

    }
  }

  @Override
  protected void onLoadData() {

  }

  @Override
  protected void onLoadComplete() {
    // The account rows (quit login, cancel account and their heading) are shown only when
    // cachedValue differs from defaultValue.
    if (defaultValue.equals(cachedValue)) {
      quitLoginLayout.setVisibility(View.GONE);
      accountCancelLayout.setVisibility(View.GONE);
      accountSettingsView.setVisibility(View.GONE);
    } else {
      quitLoginLayout.setVisibility(View.VISIBLE);
      accountCancelLayout.setVisibility(View.VISIBLE);
      accountSettingsView.setVisibility(View.VISIBLE);
    }
  }


  @Override
  protected void initEvents() {
    toolbarLayout.setVisibility(View.VISIBLE);
    toolbarBackLayout.setVisibility(View.VISIBLE);
    toolbarTitleView.setText("设置");
  }

  /**
   * Adds the sizes of listenDir and appRootDir, skipping either if it does not exist. The emit
   * sits in finally, so the label is updated even on failure; an exception before formatting
   * leaves it at "0kb".
   */
  private void refreshCacheSize() {
    RxHelper.subscribeActivityUntilDestroy(emitter -> {
      String cacheSize = "0kb";
      long size = 0;
      try {
        if (AppDirs.listenDir.exists()) {
          long listeningCachedSize = CacheUtils.getFolderSize(AppDirs.listenDir);
          size += listeningCachedSize;
        }
        File logDir = new File(AppDirs.appRootDir);
        if (logDir.exists()) {
          long appCachedSize = CacheUtils.getFolderSize(logDir);
          size += appCachedSize;
        }

        cacheSize = CacheUtils.formatFileSize(size);
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        emitter.onNext(cacheSize);
      }
    }, new ProgressObserver<String>() {
      @Override
      public void onNext(String cacheSize) {
        super.onNext(cacheSize);
        cacheNumView.setText(cacheSize);
      }
    }, this);
  }

  @Override
  protected boolean useStatusBar() {
    return true;
  }

  @Override
  protected void initStatusBar() {
    super.initStatusBar();
    // titleBar lets the immersion bar adjust the toolbar for the status bar height; unlike
    // CancelAccountActivity, no status bar colour is set.
    immersionBar.titleBar(R.id.toolbar).init();
  }

  @Override
  protected void initPresenters() {

  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_settings;
  }


  @Override
  public void onClick(View v) {
    super.onClick(v);
    int id = v.getId();
    if (id == R.id.cons_toolbar_Back) {
      onBackPressed();
    } else if (id == R.id.consUseLongTime) {
      // The selected index is found by the label now shown; an empty or unknown label gives -1.
      // The dialog gets a second list built from the same map, so its indexes line up with
      // timeOptionNames.
      List<String> timeOptionNames = getTimeOptionNames(timeOptions);
      String currentValue = useLongTimeValueView.getText().toString();
      int selectedIndex = timeOptionNames.indexOf(currentValue);
      selectItemDialog = (SelectItemDialog) showSelectDialog(getTimeOptionNames (timeOptions));
      selectItemDialog.setSelectedIndex(selectedIndex);
      selectItemDialog.setOnItemSelectedListener(new SelectItemDialog.OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
          String name = timeOptionNames.get(index);
          Integer value = timeOptions.get(name);
          int defaultValue = SpUtils.getInt(PrefKeys.settingsName,
              PrefKeys.restWarningTime, PrefKeys.defaultInterval);

          // The Integer is unboxed for the comparison. Save, relabel and broadcast happen only on
          // a real change, e.g. stored 30 and choosing "30分钟" does nothing.
          if (value != defaultValue) {
            SpUtils.putInt(PrefKeys.settingsName, PrefKeys.restWarningTime, value);
            useLongTimeValueView.setText(name);
            Intent intent = new Intent();
            intent.setAction(MainActivity.studyTimeWarningAction);
            sendBroadcast(intent);
          }
        }

        @Override
        public void onCancel() {

        }
      });
    } else if (id == R.id.consSystemSettings) {
      AppUtils.goToSettings(activity);
    } else if (id == R.id.consAccountCancel) {
      // The flag is set by showLogOutSuccess. Once a request has gone through, a toast replaces
      // the confirm dialog.
      boolean isRequestedCancelAccount =SpUtils.getBoolean(PrefKeys.cacheName,
              PrefKeys.isRequestedCancelAccount, false);
      if(isRequestedCancelAccount){
        ToastUtils.showShortToast("注销信息已提交");
      }else{
          showConfirmDialog("注销后账号无法恢复，确定要注销账号吗？", new ActionListener() {
              @Override
              public void onPrimary() {
              }

              @Override
              public void onSecondary() {
                  // Confirmation arrives in onSecondary, as with the other confirm dialogs here;
                  // the result comes back through showLogOutSuccess or showLogOutError.
                  settingsPresenter.logOut(cachedValue, userId);
              }
          });
      }

    } else if (id == R.id.consShieldEyeMode) {
      // Flips the switch from the stored state; the switch listener then saves, broadcasts and
      // shows or hides the brightness row.
      boolean status = SpUtils.getBoolean(PrefKeys.settingsName, PrefKeys.shieldEyeOpenStatus, false);
      shieldEyeSwitch.setChecked(!status);
    } else if (id == R.id.consListenCache) {
      showConfirmDialog("确定要清除缓存？\n试题等资源将会重新下载！", new ActionListener() {
        @Override
        public void onPrimary() {

        }

        @Override
        public void onSecondary() {
          clearCache();
        }
      });
    } else if (id == R.id.consCheckAppUpdate) {
      // Marks the check as requested by the user. onServerVersionLoaded then either broadcasts
      // ACTION_CHECK_UPDATE or shows the "already latest" toast.
      this.checkingUpdate = true;
      mainPresenter.checkAppUpdate(cachedValue, userId);
    } else if (id == R.id.consAboutMe) {
      // Opens the about page through the base activity helper with true as its flag.
      startActivityAndFinish(AboutActivity.class, true);
    } else if (id == R.id.consQuitLogin) {
      showConfirmDialog("确定要退出登录？", new ActionListener() {
        @Override
        public void onPrimary() {

        }

        @Override
        public void onSecondary() {
          AnalyticsUtils.trackEventWithPairs("e3e65eb824714438bd6b8f850d0441f4","Type","退出登录");
          MobclickAgent.onProfileSignOff();
          DeleteDao deleteDao = new DeleteDao(AndroidUtils.getAppContext());
          // The sticky post keeps the event for subscribers registered later. Whether deletion
          // succeeds or fails, sign-off and finish still run.
          if (deleteDao.deleteLoginRecords()) {
            EventBus.getDefault().postSticky(EventBusType.LGOIN);
            activity.onBackPressed();
          } else {
            showMessage((StateValue) null, "退出登录失败!");
          }
          MobclickAgent.onProfileSignOff();
          finish();
        }
      });
    }
  }

  private void clearCache() {
    // Loading starts before the background work; the observer stops it once the result arrives.
    startLoading();
    RxHelper.subscribeActivityUntilDestroy(emitter -> {
      boolean result = true;
      try {
        //清除所有缓存:缓存包括听力文件的缓存，以及其他文件的缓存。
        OkDownload.getInstance().removeAll(true);
        File listenDir = AppDirs.listenDir;
        // Each folder is checked first so a missing one is skipped rather than counted as a
        // failure.
        if (listenDir.exists()) {
          CacheUtils.deleteRecursively(listenDir.getPath(), false);
        }
        File logDir = new File(AppDirs.appRootDir);
        if (logDir.exists()) {
          CacheUtils.deleteRecursively(logDir.getPath(), false);
        }
      } catch (Exception e) {
        e.printStackTrace();
        // Any exception turns the result to false. finally still emits, so the toast, stopLoading
        // and the size refresh happen in both cases.
        result = false;
      } finally {
        emitter.onNext(result);
      }
    }, new ProgressObserver<Boolean>() {
      @Override
      public void onNext(Boolean result) {
        super.onNext(result);
        if (result) {
          ToastUtils.showShortToast("缓存清除成功！");
        } else {
          ToastUtils.showShortToast("缓存清除失败！");
        }
        stopLoading();
        // Re-measures the folders so the label shows what is left after deletion.
        refreshCacheSize();
      }
    }, this);


  }


  /**
   * The cast holds because callers pass the ArrayList from getTimeOptionNames.
   * commitAllowingStateLoss queues the add, and the returned instance lets the caller set the
   * selection and listener before it is shown.
   */
  private BaseDialogFragment showSelectDialog(List<String> options) {
    FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
    SelectItemDialog dialog = new SelectItemDialog();
    Bundle bundle = new Bundle();
    bundle.putStringArrayList("Items", (ArrayList<String>) options);
    dialog.setArguments(bundle);
    beginTransaction.add(dialog, dialog.getClass().getName());
    beginTransaction.commitAllowingStateLoss();
    return dialog;
  }

  private List<String> getTimeOptionNames(Map<String, Integer> map) {
    // Copies the keys in map order into a new ArrayList, as showSelectDialog's cast needs.
    Set<String> keySet = map.keySet();
    return new ArrayList<>(keySet);
  }

  private String getTimeOptionKey(int value, Map<String, Integer> map) {
    // Linear reverse lookup. entry.getValue() is unboxed before ==, so values are compared, not
    // references; the first match wins, and no match returns "".
    for (Map.Entry<String, Integer> entry : map.entrySet()) {
      if (entry.getValue() == value) {
        return entry.getKey();
      }
    }
    return "";
  }

  /**
   * 显示确认对话框
   */
  private void showConfirmDialog(String message, final ActionListener ActionListener) {
    // Each call makes a new dialog and keeps it in backWindowDialog. commitNowAllowingStateLoss
    // adds it at once, and the listener is then set on that same instance.
    FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
    backWindowDialog = new BackWindowDialog();
    Bundle bundle = new Bundle();
    bundle.putString("Title", "提示");
    bundle.putString("Content", message);
    bundle.putString("ActionLeft", "取消");
    bundle.putString("ActionRight", "确定");
    bundle.putString("BtnHightLight", "Right");
    backWindowDialog.setArguments(bundle);
    beginTransaction.add(backWindowDialog, "backwindowdialog");
    beginTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    beginTransaction.commitNowAllowingStateLoss();
    backWindowDialog.setOnActionEventListener(ActionListener);

  }

  @Override
  public void onEventAllMain(EventBusType t) {
    super.onEventAllMain(t);
  }

  @Override
  public void showAgreementDialog(String title, String content) {

  }

  @Override
  public void showUpdatePrompt(String url, String versionName, String versionCode, String info) {

  }

  @Override
  public void showInstallPrompt(String url, String versionName, String versionCode, String info) {

  }

  @Override
  public void showToast(String message) {

  }

  @Override
  public void onAgreementAccepted(boolean canBack) {

  }

  @Override
  public void showLogOutSuccess(String msg) {
      // The flag lives in cacheName rather than settingsName; onClick reads it to block a second
      // request before routing to CancelAccountActivity.
      SpUtils.putBoolean(PrefKeys.cacheName, PrefKeys.isRequestedCancelAccount, true);
      ARouter.getInstance().build("/main/cancelaccount").navigation();
  }

  @Override
  public void showLogOutError(String msg) {
    // Shows the presenter's message as it is, with no retry.
    ToastUtils.showShortToast(msg);
  }

  @Override
  public void showLoading() {
    // Presenter loading calls map to the base activity's indicator, the same one clearCache uses.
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
  public void onServerVersionLoaded(String url, String versionName, String versionCode, String info) {
    // versionName is the server's version name; it is compared with the installed versionName.
    String appVersion = AppUtils.getPackageInfo().versionName;
    String serviceVersion = versionName;
    // Plain string inequality decides first. After a tap, any difference sends updateAppAction
    // without ordering the versions. On the silent check, AppUtils.compareVersions(server,
    // installed) must return true before the version label is swapped for the hint, e.g.
    // "发现最新版本:v2.2" for a server "2.2".
    if (!appVersion.equals(serviceVersion)) {
      if (checkingUpdate) {
        Intent updateAppIntent = new Intent();
        updateAppIntent.setAction(MainActivity.updateAppAction);
        sendBroadcast(updateAppIntent);
      } else {
        boolean yes = AppUtils.compareVersions(serviceVersion, appVersion);
        if (yes) {
          appVersionView.setVisibility(View.GONE);
          newAppRemindView.setVisibility(View.VISIBLE);
          newAppRemindView.setText("发现最新版本:v".concat(serviceVersion));
        }
      }
    } else {
      // Equal versions give feedback only after a tap; the silent check stays quiet.
      if (checkingUpdate) {
        ToastUtils.showCenteredToast("已是最新版");
      }
    }

  }

  @Override
  public void onDeviceTokenUploaded(String message) {

  }

  @Override
  public void onDeviceTokenUploadFailed(String message) {

  }
}
