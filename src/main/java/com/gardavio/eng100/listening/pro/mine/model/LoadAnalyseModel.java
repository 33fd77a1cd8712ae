/*
 * Fetches question statistics with two POST requests, one to a per-question path and one to a
 * per-student path, and hands each result to a caller-supplied OkGo Callback. Both methods follow
 * one pattern. Each encrypts the device token with DESUtils and sends it as "param" next to the
 * plain token and the query fields. It then logs the parameter set and posts to getUri of its
 * path. The caller's tag is attached so these requests can be cancelled as a group through OkGo.
 */
package com.gardavio.eng100.listening.pro.mine.model;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseModel;
import com.gardavio.eng100.base.utils.DESUtils;
import com.gardavio.eng100.base.utils.LogUtils;

public class LoadAnalyseModel extends BaseModel {
    private String sampleAnalyseUrl = "/Answer/GetQuestionStatData/";
    private String studentAnalyseUrl = "/Answer/GetStuStatData/";

    /**
     * With FIRST_CACHE_THEN_REQUEST the callback can fire twice: first with a stored response for
     * this request, then with the network one. The handler must tolerate receiving a result twice.
     */
    public void loadNetSampleAnalyse(String tag, String questioncode, String classcode, String answertype, String devicetoken, Callback callback) {
        String param = DESUtils.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        params.put("questioncode", questioncode);
        params.put("classcode", classcode);
        params.put("devicetoken", devicetoken);
        params.put("answertype", answertype);
        params.put("param", param);
        LogUtils.i(params.toString());
        OkGo.<String>post(getUri(sampleAnalyseUrl)).tag(tag).cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST).params(params).execute(callback);
    }

    /**
     * Takes classcode before questioncode, the reverse of loadNetSampleAnalyse, so a caller
     * switching between the two must swap those arguments. The keys sent are the same four plus
     * "param".
     */
    public void loadNetStudentAnalyse(String tag, String classcode, String questioncode, String answertype, String devicetoken, Callback callback) {
        String param = DESUtils.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        params.put("questioncode", questioncode);
        params.put("classcode", classcode);
        params.put("devicetoken", devicetoken);
        params.put("answertype", answertype);
        params.put("param", param);
        LogUtils.i(params.toString());
        OkGo.<String>post(getUri(studentAnalyseUrl)).tag(tag).cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST).params(params).execute(callback);
    }
}
