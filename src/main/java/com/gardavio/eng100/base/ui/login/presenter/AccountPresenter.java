/*
 * Presenter for account actions: sending SMS codes, registering, resetting and changing passwords.
 * Each action first checks its inputs and the network, reporting problems to the view through
 * state callbacks. Then it calls AccountApi with an AccountCallback that shows and hides loading
 * and parses the JSON body into BaseInfo. A successful code request stores a key and IV, and every
 * later password submission is encrypted with them; checkForm refuses to submit until they are
 * set.
 */
package com.gardavio.eng100.base.ui.login.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.bean.ResultInfo;
import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.db.StudyRecordDao;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.ui.login.a.AccountApi;
import com.gardavio.eng100.base.ui.login.view.LoginView;
import com.gardavio.eng100.base.ui.login.view.UserState;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.DESUtils;
import com.gardavio.eng100.base.utils.GsonUtil;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.PatternUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 * 账号：发送短信验证码、注册、找回密码、修改密码。
 * 验证码接口返回的 Key/IV 用于加密随后提交的密码，所以提交前必须先成功获取验证码。
 */
public class AccountPresenter extends ActivityPresenter<LoginView> {

    /**
     * Compared as strings with BaseInfo.getCode(); any other code is treated as failure.
     */
    private static final String SUCCESS_CODE = "0000";
    /**
     * With this code, register still takes the success path.
     */
    private static final String CLASS_CODE_ERROR = "6007";

    /**
     * Both stay null until sendVerificationCode succeeds, and each later successful send replaces
     * them.
     */
    private String key;
    private String iv;

