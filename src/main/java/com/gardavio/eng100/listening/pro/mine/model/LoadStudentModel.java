/*
 * Loads student data from the server: the users tied to a class, and the answer record of one
 * student. Each method encrypts the device token into "param" and posts it with the plain token
 * and the identifying codes to a path resolved by getUri. It then logs the parameter set and
 * passes the response to the caller's Callback. The shared tag lets the caller cancel both
 * requests together, and the cache mode may return a stored reply before the network one.
 */
package com.gardavio.eng100.listening.pro.mine.model;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseModel;
import com.gardavio.eng100.base.utils.DESUtils;
import com.gardavio.eng100.base.utils.LogUtils;

public class LoadStudentModel extends BaseModel {
    private String url, stuRecordUrl;

    public LoadStudentModel() {
        url = "/Users/GetUsers/";
        stuRecordUrl = "/Answer/GetUserRecord/";
    }

    public void getStudentInfo(String tag, String ucode, String classcode, String devicetoken, Callback callback) {
        String param = DESUtils.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("classcode", classcode);
        params.put("devicetoken", devicetoken);
        params.put("param", param);
        LogUtils.i(params.toString());
        OkGo.<String>post(getUri(url)).tag(tag).cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST).params(params).execute(callback);
    }


    /**
     * ucode identifies the requesting user and stucode the student whose record is fetched; they
     * go out under separate keys.
     */
    public void getStuRecord(String tag, String ucode, String stucode, String devicetoken, Callback callback) {
        String param = DESUtils.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("stucode", stucode);
        params.put("devicetoken", devicetoken);
        params.put("param", param);
        LogUtils.i(params.toString());
        OkGo.<String>post(getUri(stuRecordUrl)).tag(tag).cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST).params(params).execute(callback);
    }
}
