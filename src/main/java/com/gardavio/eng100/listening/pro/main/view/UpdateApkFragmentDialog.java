/*
 * Shows a non-cancelable prompt for a new app version and, after the button is tapped and storage
 * permissions are granted, either installs the APK file already on disk or posts an
 * EventApkInstall so that the download is handled elsewhere. initData reads the version details
 * from the arguments Bundle and derives apkPath from versionName and versionCode. installApk and
 * onActivityResult both rely on that path. On Android 8.0 and later, if the app may not yet
 * install packages, the system's unknown-sources settings page is opened and installation resumes
 * in onActivityResult under INSTALL_REQUEST_CODE. The back key and outside touches do not close
 * the dialog.
 */
package com.gardavio.eng100.listening.pro.main.view;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gardavio.eng100.base.bean.eventbus.EventApkInstall;
import com.gardavio.eng100.base.constant.AppDirs;
import com.gardavio.eng100.base.ui.BaseDialogFragment;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.PermissionUtils;
import com.gardavio.eng100.base.utils.ToastUtils;
import com.gardavio.eng100.base.utils.glide.GlideApp;
import com.gardavio.eng100.base.utils.glide.RoundedCornersTransformation;
import com.gardavio.eng100.listening.R;

import io.reactivex.disposables.Disposable;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class UpdateApkFragmentDialog extends BaseDialogFragment {
    /**
     * Links the startActivityForResult call in installApk to the check in onActivityResult.
     */
    private static final int INSTALL_REQUEST_CODE = 1000;//安装意图的请求码
    private ImageView topImage;
    TextView reasonView;
    TextView updateButton;
    TextView titleView;
    private LinearLayout buttonLayout;
    /**
     * Only picks the button label; installApk decides between installing and downloading by
     * whether the file at apkPath exists.
     */
    private boolean isDownloadApk;
    private String versionName;
    private String versionCode;
    private String apkUrl;
    /**
     * Derived in initData from versionName and versionCode through AppUtils.getDownloadApkPath.
     */
    private String apkPath;
    private String versionDescript;

    @Override
    protected void bindViews(Dialog thisDialog) {
        titleView = thisDialog.findViewById(R.id.tvAppUpdateTitle);
        topImage = thisDialog.findViewById(R.id.imageUpdateTop);
        reasonView = thisDialog.findViewById(R.id.tvAppUpdateReason);
        buttonLayout = thisDialog.findViewById(R.id.llBtnUpdateApk);
        updateButton = thisDialog.findViewById(R.id.tvBtnUpdate);
        // Only the button container gets a click listener, so onClick handles just llBtnUpdateApk.
        buttonLayout.setOnClickListener(this);
    }

    @Override
    protected Dialog createDialog() {
        final Dialog thisDialog = new Dialog(activity, R.style.BackWindowDialog_style);
        // A default ColorDrawable is transparent, so the layout's own background replaces the
        // theme's dialog frame.
        thisDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        thisDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        thisDialog.setContentView(R.layout.dialog_apk_update);
        thisDialog.setCanceledOnTouchOutside(false);
        Window window = thisDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.Dialog_Bottom_Animator;//修改动画样式
        lp.gravity = Gravity.CENTER;//弹出框居中显示
        lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;//重点:重新宽度尺寸
        window.setAttributes(lp);
        return thisDialog;
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        // Without arguments the fields keep their defaults and the title and label are still set
        // below.
        if (bundle != null) {
            isDownloadApk = bundle.getBoolean("IsDownloadApk");
            versionName = bundle.getString("VersionName");
            versionCode = bundle.getString("VersionCode");
            apkUrl = bundle.getString("ApkUrl");
            versionDescript = bundle.getString("VersionDescript");
            apkPath = AppUtils.getDownloadApkPath(versionName, versionCode);
        }
        titleView.setText("检测到有新版本");
        // An empty or missing description leaves the reason text as the layout defines it.
        if (!TextUtils.isEmpty(versionDescript)) {
            reasonView.setText(versionDescript);
        }
        if (isDownloadApk) {
            updateButton.setText("立即安装");
        } else {
            updateButton.setText("立即更新");
        }
        // The header image is a bundled resource, so disk caching is off. Only its top corners are
        // rounded, to match the dialog top.
        GlideApp
                .with(AndroidUtils.getAppContext())
                .asBitmap()
                .dontAnimate()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .load(R.mipmap.update_apk_top_img)
                .optionalTransform(new RoundedCornersTransformation(AndroidUtils.getDimensionPixelSize(R.dimen.x10), 0, RoundedCornersTransformation.CornerType.TOP))
                .into(topImage);
        // Returning true for KEYCODE_BACK consumes the key, so back cannot close the dialog; other
        // keys pass through.
        if (getDialog() != null) {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {

    }

    //从未知应用安装权限设置页返回后安装APK
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, so installation is attempted however the user left the
        // settings page, and then the dialog is closed and the fragment dismissed.
        if (requestCode == INSTALL_REQUEST_CODE) {
            AppUtils.installApk((Context) activity, apkPath);
            if (getDialog() != null && getDialog().isShowing()) {
                getDialog().cancel();
            }
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBtnUpdateApk:
                // Read and write storage permissions are requested before touching the APK file.
                // onDenied does nothing, so the dialog stays open for another tap.
                PermissionUtils.requestPermissionsWithRationale(activity, 7, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        installApk();
                    }

                    @Override
                    public void onDenied() {

                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                break;
            default:
                break;
        }
    }


    @Override
    public void onDestroy() {
        // Disposes any still-active subscription that PermissionUtils keeps for this activity and
        // drops its map entry before the fragment is destroyed.
        Disposable disposable = PermissionUtils.activeDisposables.get(activity);
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            PermissionUtils.activeDisposables.remove(activity);
        }
        super.onDestroy();
    }

    private void installApk() {
        // An existing file means the APK was already downloaded and only needs installing.
        if (new File(apkPath).exists()) {
            // Android8.0新的未知应用程序安装权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 已允许安装未知应用时直接安装APP
                boolean isFlag = activity.getPackageManager().canRequestPackageInstalls();
                // The permission is already granted, so the dialog can install at once and close.
                if (isFlag) {
                    AppUtils.installApk((Context) activity, apkPath);
                    getDialog().cancel();
                } else {
                    // The package: URI opens the unknown-sources toggle for this app specifically.
                    // The dialog stays open until onActivityResult runs.
                    Intent intent = new Intent();
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    intent.setAction(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                    startActivityForResult(intent, INSTALL_REQUEST_CODE);

                    activity.showTip(null, "请打开\"听力百分百\"未知应用安装权限，才可以正常安装更新apk！");
                }
            } else {
                // Below Android 8.0 there is no per-app install permission to check.
                AppUtils.installApk((Context) activity, apkPath);
                getDialog().cancel();
            }
        } else {
            //下载APK文件然后再提示安装
            //应该先检查磁盘空间
            if (!AppUtils.isBlockEnoughSizeCanDownload(AppDirs.listenDirPath)) {
                ToastUtils.showShortToast("手机磁盘空间不足，无法下载应用！");
                return;
            }
            //网络监测
            if (!(NetworkUtils.isNetworkConnected())) {
                ToastUtils.showCenteredToast(AppUtils.getNoNetworkPrompt());
                return;
            }
            // The event carries downloadApk=false plus the URL and version details so its
            // subscriber can download this version. The dialog closes right after posting.
            EventApkInstall eventApkInstall = new EventApkInstall();
            eventApkInstall.setDownloadApk(false);
            eventApkInstall.setApkUrl(apkUrl);
            eventApkInstall.setVersionName(versionName);
            eventApkInstall.setVersionCode(versionCode);
            eventApkInstall.setVersionDescript(versionDescript);
            EventBus.getDefault().post(eventApkInstall);
            getDialog().cancel();
        }
    }

    @Override
    protected void release() {

    }
}
