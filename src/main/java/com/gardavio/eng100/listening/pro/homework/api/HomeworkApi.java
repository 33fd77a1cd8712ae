/*
 * Wraps the homework and class endpoints as form POST requests sent with OkGo to paths joined onto
 * the base URL by appendBaseUrl. Each call sends the user name as ucode, the user code as
 * devicetoken and a DES-encrypted copy of that code as param, plus call-specific fields. Results
 * never return from these methods: they go to the caller's Callback, and the tag lets the caller
 * cancel pending requests by tag. Only getUserClass reads the cache first; the others always use
 * the network.
 */
package com.gardavio.eng100.listening.pro.homework.api;

import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.gardavio.eng100.base.ui.BaseApiComponent;
import com.gardavio.eng100.base.utils.DesCryptoUtils;
import com.gardavio.eng100.base.utils.LevelLogger;

public class HomeworkApi extends BaseApiComponent {

    /**
     * Endpoint paths, each passed to appendBaseUrl by the method that uses it.
     */
    private String userClassPath = "/ClassCode/GetUserClass/";
    private String joinClassPath = "/Users/JoinClass/";
    private String saveRealNamePath = "/Users/SaveRealName/";
    private String stuHomeworkPath = "/HomeWork/StuGetHomeWork/";
    private String outOfClassPath = "/Users/OutOfClass/";
    private String updateRealNamePath = "/Users/UpdateRealName/";
    private String questionInfoPath = "/HomeWork/GetQuestionInfo/";
    private String downloadUrlPath = "/HomeWork/GetDownLoadUrl/";
    private String questionDataPath = "/HomeWork/GetQuestionData/";

    /**
     * ucode carries userName and devicetoken carries userCode; param is userCode encrypted with
     * the default DES key.
     */
    public void getUserClass(String tag, String userName, String userCode, Callback callback) {
        String param = DesCryptoUtils.encryptUrlWithDefaultKey(userCode);
        HttpParams httpParams = new HttpParams();
        httpParams.put("ucode", userName);
        httpParams.put("devicetoken", userCode);
        httpParams.put("param", param);
        LevelLogger.info(httpParams.toString());
        // FIRST_CACHE_THEN_REQUEST delivers any cached response first and then the network one, so
        // the callback can be invoked twice for one call.
        OkGo.<String>post(appendBaseUrl(userClassPath))
                .tag(tag)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params(httpParams)
                .execute(callback);
    }


    public void joinClass(String tag, String classCode, String userName, String userCode, Callback callback) {
        String param = DesCryptoUtils.encryptUrlWithDefaultKey(userCode);
        HttpParams httpParams = new HttpParams();
        httpParams.put("classcode", classCode);
        httpParams.put("ucode", userName);
        httpParams.put("devicetoken", userCode);
        httpParams.put("param", param);
        LevelLogger.info(httpParams.toString());
        OkGo.<String>post(appendBaseUrl(joinClassPath))
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(httpParams)
                .execute(callback);
    }

    public void outOfClass(String tag, String userName, String userCode, Callback callback) {
        String param = DesCryptoUtils.encryptUrlWithDefaultKey(userCode);
        HttpParams httpParams = new HttpParams();
        httpParams.put("ucode", userName);
        httpParams.put("devicetoken", userCode);
        httpParams.put("param", param);
        LevelLogger.info(httpParams.toString());
        OkGo.<String>post(appendBaseUrl(outOfClassPath))
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(httpParams)
                .execute(callback);
    }

    public void saveRealName(String tag, String userName, String userCode, String realName, Callback callback) {
        // If building or sending throws, for example during encryption, the exception is only
        // printed and this method does not call the callback, so the caller gets no failure
        // notice.
        try {
            HttpParams httpParams = new HttpParams();
            String param = DesCryptoUtils.encryptUrlWithDefaultKey(userCode);

            LevelLogger.info("DES", param);
            httpParams.put("param", param);
            httpParams.put("ucode", userName);
            httpParams.put("devicetoken", userCode);
            httpParams.put("realname", realName);
            OkGo.<String>post(appendBaseUrl(saveRealNamePath))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(httpParams)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * lastSort is sent as lastsortid, with null or empty replaced by "0". For example, a call with
     * null sends lastsortid=0 along with version "3".
     */
    public void getStudentHomework(String tag, String lastSort, String userName, String userCode, Callback callback) {
        try {
            HttpParams httpParams = new HttpParams();
            String param = DesCryptoUtils.encryptUrlWithDefaultKey(userCode);

            LevelLogger.info("DES", param);
            httpParams.put("param", param);
            httpParams.put("ucode", userName);
            httpParams.put("version", "3");
            httpParams.put("lastsortid", TextUtils.isEmpty(lastSort) ? "0" : lastSort);
            httpParams.put("devicetoken", userCode);
            LevelLogger.info(httpParams.toString());
            OkGo.<String>post(appendBaseUrl(stuHomeworkPath))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(httpParams)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateRealName(String tag, String newName, String userName, String userCode, Callback callback) {
        try {
            HttpParams httpParams = new HttpParams();
            String param = DesCryptoUtils.encryptUrlWithDefaultKey(userCode);

            LevelLogger.info("DES", param);
            httpParams.put("param", param);
            httpParams.put("realname", newName);
            httpParams.put("ucode", userName);
            httpParams.put("devicetoken", userCode);
            OkGo.<String>post(appendBaseUrl(updateRealNamePath))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(httpParams)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * workId selects the assignment; besides the common fields, this request adds a numeric
     * version of 1 and devicetype android.
     */
    public void getQuestionInfo(String tag, String userName, String userCode, String workId, Callback callback) {
        try {
            HttpParams httpParams = new HttpParams();
            String param = DesCryptoUtils.encryptUrlWithDefaultKey(userCode);

            httpParams.put("param", param);
            httpParams.put("workid", workId);
            httpParams.put("ucode", userName);
            httpParams.put("version", 1);
            httpParams.put("devicetoken", userCode);
            httpParams.put("devicetype", "android");
            LevelLogger.info("homework", httpParams.toString());
            OkGo.<String>post(appendBaseUrl(questionInfoPath))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(httpParams)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Here the caller passes ucode and devicetoken directly, and param is devicetoken encrypted,
     * the same value the other methods derive from userCode.
     */
    public void getQuestionData(String tag, String ucode, String devicetoken, String questionPaperCode, Callback callback) {
        try {
            HttpParams httpParams = new HttpParams();
            String param = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken);

            httpParams.put("ucode", ucode);
            httpParams.put("questionpapercode", questionPaperCode);
            httpParams.put("devicetoken", devicetoken);
            httpParams.put("version", "1");
            httpParams.put("param", param);
            LevelLogger.info("homework", httpParams.toString());
            OkGo.<String>post(appendBaseUrl(questionDataPath))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(httpParams)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
