/*
 * Posts a reset request for one homework's answers to the ResetAnswer path. The request carries
 * the user code, homework id, device token, version "1", and a DES-encrypted copy of the same
 * token as param. OkGo hands the server's reply to the caller's callback.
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
 * 作业
 *
 */
public class HomeworkModel extends BaseModel {

    private String remove_question_record_url = "/HomeWork/ResetAnswer/";

    public void removeQuestionRecord(String tag, String homeworkid, String userCode, String deviceToken, Callback callback) {
        // The token is sent twice: plain as devicetoken and encrypted as param. Both come from the
        // one deviceToken argument.
        String param = DESUtils.encryptString(deviceToken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("ucode", userCode);
        httpParams.put("workid", homeworkid);
        httpParams.put("devicetoken", deviceToken);
        httpParams.put("version", "1");
        httpParams.put("param", param);
        LogUtils.i(httpParams.toString());
        // The tag lets the caller cancel this request through OkGo by the same tag. NO_CACHE sends
        // every call to the network.
        OkGo.<String>post(getUri(remove_question_record_url))
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(httpParams)
                .execute(callback);
    }

}
