/*
 * Saves a user's profile fields one at a time, plus a book activation, each through its own POST
 * path set in the constructor. Every method builds the same base form of "param" (the
 * DES-encrypted device token), ucode and devicetoken, then adds one field. It posts to getUri of
 * its path and delivers the response to the caller's Callback under the given tag. The methods do
 * not depend on each other, so they can be called in any order. Each body runs inside try/catch,
 * so an exception while building or sending only prints a stack trace and the Callback is not
 * notified.
 */
package com.gardavio.eng100.listening.pro.mine.model;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseModel;
import com.gardavio.eng100.base.utils.DESUtils;
import com.gardavio.eng100.base.utils.LogUtils;

import java.io.File;

public class UploadMineInfoModel extends BaseModel {
    /**
     * These are the path fields for each save request. They are set once in the constructor and
     * passed through getUri when posting.
     */
    private String headerUrl;
    private String classCodeUrl;
    private String realNameUrl;
    private String genderUrl;
    private String birthUrl;
    private String schoolUrl;
    private String gradeUrl;
    private String classUrl;
    private String ActivationUrl;

    public UploadMineInfoModel() {
        headerUrl = "/Users/SaveHeadPic/";
        classCodeUrl = "/Users/SaveClassCode/";
        realNameUrl = "/Users/SaveRealName/";
        genderUrl = "/Users/SaveGender/";
        birthUrl = "/Users/SaveBirthday/";
        schoolUrl = "/Users/SaveSchoolName/";
        gradeUrl = "/Users/SaveGrade/";
        classUrl = "/Users/SaveClass/";
        ActivationUrl = "/Book/ActivityBook/";
    }

    /**
     * Sends the image File under the key "heade" in a multipart body, which is why
     * isMultipart(true) is set. Unlike the other methods it sets no cache mode, so OkGo's
     * configured default applies.
     */
    public void uploadHeader(String tag, String ucode, String deviceToken, File headerFile, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            String param = DESUtils.encryptString(deviceToken);
            params.put("param", param);
            params.put("ucode", ucode);
            params.put("devicetoken", deviceToken);
            params.put("heade", headerFile);
            LogUtils.i(params.toString());
            OkGo.<String>post(getUri(headerUrl)).tag(tag).isMultipart(true).params(params).execute(callback);
        } catch (Exception e) {
            // If the failure happens before execute, this catch leaves a caller waiting on the
            // Callback with no signal at all.
            e.printStackTrace();
        }
    }

    public void uploadClassCode(String tag, String ucode, String deviceToken, String classCode, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            String param = DESUtils.encryptString(deviceToken);
            params.put("param", param);
            params.put("ucode", ucode);
            params.put("devicetoken", deviceToken);
            params.put("classcode", classCode);
            OkGo.<String>post(getUri(classCodeUrl)).tag(tag).cacheMode(CacheMode.NO_CACHE).params(params).execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts both a class code and a book code to the book-activation path rather than a Users
     * path. The argument book is sent under the key "bookcode".
     */
    public void uploadActivationCode(String tag, String ucode, String deviceToken, String book, String classCode, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            String param = DESUtils.encryptString(deviceToken);
            params.put("param", param);
            params.put("ucode", ucode);
            params.put("devicetoken", deviceToken);
            params.put("classcode", classCode);
            params.put("bookcode", book);
            LogUtils.i(params.toString());
            OkGo.<String>post(getUri(ActivationUrl)).tag(tag).cacheMode(CacheMode.NO_CACHE).params(params).execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the encrypted token under the "DES" tag before adding it, and logs the full parameter
     * set just before posting.
     */
    public void uploadRealName(String tag, String ucode, String deviceToken, String realName, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            String param = DESUtils.encryptString(deviceToken);
            LogUtils.i("DES", param);
            params.put("param", param);
            params.put("ucode", ucode);
            params.put("devicetoken", deviceToken);
            params.put("realname", realName);
            LogUtils.i(params.toString());
            OkGo.<String>post(getUri(realNameUrl)).tag(tag).cacheMode(CacheMode.NO_CACHE).params(params).execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the gender string exactly as given; nothing here checks or maps its value.
     */
    public void uploadGender(String tag, String ucode, String deviceToken, String gender, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            String param = DESUtils.encryptString(deviceToken);
            LogUtils.i("DES", param);
            params.put("param", param);
            params.put("ucode", ucode);
            params.put("devicetoken", deviceToken);
            params.put("gender", gender);
            OkGo.<String>post(getUri(genderUrl)).tag(tag).cacheMode(CacheMode.NO_CACHE).params(params).execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the birthday string unchanged, so its format is whatever the caller supplies.
     */
    public void uploadGBirthday(String tag, String ucode, String deviceToken, String birthday, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            String param = DESUtils.encryptString(deviceToken);
            LogUtils.i("DES", param);
            params.put("param", param);
            params.put("ucode", ucode);
            params.put("devicetoken", deviceToken);
            params.put("birthday", birthday);
            OkGo.<String>post(getUri(birthUrl)).tag(tag).cacheMode(CacheMode.NO_CACHE).params(params).execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The school argument is sent under the key "schoolname".
     */
    public void uploadSchool(String tag, String ucode, String deviceToken, String school, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            String param = DESUtils.encryptString(deviceToken);
            LogUtils.i("DES", param);
            params.put("param", param);
            params.put("ucode", ucode);
            params.put("devicetoken", deviceToken);
            params.put("schoolname", school);
            OkGo.<String>post(getUri(schoolUrl)).tag(tag).cacheMode(CacheMode.NO_CACHE).params(params).execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the grade string unchanged under the key "grade" to the grade path.
     */
    public void uploadGrade(String tag, String ucode, String deviceToken, String grade, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            String param = DESUtils.encryptString(deviceToken);
            LogUtils.i("DES", param);
            params.put("param", param);
            params.put("ucode", ucode);
            params.put("devicetoken", deviceToken);
            params.put("grade", grade);
            OkGo.<String>post(getUri(gradeUrl)).tag(tag).cacheMode(CacheMode.NO_CACHE).params(params).execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends classStr under the key "classstr" to the class path. This is separate from
     * uploadClassCode, which sends "classcode" to a different path.
     */
    public void uploadClass(String tag, String ucode, String deviceToken, String classStr, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            String param = DESUtils.encryptString(deviceToken);
            LogUtils.i("DES", param);
            params.put("param", param);
            params.put("devicetoken", deviceToken);
            params.put("ucode", ucode);
            params.put("classstr", classStr);
            OkGo.<String>post(getUri(classUrl)).tag(tag).cacheMode(CacheMode.NO_CACHE).params(params).execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
