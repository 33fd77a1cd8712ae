/*
 * Submits user feedback as one POST whose form carries the user code, the text, a contact value,
 * the device token and its encrypted param.
 */
package com.gardavio.eng100.listening.pro.mine.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseApiComponent;
import com.gardavio.eng100.base.utils.DesCryptoUtils;
import com.gardavio.eng100.base.utils.LevelLogger;

/**
 * app意见
 */

public class OpinionApi extends BaseApiComponent {

    private String addOpinionUrl = "/System/AddOpinion/";//意见

    public void submitOpinion(String tag, String ucode, String content, String linkway, String devicetoken, Callback callback) {

        String params = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("ucode", ucode);
        // The category is fixed at 1, so every submission made through this method carries the
        // same category whatever the caller passes.
        httpParams.put("cate", "1");//类别
        httpParams.put("content", content);
        // The form key is spelled linkWay, differing in case from the parameter name linkway.
        httpParams.put("linkWay", linkway);
        httpParams.put("devicetoken", devicetoken);
        httpParams.put("param", params);
        LevelLogger.info(httpParams.toString());

        // NO_CACHE keeps a submission from being answered by a stored reply, so each call goes to
        // the server.
        OkGo.<String>post(appendBaseUrl(addOpinionUrl))
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(httpParams)
                .execute(callback);
    }

}
