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
import com.gardavio.eng100.base.ui.login.model.LoginModel;
import com.gardavio.eng100.base.ui.login.view.LoginView;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.DESUtils;
import com.gardavio.eng100.base.utils.GsonUtil;
import com.gardavio.eng100.base.utils.LogUtils;
import com.gardavio.eng100.base.utils.NetUtils;
import com.gardavio.eng100.base.utils.UIUtils;
import com.gardavio.eng100.base.utils.UmengUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class LoginPresenter extends UserPresenter<LoginView> {
    protected final String APPLY_LOGIN_CODE = "2012";
    protected final String APPLYING_CODE = "2013";
    private final LoginModel loginModel;
    private HashMap<Object, Object> keyIvMap;

    public LoginPresenter(AppCompatActivity context) {
        super(context);
        loginModel = new LoginModel();
    }

    /**
     * 功能: 获取密码密钥
     */
    public void getKeyCode(String mobile,
                           String password,
                           String devicetoken,
                           String uDeviceToken,
                           String thirdType,
                           String openCode) {
        //手机号未输入，停止执行
        if (!checkMobile(mobile, getView())) {
            return;
        }
//密码未输入，弹出提示停止代码继续执行
        if (!checkPassword(password, getView())) {
            return;
        }

//校验网络，如果无网，则停止执行并给出无网提示
        if (!NetUtils.isNetworkAvailable()) {
            if (getView() != null) {
                getView().LoginFailure(AppUtils.getNoNetworkPrompt());
            }
            return;
        }

        loginModel.getKeyCode(getTag(), mobile, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showProgress();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideProgress();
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
                    if ("0000".equals(code)) {//OK，获取成功
                        ResultInfo resultInfo = GsonUtil.json2Bean(base.getData(), ResultInfo.class);
                        keyIvMap = new HashMap<>();
                        keyIvMap.put("KEY", resultInfo.getKey());
                        keyIvMap.put("IV", resultInfo.getIV());
                        String key = resultInfo.getKey();
                        String iv = resultInfo.getIV();
                        String DES_password = DESUtils.encryptString(password, key, iv);
                        LogUtils.i("mobile:" + mobile);
                        requestLogin(getTag(), mobile, DES_password, devicetoken, uDeviceToken, thirdType, openCode);
                    } else {//Fail,获取失败
                        if (getView() != null) {
                            getView().LoginFailure(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getView().LoginFailure("程序异常");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().LoginFailure("请检查网络");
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
        loginModel.requestLogin(tag, mobile, password, devicetoken, uDeviceToken, thirdtype, opencode, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                try {
                    BaseInfo baseInfo = GsonUtil.json2Bean(result, BaseInfo.class);
                    String code = baseInfo.getCode();
                    String msg = baseInfo.getMsg();
                    if ("0000".equals(code)) {
                        initSyncUserInfo(result);
                        UmengUtils.onEvent("e3e65eb824714438bd6b8f850d0441f4", "Type", "登录");
                    } else if (APPLY_LOGIN_CODE.equals(code)) {
                        if (getView() != null) {
                            getView().replaceDevice(msg);
                        }
                    } else if (APPLYING_CODE.equals(code)) {
                        if (getView() != null) {
                            getView().LoginFailure(msg);
                        }
                    } else {
                        if (getView() != null) {
                            getView().LoginFailure(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getView() != null) {
                        getView().LoginFailure("登录失败");
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().LoginFailure("访问失败");
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showProgress();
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



    private void initSyncUserInfo(final String body) {
        //同步数据任务
        Observable<BaseInfo> observable = Observable.create(new ObservableOnSubscribe<BaseInfo>() {
            public void subscribe(ObservableEmitter<BaseInfo> e) throws Exception {
                try {
                    BaseInfo base = GsonUtil.json2Bean(body, BaseInfo.class);
                    String code = base.getCode();
                    //同步数据
                    if ("0000".equals(code)) {
                        AppUtils.updateIsAlertAgreement(base.getIsAlertAgreeMent());
                        UserInfo userInfo = GsonUtil.json2Bean(base.getData(), UserInfo.class);
                        String isTeacher = userInfo.getIsTeacher();
                        if (!TextUtils.isEmpty(isTeacher) && "1".equals(isTeacher)) {
                            if (getView() != null) {
                                getView().teacherLoginPrompt();
                            }
                            return;
                        }
                        InsertDao insertDao = new InsertDao(UIUtils.getContext());
                        insertDao.insertUser(userInfo);
                        insertDao.insertWordUser(userInfo);
                        insertDao.insertLoginUser(userInfo);
                    }
                    e.onNext(base);
                    e.onComplete();//表示任务结束
                } catch (Exception ex) {
                    ex.printStackTrace();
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
                    boolean alert = baseInfo.isAlert();
                    if (alert) {
                        String alertImg = baseInfo.getAlertImg();
                        if (getView() != null) {
                            getView().showCouponDialog(alertImg);
                        }
                    }
                    if (getView() != null) {
                        getView().LoginSuccess(msg);
                    }
                } else {//Fail,获取失败
                    if (getView() != null) {
                        getView().LoginFailure(msg);
                    }
                }
            }

            public void onError(Throwable e) {
                e.printStackTrace();
                if (getView() != null) {
                    getView().LoginFailure("登录数据错误");
                }
            }

            public void onComplete() {
            }
        };
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    //申请换绑
    public void apply(String mobile, final String deviceToken, String uDeviceToken) {
        //手机号未输入，停止执行
        if (!checkMobile(mobile, getView())) {
            return;
        }

//校验网络，如果无网，则停止执行并给出无网提示
        if (!NetUtils.isNetworkAvailable()) {
            getView().LoginFailure(AppUtils.getNoNetworkPrompt());
            return;
        }

        loginModel.requestApply(getTag(), mobile, deviceToken, uDeviceToken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                BaseInfo baseInfo = GsonUtil.json2Bean(result, BaseInfo.class);
                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                if ("0000".equals(code)) {
                    getView().LoginFailure(msg);
                } else {
                    getView().LoginFailure(msg);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().LoginFailure("请检查网络");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
}
