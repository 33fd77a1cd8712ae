/*
 * Backs a message-board screen: publishing a comment, loading top and activity comments, fetching
 * older comments by module, and loading a rank list, each reported to a GameInfoView. Every public
 * method checks connectivity first and, when online, calls a private request method that hands
 * ActivityCommentApi an OkGo StringCallback. The callbacks share one pattern: show loading on
 * start and hide it on finish, parse the body into BaseInfo, treat code "0000" as success and
 * otherwise show the server message. A parse failure gives a generic error, and onError gives a
 * fixed network prompt. Bodies here are parsed as received, with no URL decoding.
 */
package com.gardavio.eng100.game.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.game.api.ActivityCommentApi;
import com.gardavio.eng100.game.bean.GameMessage;
import com.gardavio.eng100.game.bean.GameRank;
import com.gardavio.eng100.game.view.GameInfoView;

/**
 * Describe:留言板Presenter
 */
public class MessagePresenter extends com.gardavio.eng100.base.ui.ActivityPresenter<GameInfoView> {

    /**
     * Shared by all five requests; each call builds its own callback and local variables, so
     * concurrent requests keep separate parse state.
     */
    private final ActivityCommentApi model = new ActivityCommentApi();

    public MessagePresenter(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * Empty content, null included since TextUtils.isEmpty treats both alike, is rejected before
     * the network check, so no request is sent.
     */
    public void publishMessage(String userCode,String activityCode,String content,String authorization){
        if(TextUtils.isEmpty(content)){
            if(getView() != null){
                getView().showError("内容不能为空");
            }
            return;
        }
        if(NetworkUtils.isNetworkConnected()){
            requestPublish(userCode, activityCode, content, authorization);
        }else {
            if(getView() != null){
                getView().showError(AppUtils.getNoNetworkPrompt());
            }
        }
    }

    /**
     * Sends the comment through saveComment; the reply carries only a status code and message that
     * this handler reads.
     */
    private void requestPublish(String userCode, String activityCode, String content, String authorization) {
        model.saveComment(getTitle(), userCode, activityCode, content, authorization, new StringCallback() {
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
                // msg and code are filled before the branch so the failure path can report the
                // server's own message.
                String msg = "";
                String code = "";
                String data = response.body();

                try {
                    BaseInfo baseInfo = JsonHelper.fromJson(data, BaseInfo.class);
                    msg = baseInfo.getMsg();
                    code = baseInfo.getCode();
                    // On success only a fixed notice is shown; the reply's data field is not read.
                    if ("0000".equals(code)) {
                        if(getView() != null){
                            getView().showNotice("发布成功");
                        }
                    } else {
                        if(getView() != null){
                            getView().showError(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(getView() != null){
                        getView().showError("程序异常");
                    }
                }
            }

            // Transport failures arrive here instead of onSuccess; the view gets a fixed prompt to
            // check the network.
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if(getView() != null){
                    getView().showError("请检查网络");
                }
            }

            // Cache hits are only logged and never reach the view.
            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                LevelLogger.info("缓存成功");
            }
        });
    }


    /**
     * Loads the top comments; offline, it shows the no-network prompt and sends nothing.
     */
    public void loadMessage(String userCode,String activityCode,String authorization){
        if(NetworkUtils.isNetworkConnected()){
            requestMessage(userCode, activityCode, authorization);
        }else {
            if(getView() != null){
                getView().showError(AppUtils.getNoNetworkPrompt());
            }
        }
    }

    /**
     * Uses fetchTopComment; the success branch parses the nested data string a second time into
     * one GameMessage.
     */
    private void requestMessage(String userCode, String activityCode, String authorization) {
        model.fetchTopComment(getTitle(), userCode, activityCode, authorization, new StringCallback() {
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
                String msg = "";
                String code = "";
                String data = response.body();

                try {
                    BaseInfo baseInfo = JsonHelper.fromJson(data, BaseInfo.class);
                    msg = baseInfo.getMsg();
                    code = baseInfo.getCode();
                    if ("0000".equals(code)) {
                        // The data field is a JSON string of its own, so it is parsed separately
                        // from BaseInfo; the resulting object goes straight to showMessage.
                        GameMessage message = JsonHelper.fromJson(baseInfo.getData(), GameMessage.class);
                        if(getView() != null){
                            getView().showMessage(message);
                        }
                    } else {
                        if(getView() != null){
                            getView().showError(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(getView() != null){
                        getView().showError("程序异常");
                    }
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
     * Same flow as loadMessage but through fetchActivityComment; both requests deliver through
     * showMessage.
     */
    public void loadMessageDetail(String userCode,String activityCode,String authorization){
        if(NetworkUtils.isNetworkConnected()){
            requestMessageDetail(userCode, activityCode, authorization);
        }else {
            if(getView() != null){
                getView().showError(AppUtils.getNoNetworkPrompt());
            }
        }
    }

    /**
     * Identical handling to requestMessage apart from the API call, so a change to one parse path
     * usually needs the same change here.
     */
    private void requestMessageDetail(String userCode, String activityCode, String authorization) {
        model.fetchActivityComment(getTitle(), userCode, activityCode, authorization, new StringCallback() {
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
                String msg = "";
                String code = "";
                String data = response.body();

                try {
                    BaseInfo baseInfo = JsonHelper.fromJson(data, BaseInfo.class);
                    msg = baseInfo.getMsg();
                    code = baseInfo.getCode();
                    if ("0000".equals(code)) {
                        GameMessage message = JsonHelper.fromJson(baseInfo.getData(), GameMessage.class);
                        if(getView() != null){
                            getView().showMessage(message);
                        }
                    } else {
                        if(getView() != null){
                            getView().showError(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(getView() != null){
                        getView().showError("程序异常");
                    }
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
     * Takes a moduleCode in addition to the user and activity codes and fetches older comments
     * with fetchOldActivityComment.
     */
    public void replyMessage(String userCode,String activityCode,String moduleCode,String authorization){
        if(NetworkUtils.isNetworkConnected()){
            requestReply(userCode, activityCode, moduleCode, authorization);
        }else {
            if(getView() != null){
                getView().showError(AppUtils.getNoNetworkPrompt());
            }
        }
    }

    /**
     * Results go to showMessageUpdate rather than showMessage, which lets the view treat this data
     * differently from a fresh load.
     */
    private void requestReply(String userCode, String activityCode, String moduleCode, String authorization) {
        model.fetchOldActivityComment(getTitle(), userCode, activityCode, moduleCode, authorization, new StringCallback() {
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
                String msg = "";
                String code = "";
                String data = response.body();
                // Only this handler logs the raw body before parsing it.
                LevelLogger.info(data);

                try {
                    BaseInfo baseInfo = JsonHelper.fromJson(data, BaseInfo.class);
                    msg = baseInfo.getMsg();
                    code = baseInfo.getCode();
                    if ("0000".equals(code)) {
                        // Parsed the same way as the other comment loads; only the view method
                        // that receives it differs.
                        GameMessage message = JsonHelper.fromJson(baseInfo.getData(), GameMessage.class);
                        if(getView() != null){
                            getView().showMessageUpdate(message);
                        }
                    } else {
                        if(getView() != null){
                            getView().showError(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(getView() != null){
                        getView().showError("程序异常");
                    }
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
     * count is passed through as a string to fetchRankData; it is not parsed or range-checked
     * here.
     */
    public void loadRank(String userCode,String activityCode,String authorization,String count){
        if(NetworkUtils.isNetworkConnected()){
            requestRank(userCode, activityCode, authorization, count);
        }else {
            if(getView() != null){
                getView().showError(AppUtils.getNoNetworkPrompt());
            }
        }
    }

    /**
     * Fetches the rank list; unlike the comment loads, the success branch checks the parsed result
     * for null.
     */
    private void requestRank(String userCode, String activityCode, String authorization, String count) {
        model.fetchRankData(getTitle(), userCode, activityCode, authorization, count, new StringCallback() {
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
                String msg = "";
                String code = "";
                String data = response.body();

                try {
                    BaseInfo baseInfo = JsonHelper.fromJson(data, BaseInfo.class);
                    msg = baseInfo.getMsg();
                    code = baseInfo.getCode();
                    if ("0000".equals(code)) {
                        GameRank rank = JsonHelper.fromJson(baseInfo.getData(), GameRank.class);
                        // A null GameRank after a success code is reported as a load failure
                        // instead of being passed to showRank.
                        if(rank != null){
                            if(getView() != null){
                                getView().showRank(rank);
                            }
                        }else {
                            if(getView() != null){
                                getView().showError("加载失败");
                            }
                        }
                    } else {
                        if(getView() != null){
                            getView().showError(msg);
                        }
                    }
                } catch (Exception e) {
                    // Parse errors from either the outer BaseInfo or the nested GameRank end here
                    // with the generic error.
                    e.printStackTrace();
                    if(getView() != null){
                        getView().showError("程序异常");
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if(getView() != null){
                    getView().showError("请检查网络");
                }
            }

            // Cached rank data is only logged, not displayed.
            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                LevelLogger.info("缓存成功");
            }
        });
    }

}
