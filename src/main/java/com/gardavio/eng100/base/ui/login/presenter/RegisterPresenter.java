/*
 * Drives the phone-number flows of registration, password change and password reset for a
 * RegisterView. It validates input with the shared checks in UserPresenter, calls RegisterModel,
 * and turns each JSON reply into view calls. getInviteCode must succeed first: its reply carries
 * the key and IV kept in keyIvMap, and register, modifyPWD and forgetPWD send no password until
 * that map exists, reporting VERIFICATION_ERROR instead. Each request shows progress when it
 * starts and hides it when it finishes, and the callbacks check getView() before every view call.
 * Successful register and forgetPWD replies go to initSyncUserInfo, which stores a newly
 * registered user locally and then reports success.
 */
package com.gardavio.eng100.base.ui.login.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.bean.ResultInfo;
import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.db.InsertDao;
import com.gardavio.eng100.base.ui.login.model.RegisterModel;
import com.gardavio.eng100.base.ui.login.view.RegisterView;
import com.gardavio.eng100.base.ui.login.view.UserState;
import com.gardavio.eng100.base.utils.DESUtils;
import com.gardavio.eng100.base.utils.GsonUtil;
import com.gardavio.eng100.base.utils.LogUtils;
import com.gardavio.eng100.base.utils.NetUtils;
import com.gardavio.eng100.base.utils.UIUtils;
import com.gardavio.eng100.base.utils.AnalyticsUtils;
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl;
import com.gardavio.eng100.base.utils.rxjava.RxUtils;

import java.util.HashMap;
import java.util.Map;

public class RegisterPresenter extends UserPresenter<RegisterView> {
    private final RegisterModel registerModel = new RegisterModel();
    /**
     * Key and IV from the latest successful getInviteCode reply, stored under "KEY" and "IV". It
     * stays null until the first success, and every password encryption reads it at call time.
     */
    private Map<String, String> keyIvMap;

    public RegisterPresenter(AppCompatActivity context) {
        super(context);
    }

