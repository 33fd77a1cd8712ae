/*
 * Runs the version check, the agreement prompt and the push token upload through MainApi, and
 * hands each parsed reply to the attached MainDialogView. Each public method first checks the
 * network, then either returns or reports to the view, or issues one request. Callbacks parse the
 * body with JsonHelper and stop if parsing fails or the view has gone, and a reply code of "0000"
 * counts as success. checkAppUpdate also requests the agreement when AppUtils says it must be
 * shown again, and submitAgreement clears that flag once the server accepts.
 */
package com.gardavio.eng100.listening.pro.main.answer;

import android.content.pm.PackageInfo;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.gardavio.eng100.listening.bean.UpdateApp;
import com.gardavio.eng100.listening.pro.main.api.MainApi;
import com.gardavio.eng100.listening.pro.main.view.MainDialogView;

import java.io.File;
import java.util.Map;

/**
 * 主页和设置页共用：检查新版本、重新弹出并同意用户协议、上传推送 token
 */
public class MainPresenter extends ActivityPresenter<MainDialogView> {

    private final MainApi mainApi = new MainApi();

    public MainPresenter(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * 检查新版本：onServerVersionLoaded 总是收到服务器版本，比本地新时再提示更新（apk 已下载则提示安装）；
     * 服务器要求重新同意协议时再取协议内容
     */
    public void checkAppUpdate(String ucode, String deviceToken) {
        if (!NetworkUtils.isNetworkConnected()) {
            return;
        }
        mainApi.loadApk(getTitle(), ucode, deviceToken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                UpdateApp updateApp = JsonHelper.fromJson(response.body(), UpdateApp.class);
                // Stops on an unparsable body, a missing version name or a detached view, so
                // nothing below runs in those cases.
                if (updateApp == null || updateApp.getVersion() == null || getView() == null) {
                    return;
                }
                String versionName = updateApp.getVersion().trim();
                String versionCode = updateApp.getVersionCode().trim();
                String info = updateApp.getVersionDescript();
                String url = updateApp.getPath();
                // The view always hears the server version before any comparison, whether or not
                // that version is newer.
                getView().onServerVersionLoaded(url, versionName, versionCode, info);

                PackageInfo packageInfo = AppUtils.getPackageInfo();
                // Equal names mean the installed build is current. Any download task left under
                // the current version's path is removed, and the true argument asks for its file
                // to be deleted too.
                if (versionName.equals(packageInfo.versionName)) {
                    //已是最新版本，取消下载
                    DownloadTask task = OkDownload.getInstance().getTask(AppUtils.getDownloadApkPath(packageInfo.versionName, String.valueOf(packageInfo.versionCode)));
                    if (task != null) {
                        task.remove(true);
                    }
                } else if (AppUtils.compareVersions(versionName, packageInfo.versionName)) {
                    // A file already at the path for this name and code means the apk was
                    // downloaded earlier, so the install prompt is shown instead of the download
                    // prompt.
                    if (new File(AppUtils.getDownloadApkPath(versionName, versionCode)).exists()) {
                        getView().showInstallPrompt(url, versionName, versionCode, info);
                    } else {
                        getView().showUpdatePrompt(url, versionName, versionCode, info);
                    }
                }
            }
        });
        // The agreement request is sent right after the version request, without waiting for its
        // reply, so the two replies can arrive in either order.
        if (AppUtils.getIsAlertAgreement()) {
            loadAgreement(ucode, deviceToken);
        }
    }

    private void loadAgreement(String ucode, String deviceToken) {
        mainApi.getAgreementInfo(getTitle(), ucode, deviceToken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                BaseInfo baseInfo = JsonHelper.fromJson(response.body(), BaseInfo.class);
                if (baseInfo == null || !"0000".equals(baseInfo.getCode()) || getView() == null) {
                    return;
                }
                Map<String, String> data = JsonHelper.jsonToMap(baseInfo.getData());
                // AgreementContent is passed through TextFormatUtils.decodeUrl before it is
                // displayed, while the title is shown as received.
                getView().showAgreementDialog(data.get("AgreementTitle"), TextFormatUtils.decodeUrl(data.get("AgreementContent")));
            }
        });
    }

    /**
     * 同意用户协议
     */
    public void submitAgreement(String ucode, String deviceToken) {
        if (!NetworkUtils.isNetworkConnected()) {
            if (getView() != null) {
                getView().showToast(AppUtils.getNoNetworkPrompt());
            }
            return;
        }
        mainApi.agreeAgreement(getTitle(), ucode, deviceToken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                BaseInfo baseInfo = JsonHelper.fromJson(response.body(), BaseInfo.class);
                if (baseInfo != null && "0000".equals(baseInfo.getCode())) {
                    // The alert flag is stored as "false" before the view is told, and only after
                    // a "0000" reply; any other reply leaves both the flag and the view untouched.
                    AppUtils.updateIsAlertAgreement("false");
                    if (getView() != null) {
                        getView().onAgreementAccepted(true);
                    }
                }
            }
        });
    }

    /**
     * 上传推送 token
     */
    public void uploadDeviceToken(String ucode, String pushToken, String deviceToken) {
        if (!NetworkUtils.isNetworkConnected()) {
            if (getView() != null) {
                getView().onDeviceTokenUploadFailed(AppUtils.getNoNetworkPrompt());
            }
            return;
        }
        mainApi.updateUMDeviceToken(getTitle(), ucode, pushToken, deviceToken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                BaseInfo baseInfo = JsonHelper.fromJson(response.body(), BaseInfo.class);
                if (baseInfo == null || getView() == null) {
                    return;
                }
                // Any code other than "0000" is reported as a failure, with the server's message.
                if ("0000".equals(baseInfo.getCode())) {
                    getView().onDeviceTokenUploaded(baseInfo.getMsg());
                } else {
                    getView().onDeviceTokenUploadFailed(baseInfo.getMsg());
                }
            }
        });
    }
}
