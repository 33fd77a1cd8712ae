/*
 * Fetches ranking data as multipart POST requests, either overall for a student or for a single
 * question. Each method encrypts the device token into "param" and sends it with the plain token
 * and the student code. It then logs the parameters and passes the reply to the caller's Callback.
 * NO_CACHE sends every call to the network, so a failure is never hidden behind a stored result.
 */
package com.gardavio.eng100.listening.pro.mine.model;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseModel;
import com.gardavio.eng100.base.utils.DESUtils;
import com.gardavio.eng100.base.utils.LogUtils;

public class RankModel extends BaseModel {
    private String rankUrl, questionRankUrl;

    public RankModel() {
        rankUrl = "/Answer/PerRankingList/";
        questionRankUrl = "/Answer/RankingList/ ";
    }

    /**
     * The argument named ucode is sent under the key "stucode", so the server receives it as the
     * student code.
     */
    public void getRankInfo(String tag, String ucode, String devicetoken, Callback callback) {
        String param = DESUtils.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        params.put("stucode", ucode);
        params.put("devicetoken", devicetoken);
        params.put("param", param);
        LogUtils.i(params.toString());
        OkGo.<String>post(getUri(rankUrl)).tag(tag).isMultipart(true).cacheMode(CacheMode.NO_CACHE).params(params).execute(callback);
    }

    /**
     * Sends the same fields as getRankInfo plus questioncode, posted to the per-question ranking
     * path.
     */
    public void getQuestionRankInfo(String tag, String ucode, String questionCode, String devicetoken, Callback callback) {
        String param = DESUtils.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        params.put("stucode", ucode);
        params.put("questioncode", questionCode);
        params.put("devicetoken", devicetoken);
        params.put("param", param);
        LogUtils.i(params.toString());
        OkGo.<String>post(getUri(questionRankUrl)).tag(tag).isMultipart(true).cacheMode(CacheMode.NO_CACHE).params(params).execute(callback);
    }
}
