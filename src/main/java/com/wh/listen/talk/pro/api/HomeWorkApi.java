/*
 * Sends two homework-report requests as form POSTs: one resets the answers for a work id, and the
 * other fetches answer details by answer code. Both build the URL from the base component and add
 * the user code, the device token in plain form and again as the encrypted param, and version 1.
 * They then log the parameters and hand the asynchronous result to the caller's callback.
 */
package com.wh.listen.talk.pro.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.gardavio.eng100.base.ui.BaseApiComponent;
import com.gardavio.eng100.base.utils.DesCryptoUtils;
import com.gardavio.eng100.base.utils.LevelLogger;

/**
 * <pre>
 *   desc  : 作业报告api
 * </pre>
 */
public class HomeWorkApi extends BaseApiComponent {

    private String resetAnswerPath = "/HomeWork/ResetAnswer/";
    private String getAnswerInfoPath = "/HomeWork/GetAnswerInfo/";

    public void resetAnswer(String sign, String workid, String ucode, String devicetoken
            , Callback callback) {
        String param = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken);

        HttpParams httpParams = new HttpParams();
        String url = appendBaseUrl(resetAnswerPath);
        httpParams.put("ucode", ucode);
        httpParams.put("workid", workid);
        httpParams.put("devicetoken", devicetoken);
        httpParams.put("version", "1");
        httpParams.put("param", param);
        LevelLogger.info(httpParams.toString());
        // The sign tag groups the request so it can be cancelled by tag through OkGo. NO_CACHE
        // means every call goes to the network and a failure is never answered from a stored
        // response.
        PostRequest<String> postRequest = OkGo.<String>post(url).tag(sign)
                .cacheMode(CacheMode.NO_CACHE)
                .params(httpParams);
        postRequest.execute(callback);
    }

    public void getAnswerInfo(String sign, String ucode, String answerCode, String devicetoken
            , Callback callback) {
        String param = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken);

        HttpParams httpParams = new HttpParams();
        String url = appendBaseUrl(getAnswerInfoPath);
        httpParams.put("ucode", ucode);
        httpParams.put("answercode", answerCode);
        httpParams.put("devicetoken", devicetoken);
        httpParams.put("version", "1");
        httpParams.put("param", param);
        LevelLogger.info(httpParams.toString());
        PostRequest<String> postRequest = OkGo.<String>post(url).tag(sign)
                .cacheMode(CacheMode.NO_CACHE)
                .params(httpParams);
        postRequest.execute(callback);
    }
}
