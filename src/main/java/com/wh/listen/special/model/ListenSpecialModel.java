/*
 * Builds and sends every POST request of the listening-practice module: loads of categories,
 * items, units and questions, then answer submission, answer reset and homework upload. Each
 * method puts ucode, the plain device token and its DES-encrypted form into HttpParams, resolves a
 * relative path through BaseModel.getUri and hands the server's answer to the caller's callback.
 * Load methods may fall back to cached responses; methods that change server data use no cache.
 */
package com.wh.listen.special.model;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseModel;
import com.gardavio.eng100.base.utils.DESUtils;
import com.gardavio.eng100.base.utils.LogUtils;

public class ListenSpecialModel extends BaseModel {

    /**
     * Path used by loadSpecialSample, not by loadSpecialType.
     */
    private String special_main_url = "/ListenSpecial/GetSpecialCate/";
    /**
     * Path used by loadSpecialType.
     */
    private String special_url = "/ListenSpecial/GetSpecialItem/";
    private String special_unit_url = "/ListenSpecial/GetSpecialUnit/";
    private String special_question_url = "/ListenSpecial/GetSpecialQuestion/";
    /**
     * Used by submitQuestion.
     */
    private String question_submit_url = "/ListenSpecial/SaveAnswer/";
    /**
     * Used by resetAnswer.
     */
    private String resetAnswer_url = "/ListenSpecial/ResetAnswerQuestion/";
    /**
     * A homework path, used by submitHomeworkAnswerRecord even though this class otherwise serves
     * the listening module.
     */
    private String upload_homework_url = "/HomeWork/SaveAnswerData/";

    /**
     * @param tag         用于取消网络请求
     * @param ucode       用户ucode
     * @param deviceToken 设备号
     * @param callback    自定义回调
     */
    public void loadSpecialType(String tag,String cateID, String ucode, String deviceToken, Callback callback) {

        // Same key pair as every method here: "param" carries the encrypted token, "devicetoken"
        // the plain one.
        String params = DESUtils.encryptString(deviceToken);
        HttpParams httpParams = new HttpParams();
        String netUrl = getUri(special_url);
        httpParams.put("ucode", ucode);
        // The category id selects which items the server returns.
        httpParams.put("cateid", cateID);
        httpParams.put("devicetoken", deviceToken);
        httpParams.put("param", params);
        LogUtils.i(httpParams.toString());
        // REQUEST_FAILED_READ_CACHE: when the network request fails, the callback may get the last
        // cached response for this request instead of only an error. The same mode is used by
        // every load method in this class.
        OkGo.post(netUrl)
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(httpParams)
                .execute(callback);
    }

    /**
     * @param tag         用于取消网络请求
     * @param ucode       用户ucode
     * @param deviceToken 设备号
     * @param callback    自定义回调
     */
    public void loadSpecialSample(String tag, String ucode, String deviceToken, Callback callback) {

        String params = DESUtils.encryptString(deviceToken);
        HttpParams httpParams = new HttpParams();
        // Sends no category or unit id, only user and device fields, to the category path.
        String netUrl = getUri(special_main_url);
        httpParams.put("ucode", ucode);
        httpParams.put("devicetoken", deviceToken);
        httpParams.put("param", params);
        LogUtils.i(httpParams.toString());
        // Cached fallback as in loadSpecialType, so a failed refresh can still return the last
        // category list.
        OkGo.post(netUrl)
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(httpParams)
                .execute(callback);
    }

    /**
     * @param tag         用于取消网络请求
     * @param ucode       用户ucode
     * @param deviceToken 设备号
     * @param callback    自定义回调
     */
    public void loadSpecialUnit(String tag,String cateId, String itemid, String ucode, String deviceToken, Callback callback) {

        String params = DESUtils.encryptString(deviceToken);
        HttpParams httpParams = new HttpParams();
        String netUrl = getUri(special_unit_url);
        httpParams.put("ucode", ucode);
        httpParams.put("cateid", cateId);
        // Both category and item ids are sent, since a unit is requested within one item of one
        // category.
        httpParams.put("itemid", itemid);
        httpParams.put("devicetoken", deviceToken);
        httpParams.put("param", params);
        LogUtils.i(httpParams.toString());
        OkGo.post(netUrl)
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(httpParams)
                .execute(callback);
    }

