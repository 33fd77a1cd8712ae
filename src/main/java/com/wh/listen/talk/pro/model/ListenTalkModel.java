/*
 * Builds and sends the oral module's HTTP requests through OkGo. These load the part list and one
 * part's questions, save or update an answer, reset one question for another attempt, and submit
 * homework with its audio. Every method adds the user code, the raw device token and its
 * DESUtils-encrypted form as "param", and resolves its path through the inherited getUri. Each
 * posts with the caller's tag so pending requests can be cancelled together. Reads fall back to
 * cached responses when the network request fails, while writes never use the cache.
 */
package com.wh.listen.talk.pro.model;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseModel;
import com.gardavio.eng100.base.utils.DESUtils;
import com.gardavio.eng100.base.utils.LogUtils;

import java.io.File;
import java.util.Map;

public class ListenTalkModel extends BaseModel {
    /**
     * These paths are relative, and getUri turns them into full URLs. The Paper paths serve part
     * "4", and the others serve parts sent by number.
     */
    private String url = "/OralQuestion/GetData/";
    private String test_url = "/OralQuestionPaper/GetData/";
    private String save_result_test_url = "/OralQuestionPaper/SaveAnswer/";
    private String save_result_url = "/OralQuestion/SaveAnswer/";
    private String update_answer_url = "/OralQuestion/UpdateAnswer/";
    private String main_url = "/OralPart/GetData/";
    private String resetAnswer_url = "/OralQuestion/ResetAnswerQuestion/";
    private String upload_homework_url = "/HomeWork/SaveAnswerData/";

    /**
     * REQUEST_FAILED_READ_CACHE lets the part overview still fill from the last stored response
     * when the request fails.
     */
    public void getModelMainData(String tag, String ucode, String deviceToken, Callback callback) {
        String encryptString = DESUtils.encryptString(deviceToken);
        HttpParams params = new HttpParams();
        String url = getUri(main_url);
        //########公共参数########
        params.put("ucode", ucode, new boolean[0]);
        params.put("devicetoken", deviceToken, new boolean[0]);
        params.put("param", encryptString, new boolean[0]);
        LogUtils.i(params.toString());
        OkGo.<String>post(url).tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params).execute(callback);
    }

    public void getModelData(String tag, String partId, String ucode, String deviceToken, Callback callback) {
        String encryptString = DESUtils.encryptString(deviceToken);
        HttpParams params = new HttpParams();
        String url = getUri(this.url);
        // Part "4" switches to the paper endpoint and omits "part". Any other id, for example "2",
        // posts to /OralQuestion/GetData/ with part=2.
        if ("4".equals(partId)) {
            url = getUri(this.test_url);
        } else {
            params.put("part", partId, new boolean[0]);
        }
        //########公共参数########
        params.put("ucode", ucode, new boolean[0]);
        params.put("devicetoken", deviceToken, new boolean[0]);
        params.put("param", encryptString, new boolean[0]);
        LogUtils.i(params.toString());
        OkGo.<String>post(url).tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params).execute(callback);
    }

    /**
     * 网络请求
     *
     * @param tag
     * @param isLocalUpdate
     * @param workId
     * @param AnswerCode
     * @param ucode
     * @param qcode
     * @param partId
     * @param answerData
     * @param filePathMap
     * @param deviceToken
     * @param callback
     */
    public void getRequestData(String tag, boolean isLocalUpdate, String workId, String AnswerCode, String ucode,
                             String qcode, String partId, String answerData,
                             Map<String, String> filePathMap, String deviceToken, Callback callback) {
        String encryptString = DESUtils.encryptString(deviceToken);
        HttpParams params = new HttpParams();
        String url = getUri(save_result_url);
        // isLocalUpdate takes precedence over partId, so an update always goes to UpdateAnswer,
        // even for part "4". Otherwise part "4" saves to the paper endpoint and other parts save
        // to the question endpoint.
        if (isLocalUpdate) {
            url = getUri(update_answer_url);
        } else {
            if ("4".equals(partId)) {
                url = getUri(save_result_test_url);
            }
        }

        //########公共参数#########
        params.put("ucode", ucode, new boolean[0]);
        params.put("qcode", qcode, new boolean[0]);
        // Unlike EngineModel, answerData is sent as given, without StringUtils.encoder.
        params.put("answerdata", answerData, new boolean[0]);

        // A new save uploads each existing audio file from filePathMap. An update sends no files
        // and identifies the stored answer by AnswerCode instead. filePathMap is read only on the
        // save path, so it may be null when isLocalUpdate is true.
        if (!isLocalUpdate) {
            for (String key : filePathMap.keySet()) {
                String path = filePathMap.get(key);
                File file = new File(path);
                if (file.exists()) {
                    params.put(key, file, file.getName());
                }
            }

        } else {
            params.put("AnswerCode", AnswerCode, new boolean[0]);
        }
        params.put("devicetoken", deviceToken, new boolean[0]);
        params.put("param", encryptString, new boolean[0]);
        LogUtils.i(params.toString());
        OkGo.<String>post(url).tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params).execute(callback);
    }

    /***
     * 请求再做本题
     *
     * @param tag
     * @param qcode
     * @param ucode
     * @param deviceToken
     * @param callback
     */
    public void requestDoAgain(String tag, String qcode, String ucode,
                               String deviceToken, Callback callback) {
        String encryptString = DESUtils.encryptString(deviceToken);
        HttpParams params = new HttpParams();
        // The reset is keyed by qcode and ucode only, and the result reaches the callback without
        // caching.
        String url = getUri(resetAnswer_url);
        //########公共参数##########
        params.put("ucode", ucode, new boolean[0]);
        params.put("qcode", qcode, new boolean[0]);
        params.put("devicetoken", deviceToken, new boolean[0]);
        params.put("param", encryptString, new boolean[0]);
        LogUtils.i(params.toString());
        OkGo.<String>post(url).tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params).execute(callback);
    }

    /**
     * 作业提交
     *
     * @param tag
     * @param workId
     * @param userCode
     * @param mark
     * @param star
     * @param rightRate
     * @param sourceJson
     * @param errorList
     * @param filePathMap
     * @param deviceToken
     * @param callback
     */
    public void submitHomeworkAnswerRecord(String tag, String workId, String userCode, String mark,
                                           String star, String rightRate, String sourceJson, String errorList,
                                           Map<String, String> filePathMap, String deviceToken, Callback callback) {
        String encryptString = DESUtils.encryptString(deviceToken);
        HttpParams params = new HttpParams();
        String url = getUri(upload_homework_url);
        //#########公共参数##########
        params.put("ucode", userCode, new boolean[0]);
        params.put("workid", workId, new boolean[0]);
        params.put("mark", mark, new boolean[0]);
        params.put("star", star, new boolean[0]);
        params.put("errorlist", errorList, new boolean[0]);
        params.put("rightrate", rightRate, new boolean[0]);
        params.put("answerdata", sourceJson, new boolean[0]);
        params.put("version", 1, new boolean[0]);
        params.put("devicetoken", deviceToken, new boolean[0]);
        params.put("param", encryptString, new boolean[0]);
        // Audio files are appended after the text fields. Paths whose file does not exist are
        // dropped silently, and filePathMap must be non-null.
        for (String key : filePathMap.keySet()) {
            String path = filePathMap.get(key);
            File file = new File(path);
            if (file.exists()) {
                params.put(key, file, file.getName());
            }
        }
        LogUtils.i(params.toString());
        OkGo.<String>post(url).tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params).execute(callback);
    }
}
