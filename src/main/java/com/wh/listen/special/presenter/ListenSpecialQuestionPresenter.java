/*
 * Loads the question set for one listening unit and hands the parsed result to the attached view.
 * When the device is online it fetches from the server; when offline it reads JSON stored in
 * SharedPreferences. getListenSpecialData picks the source. Network responses and OkGo cache hits
 * enter initSyncParseJson with hasCache 1, while stored JSON enters with 0. initSyncParseJson
 * parses on an IO thread, numbers every question, stores good network bodies through cacheData and
 * reports to the view on the main thread. The isConnected field is set before any load, and
 * cacheData reads it to decide whether a missing cache is reported.
 */
package com.wh.listen.special.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.constant.Cache;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.GsonUtil;
import com.gardavio.eng100.base.utils.IOUtils;
import com.gardavio.eng100.base.utils.LogUtils;
import com.gardavio.eng100.base.utils.NetUtils;
import com.gardavio.eng100.base.utils.SharePreferenceUtils;
import com.wh.listen.special.bean.ListenSpecialQuestion;
import com.wh.listen.special.model.ListenSpecialModel;
import com.wh.listen.special.view.ListenSpecialQuestionView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

/**
 * @Description: 听专项-专项听力
 */

public class ListenSpecialQuestionPresenter extends BasePresenter<ListenSpecialQuestionView> {

    private ListenSpecialModel listenSpecialModel;
    /**
     * Holds the network state seen by the latest getListenSpecialData call, so cacheData treats an
     * empty cache as a failure only when offline.
     */
    private boolean isConnected;

    public ListenSpecialQuestionPresenter(AppCompatActivity context) {
        super(context);
        listenSpecialModel = new ListenSpecialModel();
    }

    /**
     * When online, only the network is queried and no stored copy is shown first. When offline,
     * cacheData is called with an empty body, which selects its read branch for unitID.
     */
    public void getListenSpecialData(final String unitID, String userCode, String deviceToken) {
        if (NetUtils.isNetworkAvailable()) {
            isConnected = true;
            getNetData(unitID, userCode, deviceToken);
        } else {
            isConnected = false;
            cacheData(unitID, "");
        }
    }

    /**
     * Works in two modes chosen by body. A non-empty body is written under unitID followed by the
     * question-cache constant, so each unit keeps one copy and a later write replaces it. An empty
     * body reads that key, and any stored text is parsed with hasCache 0 so it is not written
     * back.
     */
    private void cacheData(String unitID, final String body) {
        if (!TextUtils.isEmpty(body)) {
            SharePreferenceUtils.putValue(Cache.CACHE_SHARED_NAME, unitID
                    .concat(Cache.CACHE_LISTEN_SPECIAL_QUESTION), body);
        } else {
            String json = SharePreferenceUtils.getValue(Cache.CACHE_SHARED_NAME, unitID
                    .concat(Cache.CACHE_LISTEN_SPECIAL_QUESTION));
            // Stored text made only of whitespace counts as no cache.
            if (!TextUtils.isEmpty(json) && !TextUtils.isEmpty(json.trim())) {
                initSyncParseJson(unitID, 0, json);
            } else {
                // The view hears of a missing cache only when offline; when online, the network
                // callbacks report the outcome instead.
                if (null != getView() && !isConnected) {
                    getView().loadCacheFailure();
                }
            }
        }
    }

    /**
     * showProgress in onStart and hideProgress in onFinish bracket the request whatever its
     * outcome.
     */
    private void getNetData(final String unitID, String userCode, String deviceToken) {
        listenSpecialModel.loadSpecialQuestion(getTag(), unitID, userCode, deviceToken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                LogUtils.i("listenTalk", body);
                // hasCache 1 makes the parse step store this body once its code checks out.
                initSyncParseJson(unitID, 1, body);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != getView()) {
                    // Any transport failure shows the app's no-network prompt, not a server
                    // message.
                    getView().loadDataFailure(AppUtils.getNoNetworkPrompt());
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (null != getView()) {
                    getView().showProgress();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (null != getView()) {
                    getView().hideProgress();
                }
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String body = response.body();
                LogUtils.i("loadSpecialType", body);
                initSyncParseJson(unitID, 1, body);
            }
        });
    }

    // hasCache == 1: data came from the network and is written to the local cache
    private void initSyncParseJson(final String unitID, final int hasCache, final String body) {
        // Carries the server's message from the IO thread to onComplete; it is filled before
        // onComplete is emitted.
        final StringBuilder info = new StringBuilder();
        Observable.create(new ObservableOnSubscribe<ListenSpecialQuestion>() {
            @Override
            public void subscribe(ObservableEmitter<ListenSpecialQuestion> e) throws Exception {
                try {
                    BaseInfo baseInfo = GsonUtil.json2Bean(body, BaseInfo.class);
                    // "0000" marks success; any other code sends the server message down the
                    // completion path.
                    if ("0000".equals(baseInfo.getCode())) {
                        String data = baseInfo.getData();
                        ListenSpecialQuestion listenSpecialQuestion = GsonUtil.json2Bean(data, ListenSpecialQuestion.class);
                        // Numbers questions across all topics, not per topic: topics holding 3 and
                        // 2 questions get 1, 2, 3 and then 4, 5.
                        int sec = 0;
                        for (ListenSpecialQuestion.TopicListBean topicListBean :
                                listenSpecialQuestion.getTopicList()) {
                            for (ListenSpecialQuestion.TopicListBean.QuestionListBean question :
                                    topicListBean.getQuestionList()) {
                                sec++;
                                question.setSortNum(String.valueOf(sec));
                            }
                        }
                        // The write runs on the IO thread and only after the body parsed with code
                        // "0000", so an error response never replaces a stored copy.
                        if (hasCache == 1) {
                            cacheData(unitID, body);
                        }
                        // No onComplete follows onNext, so a successful load never reaches the
                        // failure message in onComplete.
                        e.onNext(listenSpecialQuestion);
                    } else {
                        String msg = baseInfo.getMsg();
                        info.append(msg);
                        e.onComplete();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ListenSpecialQuestion>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ListenSpecialQuestion table) {
                        // Runs on the main thread because of observeOn, as the view calls require.
                        if (null != getView()) {
                            getView().loadDataSuccess(table);
                            if (null == table) {
                                getView().emptyData();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (null != getView()) {
                            // Shows a fixed parse-error message rather than the exception text.
                            getView().loadDataFailure("解析出错");
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Reached only for a non-"0000" code. If the server message is null,
                        // StringBuilder has appended the text "null", and that is what the view
                        // shows.
                        if (null != getView()) {
                            getView().loadDataFailure(info.toString());
                        }
                    }
                });
    }

    /**
     * 读取文本
     */
    public String readSectionText(String sectionPath) {
        // Returns an empty string when reading fails, so a caller cannot tell a read error from an
        // empty file.
        String text = "";
        try {
            text = IOUtils.readText(sectionPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }
}