    /**
     * @param tag         用于取消网络请求
     * @param ucode       用户ucode
     * @param deviceToken 设备号
     * @param callback    自定义回调
     */
    public void loadSpecialQuestion(String tag, String unitID, String ucode, String deviceToken, Callback callback) {

        String params = DESUtils.encryptString(deviceToken);
        HttpParams httpParams = new HttpParams();
        String netUrl = getUri(special_question_url);
        httpParams.put("ucode", ucode);
        // The unitID argument is sent under the key "unitcode".
        httpParams.put("unitcode", unitID);
        httpParams.put("devicetoken", deviceToken);
        httpParams.put("param", params);
        LogUtils.i(httpParams.toString());
        OkGo.post(netUrl)
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(httpParams)
                .execute(callback);
    }

    /**
     * @param tag         用于取消网络请求
     * @param ucode       用户ucode
     * @param deviceToken 设备号
     * @param callback    自定义回调
     */
    public void submitQuestion(String tag, String unitCode, String rightRate, String result, String ucode, String deviceToken, Callback callback) {

        String params = DESUtils.encryptString(deviceToken);
        HttpParams httpParams = new HttpParams();
        String netUrl = getUri(question_submit_url);
        httpParams.put("ucode", ucode);
        httpParams.put("unitcode", unitCode);
        // Rate and answer data are passed through as the caller's strings; no formatting or
        // validation happens here.
        httpParams.put("rightrate", rightRate);
        httpParams.put("answerdata", result);
        httpParams.put("devicetoken", deviceToken);
        httpParams.put("param", params);
        LogUtils.i(httpParams.toString());
        // NO_CACHE so a failed submission reaches the callback as an error instead of a cached
        // earlier reply.
        OkGo.post(netUrl)
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(httpParams)
                .execute(callback);
    }


    /**
     * @param tag         用于取消网络请求
     * @param ucode       用户ucode
     * @param deviceToken 设备号
     * @param callback    自定义回调
     */
    public void resetAnswer(String tag, String unitCode, String ucode, String deviceToken, Callback callback) {

        String params = DESUtils.encryptString(deviceToken);
        HttpParams httpParams = new HttpParams();
        String netUrl = getUri(resetAnswer_url);
        httpParams.put("ucode", ucode);
        httpParams.put("unitcode", unitCode);
        httpParams.put("devicetoken", deviceToken);
        httpParams.put("param", params);
        // Unlike the other methods, the parameters are not logged before sending.
        OkGo.post(netUrl)
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(httpParams)
                .execute(callback);
    }

    /**
     * 提交作業答題記錄
     */
    public void submitHomeworkAnswerRecord(String tag, String workID, String result, String mark, String star, String rightRate, String errorList, String ucode, String deviceToken, Callback callback) {

        String params = DESUtils.encryptString(deviceToken);
        HttpParams httpParams = new HttpParams();
        // Homework upload: besides the answer data it sends score, star count, rate and error
        // list, all as caller-made strings.
        String netUrl = getUri(upload_homework_url);
        httpParams.put("ucode", ucode);
        httpParams.put("workid", workID);
        httpParams.put("mark", mark);
        httpParams.put("star", star);
        httpParams.put("errorlist", errorList);
        httpParams.put("rightrate", rightRate);
        httpParams.put("answerdata", result);
        // Version is put as an int here, while HomeworkModel puts the string "1".
        httpParams.put("version", 1);
        httpParams.put("devicetoken", deviceToken);
        httpParams.put("param", params);
        LogUtils.i(httpParams.toString());
        // Uncached for the same reason as submitQuestion.
        OkGo.post(netUrl)
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(httpParams)
                .execute(callback);
    }

}
