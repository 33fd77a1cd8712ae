/*
 * Loads and posts messages for a ranking board and loads ranking data for a level, through
 * GameRankModel, and reports the results to the attached GameMessageView. Each public method
 * checks for a network connection first; uploading also rejects empty text. It then calls a
 * private method that sends the request with a StringCallback. Every callback shows progress when
 * the request starts and hides it when it finishes. It parses the body into BaseInfo, treats code
 * "0000" as success and otherwise passes on the server's msg. Parse failures produce a fixed error
 * message and transport failures a fixed network message. Unlike GameActivePresenter, no body is
 * decoded before parsing. The only field is the model.
 */
package com.gardavio.eng100.game.presenter;

import android.text.TextUtils;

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
import com.gardavio.eng100.game.bean.GameMessage;
import com.gardavio.eng100.game.bean.GameRank;
import com.gardavio.eng100.game.model.GameRankModel;
import com.gardavio.eng100.game.view.GameMessageView;

/**
 * desc: 排行榜留言
 */

public class GameMessagePresenter extends BasePresenter<GameMessageView> {
    /**
     * One model instance serves all five request types.
     */
    private final GameRankModel rankModel;

    public GameMessagePresenter(AppCompatActivity context) {
        super(context);
        rankModel = new GameRankModel();
    }

    //上传留言
    public void uploadNetMessage(String userCode, String actCode, String message, String deviseToken) {
        // The empty check comes before the network check, so empty text is rejected even when
        // offline. TextUtils.isEmpty is true for null and for "", but text of only spaces passes
        // and is sent.
        if (TextUtils.isEmpty(message)) {
            if (getView() != null) {
                getView().loadFailure("内容不能为空");
            }
        } else {
            // Same availability check as every other public method here. Each failure branch
            // checks getView() because the view may not be attached.
            if (NetUtils.isNetworkAvailable()) {//有网络
                uploadMessage(userCode, actCode, message, deviseToken);
            } else {
                if (getView() != null) {
                    getView().loadFailure(AppUtils.getNoNetworkPrompt());
                }
            }
        }
    }

    /**
     * 上传留言
     */
    private void uploadMessage(String userCode, String actCode, String message, String deviseToken) {
        // The tag from getTag() goes with the request, as in every other request in this class.
        rankModel.uploadRankMessage(getTag(), userCode, actCode, message, deviseToken, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showProgress();
                }
            }

            @Override
            public void onFinish() {
                // Runs after onSuccess or onError in OkGo, so progress is hidden whichever way the
                // request ends.
                super.onFinish();
                if (getView() != null) {
                    getView().hideProgress();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                String info = response.body();
                try {
                    // Parsed straight from the body. A malformed body or a null BaseInfo throws
                    // and is reported through the catch as a program error.
                    BaseInfo baseInfo = GsonUtil.json2Bean(info, BaseInfo.class);
                    // msg is read before the code check but is only used on the failure branch.
                    String msg = baseInfo.getMsg();
                    String code = baseInfo.getCode();
                    // On success the data field is ignored and the view gets a fixed confirmation
                    // text.
                    if ("0000".equals(code)) {
                        if (getView() != null) {
                            getView().loadSuccess("发布成功");
                        }
                    } else {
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
                // A network-level failure gives a fixed message. It is not the server's msg, which
                // is only available when a body was parsed.
                if (getView() != null) {
                    getView().loadFailure("请检查网络");
                }
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                // Cached responses are logged and not delivered.
                LogUtils.i("缓存成功");
            }
        });
    }


    /**
     * Entry point for the top message. With no network the view gets the no-network prompt and no
     * request is sent.
     */
    public void getTopMessage(String userCode, String actCode, String deviseToken) {
        if (NetUtils.isNetworkAvailable()) {//有网络
            getNetTopMessage(userCode, actCode, deviseToken);
        } else {
            if (getView() != null) {
                getView().loadFailure(AppUtils.getNoNetworkPrompt());
            }
        }
    }

