/*
 * Wraps the oral-practice endpoints: loading units and questions, saving or updating answers with
 * recordings, resetting a question, and saving a whole homework result. Each method picks a path
 * relative to the base URL and fills HttpParams with the user code, the plain device token and its
 * encrypted form as param. It then logs them and POSTs tagged with sign, so the caller's callback
 * gets the result asynchronously. Part "4" routes question and save calls to the paper endpoints
 * instead of the per-question ones. The two loaders may fall back to cache on failure; the other
 * calls never do.
 */
package com.wh.listen.talk.pro.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.gardavio.eng100.base.ui.BaseApiComponent;
import com.gardavio.eng100.base.utils.DesCryptoUtils;
import com.gardavio.eng100.base.utils.LevelLogger;

import java.io.File;
import java.util.Map;

public class OralQuestionApi extends BaseApiComponent {

    private String oralQuestionDataPath = "/OralQuestion/GetData/";
    private String paperDataPath = "/OralQuestionPaper/GetData/";
    private String paperSaveAnswerPath = "/OralQuestionPaper/SaveAnswer/";
    private String questionSaveAnswerPath = "/OralQuestion/SaveAnswer/";

    //更新口语答案记录
    private String questionUpdateAnswerPath = "/OralQuestion/UpdateAnswer/";

    private String partDataPath = "/OralPart/GetData/";

    //重做口语题目
    private String resetQuestionAnswerPath = "/OralQuestion/ResetAnswerQuestion/";

    //保存作业答案记录
    private String homeWorkSaveAnswerPath = "/HomeWork/SaveAnswerData/";

    /**
     * Loads the unit list for a book; on a network failure, the last cached response for the
     * request is returned if one exists.
     */
    public void getPartData(String sign, String bookcode, String ucode, String devicetoken
            , Callback callback) {
        String param = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken);

