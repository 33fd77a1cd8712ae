/*
 * Saves profile data to the server, one POST per method: head picture, class code, real name,
 * gender, birthday, school, grade, class, and a book bound with a class code. Each method builds a
 * form from the user code and the raw device token. It adds that token passed through
 * DesCryptoUtils.encryptUrlWithDefaultKey as param, plus the values being saved. It then posts the
 * form with OkGo to its path under the base URL and reports the result through the caller's
 * Callback. Each body runs inside a try block whose catch only prints the stack trace, so the
 * method itself never throws to its caller.
 */
package com.gardavio.eng100.listening.pro.mine.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseApiComponent;
import com.gardavio.eng100.base.utils.DesCryptoUtils;
import com.gardavio.eng100.base.utils.LevelLogger;

import java.io.File;

/**
 * API接口是作用于保存服务器的参数
 */
public class UserProfileApi extends BaseApiComponent {
    /**
     * Relative endpoint paths, each joined onto the base URL by appendBaseUrl when its method
     * runs.
     */
    private String saveHeadPicUrl = "/Users/SaveHeadPic/";//头像
    private String saveClassCodeUrl = "/Users/SaveClassCode/";//保存班级号
    private String saveRealNameUrl = "/Users/SaveRealName/";//真实姓名
    private String saveGenderUrl = "/Users/SaveGender/";//性别
    private String saveBirthdayUrl = "/Users/SaveBirthday/";//生日
    private String saveSchoolNameUrl = "/Users/SaveSchoolName/";//学校
    private String saveGradeUrl = "/Users/SaveGrade/";//年级
    private String saveClassUrl = "/Users/SaveClass/";//年级班级

    /**
     * This path sits under /Book rather than /Users, yet it is sent with the same user code and
     * token fields as the profile saves.
     */
    private String activityBookUrl = "/Book/ActivityBook/";//绑定专辑

