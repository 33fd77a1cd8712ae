/*
 * Posts two independent homework requests: one resets a homework's answers and the other fetches
 * its answer info. Each method builds form parameters from the caller's codes and device token,
 * logs them, and posts them uncached to its own path under the base URL. The response goes to the
 * caller's Callback. The methods share only the path fields.
 */
package com.gardavio.eng100.listentest.pro.question.model;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseApiComponent;
import com.gardavio.eng100.base.utils.DesCryptoUtils;
import com.gardavio.eng100.base.utils.LevelLogger;

public class HomeWorkAnswerRequest extends BaseApiComponent {
    private String resetAnswerPath = "/HomeWork/ResetAnswer/";
    private String getAnswerInfoPath = "/HomeWork/GetAnswerInfo/";
    private String getQuestionSpecialItemPath = "/HomeWork/GetQuestionSpecialItem/";

    /**
     * 作业重新做题
     *
     * @param tag
     * @param workId
     * @param ucode
     * @param deviceToken
     * @param callback
     */
    public void resetAnswer(String tag, String workId, String ucode, String deviceToken, final Callback callback) {
        // Derived from deviceToken and sent as "param" next to the raw token.
        String param = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);
        //提交数据
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("workid", workId);
        params.put("devicetoken", deviceToken);
        params.put("version", "1");
        params.put("param", param);
        LevelLogger.info(params.toString());
        // The tag lets the caller cancel this request through OkGo by the same tag, and NO_CACHE
        // makes every call go to the server.
        OkGo.<String>post(appendBaseUrl(resetAnswerPath)).tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(callback);
    }

    /**
     * 获取作业答案信息
     *
     * @param tag
     * @param ucode
     * @param answerCode
     * @param deviceToken
     * @param callback
     */
    public void getAnswerInfo(String tag, String ucode, String answerCode, String deviceToken, final Callback callback) {
        // Sends the same parameter set as AnswerInfoRequest.getAnswerInfo; only the path differs.
        String param = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);
        //提交数据
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("answercode", answerCode);
        params.put("devicetoken", deviceToken);
        params.put("version", "1");
        params.put("param", param);
        LevelLogger.info(params.toString());
        OkGo.<String>post(appendBaseUrl(getAnswerInfoPath)).tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(callback);
    }

}
