/*
 * Sends answer and question requests to server paths appended to the base URL. Each request
 * carries the user code, the device token in raw form and the token encrypted with the default
 * key. The question, real question and statistics requests fall back to OkGo's cache when the
 * network request fails, while answer data is always fetched fresh with no retries. Results go to
 * the caller's OkGo callback, and the tag lets the caller cancel a request.
 */
package com.gardavio.eng100.listentest.pro.sample.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseApiComponent;
import com.gardavio.eng100.base.utils.DesCryptoUtils;
import com.gardavio.eng100.base.utils.LevelLogger;

public class AnswerApi extends BaseApiComponent {

    private String questionDataUrl = "/QuestionPaper/GetData/";
    private String realQuestionUrl = "/Book/GetRealQuestion/";
    private String statDataUrl = "/QuestionPaper/GetStatData/";
    private String answerDataUrl = "/Answer/GetAnswerData/";

    public void getQuestionData(String tag, String ucode, String bookCode, String deviceToken, Callback callback) {
        // Sent as param next to the raw devicetoken, so every request carries both forms.
        String encryptedParam = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);

        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("bookcode", bookCode);
        params.put("devicetoken", deviceToken);
        // The server receives a fixed version 3 for this request.
        params.put("version", "3");
        params.put("param", encryptedParam);
        LevelLogger.info(params.toString());
        // With REQUEST_FAILED_READ_CACHE, OkGo tries the network first and uses a cached response
        // only if that attempt fails.
        OkGo.<String>post(appendBaseUrl(questionDataUrl))
            .tag(tag)
            .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
            .params(params)
            .execute(callback);
    }

    public void getRealQuestion(String tag, String ucode, String bookType, String deviceToken, Callback callback) {
        String encryptedParam = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);

        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("booktype", bookType);
        params.put("devicetoken", deviceToken);
        params.put("param", encryptedParam);
        LevelLogger.info(params.toString());
        OkGo.<String>post(appendBaseUrl(realQuestionUrl))
            .tag(tag)
            .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
            .params(params)
            .execute(callback);
    }

    public void getStatData(String tag, String ucode, String classCode, String bookCode, String type, String deviceToken, Callback callback) {
        String encryptedParam = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);

        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("bookcode", bookCode);
        params.put("classcode", classCode);
        params.put("devicetoken", deviceToken);
        params.put("AnswerType", type);
        params.put("param", encryptedParam);
        LevelLogger.info(params.toString());
        OkGo.<String>post(appendBaseUrl(statDataUrl))
            .tag(tag)
            .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
            .params(params)
            .execute(callback);
    }

    /**
     * 请求扫描得到的地址
     *
     * @param tag        请求标记
     * @param scanedCode 扫描得到的地址
     * @param callback   回调
     */
    public void scan(Object tag, String scanedCode, Callback callback) {
        HttpParams params = new HttpParams();
        params.put("scanway", "tlbfb_app_scan");
        // The scanned text is used as the full URL, not appended to the base URL, and only the
        // fixed scanway parameter is added.
        OkGo.<String>get(scanedCode)
            .tag(tag)
            .cacheMode(CacheMode.NO_CACHE)
            .params(params)
            .execute(callback);
    }

    public void getAnswerData(String tag, String ucode, String bookCode, String questionCode, String deviceToken, Callback callback) {
        String encryptedParam = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);

        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("answertype", bookCode);
        params.put("questioncode", questionCode);
        params.put("devicetoken", deviceToken);
        params.put("param", encryptedParam);
        LevelLogger.info(params.toString());
        // No retries and no cache, so a failed call reaches the callback at once and a success
        // always reflects the server.
        OkGo.<String>post(appendBaseUrl(answerDataUrl))
            .tag(tag)
            .retryCount(0)
            .cacheMode(CacheMode.NO_CACHE)
            .params(params)
            .execute(callback);
    }
}
