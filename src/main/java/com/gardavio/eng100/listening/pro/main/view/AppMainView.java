/*
 * Callbacks through which AppMainPresenter reports network errors, update-check results, device
 * token results and user agreement data to the main screen.
 */
package com.gardavio.eng100.listening.pro.main.view;

import com.gardavio.eng100.base.mvp.view.MvpView;

public interface AppMainView extends MvpView {
    //网络问题
    void onNetError(String msg);

    //apk存储信息
    void onNewApkInfo(String url, String version, String version_code, String updateInfo);

    //执行安装操作
    void onInstallApk(String url, String version, String version_code, String updateInfo);

    //执行下载操作
    void onUpdateApk(String url, String version, String version_code, String updateInfo);

    //更新UDeviceToken
    void updateUDeviceTokenSuccess(String msg);

    //更新UDeviceToken
    void updateUDeviceTokenFailure(String msg);

    /**
     * The content arrives already decoded by the presenter; the title does not.
     */
    void getAgreementInfo(String AgreementTitle,String AgreementContent);

    /**
     * The presenter calls this only with true, once the server returns "0000".
     */
    void agreementSuccess(boolean b);
}
