/*
 * Presenter that validates a user's profile form, sends it through UserInfoModel and stores the
 * returned user locally. uploadUserInfo checks the fields and the network, then posts the request.
 * Its success callback hands the raw body to initSyncUserInfo, which parses it and writes the user
 * to the database on an RxJava io thread, then reports the outcome to UploadUserInfoView on the
 * main thread. Progress is shown and hidden around the network request only, not around the local
 * save.
 */
package com.gardavio.eng100.game.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.db.InsertDao;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.GsonUtil;
import com.gardavio.eng100.base.utils.LogUtils;
import com.gardavio.eng100.base.utils.NetUtils;
import com.gardavio.eng100.base.utils.UIUtils;
import com.gardavio.eng100.game.model.UserInfoModel;
import com.gardavio.eng100.game.view.UploadUserInfoView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class UploadUserInfoPresenter extends BasePresenter<UploadUserInfoView> {

    private final UserInfoModel userInfoModel;

    public UploadUserInfoPresenter(AppCompatActivity activity) {
        super(activity);
        userInfoModel = new UserInfoModel();
    }


    /**
     * Checks run in a fixed order and only the first failure is reported: name, then school, then
     * class, then network. genderId and deviceCode are not checked.
     */
    public void uploadUserInfo(String userCode, String activityCode,String userName,String genderId,String schoolName,String className,String deviceCode) {
        if (TextUtils.isEmpty(userName)) {
            getView().loadFailure("姓名不能为空！");
        }else if (TextUtils.isEmpty(schoolName)) {
            getView().loadFailure("学校名不能为空！");
        }else if (TextUtils.isEmpty(className)) {
            getView().loadFailure("班级名不能为空！");
        }else if (!NetUtils.isNetworkAvailable()) {
            getView().loadFailure(AppUtils.getNoNetworkPrompt());
        }else {
            // userName and schoolName are trimmed before sending, while className is sent as
            // typed.
            userInfoModel.loadUserInfo(getTag(), userCode, activityCode, userName.trim(),genderId,schoolName.trim(),className,deviceCode, new StringCallback() {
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
                    String resultData = response.body();
                    try {
                        // Only exceptions thrown while building the Rx chain reach this catch.
                        // Parse and database errors surface later in the observer's onError.
                        initSyncUserInfo(resultData);
                    }catch (Exception e) {
                        e.printStackTrace();
                        getView().loadFailure("程序异常");
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    if (getView() != null) {
                        getView().loadFailure("请检查网络");
                    }
                }

                @Override
                public void onCacheSuccess(Response<String> response) {
                    super.onCacheSuccess(response);
                    LogUtils.i("缓存成功");
                }
            });
        }
    }


    /**
     * 同步用户信息到本地
     */
    private void initSyncUserInfo(final String body) {
        // subscribeOn(Schedulers.io()) below makes this subscribe body run on an io thread, which
        // keeps the JSON parse and the database insert off the main thread.
        Observable.create(new ObservableOnSubscribe<BaseInfo>() {
            @Override
            public void subscribe(ObservableEmitter<BaseInfo> e) throws Exception {
                try {
                    BaseInfo baseInfo = GsonUtil.json2Bean(body, BaseInfo.class);
                    String code = baseInfo.getCode();
                    if ("0000".equals(code)) {
                        // On success the agreement flag from the response is stored first. The
                        // data string is then parsed again as a UserInfo and inserted through a
                        // new InsertDao built from the app context.
                        AppUtils.updateIsAlertAgreement(baseInfo.getIsAlertAgreeMent());
                            UserInfo userInfo = GsonUtil.json2Bean(baseInfo.getData(),UserInfo.class);
                            InsertDao insertDao = new InsertDao(UIUtils.getContext());
                            insertDao.insertUser(userInfo);
                    }
                    // baseInfo is emitted for every code. onNext on the main thread then reports
                    // success for "0000" and the message for any other code.
                    e.onNext(baseInfo);
                    e.onComplete();
                }catch (Exception e1) {
                    e1.printStackTrace();
                    // Failures in parsing or inserting are handed to the observer as an error
                    // rather than thrown, so they are delivered on the main thread.
                    e.onError(e1);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseInfo baseInfo) {
                        String code = baseInfo.getCode();
                        String msg = baseInfo.getMsg();
                        if (!"0000".equals(code)) {
                            getView().loadFailure(msg);
                        } else {
                            getView().loadSuccess(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (getView() != null) {
                            getView().loadFailure(AppUtils.getNoNetworkPrompt());
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }




}
