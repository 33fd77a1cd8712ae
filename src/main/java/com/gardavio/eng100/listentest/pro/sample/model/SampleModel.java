/*
 * Wraps the calls that feed the paper screens: the paper list for a book, the real-question list
 * for a book type, class statistics, answer analysis, and a scanned QR link. The POSTs share one
 * pattern: ucode, devicetoken and the DESUtils-encrypted device token under param, plus keys
 * specific to each call. They are posted to a path resolved by the inherited getUri, and the raw
 * response goes to the caller's callback. List and statistics calls fall back to the last cached
 * response when the request fails, while answer analysis never uses the cache.
 */
package com.gardavio.eng100.listentest.pro.sample.model;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.gardavio.eng100.base.ui.BaseModel;
import com.gardavio.eng100.base.utils.DESUtils;
import com.gardavio.eng100.base.utils.LogUtils;

public class SampleModel extends BaseModel {

    private String sampleUrl = "/QuestionPaper/GetData/";
    private String realUrl = "/Book/GetRealQuestion/";
    private String classSimpleUrl = "/QuestionPaper/GetStatData/";

    private String getQuestionAnswerInfo = "/Answer/GetAnswerData/";

    /**
     * 获取试卷列表
     */
    public void getLoadData(String tag, String ucode, String bookCode, String devicetoken, Callback callback) {

        String paramStr = DESUtils.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("bookcode", bookCode);
        params.put("devicetoken", devicetoken);

        // Version "3" is sent only by this call; the paper-data download request sends "2" and the
        // record reset sends "1".
        params.put("version", "3");
        params.put("param", paramStr);

        LogUtils.i(params.toString());

        // REQUEST_FAILED_READ_CACHE lets the list still appear after a network failure by using
        // the last cached body for this request.
        PostRequest<String> postRequest = OkGo.<String>post(getUri(sampleUrl)).tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params);

        postRequest.execute(callback);
    }

    /**
     * Same shape as getLoadData, but keyed by booktype instead of bookcode and without a version
     * field.
     */
    public void getRealData(String tag, String ucode, String booktype, String devicetoken, Callback callback) {

        String paramStr = DESUtils.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("booktype", booktype);
        params.put("devicetoken", devicetoken);
        params.put("param", paramStr);

        LogUtils.i(params.toString());

        PostRequest<String> postRequest = OkGo.<String>post(getUri(realUrl)).tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params);

        postRequest.execute(callback);
    }

    /**
     * 获取二维码数据
     *
     * @param tag
     * @param callback
     */
    public void getQRData(Object tag, String url, Callback callback) {

        HttpParams params = new HttpParams();
        params.put("scanway", "tlbfb_app_scan");

        // The url is used as given rather than passed through getUri, so the caller supplies the
        // full address from the scanned code. Only the fixed scanway parameter is added, and
        // nothing is encrypted.
        GetRequest<String> postRequest = OkGo.<String>get(url).tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params);

        postRequest.execute(callback);
    }

    /**
     * 获取班级试卷统计
     *
     * @param tag
     * @param ucode
     * @param classCode
     * @param bookCode
     * @param answerType
     * @param devicetoken
     * @param callback
     */
    public void getClassSimple(String tag, String ucode, String classCode, String bookCode, String answerType, String devicetoken, Callback callback) {

        String paramStr = DESUtils.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("bookcode", bookCode);
        params.put("classcode", classCode);
        params.put("devicetoken", devicetoken);
        // This key is AnswerType with capitals, while getQuestionAnswerInfo sends answertype in
        // lower case. Keep each casing as it is when editing.
        params.put("AnswerType", answerType);
        params.put("param", paramStr);
        LogUtils.i(params.toString());
        PostRequest<String> postRequest = OkGo.<String>post(getUri(classSimpleUrl)).tag(tag)

                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)

                .params(params);

        postRequest.execute(callback);
    }

    /**
     * 获取答案解析
     *
     * @param tag
     * @param ucode
     * @param answerType
     * @param questionCode
     * @param devicetoken
     * @param callback
     */
    public void getQuestionAnswerInfo(String tag, String ucode, String answerType, String questionCode, String devicetoken, Callback callback) {

        String para = DESUtils.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("answertype", answerType);
        params.put("questioncode", questionCode);
        params.put("devicetoken", devicetoken);
        params.put("param", para);
        LogUtils.i(params.toString());
        // With no cache and no retry, a failed request goes straight to the callback's error path
        // instead of being served stale or repeated.
        PostRequest<String> postRequest = OkGo.<String>post(getUri(getQuestionAnswerInfo)).tag(tag)

                .cacheMode(CacheMode.NO_CACHE)
                .retryCount(0)
                .params(params);

        postRequest.execute(callback);
    }
}
