/*
 * Fetches stored answer information for one answer code. getAnswerInfo posts ucode, answercode,
 * the device token, version "1" and the DES-encrypted token as param to the GetAnswerInfo path,
 * with caching off. OkGo delivers the reply to the given callback.
 */
package com.gardavio.eng100.listentest.pro.question.model;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseModel;
import com.gardavio.eng100.base.utils.DESUtils;
import com.gardavio.eng100.base.utils.LogUtils;

/**
 * 单机练习结果
 */

public class QuestionResultModel extends BaseModel {

    private String getAnswerInfoUrl = "/Answer/GetAnswerInfo/";

    public void getAnswerInfo(String tag, String ucode, String answerCode, String deviceToken, Callback callback) {
        String param = DESUtils.encryptString(deviceToken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("ucode",ucode);
        httpParams.put("answercode",answerCode);
        httpParams.put("devicetoken",deviceToken);
        // 1+"" sends the version as the string "1", the same value the homework reset request
        // sends.
        httpParams.put("version",1+"");
        httpParams.put("param",param);
        LogUtils.i(httpParams.toString());
        OkGo.<String>post(getUri(getAnswerInfoUrl))
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(httpParams)
                .execute(callback);
    }
}
