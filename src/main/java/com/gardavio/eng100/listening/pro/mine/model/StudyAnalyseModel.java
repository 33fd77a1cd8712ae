/*
 * Fetches a user's study statistics by posting ucode, the device token and its DES-encrypted form
 * as "param". REQUEST_FAILED_READ_CACHE tries the network first and falls back to a cached reply
 * for the same request only when that fails. The Callback therefore normally sees a single
 * response.
 */
package com.gardavio.eng100.listening.pro.mine.model;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseModel;
import com.gardavio.eng100.base.utils.DESUtils;
import com.gardavio.eng100.base.utils.LogUtils;

public class StudyAnalyseModel extends BaseModel {
    private String studyAnalyseUrl;

    public StudyAnalyseModel() {
        studyAnalyseUrl = "/Users/StatData/";
    }

    public void getStudyBook(String tag, String ucode, String deviceToken, Callback callback) {
        String param = DESUtils.encryptString(deviceToken);
        HttpParams params = new HttpParams();
        params.put("devicetoken", deviceToken);
        params.put("param", param);
        params.put("ucode", ucode);
        LogUtils.i(params.toString());
        OkGo.<String>post(getUri(studyAnalyseUrl)).tag(tag).cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE).params(params).execute(callback);
    }
}
