/*
 * Registers a user and stores the returned profile locally. register checks three required fields
 * and the network, then sends the form through UserInfoApi.saveUserInfo with an OkGo
 * StringCallback that shows the loader at start and hides it at finish. A successful HTTP body
 * goes to saveUser. saveUser parses it on an RxJava IO thread and stores the returned user through
 * StudyRecordDao when the code is "0000". The parsed result then reaches the main thread, where
 * the view gets showRegisterResult(true) or the server message.
 */
package com.gardavio.eng100.game.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.db.StudyRecordDao;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.game.api.UserInfoApi;
import com.gardavio.eng100.game.view.RegisterView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 用户注册
 */
public class RegisterPresenter extends ActivityPresenter<RegisterView> {

    private final UserInfoApi model;

    public RegisterPresenter(AppCompatActivity activity) {
        super(activity);
        model = new UserInfoApi();

    }

    /**
     * 用户注册
     * @param user_id 用户id
     * @param user_token 用户token
     * @param user_rank 用户名
     * @param user_schoolname 学校名
     * @param user_classs 班级名
     */
    public void register(String user_id, String user_token, String user_rank, String user_wechat, String user_schoolname, String user_classs, String packageId) {
        // Fields are checked in this order, and the first empty one stops the method with its own
        // message. TextUtils.isEmpty rejects only null or zero-length text, so whitespace-only
        // values pass.
        if(TextUtils.isEmpty(user_rank)){
            getView().showError("姓名不能为空！");
            return;
        }
        if(TextUtils.isEmpty(user_schoolname)){
            getView().showError("学校名不能为空！");
            return;
        }
        if(TextUtils.isEmpty(user_classs)){
            getView().showError("班级名不能为空！");
            return;
        }
        // Connectivity is tested after the field checks, so an offline user still sees field
        // errors first, and no request is made when this check fails.
        if(!NetworkUtils.isNetworkConnected()){
            getView().showError(AppUtils.getNoNetworkPrompt());
            return;
        }

        // Only the name and school name are trimmed before sending; the class name and other
        // values go as given.
        model.saveUserInfo(getActivity(), user_id, user_token, user_rank.trim(), user_wechat, user_schoolname.trim(), user_classs, packageId, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                // The null check covers a view detached while the request runs; onFinish below
                // hides the loader again when the request ends.
                if(getView()!=null) getView().showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if(getView()!=null) getView().hideLoading();
            }

            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                try {
                    // saveUser does its parsing and storing asynchronously, so this catch only
                    // sees failures while building that pipeline; later errors reach its
                    // Observer.onError.
                    saveUser(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    getView().showError("程序异常");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Transport failures get a fixed network hint; the response body is not inspected.
                if(getView()!=null) getView().showError("请检查网络");
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                // Cached responses are only logged and never reach the view or the local store.
                LevelLogger.info("缓存成功");
            }
        });

    }

    /**
     * 解析注册结果，成功时保存用户数据
     * @param result 服务器返回数据
     */
    private void saveUser(final String result) {

        // Runs on an IO thread because it parses JSON and writes to the local database. BaseInfo
        // is emitted for every code, so the main-thread side decides between success and error.
        Observable.create(new ObservableOnSubscribe<BaseInfo>() {
            @Override
            public void subscribe(ObservableEmitter<BaseInfo> e) throws Exception {
                try {
                    BaseInfo baseInfo = JsonHelper.fromJson(result, BaseInfo.class);
                    String code = baseInfo.getCode();
                    // Only "0000" causes the nested data JSON to be parsed into UserInfo and
                    // saved; other codes store nothing.
                    if("0000".equals(code)){
                        String data = baseInfo.getData();
                        UserInfo userInfo = JsonHelper.fromJson(data, UserInfo.class);

                        StudyRecordDao dao = new StudyRecordDao(AndroidUtils.getAppContext());
                        dao.saveStudent(userInfo);
                    }
                    // An exception above skips both emissions and is routed to onError instead.
                    e.onNext(baseInfo);
                    e.onComplete();
                } catch (Exception exception) {
                    exception.printStackTrace();
                    e.onError(exception);
                }
            }
        })
                .subscribeOn(Schedulers.io())//开启IO线程
                .observeOn(AndroidSchedulers.mainThread())//结果在UI线程处理
                .subscribe(new Observer<BaseInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseInfo baseInfo) {
                        handleResult(baseInfo);
                    }

                    public void handleResult(BaseInfo baseInfo) {
                        String code = baseInfo.getCode();
                        String message =baseInfo.getMsg();
                        // "0000" reports success, which was stored inside subscribe; other codes
                        // show the server message.
                        if(!"0000".equals(code)){
                            getView().showError(message);
                        } else {
                            getView().showRegisterResult(true);
                        }
                    }

                    // Any exception from parsing or saving ends here and is shown with the
                    // no-network prompt rather than a server message.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if(getView()!=null) getView().showError(AppUtils.getNoNetworkPrompt());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
