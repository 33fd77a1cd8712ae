/*
 * Presenter for the game screen that requests data through GamePlaceModel and turns the JSON
 * replies into calls on GamePlaceView. Each public method checks connectivity first, then gives
 * the model a StringCallback. That callback shows progress in onStart and hides it in onFinish. In
 * onSuccess it parses the body into BaseInfo, treats code "0000" as success and passes the message
 * of any other code to loadFailure. There are three flows: loading the question list, submitting
 * answers for a score, and fetching the user's stage ranking; the last two share the overloaded
 * name uploadGameResult.
 */
package com.gardavio.eng100.game.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import com.gardavio.eng100.game.model.GamePlaceModel;
import com.gardavio.eng100.game.view.GamePlaceView;

import java.util.List;

public class GamePlacePresenter extends BasePresenter<GamePlaceView> {

    /**
     * Created once in the constructor and shared by all three request flows.
     */
    private final GamePlaceModel gamePlaceModel;

    public GamePlacePresenter(AppCompatActivity activity) {
        super(activity);
        gamePlaceModel = new GamePlaceModel();
    }

    /**
     * Entry point for loading questions: with no network the view gets the app's no-network prompt
     * and no request is made; otherwise the arguments go unchanged to loadGameTest.
     */
    public void loadNetGameTest(String userCode, String activityCode, int stagePosition,int gameIndex,String deviceCode) {
        if (NetUtils.isNetworkAvailable()){
            loadGameTest(userCode,activityCode,stagePosition,gameIndex,deviceCode);
        }else {
            getView().loadFailure(AppUtils.getNoNetworkPrompt());
        }
    }

    private void loadGameTest(String userCode, String activityCode, int stagePosition,int gameIndex,String deviceCode) {
        // The presenter's tag from getTag() is sent with the request, alongside the user,
        // activity, stage, game and device values.
        gamePlaceModel.loadGameTest(getTag(),userCode,activityCode,stagePosition,gameIndex,deviceCode,new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                // Progress is shown when the request starts and hidden again in onFinish, so the
                // two calls must stay paired.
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
                    // The body goes through StringUtils.decode before any JSON parsing, but the
                    // local log written next records the raw response body, not the decoded
                    // resultData.
                    resultData = StringUtils.decode(resultData);
                    AppUtils.toWriteLogLocal("gameQuestionData.txt",response.body());
                    BaseInfo baseInfo = GsonUtil.json2Bean(resultData,BaseInfo.class);
                    String code = baseInfo.getCode();
                    // Only the exact string "0000" counts as success; a null code falls to the
                    // else branch because equals is called on the literal.
                    if ("0000".equals(code)) {
                        JsonArray jsonArray = baseInfo.getDataArr();
                        List<GameTestBean> gameTestBeanList = GsonUtil.parseJsonArrayToBeanList(jsonArray,GameTestBean.class);
                        // A null or empty list is reported through emptyData instead, so
                        // loadGameTest only ever receives at least one question.
                        if (gameTestBeanList != null && gameTestBeanList.size() > 0){
                            getView().loadGameTest(gameTestBeanList);
                        }else {
                            getView().emptyData();
                        }
                    }else {
                        String msg = baseInfo.getMsg();
                        getView().loadFailure(msg);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    getView().loadFailure("程序异常");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    // Request failures of any kind are shown as one fixed network message; the
                    // response itself is not inspected.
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
     * Submits a finished paper; stage is a string here, while the question load takes an int
     * stagePosition.
     */
    public void uploadGameResult(String userCode, String activityCode, String stage,String paperCode,String answersInfo,String answerTime,String deviceCode) {
        if (NetUtils.isNetworkAvailable()){
            loadNetGameAnswerResult(userCode,activityCode,stage,paperCode,answersInfo,answerTime,deviceCode);
        }else {
            getView().loadFailure(AppUtils.getNoNetworkPrompt());
        }
    }

    /**
     * Same callback shape as loadGameTest, but the body is parsed without StringUtils.decode and
     * is only logged, not written to a local file.
     */
    private void loadNetGameAnswerResult(String userCode, String activityCode, String stage,String paperCode,String answersInfo,String answerTime,String deviceCode) {
        gamePlaceModel.uploadAnswerResultInfo(getTag(),userCode,activityCode,stage,paperCode,answersInfo,answerTime,deviceCode,new StringCallback() {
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

                    LogUtils.i("提交答题结果",resultData);
                    BaseInfo baseInfo = GsonUtil.json2Bean(resultData,BaseInfo.class);
                    String code = baseInfo.getCode();
                    if ("0000".equals(code)) {
                        String data = baseInfo.getData();
                        // data is a JSON string inside the BaseInfo envelope, so it is parsed a
                        // second time. If the Mark, Level or IsPassed key is missing, get returns
                        // null and the getAs call throws, which the catch reports.
                        JsonObject jsonObject = (JsonObject) new JsonParser().parse(data);
                        String mark = jsonObject.get("Mark").getAsString();
                        String level = jsonObject.get("Level").getAsString();
                        boolean isPass = jsonObject.get("IsPassed").getAsBoolean();
                        if (getView() != null) {
                            // Example: data {"Mark":"85","Level":"A","IsPassed":true} reaches the
                            // view as loadSuccess("85", "A", true).
                            getView().loadSuccess(mark,level,isPass);
                        }
                    }else {
                        String msg = baseInfo.getMsg();
                        getView().loadFailure(msg);
                    }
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


    /**
     * Although it shares its name with the seven-argument overload, this method uploads nothing:
     * it fetches the user's name, head picture and stage ranks through getUserResult.
     */
    public void uploadGameResult(String userCode, String activityCode, String stage,String deviceCode) {
        if (NetUtils.isNetworkAvailable()){
            getUserResult(userCode,activityCode,stage,deviceCode);
        }else {
            getView().loadFailure(AppUtils.getNoNetworkPrompt());
        }
    }

    /**
     * The callback matches the answer-submission flow; only the keys read from data and the view
     * method called differ.
     */
    private void getUserResult(String userCode, String activityCode, String stage,String deviceCode) {
        gamePlaceModel.getUserResult(getTag(),userCode,activityCode,stage,deviceCode,new StringCallback() {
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

                    LogUtils.i("提交答题结果",resultData);
                    BaseInfo baseInfo = GsonUtil.json2Bean(resultData,BaseInfo.class);
                    String code = baseInfo.getCode();
                    if ("0000".equals(code)) {
                        String data = baseInfo.getData();
                        JsonObject jsonObject = (JsonObject) new JsonParser().parse(data);
                        // RealName, HeadPic, StageMark and StageTime must each be present and
                        // non-null, because getAsString on a missing key or a JSON null throws and
                        // the reply ends in the catch.
                        String userName = jsonObject.get("RealName").getAsString();
                        String headPic = jsonObject.get("HeadPic").getAsString();
                        String stageMarkRank = jsonObject.get("StageMark").getAsString();
                        String stageTimeRank = jsonObject.get("StageTime").getAsString();
                        getView().loadUserResult(userName,headPic,stageMarkRank,stageTimeRank);
                    }else {
                        String msg = baseInfo.getMsg();
                        getView().loadFailure(msg);
                    }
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
