/*
 * Wraps the listening-practice endpoints as form POSTs. Each method encrypts the device token with
 * the default key into param, adds ucode and devicetoken plus its own fields, joins its relative
 * path to the base address, tags the request and hands the response to the caller's callback. The
 * four fetch methods use REQUEST_FAILED_READ_CACHE so a failed network call falls back to a cached
 * response, while the three that save or reset use NO_CACHE. Every method except
 * resetAnswerQuestion logs its parameters first.
 */
package com.wh.listen.special.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseApiComponent;
import com.gardavio.eng100.base.utils.DesCryptoUtils;
import com.gardavio.eng100.base.utils.LevelLogger;

/**
 * 听力专项
 */
public class ListenSpecialRequest extends BaseApiComponent {

    /**
     * Relative paths; each is passed through appendBaseUrl at call time rather than stored with
     * the base.
     */
    private String getSpecialCateUrl = "/ListenSpecial/GetSpecialCate/";//获取听力专项分类
    private String getSpecialItemUrl = "/ListenSpecial/GetSpecialItem/";//获取听力专项子分类
    private String getSpecialUnitUrl = "/ListenSpecial/GetSpecialUnit/";//获取听力专项单元
    private String getSpecialQuestionUrl = "/ListenSpecial/GetSpecialQuestion/";//获取听力专项题目
    private String saveAnswerUrl = "/ListenSpecial/SaveAnswer/";//保存听力专项答题记录
    private String resetAnswerQuestionUrl = "/ListenSpecial/ResetAnswerQuestion/";//重置听力专项题目答案
    private String saveAnswerDataUrl = "/HomeWork/SaveAnswerData/";//保存报告的答案

    /**
     * Fetches the sub-items for one category; cateID goes out under the key cateid.
     */
    public void getSpecialItem(String tag, String cateID, String ucode, String deviceToken, Callback callback) {
        String paramsString = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);
        HttpParams httpParams = new HttpParams();
        String url = appendBaseUrl(getSpecialItemUrl);
        httpParams.put("ucode", ucode);
        httpParams.put("cateid", cateID);
        httpParams.put("devicetoken", deviceToken);
        httpParams.put("param", paramsString);
        LevelLogger.info(httpParams.toString());
        // The tag lets a caller cancel pending requests that share it; REQUEST_FAILED_READ_CACHE
        // tries the network first and reads a stored response only when that fails.
        OkGo.post(url)
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(httpParams)
                .execute(callback);
    }

    /**
     * Fetches the top-level categories; besides the common fields it sends nothing.
     */
    public void getSpecialCate(String tag, String ucode, String deviceToken, Callback callback) {
        String paramsString = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);
        HttpParams httpParams = new HttpParams();
        String url = appendBaseUrl(getSpecialCateUrl);
        httpParams.put("ucode", ucode);
        httpParams.put("devicetoken", deviceToken);
        httpParams.put("param", paramsString);
        LevelLogger.info(httpParams.toString());
        OkGo.post(url)
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(httpParams)
                .execute(callback);
    }

    /**
     * Fetches the units under one category and item; the capitalised parameters map to the
     * lower-case keys cateid and itemid.
     */
    public void getSpecialUnit(String tag, String CateID, String ItemID, String ucode, String deviceToken, Callback callback) {
        String paramsString = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);
        HttpParams httpParams = new HttpParams();
        String url = appendBaseUrl(getSpecialUnitUrl);
        httpParams.put("ucode", ucode);
        httpParams.put("cateid", CateID);
        httpParams.put("itemid", ItemID);
        httpParams.put("devicetoken", deviceToken);
        httpParams.put("param", paramsString);
        LevelLogger.info(httpParams.toString());
        OkGo.post(url)
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(httpParams)
                .execute(callback);
    }

    /**
     * Fetches the questions of one unit, selected by unitcode.
     */
    public void getSpecialQuestion(String tag, String unitCode, String ucode, String deviceToken, Callback callback) {
        String paramsString = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);
        HttpParams httpParams = new HttpParams();
        String url = appendBaseUrl(getSpecialQuestionUrl);
        httpParams.put("ucode", ucode);
        httpParams.put("unitcode", unitCode);
        httpParams.put("devicetoken", deviceToken);
        httpParams.put("param", paramsString);
        LevelLogger.info(httpParams.toString());
        OkGo.post(url)
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(httpParams)
                .execute(callback);
    }

    /**
     * Saves a unit's answers; rightRate and answerData are passed through as given, with no
     * formatting here, and NO_CACHE keeps this write out of the cache.
     */
    public void saveAnswer(String tag, String unitCode, String rightRate, String answerData, String ucode, String deviceToken, Callback callback) {
        String paramsString = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);
        HttpParams httpParams = new HttpParams();
        String url = appendBaseUrl(saveAnswerUrl);
        httpParams.put("ucode", ucode);
        httpParams.put("unitcode", unitCode);
        httpParams.put("rightrate", rightRate);
        httpParams.put("answerdata", answerData);
        httpParams.put("devicetoken", deviceToken);
        httpParams.put("param", paramsString);
        LevelLogger.info(httpParams.toString());
        OkGo.post(url)
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(httpParams)
                .execute(callback);
    }

    /**
     * Resets the answered questions of one unit; unlike the other methods it does not log its
     * parameters.
     */
    public void resetAnswerQuestion(String tag, String unitCode, String ucode, String deviceToken, Callback callback) {
        String paramsString = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);
        HttpParams httpParams = new HttpParams();
        String url = appendBaseUrl(resetAnswerQuestionUrl);
        httpParams.put("ucode", ucode);
        httpParams.put("unitcode", unitCode);
        httpParams.put("devicetoken", deviceToken);
        httpParams.put("param", paramsString);
        OkGo.post(url)
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(httpParams)
                .execute(callback);
    }

    /**
     * Posts to a HomeWork endpoint rather than a ListenSpecial one, keyed by workid, with mark,
     * star, errorlist, rightrate and answerdata passed through unchanged.
     */
    public void saveAnswerData(String tag, String workid, String answerdata, String mark, String star, String rightrate, String errorList, String ucode, String deviceToken, Callback callback) {
        String paramsString = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);
        HttpParams httpParams = new HttpParams();
        String url = appendBaseUrl(saveAnswerDataUrl);
        httpParams.put("ucode", ucode);
        httpParams.put("workid", workid);
        httpParams.put("mark", mark);
        httpParams.put("star", star);
        httpParams.put("errorlist", errorList);
        httpParams.put("rightrate", rightrate);//提交做题正确率
        httpParams.put("answerdata", answerdata);
        // HttpParams keeps values as strings, so this int goes out the same as the "1" sent by
        // ResetAnswerRequest.
        httpParams.put("version", 1);
        httpParams.put("devicetoken", deviceToken);
        httpParams.put("param", paramsString);
        LevelLogger.info(httpParams.toString());
        OkGo.post(url)
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(httpParams)
                .execute(callback);
    }
}
