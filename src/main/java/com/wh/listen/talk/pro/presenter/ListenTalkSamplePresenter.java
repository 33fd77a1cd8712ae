/*
 * Loads the listen-and-talk sample rows for one part in two stages: first from a copy kept in
 * SharedPreferences, then, when the network is up, from a request made through ListenTalkModel.
 * Both sources go through initSyncParseJson. It parses the response envelope on an IO thread and
 * hands the rows, the server message or a parse error to the view on the main thread. A network or
 * OkGo-cache response with code "0000" is written back under a key ending in the part, so later
 * calls can show it offline.
 */
package com.wh.listen.talk.pro.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.constant.Cache;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.GsonUtil;
import com.gardavio.eng100.base.utils.LogUtils;
import com.gardavio.eng100.base.utils.NetUtils;
import com.gardavio.eng100.base.utils.SharePreferenceUtils;
import com.wh.listen.talk.bean.ListenTalkSampleBean;
import com.wh.listen.talk.pro.model.ListenTalkModel;
import com.wh.listen.talk.pro.view.ListenTalkSampleView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ListenTalkSamplePresenter extends BasePresenter<ListenTalkSampleView> {

    /**
     * getListenTalkData sets this just before reading the cache, because cacheData uses it to call
     * loadUserInfo only when offline with nothing stored.
     */
    private boolean isConnected = false;
    private final ListenTalkModel listenTalkModel;

    public ListenTalkSamplePresenter(AppCompatActivity activity) {
        super(activity);
        listenTalkModel = new ListenTalkModel();
    }

    /**
     * When online, the cached copy is parsed and the request is sent right after, so the view can
     * receive showData twice: first from preferences, then from the server. When offline with no
     * stored entry for the part, the only outcome is loadUserInfo.
     */
    public void getListenTalkData(final String part, String userCode, String deviceToken) {
        if (NetUtils.isNetworkAvailable()) {
            isConnected = true;
            cacheData(part, "");
            getNetData(part, userCode, deviceToken);
        } else {
            isConnected = false;
            cacheData(part, "");
        }
    }

    /**
     * A non-empty data string is stored. An empty one means read back the stored copy, which is
     * parsed with type 0 so it is not written again. A stored value made only of whitespace counts
     * as none.
     */
    private void cacheData(String part, String data) {
        if (!TextUtils.isEmpty(data)) {
            SharePreferenceUtils.putValue(Cache.CACHE_SHARED_NAME,
                    Cache.CACHE_LISTEN_TALK_INFO.concat(part), data);
        } else {
            String listenTalkJson = SharePreferenceUtils.getValue(Cache.CACHE_SHARED_NAME, Cache.CACHE_LISTEN_TALK_INFO.concat(part));
            if (!TextUtils.isEmpty(listenTalkJson) && !TextUtils.isEmpty(listenTalkJson.trim())) {
                initSyncParseJson(0, part, listenTalkJson);
            } else {
                // When online the pending request will still answer, so only the offline case
                // falls back to loadUserInfo.
                if (getView() != null && !isConnected) {
                    getView().loadUserInfo();
                }
            }
        }
    }

    /**
     * onStart and onFinish bracket the request with the loading indicator. Both the live response
     * and OkGo's own cached response are parsed with type 1, so either one is copied into
     * preferences once it proves valid.
     */
    private void getNetData(final String part, String userCode, String deviceToken) {
        listenTalkModel.getModelData(getTag(), part, userCode, deviceToken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String listenTalkJson = response.body();
                LogUtils.i("listenTalk", listenTalkJson);
                initSyncParseJson(1, part, listenTalkJson);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showMessage("请检查网络");
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String listenTalkJson = response.body();
                LogUtils.i("listenTalk缓存", listenTalkJson);
                initSyncParseJson(1, part, listenTalkJson);
            }
        });
    }

    /**
     * The stored value is the whole envelope, not just its data field, so the cache read path can
     * parse it with this same code.
     */
    private void initSyncParseJson(final int type, final String part, final String data) {
        // Filled on the IO thread before onComplete is signalled, then read by onComplete on the
        // main thread.
        final StringBuilder info = new StringBuilder();
        Observable.create(new ObservableOnSubscribe<List<ListenTalkSampleBean.TableBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ListenTalkSampleBean.TableBean>> e) throws Exception {
                try {
                    BaseInfo base = GsonUtil.json2Bean(data, BaseInfo.class);
                    if ("0000".equals(base.getCode())) {
                        String dataInfo = base.getData();
                        ListenTalkSampleBean listenTalkBean = GsonUtil.json2Bean(dataInfo, ListenTalkSampleBean.class);
                        List<ListenTalkSampleBean.TableBean> talkSampleInfos = listenTalkBean.getTable();
                        // type 1: data came from the network, so store it
                        if (type == 1) {
                            // The copy is stored before emitting and only after both parses
                            // succeed, so a non-"0000" or unparsable response never replaces a
                            // stored copy.
                            cacheData(part, data);
                        }
                        // This branch emits once without completing, so the observer's onComplete
                        // runs only for a non-"0000" code; RxJava 2 turns a null list here into
                        // onError.
                        e.onNext(talkSampleInfos);
                    } else {
                        info.append(base.getMsg());
                        e.onComplete();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ListenTalkSampleBean.TableBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<ListenTalkSampleBean.TableBean> talkSampleInfos) {
                        if (getView() != null) {
                            getView().showData(talkSampleInfos);
                            // An empty table is still shown, and onRetry is called as well.
                            if (talkSampleInfos.size() == 0) {
                                getView().onRetry();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (getView() != null) {
                            getView().showMessage("解析出错");
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (getView() != null) {
                            getView().showMessage(info.toString());
                        }
                    }
                });
    }

}