    public AccountPresenter(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * The value is stored through setTitle, and getTitle passes it as the first argument of every
     * AccountApi call.
     */
    public void setTag(String tag) {
        setTitle(tag);
    }

    /**
     * 发送短信验证码
     *
     * @param from register 注册，forgetpwd 忘记密码，resetpwd 修改密码
     */
    public void sendVerificationCode(String from, String mobile) {
        // A bad mobile is reported before the network check, so only one error reaches the view.
        if (!checkMobile(mobile) || !checkNetwork()) {
            return;
        }
        new AccountApi().requestCheckCode(getTitle(), from, mobile, new AccountCallback() {
            @Override
            protected void onResult(BaseInfo info) {
                if (SUCCESS_CODE.equals(info.getCode())) {
                    // The Key and IV come from the data field of the response body.
                    ResultInfo resultInfo = GsonUtil.json2Bean(info.getData(), ResultInfo.class);
                    key = resultInfo.getKey();
                    iv = resultInfo.getIV();
                    getView().onVerificationState(UserState.VERIFICATION_SEND_SUCCESS);
                } else {
                    getView().onVerificationError(info.getMsg());
                }
            }
        });
    }

    /**
     * 注册，成功后保存用户为当前登录用户
     */
    public void register(String mobile, String checkCode, String password, String deviceToken, String uDeviceToken,
                         String thirdType, String openCode) {
        // checkForm also fails if no code has been sent successfully yet, because key and iv are
        // still null.
        if (!checkForm(mobile, checkCode, password) || !checkNetwork()) {
            return;
        }
        // Only the password is encrypted; the mobile, check code and other fields are sent as
        // given.
        new AccountApi().register(getTitle(), mobile, checkCode, encrypt(password), deviceToken, uDeviceToken,
                thirdType, openCode, new AccountCallback() {
                    @Override
                    protected void onResult(BaseInfo info) {
                        // 6007 班级码错误时账号已注册成功
                        if (SUCCESS_CODE.equals(info.getCode()) || CLASS_CODE_ERROR.equals(info.getCode())) {
                            // The same UserInfo is stored as the current user even when the class
                            // code was rejected.
                            saveUser(GsonUtil.json2Bean(info.getData(), UserInfo.class));
                            if (info.isAlert()) {
                                getView().onCouponReceived(info.getAlertImg());
                            }
                            getView().onSubmitSuccess(info.getMsg());
                        } else {
                            getView().onRequestError(info.getMsg());
                        }
                    }
                });
    }

    /**
     * 忘记密码：用短信验证码设置新密码
     */
    public void resetPassword(String mobile, String checkCode, String password, String deviceToken) {
        if (!checkForm(mobile, checkCode, password) || !checkNetwork()) {
            return;
        }
        // SubmitCallback handles the result in the same way as for changePassword.
        new AccountApi().resetPassword(getTitle(), mobile, checkCode, encrypt(password), deviceToken, new SubmitCallback());
    }

    /**
     * 修改已登录用户的密码
     *
     * @param type 调用方的请求类型（不影响请求）
     */
    public void changePassword(int type, String userCode, String deviceToken, String mobile, String password, String checkCode) {
        // The mobile is only validated here, not sent; the request identifies the user by
        // userCode.
        if (!checkForm(mobile, checkCode, password) || !checkNetwork()) {
            return;
        }
        new AccountApi().savePassword(getTitle(), userCode, deviceToken, encrypt(password), checkCode, new SubmitCallback());
    }

    private String encrypt(String password) {
        // checkForm ensures key and iv are non-null before this is reached.
        return DESUtils.encryptString(password, key, iv);
    }

    private void saveUser(UserInfo userInfo) {
        // The one parsed UserInfo is written through three DAO saves: student, word user and login
        // record.
        StudyRecordDao dao = new StudyRecordDao(AndroidUtils.getAppContext());
        dao.saveStudent(userInfo);
        dao.saveWordUser(userInfo);
        dao.saveLoginRecord(userInfo);
    }

    private boolean checkNetwork() {
        if (NetworkUtils.isNetworkConnected()) {
            return true;
        }
        // Without a view, the check still fails, just silently.
        if (getView() != null) {
            getView().onRequestError(AppUtils.getNoNetworkPrompt());
        }
        return false;
    }

    private boolean checkMobile(String mobile) {
        UserState state = null;
        // Example: "" gives MOBILE_EMPTY, and a non-empty value rejected by PatternUtils.isMobile
        // gives MOBILE_IRREGULARITY; either way the method returns false.
        if (TextUtils.isEmpty(mobile)) {
            state = UserState.MOBILE_EMPTY;
        } else if (!PatternUtils.isMobile(mobile)) {
            state = UserState.MOBILE_IRREGULARITY;
        }
        if (state != null && getView() != null) {
            getView().onMobileState(state);
        }
        return state == null;
    }

    /**
     * 手机号、验证码、密码都有效，且已取得加密密码用的 Key/IV
     */
    private boolean checkForm(String mobile, String checkCode, String password) {
        // Mobile errors come from checkMobile through onMobileState; the remaining checks report
        // through onFormState.
        if (!checkMobile(mobile)) {
            return false;
        }
        UserState state = null;
        // The first failed check wins. Example: a valid mobile, code "1234" and an empty password
        // give PASSWORD_EMPTY, without testing the password pattern or the key.
        if (TextUtils.isEmpty(checkCode)) {
            state = UserState.VERIFICATION_EMPTY;
        } else if (TextUtils.isEmpty(password)) {
            state = UserState.PASSWORD_EMPTY;
        } else if (!PatternUtils.isPassword(password)) {
            state = UserState.PASSWORD_ERROR;
        } else if (key == null || iv == null) {
            state = UserState.VERIFICATION_ERROR;
        }
        if (state != null && getView() != null) {
            getView().onFormState(state);
        }
        return state == null;
    }

    /**
     * 显示加载、解析返回，视图已解绑时不回调
     */
    private abstract class AccountCallback extends StringCallback {
        @Override
        public void onStart(Request<String, ? extends Request> request) {
            super.onStart(request);
            if (getView() != null) {
                // Loading is shown only while a view is attached; onFinish hides it the same way.
                getView().showLoading();
            }
        }

        @Override
        public void onSuccess(Response<String> response) {
            // If the view was detached while the request ran, the response is dropped unparsed.
            // This early return also lets onResult use getView() without its own null check.
            if (getView() == null) {
                return;
            }
            BaseInfo info;
            try {
                // A body that does not parse as BaseInfo reports a data error and skips onResult.
                info = GsonUtil.json2Bean(response.body(), BaseInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
                getView().onRequestError("数据异常");
                return;
            }
            onResult(info);
        }

        protected abstract void onResult(BaseInfo info);

        @Override
        public void onError(Response<String> response) {
            super.onError(response);
            if (getView() != null) {
                // Any transport failure is shown as a network prompt, whatever its cause.
                getView().onRequestError("请检查网络");
            }
        }

        @Override
        public void onFinish() {
            // Runs after both success and error, so loading is always hidden and completion
            // reported if a view is present.
            super.onFinish();
            if (getView() != null) {
                getView().hideLoading();
                getView().onRequestComplete();
            }
        }
    }

    /**
     * 提交新密码的返回
     */
    private class SubmitCallback extends AccountCallback {
        @Override
        protected void onResult(BaseInfo info) {
            // Shared by reset and change password: the server message goes to onSubmitSuccess or
            // onRequestError depending on the code.
            if (SUCCESS_CODE.equals(info.getCode())) {
                getView().onSubmitSuccess(info.getMsg());
            } else {
                getView().onRequestError(info.getMsg());
            }
        }
    }
}
