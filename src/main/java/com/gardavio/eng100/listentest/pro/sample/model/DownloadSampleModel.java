/*
 * Builds the network calls for a question paper: a POST that returns the paper's data, a GET
 * wrapped as an OkDownload task for its zip, and a POST that resets answer records. Each POST
 * sends ucode, devicetoken, a version and, under param, the DESUtils-encrypted device token, then
 * hands the raw response to the caller's callback. Paths are resolved through the inherited
 * getUri.
 */
package com.gardavio.eng100.listentest.pro.sample.model;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.ui.BaseModel;
import com.gardavio.eng100.base.utils.DESUtils;
import com.gardavio.eng100.base.utils.LogUtils;

import java.io.File;

public class DownloadSampleModel extends BaseModel {

    private String SAMPLE_URL = "/QuestionPaper/GetQuestionData/";
    private String remove_question_record_url = "/HomeWork/ResetAnswer/";


    /**
     * Only creates and registers the task; the caller sets the folder, file name and extras, then
     * starts it. The tag is uCode followed by QCode, so "u1" and "Q7" give "u1Q7". The presenter
     * rebuilds the tag the same way for getTask lookups, so both places must change together.
     */
    public DownloadTask download(String downLoadUrl, String QCode, String uCode, String deviceToken, DownloadListener listener) {
        String s = DESUtils.encryptString(deviceToken);
        String TAG = uCode.concat(QCode);
        GetRequest<File> request = OkGo.get(getUri(downLoadUrl));
        DownloadTask downloadTask = OkDownload.request(TAG, request)

                .register(listener);
        return downloadTask;
    }


    /**
     * 下载试卷
     *
     * @param uCode
     * @param QCode
     * @param deviceToken
     * @param callback
     */
    public void downloadSample(String uCode, String QCode, String deviceToken, Callback callback) {

        String param= DESUtils.encryptString(deviceToken);
        HttpParams params = new HttpParams();
        params.put("ucode", uCode);
        params.put("questionpapercode", QCode);
        params.put("devicetoken", deviceToken);
        params.put("version", "2");
        params.put("param", param);
        LogUtils.i(params.toString());

        // Tagged with QCode so OkGo can cancel it by that code. It has no retry and no cache, so
        // each call reaches the server exactly once.
        PostRequest<String> postRequest = OkGo.<String>post(getUri(SAMPLE_URL))
                .tag(QCode)
                .retryCount(0)
                .cacheMode(CacheMode.NO_CACHE)

                .params(params);

        postRequest.execute(callback);

    }

    /**
     * 删除答题记录
     *
     * @param tag
     * @param worlid
     * @param ucode
     * @param devicetoken
     * @param callback
     */
    public void removeQuestionRecord(String tag, String worlid, String ucode, String devicetoken, Callback callback) {
        String ras = DESUtils.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("workid", worlid);
        params.put("devicetoken", devicetoken);
        params.put("version", "1");
        params.put("param", ras);
        LogUtils.i(params.toString());
        // Unlike downloadSample, this call sets no retryCount, so OkGo's default retry count
        // applies. The tag is whatever the caller passes.
        PostRequest<String> postRequest = OkGo.<String>post(getUri(remove_question_record_url)).tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params);

        postRequest.execute(callback);
    }
}
