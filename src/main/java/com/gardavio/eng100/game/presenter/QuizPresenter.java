/*
 * Runs a quiz for a GameTestView: loading a page of questions, submitting answers and reading the
 * user's stage result. Each public method checks connectivity and otherwise delegates to a private
 * method that calls ActivityQuestionApi with an OkGo StringCallback; loading is shown on start and
 * hidden on finish. Success handlers return early when the view is detached, then parse BaseInfo,
 * branch on the code "0000" and pass typed values to the view. Question data is URL-decoded before
 * parsing, while the submit and profile replies are parsed as received.
 */
package com.gardavio.eng100.game.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.gardavio.eng100.game.api.ActivityQuestionApi;
import com.gardavio.eng100.game.bean.GameTestBean;
import com.gardavio.eng100.game.view.GameTestView;

import java.util.List;

/**
 * Describe:竞答Presenter
 */
public class QuizPresenter extends com.gardavio.eng100.base.ui.ActivityPresenter<GameTestView> {

    /**
     * Single API instance used by the three requests of this presenter.
     */
    private final ActivityQuestionApi model = new ActivityQuestionApi();

    public QuizPresenter(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * pageIndex and pageSize are forwarded unchanged; the offline branch calls getView()
     * unguarded, so a view must be attached when this is called.
     */
    public void loadQuestions(String userCode,String activityCode,int pageIndex,int pageSize,String authorization){
        if(NetworkUtils.isNetworkConnected()){
            requestQuestions(userCode,activityCode,pageIndex,pageSize,authorization);
        }else {
            getView().showError(AppUtils.getNoNetworkPrompt());
        }
    }

    private void requestQuestions(String userCode,String activityCode,int pageIndex,int pageSize,String authorization) {
        model.fetchQuestionData(getTitle(), userCode, activityCode, pageIndex, pageSize, authorization, new StringCallback() {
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
                // Returning early here means later view calls in this handler need no null checks.
                if(getView() == null){
                    return;
                }
                String data = response.body();

                try {
                    // Decoding must precede parsing; fromJson on the encoded text would throw and
                    // reach the generic error.
                    data = TextFormatUtils.decodeUrl(data);
                    // The raw, undecoded body is written to the local log file, not the decoded
                    // text.
                    AppUtils.toWriteLogLocal("gameQuestionData.txt",response.body());
                    BaseInfo baseInfo = JsonHelper.fromJson(data, BaseInfo.class);
                    String code = baseInfo.getCode();
                    if ("0000".equals(code)) {
                        // Questions come from the data array field rather than data; each element
                        // becomes a GameTestBean.
                        List<GameTestBean> tests = JsonHelper.fromJsonArray(baseInfo.getDataArr(), GameTestBean.class);
                        // A null or empty list calls onRetry instead of showTests, so showTests
                        // always receives at least one question.
                        if(tests!= null &&tests.size()>0){
                            getView().showTests(tests);
                        }else {
                            getView().onRetry();
                        }

                    } else {
                        String msg = baseInfo.getMsg();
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

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                LevelLogger.info("缓存成功");
            }
        });
    }

    /**
     * learnCode, record, useTime and moduleCode are forwarded unchanged to saveAnswer.
     */
    public void submitAnswers(String userCode,String activityCode,String learnCode,String record,String useTime,String moduleCode,String authorization){
        if(NetworkUtils.isNetworkConnected()){
            requestSubmit(userCode, activityCode, learnCode, record, useTime, moduleCode, authorization);
        }else {
            getView().showError(AppUtils.getNoNetworkPrompt());
        }
    }

    /**
     * The reply's data field is read as a JSON object carrying the mark, the level and a pass
     * flag.
     */
    private void requestSubmit(String userCode,String activityCode,String learnCode,String record,String useTime,String moduleCode,String authorization){
        model.saveAnswer(getTitle(), userCode, activityCode, learnCode, record, useTime, moduleCode, authorization, new StringCallback() {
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
                if(getView() == null){
                    return;
                }
                String data = response.body();

                try {
                    LevelLogger.info("提交答题结果",data);
                    BaseInfo baseInfo = JsonHelper.fromJson(data, BaseInfo.class);
                    String code = baseInfo.getCode();
                    if ("0000".equals(code)) {
                        data = baseInfo.getData();
                        // For example {"Mark":"80","Level":"2","IsPassed":true} gives
                        // showSaveResult("80", "2", true); a missing key makes get return null and
                        // the following call throw, which the catch turns into the generic error.
                        JsonObject object = (JsonObject) new JsonParser().parse(data);

                        String mark = object.get("Mark").getAsString();
                        String stageMark = object.get("Level").getAsString();
                        boolean finished = object.get("IsPassed").getAsBoolean();

                        if(getView() != null){
                            getView().showSaveResult(mark,stageMark,finished);
                        }
                    } else {
                        String msg = baseInfo.getMsg();
                        getView().showError(msg);
                    }
                } catch (Exception e) {
                    // Reached by a malformed body, a non-object data string or a missing field.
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

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                LevelLogger.info("缓存成功");
            }
        });
    }

    /**
     * ruleCode is forwarded to fetchUserResult along with the user and activity codes.
     */
    public void loadUserProfile(String userCode,String activityCode,String ruleCode,String authorization){
        if(NetworkUtils.isNetworkConnected()){
            requestUserProfile(userCode,activityCode,ruleCode,authorization);
        }else {
            getView().showError(AppUtils.getNoNetworkPrompt());
        }
    }

    /**
     * The success reply carries the user's name, portrait URL and stage values, shown through
     * showResult.
     */
    private void requestUserProfile(String userCode,String activityCode,String ruleCode,String authorization){
        model.fetchUserResult(getTitle(), userCode, activityCode, ruleCode, authorization, new StringCallback() {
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
                if(getView() == null){
                    return;
                }
                String data = response.body();
                try {
                    LevelLogger.info("提交答题结果",data);
                    BaseInfo baseInfo = JsonHelper.fromJson(data, BaseInfo.class);
                    String code = baseInfo.getCode();
                    if ("0000".equals(code)) {
                        data = baseInfo.getData();
                        // Reads RealName, HeadPic, StageMark and StageTime, all as strings, and
                        // passes them to showResult in that order; any missing key throws and ends
                        // in the catch.
                        JsonObject object = (JsonObject) new JsonParser().parse(data);

                        String name = object.get("RealName").getAsString();
                        String portraitUrl = object.get("HeadPic").getAsString();
                        String stageMark = object.get("StageMark").getAsString();
                        String stageTime = object.get("StageTime").getAsString();

                        getView().showResult(name,portraitUrl,stageMark,stageTime);
                    } else {
                        String msg = baseInfo.getMsg();
                        getView().showError(msg);
                    }
                } catch (Exception e) {
                    // Any failure while parsing the profile shows the generic error instead of
                    // partial data.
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

            // Cached profile responses are only logged, never shown.
            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                LevelLogger.info("缓存成功");
            }
        });
    }

}
