/*
 * Uploads answer records over three POST paths, each request built the same way. Each carries the
 * user code, the device token and a DES-encrypted copy of that token as param, plus fields for
 * that call, and is sent uncached with the caller's tag to an OkGo callback. submitQuestionRecord
 * is marked deprecated and targets SaveAnswer. submitAnswerRecord targets SaveAnswerData and also
 * writes its parameters to a local log file. submitHomeworkAnswerRecord sends one homework's
 * score, star, rate, error list and answer data to the homework path and logs them locally too.
 */
package com.gardavio.eng100.listentest.pro.question.model;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseModel;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.DESUtils;
import com.gardavio.eng100.base.utils.LogUtils;

/**
 * 提交练习答题数据
 */

public class SubmitRecordModel extends BaseModel {

    private String uploadRecordAnswer = "/Answer/SaveAnswer/";
    private String uploadSaveAnswerData = "/Answer/SaveAnswerData/";
    private String upload_homework_url = "/HomeWork/SaveAnswerData/";

    @Deprecated
    public void submitQuestionRecord(String tag, String ucode, String deviceToken, String answerType, String data, Callback callback) {
        String param = DESUtils.encryptString(deviceToken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("ucode", ucode);
        httpParams.put("devicetoken", deviceToken);
        httpParams.put("param", param);
        httpParams.put("data", data);
        // The key here is AnswerType in mixed case, while submitAnswerRecord sends answertype. The
        // two paths receive differently spelled keys.
        httpParams.put("AnswerType", answerType);
        LogUtils.i("答题记录数据：" + httpParams.toString());
        OkGo.<String>post(getUri(uploadRecordAnswer))
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(httpParams)
                .execute(callback);
    }

    public void submitAnswerRecord(String tag, String ucode, String deviceToken, String answerType, String data, Callback callback) {
        String param = DESUtils.encryptString(deviceToken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("ucode", ucode);
        httpParams.put("devicetoken", deviceToken);
        httpParams.put("param", param);
        httpParams.put("data", data);
        httpParams.put("answertype", answerType);
        // The full parameter string, including the plain device token, goes to
        // saveSampleRecordParams.txt before the request is sent.
        AppUtils.toWriteLogLocal( "saveSampleRecordParams.txt", httpParams.toString());
        LogUtils.i("答题记录数据：" + httpParams.toString());
        OkGo.<String>post(getUri(uploadSaveAnswerData))
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(httpParams)
                .execute(callback);
    }

    /**
     * Every value is passed through as given; score, star and correctRate arrive as strings and
     * are not checked here.
     */
    public void submitHomeworkAnswerRecord(String tag, String workID, String answerData, String score, String star, String correctRate, String errorList, String ucode, String deviceToken, Callback callback) {
        String param = DESUtils.encryptString(deviceToken);
        HttpParams httpParams = new HttpParams();
        String netUrl = getUri(upload_homework_url);
        httpParams.put("ucode", ucode);
        httpParams.put("workid", workID);
        // The score travels under the key mark and correctRate under rightrate.
        httpParams.put("mark", score);
        httpParams.put("errorlist", errorList);
        httpParams.put("star", star);
        httpParams.put("rightrate", correctRate);
        httpParams.put("answerdata", answerData);
        // The version is put as the int 1 here, where the other requests put the string "1".
        httpParams.put("version", 1);
        httpParams.put("devicetoken", deviceToken);
        httpParams.put("param", param);
        LogUtils.i(httpParams.toString());
        AppUtils.toWriteLogLocal("homeworksaveSampleRecordParams.txt", httpParams.toString());
        // A failed upload is never answered from cache, so its error reaches the callback.
        OkGo.<String>post(netUrl)
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(httpParams)
                .execute(callback);
    }
}
