/*
 * Turns responses from AppMainModel into calls on the attached AppMainView. It covers the update
 * check, registering the device token, loading the user agreement text and recording consent to
 * it. Each request passes getTag() along to the model, and each handler overrides only onSuccess.
 * Every callback re-checks getView(), because it can be null by the time a response arrives. The
 * update check compares the server's version name with the installed one. From that it either
 * removes a stale download task, asks the view to install an APK already on disk, or asks it to
 * start a download.
 */
package com.gardavio.eng100.listening.pro.main.presenter;

import android.content.pm.PackageInfo;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.constant.DirManger;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.FileHelper;
import com.gardavio.eng100.base.utils.GsonUtil;
import com.gardavio.eng100.base.utils.LogUtils;
import com.gardavio.eng100.base.utils.NetUtils;
import com.gardavio.eng100.base.utils.StringUtils;
import com.gardavio.eng100.listening.bean.UpdateApp;
import com.gardavio.eng100.listening.pro.main.model.AppMainModel;
import com.gardavio.eng100.listening.pro.main.view.AppMainView;

import java.io.File;
import java.util.Map;

public class AppMainPresenter extends BasePresenter<AppMainView> {
    /**
     * The one model used for every request in this presenter; it is created in the constructor and
     * never replaced.
     */
    private final AppMainModel appMainModel;

    public AppMainPresenter(AppCompatActivity context) {
        super(context);
        this.appMainModel = new AppMainModel();
    }

    //APK信息
    public void loadApkInfo(String ucode, String deviceToken) {
        // When offline, nothing is sent and the view is not told, unlike updateUDeviceToken and
        // agreeAgreementInfo, which report the missing network.
        if (NetUtils.isNetworkAvailable()) {
            loadApkWork(ucode, deviceToken);
        }
    }

