/*
 * Checks for a network connection, then asks GameActiveModel for an activity's info and passes the
 * parsed open status, message, day count and activity code to the attached GameActiveView.
 * loadGameActive is the entry point: it either shows the no-network prompt at once or starts the
 * request, and the request's callbacks show and hide progress and report success or failure. The
 * response body goes through StringUtils.decode before JSON parsing. The class also implements
 * GamePlaceView with methods whose bodies are empty.
 */
package com.gardavio.eng100.game.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.GsonUtil;
import com.gardavio.eng100.base.utils.LogUtils;
import com.gardavio.eng100.base.utils.NetUtils;
import com.gardavio.eng100.base.utils.StringUtils;
import com.gardavio.eng100.game.bean.GameTestBean;
import com.gardavio.eng100.game.model.GameActiveModel;
import com.gardavio.eng100.game.view.GameActiveView;
import com.gardavio.eng100.game.view.GamePlaceView;

import java.util.List;
import java.util.Map;

public class GameActivePresenter extends BasePresenter<GameActiveView> implements GamePlaceView {
    /**
     * Created once per presenter and used for every activity request this presenter makes.
     */
    private final GameActiveModel gameActiveModel;

    public GameActivePresenter(AppCompatActivity context) {
        super(context);
        gameActiveModel = new GameActiveModel();
    }

    /**
     * Without a network no request is made and the view gets the shared no-network prompt instead.
     */
    public void loadGameActive(String ucode, String activityCode, String deviceToken) {
        if (NetUtils.isNetworkAvailable()) {//有网络
            loadNetGameActive(ucode, activityCode, deviceToken);
        } else {
            getView().loadFailure(AppUtils.getNoNetworkPrompt());
        }
    }

    /**
     * 从网络加载活动
     */
    private void loadNetGameActive(String ucode, String actCode, String deviceToken) {
        // The presenter's tag goes to the model with the request. Each callback checks getView()
        // again, because the view can be gone by the time the response arrives.
        gameActiveModel.loadGameActiveInfo(getTag(), ucode, actCode, deviceToken, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showProgress();
                }
            }

            @Override
            public void onFinish() {
                // OkGo calls onFinish after onSuccess or onError, so the progress shown in onStart
                // is hidden on both paths.
                super.onFinish();
                if (getView() != null) {
                    getView().hideProgress();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                String info = response.body();
                try {
                    // The body is decoded before parsing. A failure here or in json2Bean,
                    // including a null BaseInfo that makes getCode throw, lands in the catch
                    // below.
                    String s = StringUtils.decode(info);
                    BaseInfo baseInfo = GsonUtil.json2Bean(s, BaseInfo.class);
                    String code = baseInfo.getCode();
                    // "0000" is the only code treated as success. Putting the constant first means
                    // a null code takes the failure branch instead of throwing.
                    if ("0000".equals(code)) {
                        String data = baseInfo.getData();
                        // The data field is itself a JSON object, read into a string map. A
                        // missing key gives null, which is passed on unchanged: data
                        // {"OpenStatus":"1","Days":"3"} reaches loadSuccess with a null message
                        // and a null activity code.
                        Map<String, String> stringMap = GsonUtil.json2Map(data);
                        String status = stringMap.get("OpenStatus");
                        String message = stringMap.get("Message");
                        String days = stringMap.get("Days");
                        // This local hides the actCode parameter, so the view gets the activity
                        // code the server returned, not the one that was sent.
                        String actCode = stringMap.get("ActivityCode");
                        if (getView() != null) {
                            getView().loadSuccess(status, message, days, actCode);
                        }
                    } else {
                        String msg = baseInfo.getMsg();
                        if (getView() != null) {
                            getView().loadFailure(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getView() != null) {
                        getView().loadFailure("程序异常");
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    // Transport failures show a fixed network message, not text from the server.
                    getView().loadFailure("请检查网络");
                }
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                // Cached responses are only logged and never reach the view.
                LogUtils.i("缓存成功");
            }
        });
    }

    /**
     * These GamePlaceView methods have empty bodies, so calling them on this presenter has no
     * effect.
     */
    @Override
    public void loadSuccess(String mark, String level, boolean type) {

    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void loadFailure(String msg) {

    }

    @Override
    public void loadUserResult(String realName, String headPic, String stageMark, String stageTime) {

    }

    @Override
    public void loadGameTest(List<GameTestBean> result) {

    }

    @Override
    public void emptyData() {

    }


}