        HttpParams httpParams = new HttpParams();
        String url = appendBaseUrl(partDataPath);
        httpParams.put("bookcode", bookcode);
        // Sent as the string "1", whereas getQuestionData sends the integer 2 and
        // saveHomeWorkAnswer sends the integer 1.
        httpParams.put("version", "1");
        httpParams.put("ucode", ucode);
        httpParams.put("devicetoken", devicetoken);
        httpParams.put("param", param);
        LevelLogger.info(httpParams.toString());
        PostRequest<String> postRequest = OkGo.<String>post(url).tag(sign)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(httpParams);
        postRequest.execute(callback);
    }

    public void getQuestionData(String sign, String bookcode, String part, String ucode, String devicetoken
            , Callback callback) {
        String param = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken);

        HttpParams httpParams = new HttpParams();
        String url = appendBaseUrl(oralQuestionDataPath);
        // For part "4" the paper endpoint is used and no part field is sent. Any other value,
        // including null, goes to the question endpoint with part set.
        if ("4".equals(part)) {
            url = appendBaseUrl(paperDataPath);
        } else {
            httpParams.put("part", part);
        }
        httpParams.put("bookcode", bookcode);
        httpParams.put("ucode", ucode);
        httpParams.put("devicetoken", devicetoken);
        httpParams.put("param", param);
        httpParams.put("version", 2);
        LevelLogger.info(httpParams.toString());
        PostRequest<String> postRequest = OkGo.<String>post(url).tag(sign)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(httpParams);
        postRequest.execute(callback);
    }

    /**
     * 保存声音文件
     *
     * @param sign         标志符号
     * @param updateAnswer 是否更新答案
     * @param extraCode    未使用
     * @param answercode   答案Code
     * @param ucode        用户Code
     * @param qcode        答题Code
     * @param part         部分
     * @param answerData   答案数据
     * @param soundPathMap 声音的文件
     * @param devicetoken  设备码
     * @param callback 回调函数
     */
    public void saveAnswer(String sign, boolean updateAnswer, String extraCode, String answercode
            , String ucode
            , String qcode, String part, String answerData,
                           Map<String, String> soundPathMap, String devicetoken
            , Callback callback) {
        String param = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken);

        HttpParams httpParams = new HttpParams();
        String url = appendBaseUrl(questionSaveAnswerPath);
        // The update flag wins over part: an update always goes to the update path, and only a new
        // save with part "4" goes to the paper path.
        if (updateAnswer) {
            url = appendBaseUrl(questionUpdateAnswerPath);
        } else {
            if ("4".equals(part)) {
                url = appendBaseUrl(paperSaveAnswerPath);
            }
        }
        httpParams.put("ucode", ucode);
        httpParams.put("qcode", qcode);
        httpParams.put("answerdata", answerData);
        // Updating sends the existing answer code under the capitalized key AnswerCode and uploads
        // no files, so soundPathMap may be null here. A new save uploads every file that exists
        // and needs a non-null map.
        if (updateAnswer) {
            httpParams.put("AnswerCode", answercode);
        } else {
            for (Map.Entry<String, String> stringStringEntry : soundPathMap.entrySet()) {
                String name = stringStringEntry.getKey();
                String soundPath = stringStringEntry.getValue();
                File file = new File(soundPath);
                if (file.exists()) {
                    httpParams.put(name, file, file.getName());
                }
            }
        }
        httpParams.put("devicetoken", devicetoken);
        httpParams.put("param", param);
        LevelLogger.info(httpParams.toString());
        // No version field is added, and answerData goes out unencoded.
        PostRequest<String> postRequest = OkGo.<String>post(url).tag(sign)
                .cacheMode(CacheMode.NO_CACHE)
                .params(httpParams);
        postRequest.execute(callback);
    }

    /**
     * This request carries no version field. A failed request is never answered from cache.
     */
    public void resetQuestionAnswer(String sign, String qcode, String ucode, String devicetoken
            , Callback callback) {
        String param = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken);

        HttpParams httpParams = new HttpParams();
        String url = appendBaseUrl(resetQuestionAnswerPath);
        httpParams.put("ucode", ucode);
        httpParams.put("qcode", qcode);
        httpParams.put("devicetoken", devicetoken);
        httpParams.put("param", param);
        LevelLogger.info(httpParams.toString());
        PostRequest<String> postRequest = OkGo.<String>post(url).tag(sign)
                .cacheMode(CacheMode.NO_CACHE)
                .params(httpParams);
        postRequest.execute(callback);
    }

    /**
     * Submits a finished homework: score, star count, right rate, answer data and error list as
     * text fields, plus recordings from fileMap.
     */
    public void saveHomeWorkAnswer(String sign, String workid, String ucode, String mark, String star, String rightrate,
                                   String answerdata, String errorlist, Map<String, String> fileMap
            , String devicetoken, Callback callback) {
        String param = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken);

        HttpParams httpParams = new HttpParams();
        String url = appendBaseUrl(homeWorkSaveAnswerPath);
        httpParams.put("ucode", ucode);
        httpParams.put("workid", workid);
        httpParams.put("mark", mark);
        httpParams.put("star", star);
        httpParams.put("errorlist", errorlist);
        httpParams.put("rightrate", rightrate);
        httpParams.put("answerdata", answerdata);
        httpParams.put("version", 1);
        httpParams.put("devicetoken", devicetoken);
        httpParams.put("param", param);
        // Files are appended after the text fields. Each key names its form field, and missing
        // paths are skipped, so the request still goes out with only the scores and answer data.
        for (Map.Entry<String, String> stringStringEntry : fileMap.entrySet()) {
            String key = stringStringEntry.getKey();
            String value = stringStringEntry.getValue();
            File file = new File(value);
            if (file.exists()) {
                httpParams.put(key, file, file.getName());
            }
        }
        LevelLogger.info(httpParams.toString());
        PostRequest<String> postRequest = OkGo.<String>post(url).tag(sign)
                .cacheMode(CacheMode.NO_CACHE)
                .params(httpParams);
        postRequest.execute(callback);
    }
}