    private void loadApkWork(String ucode, String deviceToken) {
        appMainModel.loadApk(getTag(), ucode, deviceToken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Responses not marked successful are dropped without any view callback.
                if (response.isSuccessful()) {
                    // A parse failure, a missing version field (trim on null) or any other
                    // exception is only printed, so the view then gets no update callback.
                    try {
                        String result = response.body();
                        UpdateApp updateApp = GsonUtil.json2Bean(result, UpdateApp.class);
                        String new_version_name = updateApp.getVersion().trim();
                        String new_version_code = updateApp.getVersionCode().trim();
                        String updateInfo = updateApp.getVersionDescript();
                        String url = updateApp.getPath();

                        //通知存储
                        if (getView() != null) {
                            // The view gets the server's version info before the comparison, so it
                            // receives it even when no update is offered.
                            getView().onNewApkInfo(url, new_version_name, new_version_code, updateInfo);
                        }

                        //执行下载流程
                        //获取当前应用的版本信息
                        PackageInfo packageInfo = AppUtils.getPackageInfo();
                        // If the installed package info cannot be read, no install or download
                        // decision is made.
                        if (packageInfo != null) {
                            //当前版本
                            String version_name = packageInfo.versionName;
                            // The local code is an int; it is turned into a string below to build
                            // a path in the same form as the remote one.
                            int version_code = packageInfo.versionCode;
                            //如果远程版本与本地版本一致，则不执行下载
                            if (new_version_name.equals(version_name)) {
                                LogUtils.i("已经是最新的apk！");
                                //取消下载
                                String apkName = AppUtils.getDownloadApkPath(version_name, String.valueOf(version_code));
                                // The task is looked up by the download path built for the
                                // installed version, so only a task registered under that path is
                                // removed; true is the library's flag for deleting its file as
                                // well.
                                DownloadTask task = OkDownload.getInstance().getTask(apkName);
                                if (task != null) {
                                    task.remove(true);
                                }
                            } else {
                                // A different name leads to an offer only when compareVersions
                                // returns true for (remote, local); otherwise, for example with an
                                // older server version, nothing happens.
                                if (AppUtils.compareVersions(new_version_name, version_name)) {
                                    //下载最新的apk
                                    String apkName = AppUtils.getDownloadApkPath(new_version_name, new_version_code);
                                    File file = new File(apkName);
                                    // If the APK for the new version is already at its download
                                    // path, the view is asked to install it instead of downloading
                                    // it again.
                                    if (file.exists()) {
                                        if (getView() != null) {
                                            getView().onInstallApk(url, new_version_name, new_version_code, updateInfo);
                                        }
                                    } else {
                                        if (getView() != null) {
                                            getView().onUpdateApk(url, new_version_name, new_version_code, updateInfo);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 上传日志
     */
    @Deprecated
    public void uploadLog(String ucode, String deviceToken) {
        String filePath = DirManger.LOG_TXT_DIR;
        File logFile = new File(filePath);
        // Without a log file nothing is sent.
        if (!logFile.exists()) {
            LogUtils.i("Log日志不存在" + filePath);
            return;
        }
        appMainModel.uploadLog(getTag(), ucode, logFile, deviceToken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                //删除日志文件
                FileHelper.deletePath(logFile.getPath());
                LogUtils.i("log日志上传成功！");
            }
        });
    }

    /**
     * 更新UDeviceToken
     */
    public void updateUDeviceToken(String ucode, String uMDeviceToken, String outMUserCode) {
        if (NetUtils.isNetworkAvailable()) {
            netUpdateUDeviceToken(ucode, uMDeviceToken, outMUserCode);
        } else {
            // Offline is reported as a failure with the shared no-network prompt, so the view uses
            // one path for both cases.
            if (getView() != null) {
                getView().updateUDeviceTokenFailure(AppUtils.getNoNetworkPrompt());
            }
        }
    }

    private void netUpdateUDeviceToken(String ucode, String uMDeviceToken, String outMUserCode) {
        appMainModel.updateUMDeviceToken(getTag(),
                ucode,
                uMDeviceToken,
                outMUserCode,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String result = response.body();
                        BaseInfo baseInfo = GsonUtil.json2Bean(result, BaseInfo.class);
                        String code = baseInfo.getCode();
                        String msg = baseInfo.getMsg();
                        // "0000" is the success code; any other code passes the server's message
                        // to the failure callback. Calling equals on the literal also covers a
                        // null code.
                        if ("0000".equals(code)) {
                            if (getView() != null) {
                                getView().updateUDeviceTokenSuccess(msg);
                            }
                        } else {
                            if (getView() != null) {
                                getView().updateUDeviceTokenFailure(msg);
                            }
                        }
                    }
                });
    }

    /**
     * 获取用户协议信息
     */
    public void getAgreementInfo(String ucode, String deviceToken) {
        if (NetUtils.isNetworkAvailable()) {
            appMainModel.getAgreementInfo(getTag(), ucode, deviceToken, new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    String result = response.body();
                    LogUtils.i(result);
                    BaseInfo baseInfo = GsonUtil.json2Bean(result, BaseInfo.class);
                    // The data field is itself a JSON string, parsed into a map; a missing key
                    // yields null.
                    String data = baseInfo.getData();
                    Map<String, String> dataMap = GsonUtil.json2Map(data);
                    String AgreementTitle = dataMap.get("AgreementTitle");
                    String AgreementContent = dataMap.get("AgreementContent");
                    if (getView() != null) {
                        // Only the content goes through StringUtils.decode; the title is passed on
                        // as received.
                        AgreementContent = StringUtils.decode(AgreementContent);
                        getView().getAgreementInfo(AgreementTitle, AgreementContent);
                    }
                }
            });
        }
    }

    /**
     * 同意用户协议
     */
    public void agreeAgreementInfo(String ucode, String deviceToken) {
        if (NetUtils.isNetworkAvailable()) {
            appMainModel.agreeAgreementInfo(getTag(), ucode, deviceToken, new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    String result = response.body();
                    BaseInfo baseInfo = GsonUtil.json2Bean(result, BaseInfo.class);
                    String code = baseInfo.getCode();
                    // Any code other than "0000" produces no callback, so the view only hears
                    // about success.
                    if ("0000".equals(code)) {
                        if (getView() != null) {
                            getView().agreementSuccess(true);
                        }
                    }
                }
            });
        } else {
            if (getView() != null) {
                // Offline is reported through onNetError with a fixed prompt, and no request is
                // made.
                getView().onNetError("请检查网络！");
            }
        }
    }
}
