/*
 * Loads the current user's profile and shows it on a UserView, using the server when online and
 * the local database otherwise. loadUserInfo ignores user code "0", sends online requests through
 * requestUserInfo, and otherwise reads the stored student through fetchUserInfo. requestUserInfo
 * and fetchUserInfo call each other: a failed request triggers a local lookup, and a local miss
 * triggers a request. Server responses, fresh or cached, go to parseUserInfo, which saves the user
 * and a login record through StudyRecordDao before showing it.
 */
package com.gardavio.eng100.listening.pro.mine.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.db.LocalDbDao;
import com.gardavio.eng100.base.db.StudyRecordDao;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.gardavio.eng100.listening.pro.home.api.UserInfoApi;
import com.gardavio.eng100.listening.pro.mine.view.UserView;

/**
 * 用户信息加载
 */
public class UserInfoPresenter extends ActivityPresenter<UserView> {
    private final UserInfoApi api=new UserInfoApi();

    public UserInfoPresenter(AppCompatActivity context) {
        super(context);
    }

    public void loadUserInfo(String userCode,String schoolCode,String classCode){
        // A user code of "0" returns at once, with no request, no lookup and no view call.
        if ("0".equals(userCode)){
            return;
        }

        if (NetworkUtils.isNetworkConnected()){
            requestUserInfo(userCode,schoolCode,classCode);
        }else{
            fetchUserInfo(userCode,schoolCode,classCode);
        }
    }

    public void requestUserInfo(String userCode,String schoolCode,String classCode){
        api.loadUserInfo(getTitle(), userCode, schoolCode, classCode, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                parseUserInfo(response.body());
            }

            // OkGo calls onCacheSuccess when a cached response is available under the request's
            // cache mode. It is parsed the same way as a fresh response, so a single call may lead
            // to showUser more than once.
            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                parseUserInfo(response.body());
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                fetchUserInfo(userCode, schoolCode, classCode);
            }

            // onStart and onFinish only call the base methods; this presenter shows no loading
            // indicator.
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

    public void fetchUserInfo(String userCode,String schoolCode,String classCode){
        // The emitter looks the student up by user code and emits it when found. When no row
        // exists, it emits nothing and starts a server request instead, whose result reaches the
        // view through parseUserInfo.
        RxHelper.subscribeActivityUntilDestroy(emitter -> {
            LocalDbDao dao=new LocalDbDao(AndroidUtils.getAppContext());
            UserInfo user=dao.getStudentByUserCode(userCode);
            if (user!=null){
                emitter.onNext(user);
            }else{
                requestUserInfo(userCode,schoolCode, classCode);
            }
        }, new ProgressObserver() {
            @Override
            public void onNext(Object t) {
                UserInfo user=(UserInfo)t;
                showUserInfo(user);
            }

            // Passes the user to ProgressObserver's onNext, then shows it if the view is attached.
            public void showUserInfo(UserInfo user){
                super.onNext(user);
                if (getView()!=null){
                    getView().showUser(user);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (getView()!=null){
                    getView().showSubmitError("获取用户数据失败");
                }
            }
        },getActivity());
    }

    private void parseUserInfo(String result){
        RxHelper.subscribeActivityUntilDestroy(emitter -> {
            // The response is parsed in two steps: BaseInfo supplies the code, message and data,
            // and that data is parsed again as UserInfo. This second parse runs before the code is
            // checked.
            final BaseInfo info= JsonHelper.fromJson(result,BaseInfo.class);
            UserInfo user=JsonHelper.fromJson(info.getData(),UserInfo.class);

            //保存到本地数据库
            StudyRecordDao dao=new StudyRecordDao(AndroidUtils.getAppContext());
            // The user and the login record are saved only when the code is "0000".
            // Only code "0000" delivers the user to the view. Any other code posts the server
            // message to the UI thread.
            if ("0000".equals(info.getCode())){
                dao.saveStudent(user);

                //记录登录状态
                dao.saveLoginRecord(user);
                emitter.onNext(user);
            }else{
                // The message is shown through a Runnable posted with AndroidUtils.runOnUiThread,
                // not through the observer. No user is emitted in this branch, so the observer's
                // onNext does not run.
                final String msg=info.getMsg();
                AndroidUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getView()!=null){
                            getView().showSubmitError(msg);
                        }
                    }
                });
            }
        }, new ProgressObserver() {
            @Override
            public void onNext(Object t) {
                UserInfo user=(UserInfo)t;
                showUserInfo(user);
            }
            // As in fetchUserInfo, the user goes to the base onNext first, then to showUser if the
            // view is attached.
            public void showUserInfo(UserInfo user){
                super.onNext(user);
                if (getView()!=null){
                    getView().showUser(user);
                }
            }
        },getActivity());
    }
}
