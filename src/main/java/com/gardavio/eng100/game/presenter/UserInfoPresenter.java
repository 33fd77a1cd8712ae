/*
 * Saves a user's profile fields to the server through ShareApi.reportShare and reports the outcome
 * to UserInfoView. submitUserInfo sends only when the network is connected and otherwise shows the
 * no-network prompt. sendUserInfo wraps the request in an OkGo StringCallback that toggles the
 * loader and parses the body as BaseInfo. Code "0000" leads to showSaveResult(true), and any other
 * code to showError with the server message.
 */
package com.gardavio.eng100.game.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.game.api.ShareApi;
import com.gardavio.eng100.game.view.UserInfoView;

/**
 * 用户信息
 */
public class UserInfoPresenter extends ActivityPresenter<UserInfoView> {

    private final ShareApi model;

    public UserInfoPresenter(AppCompatActivity activity) {
        super(activity);
        model = new ShareApi();

    }

    /**
     * 保存用户信息
     */
    public void submitUserInfo(String user_id, String user_token, String user_rank,
                               String user_wechat,String user_schoolname, String user_classs){
        // Unlike registration, no field is validated here; empty or null values are passed on as
        // given.
        if(NetworkUtils.isNetworkConnected()){
            sendUserInfo(user_id, user_token, user_rank, user_wechat, user_schoolname, user_classs);
        }else {
            getView().showError(AppUtils.getNoNetworkPrompt());
        }
    }

    private void sendUserInfo(String user_id, String user_token, String user_rank,
                              String user_wechat,String user_schoolname, String user_classs) {

        // All six values go to reportShare unchanged, without trimming.
        model.reportShare(getActivity(), user_id, user_token, user_rank, user_wechat, user_schoolname, user_classs, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if(getView()!=null) getView().showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if(getView()!=null) getView().hideLoading();
            }

            @Override
            public void onSuccess(Response<String> response) {
                // Returning early when the view is gone skips parsing entirely, so nothing is
                // logged or shown for a late response.
                if(getView() == null){
                    return;
                }
                String result = response.body();
                try {
                    LevelLogger.info("onSuccess",result);
                    BaseInfo baseInfo = JsonHelper.fromJson(result, BaseInfo.class);
                    String code =baseInfo.getCode();
                    if("0000".equals(code)){
                        getView().showSaveResult(true);
                    }else {
                        String message =baseInfo.getMsg();
                        getView().showError(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse or dispatch exceptions show a fixed program-error message; the early
                    // return above keeps the view non-null here.
                    getView().showError("程序异常");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if(getView()!=null) getView().showError("请检查网络");
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                LevelLogger.info("缓存成功");
            }
        });
    }

}
