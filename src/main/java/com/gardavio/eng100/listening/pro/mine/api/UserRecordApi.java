/*
 * Reads class and answer-record data with two POST calls that both carry the user code. fetchUsers
 * adds a class code, and fetchUserRecord adds a student code. Both also carry the raw device token
 * and its encrypted param, and both log the form. OkGo serves any cached reply before the network
 * one, so the callback can run twice.
 */
package com.gardavio.eng100.listening.pro.mine.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseApiComponent;
import com.gardavio.eng100.base.utils.DesCryptoUtils;
import com.gardavio.eng100.base.utils.LevelLogger;

public class UserRecordApi extends BaseApiComponent {

    private String usersUrl = "/Users/GetUsers/";// 班级用户
    private String userRecordUrl = "/Answer/GetUserRecord/";//用户做题记录

    public void fetchUsers(String tag, String ucode, String classcode, String devicetoken, Callback callback) {
        String params =  DesCryptoUtils.encryptUrlWithDefaultKey( devicetoken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("ucode", ucode);
        httpParams.put("classcode", classcode);
        httpParams.put("devicetoken", devicetoken);
        httpParams.put("param", params);
        LevelLogger.info(httpParams.toString());

        OkGo.<String>post(appendBaseUrl(usersUrl))
                .tag(tag)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params(httpParams)
                .execute(callback);
    }

    /**
     * ucode and stucode are separate fields, so the requesting user and the student whose record
     * is asked for need not be the same.
     */
    public void fetchUserRecord(String tag, String ucode, String stucode, String devicetoken, Callback callback) {
        String params =  DesCryptoUtils.encryptUrlWithDefaultKey( devicetoken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("ucode", ucode);
        httpParams.put("stucode", stucode);
        httpParams.put("devicetoken", devicetoken);
        httpParams.put("param", params);
        LevelLogger.info(httpParams.toString());

        OkGo.<String>post(appendBaseUrl(userRecordUrl))
                .tag(tag)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params(httpParams)
                .execute(callback);
    }


}
