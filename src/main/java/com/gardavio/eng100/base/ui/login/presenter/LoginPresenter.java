/*
 * Drives phone-and-password login for an activity view. login first checks the mobile, the
 * password and the network locally. It then fetches a key and IV from the server, DES-encrypts the
 * password with them and chains into requestLogin. A successful login reply goes to
 * initSyncUserInfo, which parses it again on an io thread and stores the user's records, then
 * delivers success or error to the view on the main thread. verifyLogin sends a device-change
 * application for the same mobile and shows the server's message.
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
import com.gardavio.eng100.base.constant.PrefKeys;
import com.gardavio.eng100.base.db.StudyRecordDao;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.ui.login.a.LoginApi;
import com.gardavio.eng100.base.ui.login.view.LoginCallback;
import com.gardavio.eng100.base.ui.login.view.UserState;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.DESUtils;
import com.gardavio.eng100.base.utils.GsonUtil;
import com.gardavio.eng100.base.utils.LogUtils;
import com.gardavio.eng100.base.utils.NetUtils;
import com.gardavio.eng100.base.utils.PatternUtils;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.utils.UIUtils;
import com.gardavio.eng100.base.utils.AnalyticsUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class LoginPresenter extends ActivityPresenter<LoginCallback> {
    /**
     * Compared against each reply's code field: "0000" counts as success, 2012 routes the reply to
     * onApplyRequired, and 2013 goes to onLoginError like any other failure.
     */
    protected final String APPLY_LOGIN_CODE = "2012";
    protected final String APPLYING_CODE = "2013";
    private final LoginApi loginModel;
    /**
     * Holds the KEY and IV from the latest successful key fetch; it is replaced with a new map on
     * each one.
     */
    private HashMap<Object, Object> keyIvMap;

    public LoginPresenter(AppCompatActivity context) {
        super(context);
        loginModel = new LoginApi();
    }

    /**
     * 功能: 获取密码密钥
     */
    public void login(String mobile,
                           String password,
                           String devicetoken,
                           String uDeviceToken,
                           String thirdType,
                           String openCode) {
        //手机号未输入，停止执行
        if (!checkMobile(mobile)) {
            // checkMobile has already pushed the matching UserState to the view, so this return
            // ends the attempt without a further message.
            return;
        }
//密码未输入，弹出提示停止代码继续执行
        if (!checkPassword(password)) {
            return;
        }

//校验网络，如果无网，则停止执行并给出无网提示
        if (!NetUtils.isNetworkAvailable()) {
            // With no network, the prompt from AppUtils is shown as a login error and no request
            // is sent.
            if (getView() != null) {
                getView().onLoginError(AppUtils.getNoNetworkPrompt());
            }
            return;
        }

        // First of two chained requests: the key reply supplies the key and IV that encrypt the
        // password, so the login request is only started from this callback's success path.
        loginModel.getKeyCode(getTitle(), mobile, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    // onStart and onFinish bracket this request, so the loading indicator is shown
                    // and hidden around the key fetch.
                    getView().showLoading();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                LogUtils.i("获取加密字符串：" + result);
                try {
                    BaseInfo base = GsonUtil.json2Bean(result, BaseInfo.class);
                    String code = base.getCode();
                    String msg = base.getMsg();
                    // Only "0000" continues to login. Any other code shows the server's msg and
                    // stops. If parsing yields no ResultInfo, the getter call throws and the catch
                    // below reports a generic error.
                    if ("0000".equals(code)) {//OK，获取成功
                        ResultInfo resultInfo = GsonUtil.json2Bean(base.getData(), ResultInfo.class);
                        keyIvMap = new HashMap<>();
                        keyIvMap.put("KEY", resultInfo.getKey());
                        keyIvMap.put("IV", resultInfo.getIV());
                        String key = resultInfo.getKey();
                        String iv = resultInfo.getIV();
                        // The password is encrypted with the key and IV from this reply, so
                        // requestLogin receives only the encrypted form here.
                        String DES_password = DESUtils.encryptString(password, key, iv);
                        LogUtils.i("mobile:" + mobile);
                        requestLogin(getTitle(), mobile, DES_password, devicetoken, uDeviceToken, thirdType, openCode);
                    } else {//Fail,获取失败
                        if (getView() != null) {
                            getView().onLoginError(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getView().onLoginError("程序异常");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    // Transport failures end here with a network-check message, and no login
                    // request is made.
                    getView().onLoginError("请检查网络");
                }
            }


            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                LogUtils.i("缓存成功");
            }
        });
    }

    /**
     * 功能：登录系统
     */
    public void requestLogin(Object tag,
                             String mobile,
                             String password,
                             String devicetoken,
                             String uDeviceToken,
                             String thirdtype,
                             String opencode) {
        // The second step of the chain posts the encrypted password, and the reply code decides
        // which view callback runs.
        loginModel.login(tag, mobile, password, devicetoken, uDeviceToken, thirdtype, opencode, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                try {
                    BaseInfo baseInfo = GsonUtil.json2Bean(result, BaseInfo.class);
                    String code = baseInfo.getCode();
                    String msg = baseInfo.getMsg();
                    if ("0000".equals(code)) {
                        // Passes the raw body, not the parsed baseInfo, so initSyncUserInfo parses
                        // it a second time on a background thread.
                        initSyncUserInfo(result);
                        // Records an analytics event with Type set to the login label, only after
                        // a "0000" reply.
                        AnalyticsUtils.trackEventWithPairs("e3e65eb824714438bd6b8f850d0441f4", "Type", "登录");
                    } else if (APPLY_LOGIN_CODE.equals(code)) {
                        if (getView() != null) {
                            // Code 2012 asks the view to offer a device-change application, which
                            // verifyLogin then sends.
                            getView().onApplyRequired(msg);
                        }
                    } else if (APPLYING_CODE.equals(code)) {
                        if (getView() != null) {
                            getView().onLoginError(msg);
                        }
                    } else {
                        if (getView() != null) {
                            // Any unrecognised code shows the server's own msg.
                            getView().onLoginError(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getView() != null) {
                        // A reply that cannot be parsed is reported as a login failure, not as a
                        // network problem.
                        getView().onLoginError("登录失败");
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().onLoginError("访问失败");
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }
        });
    }



    /**
     * Runs the post-login sync off the main thread. The Observable parses the body, stores the
     * user's records and emits the parsed BaseInfo, and the Observer shows the result on the main
     * thread.
     */
    private void initSyncUserInfo(final String body) {
        //同步数据任务
        Observable<BaseInfo> observable = Observable.create(new ObservableOnSubscribe<BaseInfo>() {
            public void subscribe(ObservableEmitter<BaseInfo> e) throws Exception {
                try {
                    BaseInfo base = GsonUtil.json2Bean(body, BaseInfo.class);
                    String code = base.getCode();
                    //同步数据
                    if ("0000".equals(code)) {
                        // The agreement flag is updated before the teacher check, so teacher
                        // accounts receive it too.
                        AppUtils.updateIsAlertAgreement(base.getIsAlertAgreeMent());
                        UserInfo userInfo = GsonUtil.json2Bean(base.getData(), UserInfo.class);
                        String isTeacher = userInfo.getIsTeacher();
                        // A teacher account ("1") skips local storage. loadUserInfo is called from
                        // this io-thread subscribe and the method returns without emitting, so the
                        // observer gets neither onNext nor onComplete, and onLoginSuccess is not
                        // called for teachers.
                        if (!TextUtils.isEmpty(isTeacher) && "1".equals(isTeacher)) {
                            if (getView() != null) {
                                getView().loadUserInfo();
                            }
                            return;
                        }
                        // Saves the student, the word user and a login record from the same
                        // UserInfo before the sync flag is set.
                        StudyRecordDao insertDao = new StudyRecordDao(UIUtils.getContext());
                        insertDao.saveStudent(userInfo);
                        insertDao.saveWordUser(userInfo);
                        insertDao.saveLoginRecord(userInfo);
                        // the word module downloads this user's word data on its next entry
                        SpUtils.put(PrefKeys.cacheName, PrefKeys.isWordDataSync, true);
                    }
                    // Emits base whatever its code, so the observer's else branch covers a
                    // non-"0000" body. A "0000" body reaches here only after its records are
                    // saved.
                    e.onNext(base);
                    e.onComplete();//表示任务结束
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Parse or storage exceptions go to the observer's onError, which shows a
                    // login-data error.
                    e.onError(ex);
                }
            }
        });

        Observer observer = new Observer<BaseInfo>() {
            public void onSubscribe(Disposable d) {
            }

            public void onNext(BaseInfo baseInfo) {
                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                if ("0000".equals(code)) {//OK，获取成功
                    // When the reply asks for an alert, the coupon image is passed to the view
                    // before onLoginSuccess, so both callbacks fire in that order.
                    boolean alert = baseInfo.isAlert();
                    if (alert) {
                        String alertImg = baseInfo.getAlertImg();
                        if (getView() != null) {
                            getView().onCouponReceived(alertImg);
                        }
                    }
                    if (getView() != null) {
                        getView().onLoginSuccess(msg);
                    }
                } else {//Fail,获取失败
                    if (getView() != null) {
                        getView().onLoginError(msg);
                    }
                }
            }

            public void onError(Throwable e) {
                e.printStackTrace();
                if (getView() != null) {
                    getView().onLoginError("登录数据错误");
                }
            }

            public void onComplete() {
            }
        };
        // subscribeOn moves parsing and database writes to the io scheduler, and observeOn
        // delivers the observer's callbacks on the main thread, where view updates run.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    //申请换绑
    public void verifyLogin(String mobile, final String deviceToken, String uDeviceToken) {
        //手机号未输入，停止执行
        if (!checkMobile(mobile)) {
            return;
        }

//校验网络，如果无网，则停止执行并给出无网提示
        if (!NetUtils.isNetworkAvailable()) {
            // Only the mobile is validated for this request; the password is not needed and both
            // device tokens are passed through as given.
            getView().onLoginError(AppUtils.getNoNetworkPrompt());
            return;
        }

        // Sends the device-change application. The server's msg goes to onLoginError whether or
        // not the code is "0000", so the view shows the server's text in both cases.
        loginModel.replayChangeDevice(getTitle(), mobile, deviceToken, uDeviceToken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                try {
                    BaseInfo baseInfo = GsonUtil.json2Bean(result, BaseInfo.class);
                    String code = baseInfo.getCode();
                    String msg = baseInfo.getMsg();
                    if ("0000".equals(code)) {
                        if (getView() != null) {
                            getView().onLoginError(msg);
                        }
                    } else {
                        if (getView() != null) {
                            getView().onLoginError(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getView() != null) {
                        getView().onLoginError("程序异常");
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    // A transport failure shows a network-check message.
                    getView().onLoginError("请检查网络");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 手机号为空或格式不对时提示，返回 false
     */
    private boolean checkMobile(String mobile) {
        // Checks run in order, so isMobile never sees null or "". For example, "" gives
        // MOBILE_EMPTY, a value rejected by PatternUtils.isMobile gives MOBILE_IRREGULARITY, and a
        // valid number leaves state null with no view call.
        UserState state = null;
        if (TextUtils.isEmpty(mobile)) {
            state = UserState.MOBILE_EMPTY;
        } else if (!PatternUtils.isMobile(mobile)) {
            state = UserState.MOBILE_IRREGULARITY;
        }
        if (state != null && getView() != null) {
            getView().onLoginStateError(state);
        }
        // Returns true only when neither check set a state, and false exactly when the view was
        // given a UserState (if a view is attached).
        return state == null;
    }

    /**
     * 密码为空或不是6-18位时提示，返回 false
     */
    private boolean checkPassword(String password) {
        // Works the same way as checkMobile. An empty password gives PASSWORD_EMPTY, a value
        // rejected by PatternUtils.isPassword gives PASSWORD_ERROR, and either case makes login
        // stop before any network check.
        UserState state = null;
        if (TextUtils.isEmpty(password)) {
            state = UserState.PASSWORD_EMPTY;
        } else if (!PatternUtils.isPassword(password)) {
            state = UserState.PASSWORD_ERROR;
        }
        if (state != null && getView() != null) {
            getView().onLoginStateError(state);
        }
        return state == null;
    }
}
