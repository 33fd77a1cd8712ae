/*
 * Sends two homework requests through OkGo: one fetches an answer's details and one clears a
 * homework's answer record. Both build the same form: user code, an item key, the raw device
 * token, a fixed version "1", and the DESUtils-encrypted token as "param". Both POST to a path
 * resolved by the inherited getUri. Each request carries the caller's tag so it can be cancelled
 * by tag, skips OkGo's cache, and hands the raw response to the caller's Callback.
 */
package com.wh.listen.talk.pro.model;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseModel;
import com.gardavio.eng100.base.utils.DESUtils;
import com.gardavio.eng100.base.utils.LogUtils;

public class HomeworkModel extends BaseModel {
    private String remove_question_record_url="/HomeWork/ResetAnswer/";
    private String getAnswerInfoUrl="/HomeWork/GetAnswerInfo/";

    /**
     * 答案明细
     * @param tag
     * @param uCode
     * @param answerCode
     * @param deviceToken
     * @param callback
     */
    public void getAnswerInfo( String tag, String uCode,String answerCode,
                               String deviceToken, Callback callback){
        // The token is sent twice: as given under "devicetoken" and as the DESUtils result under
        // "param".
        String encryptString = DESUtils.encryptString(deviceToken);
        HttpParams params = new HttpParams();
        String url = getUri( getAnswerInfoUrl);
        //#########公共参数############
        params.put("ucode", uCode, new boolean[0]);
        params.put("answercode", answerCode, new boolean[0]);
        params.put("devicetoken", deviceToken, new boolean[0]);
        params.put("version", "1", new boolean[0]);
        params.put("param", encryptString, new boolean[0]);
        LogUtils.i(params.toString());
        // Under NO_CACHE, a network failure goes straight to the callback's error path with no
        // cached fallback.
        OkGo.<String>post(url).tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params).execute(callback);
    }

    /**
     * 重置作业的答题记录
     * @param tag
     * @param homeworkID
     * @param ucode
     * @param deviceToken
     * @param callback
     */
    public void removeQuestionRecord(String tag, String homeworkID,
                                     String ucode, String deviceToken, Callback callback){
        String encryptString = DESUtils.encryptString(deviceToken);
        HttpParams params = new HttpParams();
        String url = getUri( remove_question_record_url);
        //#########公共参数############
        params.put("ucode", ucode, new boolean[0]);
        // The reset is keyed by the homework id under "workid", whereas getAnswerInfo keys on
        // "answercode".
        params.put("workid", homeworkID, new boolean[0]);
        params.put("devicetoken", deviceToken, new boolean[0]);
        params.put("version", "1", new boolean[0]);
        params.put("param", encryptString, new boolean[0]);
        LogUtils.i(params.toString());
        OkGo.<String>post(url).tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params).execute(callback);
    }
}
