/*
 * Extends AppMainModel, which supplies the requests; agreeAgreement only gives the inherited
 * agreeAgreementInfo the name that MainPresenter calls.
 */
package com.gardavio.eng100.listening.pro.main.api;

import com.lzy.okgo.callback.Callback;
import com.gardavio.eng100.listening.pro.main.model.AppMainModel;

/**
 * 主页接口：版本、推送 token、协议（请求见 AppMainModel）
 */
public class MainApi extends AppMainModel {

    /**
     * 同意协议
     */
    public void agreeAgreement(String tag, String ucode, String deviceToken, Callback cb) {
        agreeAgreementInfo(tag, ucode, deviceToken, cb);
    }
}
