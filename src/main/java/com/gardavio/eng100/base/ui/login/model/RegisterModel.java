/*
 * Builds POST requests for verification codes, registration and password changes, each sent
 * through OkGo with caching switched off. Every method creates its own HttpParams, resolves a
 * relative path through getUri from the base model, tags the request with the caller's object, and
 * passes the caller's callback straight to execute. The code-request, change-password and
 * forgot-password calls add a DES-encrypted value under "param". For the code request that value
 * is the encrypted mobile, and for the two password calls it is the encrypted devicetoken. Any
 * exception while building a request is printed and swallowed, so no callback fires in that case.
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

public class RegisterModel extends BaseModel {
    /**
     * GET_KEY_CODE is declared here but none of the shown methods posts to it; only the other four
     * paths are used below.
     */
    private String GET_REGISTER_CODE_URL = "/CheckCode/GetCode/";

    private String GET_KEY_CODE = "/CheckCode/GetKeyCode/";

    private String modifyPwdUrl = "/Users/SavePassWord/";

    private String forgetPwdUrl = "/Users/ForgetPassWord/";

    private String REG_URL = "/Users/Reg/";

    /**
     * 功能: 获取验证码
     */
    public void getInviteCode(Object nettag, String from, String mobile, Callback callback) {
        try {
            // Encryption runs before any parameter is added, so if it throws, the catch block
            // skips the whole request.
            String encryptMobile = DESUtils.encryptString(mobile);
            HttpParams params = new HttpParams();
            params.put("param", encryptMobile, false);
            params.put("mobile", mobile, false);
            // "from" is passed through unchanged, which lets the server tell which screen asked
            // for the code.
            params.put("from", from, false);
            LogUtils.i("Register", mobile + "，" + encryptMobile);
            PostRequest<String> postRequest = OkGo.<String>post(getUri(GET_REGISTER_CODE_URL)).tag(nettag);
            postRequest.cacheMode(CacheMode.NO_CACHE).params(params).execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 功能: 用户注册
     */
    public void registerApp(Object nettag, String mobile, String verifycode, String password, String devicetoken, String uDeviceToken, String thirdtype, String opencode, Callback callback) {
        try {
            // A null or empty thirdtype is sent as "0", matching the login request's default.
            if (TextUtils.isEmpty(thirdtype)) {
                thirdtype = "0";
            }
            HttpParams params = new HttpParams();
            params.put("mobile", mobile, false);
            // The verification code is sent under "checkcode", the same key the two password
            // methods use below.
            params.put("checkcode", verifycode, false);
            params.put("password", password, false);
            params.put("devicetoken", devicetoken, false);
            params.put("udevicetoken", uDeviceToken, false);
            params.put("thirdtype", thirdtype, false);
            params.put("opencode", opencode, false);
            PostRequest<String> postRequest = OkGo.<String>post(getUri(REG_URL)).tag(nettag);
            postRequest.cacheMode(CacheMode.NO_CACHE).params(params).execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 功能: 修改密码
     */
    public void modifyPWD(String tag, String uCode, String devicetoken, String newpwd, String verifycode, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            // The encrypted devicetoken is logged and then sent under "param", and the plain
            // devicetoken is sent alongside it.
            String desMobile = DESUtils.encryptString(devicetoken);
            LogUtils.i("DES", desMobile);
            params.put("param", desMobile, false);
            // This call identifies the user by ucode; forgetPWD below identifies the user by
            // mobile instead.
            params.put("ucode", uCode, false);
            params.put("devicetoken", devicetoken, false);
            params.put("password", newpwd, false);
            params.put("checkcode", verifycode, false);
            PostRequest<String> postRequest = OkGo.<String>post(getUri(modifyPwdUrl)).tag(tag);
            postRequest.cacheMode(CacheMode.NO_CACHE).params(params).execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 功能: 忘记密码
     */
    public void forgetPWD(String tag, String mobile, String verifycode, String pwd,String devicetoken, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            // Builds the same "param" value as modifyPWD, from the devicetoken rather than the
            // mobile.
            String desMobile = DESUtils.encryptString(devicetoken);
            LogUtils.i("DES", desMobile);
            params.put("param", desMobile, false);
            params.put("mobile", mobile, false);
            params.put("devicetoken", devicetoken, false);
            params.put("password", pwd, false);
            params.put("checkcode", verifycode, false);
            PostRequest<String> postRequest = OkGo.<String>post(getUri(forgetPwdUrl)).tag(tag);
            postRequest.cacheMode(CacheMode.NO_CACHE).params(params).execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
