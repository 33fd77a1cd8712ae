/*
 * Checks whether an activity is open for a user and pushes the outcome to a BaseGameView.
 * checkActivity first checks connectivity. requestActivity then calls ActivityInfoApi with an OkGo
 * StringCallback whose handlers drive the view: loading is shown on start and hidden on finish,
 * the body is URL-decoded and parsed into BaseInfo, and either the activity fields or an error
 * message is delivered. The GameTestView overrides have empty bodies, so results reach the screen
 * only through getView().
 */
package com.gardavio.eng100.game.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.gardavio.eng100.game.api.ActivityInfoApi;
import com.gardavio.eng100.game.bean.GameTestBean;
import com.gardavio.eng100.game.view.BaseGameView;
import com.gardavio.eng100.game.view.GameTestView;

import java.util.List;
import java.util.Map;

/**
 * Describe: 检测活动Presenter
 */
public class ActivityPresenter extends com.gardavio.eng100.base.ui.ActivityPresenter<BaseGameView> implements GameTestView {

    /**
     * Single API instance held by this presenter; the activity check is the only request sent
     * through it.
     */
    private final ActivityInfoApi model = new ActivityInfoApi();


    public ActivityPresenter(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * Offline, no request is made and the no-network prompt is shown at once; this branch calls
     * getView() unguarded, so a view must be attached.
     */
    public void checkActivity(String userCode,String activityCode,String authorization){
        if(NetworkUtils.isNetworkConnected()){
            requestActivity(userCode,activityCode,authorization);
        }else {
            getView().showError(AppUtils.getNoNetworkPrompt());
        }
    }

    private void requestActivity(String userCode,String activityCode,String authorization) {
        // Handlers run after the request returns, when the view may already be detached, hence the
        // null checks before each view call.
        model.fetchActivityInfo(getTitle(), userCode, activityCode, authorization, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if(getView() != null){
                    getView().showLoading();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if(getView() != null){
                    getView().hideLoading();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                // Returning early here lets the rest of this handler call the view without further
                // null checks.
                if(getView() == null){
                    return;
                }
                String msg = "";
                String code = "";
                String data = response.body();

                try {
                    // The body is URL-decoded before JSON parsing; if parsing then fails, the
                    // catch below shows the generic error.
                    data = TextFormatUtils.decodeUrl(data);
                    BaseInfo baseInfo = JsonHelper.fromJson(data, BaseInfo.class);
                    code = baseInfo.getCode();
                    // Only the code "0000" takes the success branch; any other code, null
                    // included, shows the server's message.
                    if ("0000".equals(code)) {
                        // The data field is itself a JSON object string; for example
                        // {"OpenStatus":"1","Days":"3",...} yields showResult("1", message, "3",
                        // activityCode), and a missing key passes null.
                        Map<String, String> map = JsonHelper.jsonToMap(baseInfo.getData());
                        String status = map.get("OpenStatus");
                        String message = map.get("Message");
                        String days = map.get("Days");
                        String activityCode = map.get("ActivityCode");
                        getView().showResult(status,message,days,activityCode);
                    } else {
                        msg = baseInfo.getMsg();
                        getView().showError(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getView().showError("程序异常");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if(getView() != null){
                    getView().showError("请检查网络");
                }
            }

            // Cached responses are only logged and never shown.
            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                LevelLogger.info("缓存成功");
            }
        });
    }

    /**
     * These GameTestView methods do nothing when called on this presenter.
     */
    @Override
    public void onRetry() {

    }

    @Override
    public void showError(String msg) {

    }

    @Override
    public void showTests(List<GameTestBean> data) {

    }

    @Override
    public void showSaveResult(String mark, String stageMark, boolean finished) {

    }

    @Override
    public void showResult(String status,String msg,String days,String data) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }
}
