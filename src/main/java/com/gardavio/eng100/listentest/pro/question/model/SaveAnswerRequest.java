/*
 * Uploads answer records to three endpoints: a deprecated answer save, an answer-data save and a
 * homework result save. Each method builds form parameters from the user code, device token and
 * its own payload, and adds a value derived from the token. It then logs the parameters and posts
 * them uncached to its path under the base URL, with the response going to the caller's Callback.
 * The two non-deprecated uploads also write their parameters to a named local log file before
 * posting.
 */
package com.gardavio.eng100.listentest.pro.question.model;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseApiComponent;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.DesCryptoUtils;
import com.gardavio.eng100.base.utils.LevelLogger;

public class SaveAnswerRequest extends BaseApiComponent {

    private String saveAnswerPath = "/Answer/SaveAnswer/";
    private String saveAnswerDataPath = "/Answer/SaveAnswerData/";
    private String homeWorkSaveAnswerDataPath = "/HomeWork/SaveAnswerData/";

    /**
     * 保存答题记录
     *
     * @param tag
     * @param ucode
     * @param deviceToken
     * @param answertype
     * @param callback
     */
    @Deprecated
    public void saveAnswer(String tag, String ucode, String deviceToken,
                           String answertype, String data, final Callback callback) {
        // Unlike the other requests in these classes, this one sends no version parameter.
        String param = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);
        //提交数据
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("devicetoken", deviceToken);
        params.put("param", param);
        params.put("data", data);
        // The key is spelled "AnswerType" here but "answertype" in saveAnswerData.
        params.put("AnswerType", answertype);
        LevelLogger.info("答题记录数据：" + params.toString());
        OkGo.<String>post(appendBaseUrl(saveAnswerPath)).tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(callback);
    }

    /**
     * 上传题目完成情况记录
     *
     * @param tag
     * @param ucode
     * @param deviceToken
     * @param answertype
     * @param data
     * @param callback
     */
    public void saveAnswerData(String tag, String ucode, String deviceToken,
                               String answertype, String data, final Callback callback) {
        String param = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);
        //提交数据
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("devicetoken", deviceToken);
        params.put("param", param);
        params.put("data", data);
        params.put("answertype", answertype);
        // Writes the full parameter set, device token included, to saveSampleRecordParams.txt
        // through AppUtils before the post. This happens whether or not the upload later succeeds.
        AppUtils.toWriteLogLocal("saveSampleRecordParams.txt", params.toString());
        LevelLogger.info("答题记录数据：" + params.toString());
        OkGo.<String>post(appendBaseUrl(saveAnswerDataPath)).tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(callback);
    }

    /**
     * 上传作业结果数据
     *
     * @param tag
     * @param data        答题数据
     * @param mark        成绩
     * @param star        星星数量
     * @param rightRate   正确率
     * @param errorList
     * @param ucode
     * @param deviceToken
     * @param callback
     */
    public void saveHomeWorkAnswerData(String tag, String workId, String data,
                                       String mark, String star, String rightRate, String errorList,
                                       String ucode, String deviceToken, final Callback callback) {
        // mark, star, rightRate and errorList are passed through as strings without checks, so the
        // server receives them exactly as given.
        String param = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);
        //提交数据
        HttpParams params = new HttpParams();
        // The URL is resolved once, up front, and reused for the post below.
        String url = appendBaseUrl(homeWorkSaveAnswerDataPath);
        params.put("ucode", ucode);
        params.put("workid", workId);
        params.put("mark", mark);
        params.put("errorlist", errorList);
        params.put("star", star);
        params.put("rightrate", rightRate);
        params.put("answerdata", data);
        // Version goes in as the int 1 rather than the string "1" that the other requests use;
        // HttpParams accepts both.
        params.put("version", 1);
        params.put("devicetoken", deviceToken);
        params.put("param", param);
        LevelLogger.info(params.toString());
        // Logged to homeworksaveSampleRecordParams.txt after the console log and before the post.
        AppUtils.toWriteLogLocal("homeworksaveSampleRecordParams.txt", params.toString());
        // NO_CACHE: a failed upload is never answered from an earlier cached response, so a
        // success callback means this upload reached the server.
        OkGo.<String>post(url).tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(callback);
    }
}
