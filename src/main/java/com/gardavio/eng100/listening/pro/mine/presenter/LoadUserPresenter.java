/*
 * Loads the signed-in user's profile for a UserInfoView, preferring the server and falling back to
 * the local database. getData picks the network request or the local query by connectivity. A
 * failed request falls back to the local query, and a local miss issues the request again. A
 * server reply with code "0000" is parsed into UserInfo, stored as both a user record and the
 * login user, updates the agreement-alert flag and then reaches the view; any other code shows the
 * server message as a failure.
 */
package com.gardavio.eng100.listening.pro.mine.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.db.InsertDao;
import com.gardavio.eng100.base.db.QueryDB;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.GsonUtil;
import com.gardavio.eng100.base.utils.NetUtils;
import com.gardavio.eng100.base.utils.UIUtils;
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl;
import com.gardavio.eng100.base.utils.rxjava.RxUtils;
import com.gardavio.eng100.listening.pro.home.model.UserInfoModel;
import com.gardavio.eng100.listening.pro.mine.view.UserInfoView;

public class LoadUserPresenter extends BasePresenter<UserInfoView> {
    private final UserInfoModel userInfoModel = new UserInfoModel();

    public LoadUserPresenter(AppCompatActivity mContext) {
        super(mContext);
    }

    public void getData(String ucode, String deviceToken, String uDeviceToken) {
        // 用户编码为"0"时不获取用户信息
        if (!"0".equals(ucode)) {
            // With a usable code, connectivity decides between the server request and the local
            // lookup; this presenter shows no progress indicator.
            if (NetUtils.isNetworkAvailable()) {
                getUserInfo(ucode, deviceToken, uDeviceToken);
            } else {
                loadUserInfo(ucode, deviceToken, uDeviceToken);
            }
        }
    }

    public void getUserInfo(String ucode, String deviceToken, String uDeviceToken) {
        userInfoModel.getUserInfo(getTag(), ucode, deviceToken, uDeviceToken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                initSyncUserInfo(response.body());
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                initSyncUserInfo(response.body());
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // On a request error the local copy is tried instead, and no failure is shown at
                // this point.
                loadUserInfo(ucode, deviceToken, uDeviceToken);
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    public void loadUserInfo(String userCode, String deviceToken, String uDeviceToken) {
        RxUtils.execute(e -> {
            QueryDB queryDB = new QueryDB(UIUtils.getContext());
            UserInfo userInfo = queryDB.queryUserInfo(userCode);
            // A stored user is emitted to the observer. With no stored user, getUserInfo is called
            // and nothing is emitted, so the view changes only when that request's result arrives.
            if (userInfo != null) {
                e.onNext(userInfo);
            } else {
                // 本地没有则再调接口
                getUserInfo(userCode, deviceToken, uDeviceToken);
            }
        }, new ObserverImpl<UserInfo>() {
            @Override
            public void onNext(UserInfo userInfo) {
                super.onNext(userInfo);
                if (getView() != null) {
                    getView().loadUserInfoSuccess(userInfo);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (getView() != null) {
                    // A local query error shows a fixed failure message.
                    getView().loadUserInfoFailure("获取用户数据失败");
                }
            }
        }, getContext());
    }

    private void initSyncUserInfo(String body) {
        RxUtils.execute(e -> {
            BaseInfo base = GsonUtil.json2Bean(body, BaseInfo.class);
            String code = base.getCode();
            // "0000" marks success; getData() is passed to json2Bean, so the user is a nested JSON
            // payload parsed in a second step.
            if ("0000".equals(code)) {
                UserInfo userInfo = GsonUtil.json2Bean(base.getData(), UserInfo.class);
                InsertDao insertDao = new InsertDao(UIUtils.getContext());
                // 用户信息存在本地，用于离线加载
                insertDao.insertUser(userInfo);
                // 登录用户
                insertDao.insertLoginUser(userInfo);
                // The agreement-alert flag from the reply is saved through AppUtils before the
                // user reaches the view.
                AppUtils.updateIsAlertAgreement(base.getIsAlertAgreeMent());
                e.onNext(userInfo);
            } else {
                String msg = base.getMsg();
                // A non-success code is not emitted through the observer; the message is read
                // first and then posted to the view with runOnUIThread.
                UIUtils.runOnUIThread(() -> {
                    if (getView() != null) {
                        getView().loadUserInfoFailure(msg);
                    }
                });
            }
        }, new ObserverImpl<UserInfo>() {
            // Only onNext is overridden here, so errors raised while parsing go to ObserverImpl's
            // default handling, and the view gets no failure call from this observer.
            @Override
            public void onNext(UserInfo userInfo) {
                super.onNext(userInfo);
                if (getView() != null) {
                    getView().loadUserInfoSuccess(userInfo);
                }
            }
        }, getContext());
    }
}
