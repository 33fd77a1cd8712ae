/*
 * Asks the server to clear a user's answers for one homework item through a single uncached POST
 * whose result goes to the caller's callback.
 */
package com.wh.listen.special.model;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseModel;
import com.gardavio.eng100.base.utils.DESUtils;
import com.gardavio.eng100.base.utils.LogUtils;

public class HomeworkModel extends BaseModel {
    private String remove_question_record_url = "/HomeWork/ResetAnswer/";//清空作业答題資料

    /**
     * 清空作業答題資料
     */
    public void removeQuestionRecord(String tag, String workId, String uCode, String deviceToken, Callback callback) {
        // The device token travels twice: plainly as "devicetoken" and DES-encrypted as "param".
        String param = DESUtils.encryptString(deviceToken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("ucode", uCode);
        httpParams.put("workid", workId);
        httpParams.put("devicetoken", deviceToken);
        httpParams.put("version", "1");
        httpParams.put("param", param);
        LogUtils.i(httpParams.toString());
        // NO_CACHE means a failed reset reaches the callback as an error instead of an old cached
        // reply; the tag lets the caller cancel the request.
        OkGo.post(getUri(remove_question_record_url))
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(httpParams)
                .execute(callback);
    }
}
