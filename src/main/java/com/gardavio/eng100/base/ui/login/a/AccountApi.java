/*
 * Sends account requests with OkGo: getting a verification code, registering, saving a password
 * and resetting a forgotten one. Each method fills HttpParams, posts it to a fixed path passed
 * through appendBaseUrl with caching off, and hands the response to the caller's Callback. Any
 * exception while building or sending is printed and swallowed. In that case the callback hears
 * nothing, and the caller cannot tell that the request never went out.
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

public class AccountApi extends BaseApiComponent {

    private String checkCodeUrl;
    private String keyCodeUrl;
    private String savePasswordUrl;
    private String forgetPasswordUrl;

    /**
     * 注册
     */
    private String registerUrl;


    /**
     * Paths are stored relative and passed to appendBaseUrl each time a request is built.
     */
    public AccountApi() {
        checkCodeUrl = "/CheckCode/GetCode/";
        keyCodeUrl = "/CheckCode/GetKeyCode/";
        savePasswordUrl = "/Users/SavePassWord/";
        forgetPasswordUrl = "/Users/ForgetPassWord/";
        registerUrl = "/Users/Reg/";
    }

    /**
     * 请求验证码
     */

    public void requestCheckCode(Object tag, String accountType, String ucode, Callback callback) {
        try {

            // Here the encrypted "param" comes from the account ucode, which is also sent as
            // "mobile". The password calls below encrypt the device token instead.
            String des = DesCryptoUtils.encryptUrlWithDefaultKey(ucode);
            HttpParams params = new HttpParams();
            params.put("param", des);
            params.put("mobile", ucode);
            params.put("from", accountType);
            LevelLogger.info("Register", ucode + "，" + des);
            // With NO_CACHE the reply always comes from the network, so a failed request reaches
            // only the callback's error path.
            OkGo.<String>post(appendBaseUrl(checkCodeUrl))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(params)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts mobile, check code, password, both device tokens and the third-party type and code,
     * all as given.
     */
    public void register(Object tag, String ucode, String checkcode, String password, String devicetoken, String udevicetoken
            , String thirdType, String openCode, Callback callback) {

        try {
            // A null or empty thirdType is sent as "0"; any other value passes through unchanged.
            if (TextUtils.isEmpty(thirdType)) {
                thirdType = "0";
            }
            // Unlike the other requests in this class, registration carries no encrypted "param".
            HttpParams params = new HttpParams();
            params.put("mobile", ucode);
            params.put("checkcode", checkcode);
            params.put("password", password);
            params.put("devicetoken", devicetoken);
            params.put("udevicetoken", udevicetoken);
            params.put("thirdtype", thirdType);
            params.put("opencode", openCode);
            OkGo.<String>post(appendBaseUrl(registerUrl))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(params)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存密码
     */
    public void savePassword(String tag, String ucode, String devicetoken, String password, String opencode, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            // The device token is what gets encrypted. The account goes under "ucode", and
            // opencode is sent as "checkcode".
            String des = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken);
            LevelLogger.info("DES", des);
            params.put("param", des);
            params.put("ucode", ucode);
            params.put("devicetoken", devicetoken);
            params.put("password", password);
            params.put("checkcode", opencode);
            OkGo.<String>post(appendBaseUrl(savePasswordUrl))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(params)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重置密码
     */
    public void resetPassword(String tag, String ucode, String opencode, String password, String devicetoken, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            // Sends the same fields as savePassword, but the account goes under "mobile" and the
            // request posts to the forgot-password path.
            String des = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken);
            LevelLogger.info("DES", des);
            params.put("param", des);
            params.put("mobile", ucode);
            params.put("devicetoken", devicetoken);
            params.put("password", password);
            params.put("checkcode", opencode);
            OkGo.<String>post(appendBaseUrl(forgetPasswordUrl))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(params)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
