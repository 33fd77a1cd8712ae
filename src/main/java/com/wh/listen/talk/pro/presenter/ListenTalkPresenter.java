/*
 * Loads the listen-and-talk list for a user, showing cached data first and then network data.
 * getListenTalkData reads the JSON stored in shared preferences and parses it on an io thread,
 * delivering the table to the view on the main thread. If online, it then requests fresh data
 * through ListenTalkModel. A network or OkGo-cache response goes through the same parser with type
 * 1, which writes the body back to shared preferences once its code is "0000" and its data parses.
 * The isConnected flag decides whether an empty cache asks the view to load user info.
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
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.GsonUtil;
import com.gardavio.eng100.base.utils.LogUtils;
import com.gardavio.eng100.base.utils.NetUtils;
import com.gardavio.eng100.base.utils.SharePreferenceUtils;
import com.wh.listen.talk.bean.ListenTalkBean;
import com.wh.listen.talk.pro.model.ListenTalkModel;
import com.wh.listen.talk.pro.view.ListenTalkListView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ListenTalkPresenter extends BasePresenter<ListenTalkListView> {
    private final ListenTalkModel listenTalkModel = new ListenTalkModel();
    /**
     * Set on each getListenTalkData call before cacheData runs; read only in cacheData, to choose
     * whether an empty cache falls back to loadUserInfo.
     */
    private boolean isConnected = false;

    public ListenTalkPresenter(AppCompatActivity v) {
        super(v);
    }

    public void getListenTalkData(String userCode, String deviceToken) {
        if (NetUtils.isNetworkAvailable()) {
            isConnected = true;
            // An empty argument makes cacheData read instead of write, so cached data can fill the
            // view while the request is in flight; with isConnected true, an empty cache does
            // nothing here and the network reply fills the view.
            cacheData("");
            getNetData(userCode, deviceToken);
        } else {
            isConnected = false;
            cacheData("");
        }
    }

    /**
     * Non-empty json is written to shared preferences. Empty json means read: a stored value that
     * is null, empty or only whitespace counts as no cache, and otherwise it is parsed with type 0
     * so it is not written back.
     */
    private void cacheData(String json) {
        if (!TextUtils.isEmpty(json)) {
            SharePreferenceUtils.putValue(Cache.CACHE_SHARED_NAME, Cache.CACHE_LISTEN_TALK_INFO, json);
        } else {
            String result = SharePreferenceUtils.getValue(Cache.CACHE_SHARED_NAME, Cache.CACHE_LISTEN_TALK_INFO);
            if (!TextUtils.isEmpty(result) && !TextUtils.isEmpty(result.trim())) {
                initSyncParseJson(0, result);
            } else if (getView() != null && !isConnected) {
                getView().loadUserInfo();
            }
        }
    }

    /**
     * 联网访问
     */
    private void getNetData(String userCode, String deviceToken) {
        listenTalkModel.getModelMainData(getTag(), userCode, deviceToken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                LogUtils.i("listenTalk", body);
                // Type 1 caches this body only after it parses with code "0000", so an error reply
                // never overwrites a good cache.
                initSyncParseJson(1, body);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showMessage(AppUtils.getNoNetworkPrompt());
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
                // Runs when OkGo serves the response from its own cache; the body is handled
                // exactly like a network reply, including being written to shared preferences.
                super.onCacheSuccess(response);
                String body = response.body();
                LogUtils.i("listenTalk缓存", body);
                initSyncParseJson(1, body);
            }
        });
    }

    /**
     * 同步
     *
     * @param type 0：本地缓存数据，1：网络数据（解析成功后写入缓存）
     */
    private void initSyncParseJson(final int type, final String s) {
        // Carries the server msg from the io thread to onComplete on the main thread; it is filled
        // only on the non-"0000" path.
        final StringBuilder info = new StringBuilder();
        Observable.create(new ObservableOnSubscribe<List<ListenTalkBean.TableBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ListenTalkBean.TableBean>> e) throws Exception {
                try {
                    BaseInfo baseInfo = GsonUtil.json2Bean(s, BaseInfo.class);
                    String code = baseInfo.getCode();
                    if ("0000".equals(code)) {
                        ListenTalkBean listenTalkBean = GsonUtil.json2Bean(baseInfo.getData(), ListenTalkBean.class);
                        List<ListenTalkBean.TableBean> table = listenTalkBean.getTable();
                        if (type == 1) {
                            // The cache write happens here on the io thread, before the list is
                            // emitted to the view.
                            cacheData(s);
                        }
                        // onNext is emitted without onComplete, so the showMessage in onComplete
                        // runs only for non-"0000" codes.
                        e.onNext(table);
                    } else {
                        String msg = baseInfo.getMsg();
                        info.append(msg);
                        e.onComplete();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Any exception while parsing, including a null data field or table, ends in
                    // onError, where the view gets a fixed parse-error message.
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io())//created是在io
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<ListenTalkBean.TableBean>>() {
            //下面为在主线程操作
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<ListenTalkBean.TableBean> list) {
                if (getView() != null) {
                    getView().showData(list);
                    // An empty list still goes to showData before onRetry, the view's empty-data state.
                    if (list.size() == 0) {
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
                    // Shows the server msg collected for a non-"0000" code; no list is delivered
                    // in that case.
                    getView().showMessage(info.toString());
                }
            }
        });
    }
}
