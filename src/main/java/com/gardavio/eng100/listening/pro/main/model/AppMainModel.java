/*
 * Builds and sends OkGo POST requests for app-level actions: checking the APK version, uploading a
 * log file, posting an umdevicetoken, and fetching or accepting the user agreement. Each method
 * assembles form parameters, tags the request with the caller's tag, sets CacheMode.NO_CACHE so
 * every call goes to the network, and passes the response to the caller's callback without reading
 * it. Except for the version check, every request sends the device token twice, once in clear and
 * once as a DESUtils-encrypted copy under param, and builds its URL with ApiUrls.prependBaseUrl;
 * the version check uses getUri from BaseModel instead.
 */
package com.gardavio.eng100.listening.pro.main.model;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.ui.BaseModel;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.DESUtils;

import java.io.File;

public class AppMainModel extends BaseModel {

    private String url = "/System/GetVersion/";
    /**
     * Relative paths, joined to a base address only when a request is built.
     */
    private String apkUrl = "/System/AndroidGetStudentVersion/";

    private String logUrl = "/System/AddErrorLog/";

    private String updateDevice_url = "/Users/UpdateDeviceToken/";

    private String getAgreementUrl = "/AgreeMent/GetLatedData/";
    private String agreedAgreementUrl = "/AgreeMent/Agreed/";


    public void loadApk(String tag, String ucode, String deviceToken, Callback cb) {
        // The version is read from the installed package on every call; the device token goes
        // under devicecode, not devicetoken, and is not encrypted here.
        String version = AppUtils.getPackageInfo().versionName;

        ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(getUri(apkUrl))
                .tag(tag))
                .cacheMode(CacheMode.NO_CACHE))
                .params("version", version, new boolean[0]))
                .params("ucode", ucode, new boolean[0]))
                .params("devicecode", deviceToken, new boolean[0]))
                .execute(cb);
    }


    /**
     * 上传日志
     *
     * @param tag
     * @param ucode
     * @param file
     * @param deviceToken
     * @param cb
     */
    public void uploadLog(String tag, String ucode, File file, String deviceToken, Callback cb) {

        // param is the encrypted form of the same token that is sent in clear under devicetoken;
        // both are posted together.
        String param = DESUtils.encryptString(deviceToken);

        HttpParams params = new HttpParams();
        // new boolean[0] passes no replace flag, so OkGo's default of replacing an earlier value
        // for the same key applies.
        params.put("ucode", ucode, new boolean[0]);
        // cate is fixed at "1" for every upload from this method.
        params.put("cate", "1", new boolean[0]);
        params.put("devicetoken", deviceToken, new boolean[0]);
        params.put("param", param, new boolean[0]);
        // Adding a File makes OkGo send the request as a multipart form, with the log as the
        // logfile part.
        params.put("logfile", file);

        ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(ApiUrls.prependBaseUrl(logUrl))
                .tag(tag))
                .cacheMode(CacheMode.NO_CACHE))
                .params(params))
                .execute(cb);
    }

    /**
     * 上传友盟devicetoken
     *
     * @param tag
     * @param ucode
     * @param umdevicetoken
     * @param deviceToken
     * @param cb
     */
    public void updateUMDeviceToken(String tag, String ucode, String umdevicetoken, String deviceToken, Callback cb) {

        // umdevicetoken and the regular device token are separate fields; only the regular one is
        // encrypted into param.
        String param = DESUtils.encryptString(deviceToken);

        HttpParams params = new HttpParams();
        params.put("ucode", ucode, new boolean[0]);
        params.put("umdevicetoken", umdevicetoken, new boolean[0]);
        params.put("devicetoken", deviceToken, new boolean[0]);
        params.put("param", param, new boolean[0]);

        ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(ApiUrls.prependBaseUrl(updateDevice_url))
                .tag(tag))
                .cacheMode(CacheMode.NO_CACHE))
                .params(params))
                .execute(cb);
    }

    /**
     * 获取协议
     *
     * @param tag
     * @param ucode
     * @param deviceToken
     * @param cb
     */
    public void getAgreementInfo(String tag, String ucode, String deviceToken, Callback cb) {

        // Same three fields as agreeAgreementInfo; the two requests differ only in their path.
        String param = DESUtils.encryptString(deviceToken);
        HttpParams params = new HttpParams();
        params.put("ucode", ucode, new boolean[0]);
        params.put("devicetoken", deviceToken, new boolean[0]);
        params.put("param", param, new boolean[0]);

        ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(ApiUrls.prependBaseUrl(getAgreementUrl))
                .tag(tag))
                .cacheMode(CacheMode.NO_CACHE))
                .params(params))
                .execute(cb);
    }


    /**
     * 同意协议
     *
     * @param tag
     * @param ucode
     * @param deviceToken
     * @param cb
     */
    public void agreeAgreementInfo(String tag, String ucode, String deviceToken, Callback cb) {

        String param = DESUtils.encryptString(deviceToken);
        HttpParams params = new HttpParams();
        params.put("ucode", ucode, new boolean[0]);
        params.put("devicetoken", deviceToken, new boolean[0]);
        params.put("param", param, new boolean[0]);

        ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(ApiUrls.prependBaseUrl(agreedAgreementUrl))
                .tag(tag))
                .cacheMode(CacheMode.NO_CACHE))
                .params(params))
                .execute(cb);
    }


}
