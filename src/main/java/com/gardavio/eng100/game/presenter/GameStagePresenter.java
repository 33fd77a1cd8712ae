/*
 * Presenter for the stage-selection screen, with two network flows that both report to
 * GameStageView. isCanAnswer asks the server whether the chosen stage may be played and maps the
 * reply to that stage number or -1. getStageInfo loads the list of StageInfo records. Each public
 * method checks connectivity before handing GameStageModel a StringCallback, which brackets the
 * request with showProgress and hideProgress and checks the view for null before every call to it.
 */
package com.gardavio.eng100.game.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonArray;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.GsonUtil;
import com.gardavio.eng100.base.utils.LogUtils;
import com.gardavio.eng100.base.utils.NetUtils;
import com.gardavio.eng100.game.bean.StageInfo;
import com.gardavio.eng100.game.model.GameStageModel;
import com.gardavio.eng100.game.view.GameStageView;

import java.util.List;

public class GameStagePresenter extends BasePresenter<GameStageView> {


    /**
     * Created once in the constructor and used by both flows.
     */
    private final GameStageModel gameStageModel;

    public GameStagePresenter(AppCompatActivity activity) {
        super(activity);
        gameStageModel = new GameStageModel();
    }


    /**
     * Both stage and selectStage are sent to the server, but only selectStage is echoed back to
     * the view on success.
     */
    public void isCanAnswer(String userCode, String activityCode, int stage,int selectStage,String deviceToken) {
        if (!NetUtils.isNetworkAvailable()) {
            if (getView() != null) {
                getView().loadFailure(AppUtils.getNoNetworkPrompt());
            }
        }else {
            loadGameStageInfo(userCode,activityCode,stage,selectStage,deviceToken);
        }
    }

    private void loadGameStageInfo(String userCode, String activityCode, int stage,int selectStage,String deviceToken) {
        gameStageModel.loadGameStageInfo(getTag(),userCode,activityCode,stage,selectStage,deviceToken,new StringCallback() {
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
                try {
                    BaseInfo baseInfo = GsonUtil.json2Bean(result,BaseInfo.class);
                    String code = baseInfo.getCode();
                    // msg is read before branching because every code branch passes it to the
                    // view, the success branch included.
                    String msg = baseInfo.getMsg();
                    // Example: with selectStage 3 and code "0000" the view gets loadSuccess(3,
                    // msg); with "10002" or any other code it gets loadSuccess(-1, msg). The view
                    // can tell a refusal from an allowed stage only by the -1.
                    if ("0000".equals(code)) {
                        if (getView() != null ) {
                            getView().loadSuccess(selectStage,msg);
                        }
                    }else if ("10002".equals(code)){
                        if (getView() != null ) {
                            getView().loadSuccess(-1,msg);
                        }
                    }else {
                        if (getView() != null ) {
                            getView().loadSuccess(-1,msg);
                        }
                    }
                }catch (Exception e) {
                    // Parse errors, including a body that fails to map to BaseInfo, are shown as a
                    // fixed error message rather than through loadSuccess.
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


    /**
     * Loads all stage records for the activity. Unlike isCanAnswer, a code other than "0000" goes
     * to loadFailure rather than loadSuccess.
     */
    public void getStageInfo(String userCode, String activityCode, int stage, String deviceToken) {
        if (!NetUtils.isNetworkAvailable()) {
            if (getView() != null) {
                getView().loadFailure(AppUtils.getNoNetworkPrompt());
            }
        }else {
            loadNetGameStageInfo(userCode,activityCode,stage,deviceToken);
        }
    }

    private void loadNetGameStageInfo(String userCode, String activityCode, int stage, String deviceToken) {
        gameStageModel.loadNetGameStageInfo(getTag(),userCode,activityCode,stage,deviceToken,new StringCallback() {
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
                LogUtils.i("onSuccess",resultData);
                try {
                    BaseInfo baseInfo = GsonUtil.json2Bean(resultData,BaseInfo.class);
                    String code = baseInfo.getCode();
                    String msg = baseInfo.getMsg();
                    if ("0000".equals(code)) {
                        JsonArray jsonArray = baseInfo.getDataArr();
                        // The parsed list is passed straight to loadSuccess with no empty check,
                        // so the view must handle whatever GsonUtil returns for an empty array.
                        List<StageInfo> stageInfoList = GsonUtil.parseJsonArrayToBeanList(jsonArray,StageInfo.class);
                        if (getView() != null ) {
                            getView().loadSuccess(stageInfoList);
                        }
                    }else {
                        if (getView() != null ) {
                            getView().loadFailure(msg);
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    if (getView() != null) {
                        getView().loadFailure("程序异常");
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Request failures show one fixed network message whatever the cause.
                if (getView() != null) {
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



}
