/*
 * Sends stage results and loads the stage list for StageView. Each public method first checks
 * connectivity, and when offline it shows the no-network prompt and returns. Otherwise it
 * delegates to a private method that calls StageInfoApi with an OkGo StringCallback. Both
 * callbacks show the loader at start and hide it at finish, then parse the body as BaseInfo and
 * branch on its code, with "0000" as the success path. Transport errors and parse exceptions
 * become fixed prompts, and every view call is guarded by a null check.
 */
package com.gardavio.eng100.game.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonArray;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.game.api.StageInfoApi;
import com.gardavio.eng100.game.bean.StageInfo;
import com.gardavio.eng100.game.view.StageView;

import java.util.List;

public class StagePresenter extends ActivityPresenter<StageView> {

    private final StageInfoApi model;

    public StagePresenter(AppCompatActivity activity) {
        super(activity);
        model = new StageInfoApi();

    }

    /**
     * Entry point for reporting a finished stage. The score is forwarded without any range check,
     * so any int is sent.
     */
    public void submitStageResult(String userId, String userToken, int stageId, int score, String testType){
        if(!NetworkUtils.isNetworkConnected()){
            if(getView()!=null) getView().showError(AppUtils.getNoNetworkPrompt());
            return;
        }

        sendStageResult(userId, userToken, stageId, score, testType);
    }

    /**
     * score is final because the anonymous callback reads it when the server answers.
     */
    private void sendStageResult(String userId, String userToken, int stageId, final int score, String testType) {

        model.fetchStageInfo(getActivity(), userId, userToken, stageId, score, testType, new StringCallback() {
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
                String result = response.body();
                try {
                    BaseInfo baseInfo = JsonHelper.fromJson(result, BaseInfo.class);
                    String code = baseInfo.getCode();
                    String message =baseInfo.getMsg();
                    // The view always receives showFailure. With code "0000" it gets the submitted
                    // score, so a score of 80 yields showFailure(80, message). Any other code,
                    // "10002" included, passes -1.
                    if("0000".equals(code)){
                        if(getView()!=null) getView().showFailure(score, message);
                    }else if("10002".equals(code)){
                        if(getView()!=null) getView().showFailure(-1, message);
                    }else  {
                        if(getView()!=null) getView().showFailure(-1, message);
                    }
                } catch (Exception e) {
                    // Exceptions while parsing or dispatching the body show a fixed program-error
                    // message instead of server text.
                    e.printStackTrace();
                    if(getView()!=null) getView().showError("程序异常");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // HTTP or connection failures show a fixed network hint.
                if(getView()!=null) getView().showError("请检查网络");
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                LevelLogger.info("缓存成功");
            }
        });
    }

    /**
     * testType is an int here but a String in submitStageResult; both are passed straight to
     * StageInfoApi.
     */
    public void fetchStages(String userId, String userToken, int testType, String userCode) {
        if(!NetworkUtils.isNetworkConnected()){
            if(getView()!=null) getView().showError(AppUtils.getNoNetworkPrompt());
            return;
        }
        requestStages(userId, userToken, testType, userCode);
    }

    private void requestStages(String userId, String userToken, int testType, String userCode){

        model.fetchUserPassInfo(getActivity(), userId, userToken, testType, userCode, new StringCallback() {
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
                String result = response.body();
                // The raw body is logged before parsing, so it appears in logs even when parsing
                // fails.
                LevelLogger.info("onSuccess",result);

                try {
                    BaseInfo baseInfo = JsonHelper.fromJson(result, BaseInfo.class);
                    String code = baseInfo.getCode();
                    String message =baseInfo.getMsg();
                    if("0000".equals(code)){
                        // On success the stages come from BaseInfo's data array, converted by
                        // JsonHelper into StageInfo objects.
                        JsonArray dataArr = baseInfo.getDataArr();
                        List<StageInfo> stageInfos = JsonHelper.fromJsonArray(dataArr, StageInfo.class);
                        if(getView()!=null)  getView().showStages(stageInfos);
                    }else {
                        // Non-success codes show the server's message directly.
                        if(getView()!=null)  getView().showError(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    if(getView()!=null) getView().showError("程序异常");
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
