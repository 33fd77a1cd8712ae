/*
 * Builds the login-flow requests with OkGo: fetching a key code, logging in and moving an account
 * to a new device. Each one posts HttpParams to a fixed path with caching off and reports through
 * the caller's Callback. Exceptions are printed and swallowed, so the callback may never be
 * called.
 */
package com.gardavio.eng100.base.ui.login.a;

import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseApiComponent;
import com.gardavio.eng100.base.utils.DesCryptoUtils;
import com.gardavio.eng100.base.utils.LevelLogger;

public class LoginApi extends BaseApiComponent {

    private String loginUrl;
    private String keyCodeUrl;

    private String changeDeviceUrl;

    public LoginApi() {
        loginUrl = "/Users/Login/";
        keyCodeUrl = "/CheckCode/GetKeyCode/";
        changeDeviceUrl = "/Users/ReplayChangeDevice/";
    }


    /**
     * 获取验证码的秘钥
     */
    public void getKeyCode(Object tag, String mobile, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            // The encrypted "param" is made from the mobile number, which is also sent in plain
            // form.
            String des = DesCryptoUtils.encryptUrlWithDefaultKey(mobile);
            LevelLogger.info("DES", des);
            params.put("param", des);
            params.put("mobile", mobile);
            LevelLogger.info("getKeyCode", params.toString());
            // NO_CACHE means a failed request here is never answered from OkGo's cache.
            OkGo.<String>post(appendBaseUrl(keyCodeUrl))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(params)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录请求
     */
    public void login(Object tag, String mobile, String keyCode, String devicetoken, String udevicetoken, String thirdType, String opencode, Callback callback) {
        try {
            // A null or empty thirdType becomes "0", as in AccountApi.register.
            if (TextUtils.isEmpty(thirdType)) {
                thirdType = "0";
            }
            // Login adds no encrypted "param".
            HttpParams params = new HttpParams();
            params.put("mobile", mobile);
            // The keyCode argument travels in the "password" field.
            params.put("password", keyCode);
            params.put("devicetoken", devicetoken);
            params.put("udevicetoken", udevicetoken);
            params.put("thirdtype", thirdType);
            params.put("opencode", opencode);
            OkGo.<String>post(appendBaseUrl(loginUrl))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(params)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 换绑设备
     */
    public void replayChangeDevice(String tag, String mobile, String devicetoken, String udevicetoken, Callback callback) {
        // The tag is a String here, while getKeyCode and login accept any Object.
        try {
            // Here the device token, not the mobile number, is what gets encrypted into "param".
            String des = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken);
            HttpParams params = new HttpParams();
            params.put("mobile", mobile);//用户账号
            params.put("devicetoken", devicetoken);//设备码
            params.put("param", des);//des加密结果
            // udevicetoken is sent without encryption.
            params.put("udevicetoken", udevicetoken);
            OkGo.<String>post(appendBaseUrl(changeDeviceUrl))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(params)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
