/*
 * Sends one answer-info request. It builds form parameters from the user code, answer code and
 * device token, adds a fixed version and a value derived from the token, logs them, and posts them
 * without caching; the response goes straight to the caller's Callback.
 */
package com.gardavio.eng100.listentest.pro.question.model;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseApiComponent;
import com.gardavio.eng100.base.utils.DesCryptoUtils;
import com.gardavio.eng100.base.utils.LevelLogger;

public class AnswerInfoRequest extends BaseApiComponent {

    private String answerInfoPath = "/Answer/GetAnswerInfo/";

    /**
     * 获取答案信息
     *
     * @param tag
     * @param ucode
     * @param answerCode
     * @param deviceToken
     * @param callback
     */
    public void getAnswerInfo(String tag, String ucode, String answerCode, String deviceToken, final Callback callback) {
        // The param value is computed from the device token, so the raw token and this derived
        // value travel in the same request.
        String param = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);
        //提交数据
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("answercode", answerCode);
        params.put("devicetoken", deviceToken);
        params.put("version", "1");
        params.put("param", param);
        LevelLogger.info(params.toString());
        OkGo.<String>post(appendBaseUrl(answerInfoPath)).tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(callback);
    }

}