    /**
     * Requests a verification code for mobile, and passes from to the model unchanged. When
     * offline it reports a failure at once and sends no request; an invalid number also stops
     * before any request.
     */
    public void getInviteCode(String from, String mobile) {
        if (!NetUtils.isNetworkAvailable()) {
            if (getView() != null) {
                getView().registerFailure("请连接网络！");
            }
        } else if (!checkMobile(mobile, this.getView())) {
        } else {
            registerModel.getInviteCode(getTag(), from, mobile, new StringCallback() {
                @Override
                public void onStart(Request<String, ? extends Request> request) {
                    super.onStart(request);

                    if (getView() != null) {
                        getView().showProgress();
                    }
                }

                @Override
                public void onSuccess(Response<String> response) {
                    String json = response.body();
                    try {
                        BaseInfo mBaseInfo = GsonUtil.json2Bean(json, BaseInfo.class);
                        // Only code "0000" counts as success. Any other code passes the server's
                        // message to verificationCodeFailure. An exception while parsing either
                        // level lands in the catch and reports VERIFICATION_SEND_FAIL, and in that
                        // case keyIvMap is left as it was.
                        if ("0000".equals(mBaseInfo.getCode())) {
                            ResultInfo mResultInfo = GsonUtil.json2Bean(mBaseInfo.getData(), ResultInfo.class);
                            // A new map replaces any earlier one, so after two successful requests
                            // the password is encrypted with the second pair.
                            keyIvMap = new HashMap<>();
                            keyIvMap.put("KEY", mResultInfo.getKey());
                            keyIvMap.put("IV", mResultInfo.getIV());
                            if (getView() != null) {
                                getView().checkVerificationCode(UserState.VERIFICATION_SEND_SUCCESS);
                            }
                        } else {
                            String msg = mBaseInfo.getMsg();
                            if (getView() != null) {
                                getView().verificationCodeFailure(msg);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (getView() != null) {
                            getView().checkVerificationCode(UserState.VERIFICATION_SEND_FAIL);
                        }
                    }
                }

                // Runs after the request ends, whether it succeeded or failed, so the progress
                // shown in onStart is always dismissed.
                @Override
                public void onFinish() {
                    super.onFinish();

                    if (getView() != null) {
                        getView().hideProgress();
                    }
                }
            });
        }
    }

    /**
     * 修改密码
     *
     * @param type        网络请求状态
     * @param uCode       用户编码
     * @param deviceToken 推送 token
     * @param mobile      用户手机号
     * @param pwd         用户新密码
     * @param checkCode   验证码
     */
    public void modifyPWD(int type, String uCode, String deviceToken, String mobile, String pwd, String checkCode) {
        // decideNet has already told the view about a missing connection when it returns true, so
        // the method only has to stop here.
        if (decideNet(type)) {
            return;
        }
        // Checks run in a fixed order: mobile, verification code, password, key pair. The first
        // failure reports its own state and stops, so an empty code is reported even when the
        // password is also invalid.
        if (checkMobile(mobile, this.getView())) {
            if (TextUtils.isEmpty(checkCode)) {
                getView().checkVerificationCode(UserState.VERIFICATION_ERROR);
            } else {
                if (!checkPassword(pwd, this.getView())) {
                    return;
                }
                // Without a key pair from getInviteCode the password cannot be encrypted, so the
                // request is not sent and the view gets a verification error instead.
                if (keyIvMap == null) {
                    if (getView() != null) {
                        getView().checkVerificationCode(UserState.VERIFICATION_ERROR);
                    }
                } else {
                    // Only the encrypted password is sent. The mobile number is validated but not
                    // passed on, and the user is identified by uCode.
                    String encrpyPWD = DESUtils.encryptString(pwd, keyIvMap.get("KEY"), keyIvMap.get("IV"));
                    registerModel.modifyPWD(getTag(), uCode, deviceToken, encrpyPWD, checkCode, new StringCallback() {
                        @Override
                        public void onStart(Request<String, ? extends Request> request) {
                            super.onStart(request);
                            if (getView() != null) {
                                getView().showProgress();
                            }
                        }

                        // A failed request shows a fixed failure message instead of a server
                        // message, because no reply body is parsed on this path.
                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            if (getView() != null) {
                                getView().registerFailure("修改失败！");
                            }
                        }

                        @Override
                        public void onSuccess(Response<String> response) {
                            try {
                                String json = response.body();
                                BaseInfo mBaseInfo = GsonUtil.json2Bean(json, BaseInfo.class);
                                String code = mBaseInfo.getCode();
                                String result = mBaseInfo.getMsg();
                                // On "0000" the server's message is shown as the success text; for
                                // any other code the same field is shown as the failure reason.
                                if ("0000".equals(code)) {
                                    if (getView() != null) {
                                        getView().registerSuccess(result);
                                    }
                                } else {
                                    if (getView() != null) {
                                        getView().registerFailure(result);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (getView() != null) {
                                    getView().registerFailure("修改失败！");
                                }
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            if (getView() != null) {
                                getView().hideProgress();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * @param type 网络请求状态
     * @return true:出错返回；false:正常使用
     */
    private boolean decideNet(int type) {
        final boolean result;
        // Example: with no network, the view gets the retry message and the caller receives true,
        // which means abort. With a network, nothing is shown and false lets the caller continue.
        if (!NetUtils.isNetworkAvailable()) {
            if (getView() != null) {
                getView().registerFailure("请连接网络后，再试试！");
            }
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 用户注册
     *
     * @param phone            用户手机号
     * @param checkcode        验证码
     * @param password         用户密码
     * @param deviceToken      推送 token
     * @param uDeviceToken     用户设备 token
     * @param thirdType        第三方类型
     * @param thirdOpenCodeStr 第三方返回的openid
     */
    public void register(String phone, String checkcode, String password, String deviceToken, String uDeviceToken
            , String thirdType, String thirdOpenCodeStr) {
        // Uses the same validation order and key-pair requirement as modifyPWD, but register does
        // not check connectivity first.
        if (checkMobile(phone, this.getView())) {
            if (TextUtils.isEmpty(checkcode)) {
                if (getView() != null) {
                    getView().checkVerificationCode(UserState.VERIFICATION_ERROR);
                }
            } else {
                if (!checkPassword(password, this.getView())) {
                    return;
                }
                if (keyIvMap == null) {
                    if (getView() != null) {
                        getView().checkVerificationCode(UserState.VERIFICATION_ERROR);
                    }
                } else {
                    // Only the password is encrypted. Phone, checkcode, both tokens and the
                    // third-party fields go to the model as given.
                    String encryPWD = DESUtils.encryptString(password, keyIvMap.get("KEY"), keyIvMap.get("IV"));
                    registerModel.registerApp(getTag(), phone, checkcode, encryPWD, deviceToken, uDeviceToken,
                            thirdType, thirdOpenCodeStr, new StringCallback() {
                                @Override
                                public void onStart(Request<String, ? extends Request> request) {
                                    super.onStart(request);
                                    if (getView() != null) {
                                        getView().showProgress();
                                    }
                                }

                                @Override
                                public void onSuccess(Response<String> response) {
                                    LogUtils.i(response.body());
                                    try {
                                        String json = response.body();
                                        BaseInfo mBaseInfo = GsonUtil.json2Bean(json, BaseInfo.class);
                                        String code = mBaseInfo.getCode();
                                        String msg = mBaseInfo.getMsg();
                                        // Both "0000" and "6007" hand the full reply to
                                        // initSyncUserInfo, but only "0000" records the
                                        // registration analytics event. Any other code shows the
                                        // server's message as a failure.
                                        if ("0000".equals(code)) {
                                            initSyncUserInfo(0, json);
                                            // 注册
                                            AnalyticsUtils.trackEventWithPairs("e3e65eb824714438bd6b8f850d0441f4", "Type", "注册");
                                        } else if ("6007".equals(code)) {
                                            initSyncUserInfo(0, json);
                                        } else {
                                            if (getView() != null) {
                                                getView().registerFailure(msg);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        if (getView() != null) {
                                            getView().registerFailure("注册异常");
                                        }
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    if (getView() != null) {
                                        getView().hideProgress();
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * 忘记密码
     *
     * @param phone       用户手机号
     * @param checkcode   验证码
     * @param password    用户密码
     * @param deviceToken 推送 token
     */
    public void forgetPWD(String phone, String checkcode, String password, String deviceToken) {
        // Runs the same mobile, code, password and key-pair checks as register, then sends phone,
        // code, the encrypted password and the push token through the model's forgetPWD.
        if (checkMobile(phone, getView())) {
            if (TextUtils.isEmpty(checkcode)) {
                getView().checkVerificationCode(UserState.VERIFICATION_ERROR);
            } else {
                if (!checkPassword(password, getView())) {
                    return;
                }
                if (keyIvMap == null) {
                    getView().checkVerificationCode(UserState.VERIFICATION_ERROR);
                } else {
                    String encryPWD = DESUtils.encryptString(password, keyIvMap.get("KEY"), keyIvMap.get("IV"));
                    registerModel.forgetPWD(getTag(), phone, checkcode, encryPWD, deviceToken, new StringCallback() {
                        @Override
                        public void onStart(Request<String, ? extends Request> request) {
                            super.onStart(request);
                            if (getView() != null) {
                                getView().showProgress();
                            }
                        }

                        @Override
                        public void onSuccess(Response<String> response) {
                            LogUtils.i(response.body());
                            try {
                                String json = response.body();
                                BaseInfo mBaseInfo = GsonUtil.json2Bean(json, BaseInfo.class);
                                String code = mBaseInfo.getCode();
                                String msg = mBaseInfo.getMsg();
                                // Passing type 1 makes initSyncUserInfo skip the local database
                                // writes, so a reset only reports success and any coupon alert.
                                if ("0000".equals(code)) {
                                    initSyncUserInfo(1, json);
                                } else {
                                    if (getView() != null) {
                                        getView().registerFailure(msg);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (getView() != null) {
                                    getView().registerFailure("忘记密码操作异常");
                                }
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            if (getView() != null) {
                                getView().hideProgress();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 注册或忘记密码后用 rxjava 同步用户信息, 注册时插入数据库
     *
     * @param type 0 注册 或者 1 忘记密码
     * @param json 接口返回的 json
     */
    private void initSyncUserInfo(int type, String json) {
        // Only the raw json is passed in, so the reply is parsed again inside the emitter. Trace:
        // for type 0 with "0000", data is parsed as UserInfo and written through insertUser,
        // insertWordUser and insertLoginUser before emitting. Type 0 with "6007", or type 1 with
        // "0000", emits without touching the database. Every branch emits the parsed BaseInfo, so
        // the observer sees any code.
        RxUtils.execute(e -> {
            BaseInfo mBaseInfo = GsonUtil.json2Bean(json, BaseInfo.class);
            String code = mBaseInfo.getCode();
            if ("0000".equals(code)) {
                if (type == 0) {
                    UserInfo mUserInfo = GsonUtil.json2Bean(mBaseInfo.getData(), UserInfo.class);
                    InsertDao db = new InsertDao(UIUtils.getContext());
                    db.insertUser(mUserInfo);
                    db.insertWordUser(mUserInfo);
                    db.insertLoginUser(mUserInfo);
                }
                e.onNext(mBaseInfo);
            } else if ("6007".equals(code)) {
                e.onNext(mBaseInfo);
            } else {
                e.onNext(mBaseInfo);
            }
        }, new ObserverImpl<BaseInfo>() {
            @Override
            public void onNext(BaseInfo mBaseInfo) {
                super.onNext(mBaseInfo);
                String msg = mBaseInfo.getMsg();
                boolean alert = mBaseInfo.isAlert();
                if (alert) {
                    if (getView() != null) {
                        getView().showCouponDialog(mBaseInfo.getAlertImg());
                    }
                }
                if (getView() != null) {
                    getView().registerSuccess(msg);
                }
            }
        }, this.getContext());
    }
}
