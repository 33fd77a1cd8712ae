/*
 * Sends one uncached POST that resets the answers of a homework by workid, carrying ucode,
 * devicetoken, version "1" and the encrypted device token as param.
 */
package com.wh.listen.special.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseApiComponent;
import com.gardavio.eng100.base.utils.DesCryptoUtils;
import com.gardavio.eng100.base.utils.LevelLogger;

public class ResetAnswerRequest extends BaseApiComponent {

    private String resetAnswerUrl = "/HomeWork/ResetAnswer/";

    /**
     * Logs the parameters, then posts to the base-joined path; the tag lets pending calls be
     * cancelled together and the callback receives the result.
     */
    public void resetAnswer(String tag, String workid, String ucode, String deviceToken, Callback callback) {
        String paramsString = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("ucode", ucode);
        httpParams.put("workid", workid);
        httpParams.put("devicetoken", deviceToken);
        // Sent as text here; ListenSpecialRequest.saveAnswerData passes the same version as an
        // int.
        httpParams.put("version", "1");
        httpParams.put("param", paramsString);
        LevelLogger.info(httpParams.toString());
        OkGo.post(appendBaseUrl(resetAnswerUrl))
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(httpParams)
                .execute(callback);
    }

}