    private void getNetTopMessage(String userCode, String actCode, String deviseToken) {
        rankModel.getTopMessage(getTag(), userCode, actCode, deviseToken, new StringCallback() {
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
                String info = response.body();
                try {
                    BaseInfo baseInfo = GsonUtil.json2Bean(info, BaseInfo.class);
                    String msg = baseInfo.getMsg();
                    String code = baseInfo.getCode();
                    if ("0000".equals(code)) {
                        String data = baseInfo.getData();
                        // data is parsed as a single GameMessage object. A parse failure here goes
                        // to the catch like any other.
                        GameMessage message = GsonUtil.json2Bean(data, GameMessage.class);
                        if (getView() != null) {
                            // Sent to the view without a null check on message, unlike
                            // getNetRankData.
                            getView().loadTopMessage(message);
                        }
                    } else {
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
     * Entry point for the full message list, with the same offline handling as the other loaders.
     */
    public void getAllMessage(String userCode, String actCode, String deviseToken) {
        if (NetUtils.isNetworkAvailable()) {//有网络
            getNetAllMessage(userCode, actCode, deviseToken);
        } else {
            if (getView() != null) {
                getView().loadFailure(AppUtils.getNoNetworkPrompt());
            }
        }
    }

    private void getNetAllMessage(String userCode, String actCode, String deviseToken) {
        rankModel.getAllMessage(getTag(), userCode, actCode, deviseToken, new StringCallback() {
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
                String info = response.body();
                try {
                    BaseInfo baseInfo = GsonUtil.json2Bean(info, BaseInfo.class);
                    String msg = baseInfo.getMsg();
                    String code = baseInfo.getCode();
                    if ("0000".equals(code)) {
                        String data = baseInfo.getData();
                        // Same parsing as the top-message request.
                        GameMessage message = GsonUtil.json2Bean(data, GameMessage.class);
                        if (getView() != null) {
                            // The result is handed to loadTopMessage, the same view method the
                            // top-message request uses.
                            getView().loadTopMessage(message);
                        }
                    } else {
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
     * id is passed through to the model unchanged, together with the user, activity and token
     * values.
     */
    public void getMoreMessage(String id, String userCode, String actCode, String deviseToken) {
        if (NetUtils.isNetworkAvailable()) {//有网络
            getNetMoreMessage(id, userCode, actCode, deviseToken);
        } else {
            if (getView() != null) {
                getView().loadFailure(AppUtils.getNoNetworkPrompt());
            }
        }
    }

    private void getNetMoreMessage(String id, String userCode, String actCode, String deviseToken) {
        rankModel.getMoreMessage(getTag(), id, userCode, actCode, deviseToken, new StringCallback() {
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
                String info = response.body();
                // The raw body is logged before parsing. This is the only request in the class
                // that logs its response.
                LogUtils.i(info);
                try {
                    BaseInfo baseInfo = GsonUtil.json2Bean(info, BaseInfo.class);
                    String msg = baseInfo.getMsg();
                    String code = baseInfo.getCode();
                    if ("0000".equals(code)) {
                        String data = baseInfo.getData();
                        GameMessage message = GsonUtil.json2Bean(data, GameMessage.class);
                        if (getView() != null) {
                            // The result goes to loadMoreMessage, kept apart from the top and
                            // all-message results.
                            getView().loadMoreMessage(message);
                        }
                    } else {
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
     * level is passed through to the model unchanged. The offline handling matches the other entry
     * points.
     */
    public void getRankData(String userCode, String actCode, String level, String deviseToken) {
        if (NetUtils.isNetworkAvailable()) {//有网络
            getNetRankData(userCode, actCode, level, deviseToken);
        } else {
            if (getView() != null) {
                getView().loadFailure(AppUtils.getNoNetworkPrompt());
            }
        }
    }

    private void getNetRankData(String userCode, String actCode, String level, String deviseToken) {
        rankModel.getRankData(getTag(), userCode, actCode, level, deviseToken, new StringCallback() {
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
                String info = response.body();
                try {
                    BaseInfo baseInfo = GsonUtil.json2Bean(info, BaseInfo.class);
                    String msg = baseInfo.getMsg();
                    String code = baseInfo.getCode();
                    if ("0000".equals(code)) {
                        String data = baseInfo.getData();
                        // data is parsed as a GameRank object instead of a GameMessage.
                        GameRank message = GsonUtil.json2Bean(data, GameRank.class);
                        // This is the only request here that checks the parsed object. A null
                        // result, for example from an absent data field, gives the view a fixed
                        // load-failure message instead of a null GameRank.
                        if (message != null) {
                            if (getView() != null) {
                                getView().loadRankData(message);
                            }
                        } else {
                            if (getView() != null) {
                                getView().loadFailure("加载失败");
                            }
                        }
                    } else {
                        // A non-"0000" code passes the server's own msg to the view.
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
                    getView().loadFailure("请检查网络");
                }
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                // As elsewhere in the class, cache hits are only logged.
                LogUtils.i("缓存成功");
            }
        });
    }


}