    /**
     * Uploads the picture under the form key heade. The File goes into HttpParams as a file part,
     * and isMultipart(true) sends the whole form as multipart/form-data. No cacheMode is set, so
     * this request uses OkGo's globally configured default mode.
     */
    public void saveHeadPic(String tag, String ucode, String devicetoken,  File headFile, Callback callback) {


        try {
            HttpParams httpParams = new HttpParams();
            String params = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken);

            httpParams.put("param", params);
            httpParams.put("ucode", ucode);
            httpParams.put("devicetoken", devicetoken);
            httpParams.put("heade", headFile);
            LevelLogger.info(httpParams.toString());
            OkGo.<String>post(appendBaseUrl(saveHeadPicUrl))
                    .tag(tag)
                    .isMultipart(true)
                    .params(httpParams)
                    .execute(callback);


        } catch (Exception e) {
            // Only exceptions raised while building and queuing the request land here. Network and
            // server failures come later through the callback, since execute runs asynchronously.
            e.printStackTrace();
        }
    }

    /**
     * Saves the class code under the key classcode to its own path; it is separate from saveClass,
     * which sends classstr, and it writes no log line.
     */
    public void saveClassCode(String tag, String ucode, String devicetoken, String classCode, Callback callback) {

        try {
            HttpParams httpParams = new HttpParams();
            String params = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken);

            httpParams.put("param", params);
            httpParams.put("ucode", ucode);
            httpParams.put("devicetoken", devicetoken);
            httpParams.put("classcode", classCode);
            // NO_CACHE is used by every save method here that sets a mode, so a save is never
            // answered by a stored reply.
            OkGo.<String>post(appendBaseUrl(saveClassCodeUrl))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(httpParams)
                    .execute(callback);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定专辑
     */
    public void saveActivityBook(String tag, String ucode, String devicetoken, String bookcode, String classCode, Callback callback) {

        // The parameter order is bookcode then classCode, so callers must pass them in that order.
        // The class code is sent under the lower-case key classcode.
        try {
            HttpParams httpParams = new HttpParams();
            String params = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken);

            httpParams.put("param", params);
            httpParams.put("ucode", ucode);
            httpParams.put("devicetoken", devicetoken);
            httpParams.put("classcode", classCode);
            httpParams.put("bookcode", bookcode);
            LevelLogger.info(httpParams.toString());
            OkGo.<String>post(appendBaseUrl(activityBookUrl))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(httpParams)
                    .execute(callback);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接口名称 : Users/SaveRealName/
     * 接口描述 : 设置真实姓名
     *
     * @param tag         标识符
     * @param ucode       用户编码
     * @param devicetoken 设备标识
     * @param realname    真实姓名
     * @param callback    返回的回调
     */
    public void saveRealName(String tag, String ucode, String devicetoken, String realname, Callback callback) {
        try {
            HttpParams httpParams = new HttpParams();
            String params = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken);
            // Logs the encrypted param under the tag DES before the full form is logged.
            // saveGender, saveBirthday, saveSchoolName, saveGrade and saveClass log only this
            // param line, not the form.
            LevelLogger.info("DES", params);
            httpParams.put("param", params);
            httpParams.put("ucode", ucode);
            httpParams.put("devicetoken", devicetoken);
            httpParams.put("realname", realname);

            LevelLogger.info(httpParams.toString());

            OkGo.<String>post(appendBaseUrl(saveRealNameUrl))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(httpParams)
                    .execute(callback);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接口名称 : Users/SaveGender/
     * 接口描述 : 设置性别
     */
    public void saveGender(String tag, String ucode, String devicetoken, String gender, Callback callback) {
        // The gender string is sent as given. No value check is made here, so the caller decides
        // its format.
        try {
            HttpParams httpParams = new HttpParams();
            String params = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken);
            LevelLogger.info("DES", params);
            httpParams.put("param", params);
            httpParams.put("ucode", ucode);
            httpParams.put("devicetoken", devicetoken);
            httpParams.put("gender", gender);

            OkGo.<String>post(appendBaseUrl(saveGenderUrl))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(httpParams)
                    .execute(callback);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接口名称 : Users/SaveBirthday/
     * 接口描述 : 设置生日
     */
    public void saveBirthday(String tag, String ucode, String devicetoken, String birthday, Callback callback) {
        // The birthday is passed through as a string with no parsing or formatting, so the caller
        // controls the date format the server receives.
        try {
            HttpParams httpParams = new HttpParams();
            String params = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken);
            LevelLogger.info("DES", params);
            httpParams.put("param", params);
            httpParams.put("ucode", ucode);
            httpParams.put("devicetoken", devicetoken);
            httpParams.put("birthday", birthday);

            OkGo.<String>post(appendBaseUrl(saveBirthdayUrl))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(httpParams)
                    .execute(callback);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接口名称 : Users/SaveSchoolName/
     * 接口描述 : 设置学校名称
     */
    public void saveSchoolName(String tag, String ucode, String devicetoken, String schoolname, Callback callback) {
        try {
            HttpParams httpParams = new HttpParams();
            String params = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken);
            LevelLogger.info("DES", params);
            httpParams.put("param", params);
            httpParams.put("ucode", ucode);
            httpParams.put("devicetoken", devicetoken);
            httpParams.put("schoolname", schoolname);
            OkGo.<String>post(appendBaseUrl(saveSchoolNameUrl))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(httpParams)
                    .execute(callback);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接口名称 : Users/SaveGrade/
     * 接口描述 : 设置年级
     */
    public void saveGrade(String tag, String ucode, String devicetoken, String grade, Callback callback) {
        // The grade is sent as a string under the key grade. Like the other single-field setters,
        // this form differs from saveSchoolName only in this key and the path.
        try {
            HttpParams httpParams = new HttpParams();
            String params = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken);
            LevelLogger.info("DES", params);
            httpParams.put("param", params);
            httpParams.put("ucode", ucode);
            httpParams.put("devicetoken", devicetoken);
            httpParams.put("grade", grade);
            OkGo.<String>post(appendBaseUrl(saveGradeUrl))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(httpParams)
                    .execute(callback);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the class text under the key classstr to the SaveClass path, unlike saveClassCode,
     * which posts classcode to SaveClassCode.
     */
    public void saveClass(String tag, String ucode, String devicetoken, String classStr, Callback callback) {
        try {
            HttpParams httpParams = new HttpParams();
            String params = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken);
            LevelLogger.info("DES", params);
            httpParams.put("param", params);
            httpParams.put("devicetoken", devicetoken);
            httpParams.put("ucode", ucode);
            httpParams.put("classstr", classStr);
            OkGo.<String>post(appendBaseUrl(saveClassUrl))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(httpParams)
                    .execute(callback);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
