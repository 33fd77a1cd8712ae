/*
 * Shows an update dialog in one of two states, read from its arguments. When IsDownloadApk is
 * false, it starts UpdateApkService with the url, version and description, and its button only
 * closes the dialog. When it is true, the button installs the apk at the path that AppUtils builds
 * from the version name and code. initData writes into the views that bindViews looks up, so it
 * depends on bindViews having run first.
 */
package com.gardavio.eng100.listening.pro.main.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gardavio.eng100.base.ui.BaseDialogFragment;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.pro.common.UpdateApkService;

/**
 * 新版本下载：IsDownloadApk 为 false 时交给 UpdateApkService 在后台下载（下载完成后它再发出
 * EventApkInstall，本弹框以安装状态再次打开）；为 true 时 apk 已在本地，点按钮安装
 */
public class ApkDownloadFragmentDialog extends BaseDialogFragment {
    private TextView titleView;
    private TextView reasonView;
    private TextView buttonView;
    private boolean isDownloadApk;
    private String apkPath;

    @Override
    protected Dialog createDialog() {
        Dialog dialog = new Dialog(activity, R.style.BackWindowDialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.setContentView(R.layout.dialog_apk_update);
        // Touches outside the dialog do not close it; the button closes it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    protected void bindViews(Dialog dialog) {
        titleView = dialog.findViewById(R.id.tvAppUpdateTitle);
        reasonView = dialog.findViewById(R.id.tvAppUpdateReason);
        buttonView = dialog.findViewById(R.id.tvBtnUpdate);
        // The click listener is registered on llBtnUpdateApk rather than on the text view
        // tvBtnUpdate.
        dialog.findViewById(R.id.llBtnUpdateApk).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        // This requires arguments. getBoolean returns false when IsDownloadApk is absent, which
        // selects the download state.
        isDownloadApk = bundle.getBoolean("IsDownloadApk");
        String versionName = bundle.getString("VersionName");
        String versionCode = bundle.getString("VersionCode");
        // The path is computed in both states, but only the install click uses it.
        apkPath = AppUtils.getDownloadApkPath(versionName, versionCode);
        reasonView.setText(bundle.getString("VersionDescript"));
        if (isDownloadApk) {
            titleView.setText("新版本已下载完成");
            buttonView.setText("立即安装");
        } else {
            titleView.setText("正在下载新版本");
            buttonView.setText("后台下载");
            Intent intent = new Intent(activity, UpdateApkService.class);
            intent.putExtra("ApkUrl", bundle.getString("ApkUrl"));
            intent.putExtra("VersionName", versionName);
            intent.putExtra("VersionCode", versionCode);
            intent.putExtra("VersionDescript", bundle.getString("VersionDescript"));
            // ContextCompat calls startForegroundService or startService, depending on the
            // platform level.
            ContextCompat.startForegroundService(activity, intent);
        }
    }

    @Override
    public void onClick(View v) {
        if (isDownloadApk) {
            AppUtils.installApk(activity, apkPath);
        }
        // The dialog closes after every click, including right after the install is launched.
        // State-loss dismissal avoids a failure when the activity's state has already been saved.
        dismissAllowingStateLoss();
    }
}
