/*
 * Builds the login-related POST requests and hands each to OkGo with caching switched off. Each
 * request is tagged with the caller's object, and the caller's callback is passed straight
 * through, so responses are handled entirely by the caller. Each method fills a fresh HttpParams,
 * and some put a DES-encrypted copy of one field under "param" beside the plain fields. Any
 * exception thrown while building the request is printed and swallowed, and in that case the
 * callback receives nothing.
 */
package com.gardavio.eng100.base.ui.login.model;

import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.gardavio.eng100.base.ui.BaseModel;
import com.gardavio.eng100.base.utils.DESUtils;
import com.gardavio.eng100.base.utils.LogUtils;

public class LoginModel extends BaseModel {

    /**
     * These paths are relative; each is passed through getUri from the base model before posting.
     */
    private String LOGIN_URL = "/Users/Login/";
    private String KEY_CODE_URL = "/CheckCode/GetKeyCode/";

    private String APPLY_URL = "/Users/ReplayChangeDevice/";

    /**
     * 功能: 获取密码密钥
     */
    public void getKeyCode(Object tag, String mobile, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            // The encrypted form goes under "param" while the plain mobile is also sent under
            // "mobile", so the request carries both.
            String desMobile = DESUtils.encryptString(mobile);
            LogUtils.i("DES", desMobile);
            params.put("param", desMobile, false);
            params.put("mobile", mobile, false);
            LogUtils.i("getKeyCode", params.toString());
            PostRequest<String> postRequest = OkGo.<String>post(getUri(KEY_CODE_URL)).tag(tag);
            // NO_CACHE makes every call go to the server, so a stale key or login reply is never
            // served from a cache.
            postRequest.cacheMode(CacheMode.NO_CACHE).params(params).execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 功能：登录系统
     */
    public void requestLogin(Object tag, String mobile,String password, String devicetoken, String uDeviceToken, String thirdtype, String opencode, Callback callback) {
        try {
            // TextUtils.isEmpty is true for both null and "", so either one is sent as thirdtype
            // "0" and the field is never blank.
            if (TextUtils.isEmpty(thirdtype)) {
                thirdtype = "0";
            }
            HttpParams params = new HttpParams();
            params.put("mobile", mobile, false);
            params.put("password", password, false);
            params.put("devicetoken", devicetoken, false);
            params.put("udevicetoken", uDeviceToken, false);
            params.put("thirdtype", thirdtype, false);
            params.put("opencode", opencode, false);
            LogUtils.i(params.toString());
            PostRequest<String> postRequest = OkGo.<String>post(getUri(LOGIN_URL)).tag(tag);
            postRequest.cacheMode(CacheMode.NO_CACHE).params(params).execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestApply(String tag, String mobile, String devicetoken, String uDeviceToken, Callback callback) {
        try {
            // Here "param" carries the encrypted devicetoken, not the mobile.
            String dMobile = DESUtils.encryptString(devicetoken);
            HttpParams params = new HttpParams();
            params.put("mobile", mobile, false);
            params.put("devicetoken", devicetoken, false);
            params.put("param", dMobile, false);
            params.put("udevicetoken", uDeviceToken, false);
            PostRequest<String> postRequest = OkGo.<String>post(getUri(APPLY_URL)).tag(tag);
            postRequest.cacheMode(CacheMode.NO_CACHE).params(params).execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
