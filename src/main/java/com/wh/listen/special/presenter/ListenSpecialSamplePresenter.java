/*
 * Loads the sample listening items for one category and user into the attached view. Any stored
 * copy is shown first, and the list is then refreshed from the server when the device is online.
 * getListenSpecialData runs cacheData in read mode and then getNetData. Both paths end in
 * initSyncParseJson, which parses on an IO thread, stores good network bodies and reports on the
 * main thread. The isConnected field decides whether an empty cache is reported as a failure.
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
import com.gardavio.eng100.base.utils.LogUtils;
import com.gardavio.eng100.base.utils.NetUtils;
import com.gardavio.eng100.base.utils.SharePreferenceUtils;
import com.wh.listen.special.bean.ListenSpecialSample;
import com.wh.listen.special.model.ListenSpecialModel;
import com.wh.listen.special.view.ListenSpecialSampleView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * @Description: 听专项-听力例话
 */

public class ListenSpecialSamplePresenter extends BasePresenter<ListenSpecialSampleView> {

    private ListenSpecialModel listenSpecialModel;
    private boolean isConnected;

    public ListenSpecialSamplePresenter(AppCompatActivity context) {
        super(context);
        listenSpecialModel = new ListenSpecialModel();
    }

    /**
     * When online, the stored list is shown before the request goes out, so the view can receive
     * loadDataSuccess twice: first with the cached list, then with the fresh one. When offline,
     * only the stored copy is tried.
     */
    public void getListenSpecialData(String cateID, String userCode, String deviceToken) {
        if (NetUtils.isNetworkAvailable()) {
            isConnected = true;
            cacheData(userCode, cateID, "");
            getNetData(cateID, userCode, deviceToken);
        } else {
            isConnected = false;
            cacheData(userCode, cateID, "");
        }
    }

    /**
     * The key is cateId, then the sample-cache constant, then userCode. For example, category "12"
     * and user "u7" give "12" + constant + "u7", so each user keeps a separate copy per category.
     * A non-empty body is written; an empty body reads the key and parses it with hasCache 0.
     */
    private void cacheData(String userCode, String cateId, final String body) {
        if (!TextUtils.isEmpty(body)) {
            SharePreferenceUtils.putValue(Cache.CACHE_SHARED_NAME, cateId
                    .concat(Cache.CACHE_LISTEN_SPECIAL_SAMPLE.concat(userCode)), body);
        } else {
            String json = SharePreferenceUtils.getValue(Cache.CACHE_SHARED_NAME, cateId
                    .concat(Cache.CACHE_LISTEN_SPECIAL_SAMPLE.concat(userCode)));
            // Stored text made only of whitespace counts as no cache.
            if (!TextUtils.isEmpty(json) && !TextUtils.isEmpty(json.trim())) {
                initSyncParseJson(userCode, cateId, 0, json);
            } else {
                // When online, a missing cache stays silent because the request that follows will
                // report; when offline, this is the only outcome the view gets.
                if (null != getView() && !isConnected) {
                    getView().loadCacheFailure();
                }
            }
        }
    }

    /**
     * The progress callbacks bracket only this request; the cached copy shown earlier is parsed
     * without a spinner.
     */
    private void getNetData(final String cateId, final String userCode, String deviceToken) {
        listenSpecialModel.loadSpecialType(getTag(), cateId, userCode, deviceToken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                LogUtils.i("listenTalk", body);
                initSyncParseJson(userCode, cateId, 1, body);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != getView()) {
                    // Shows the no-network prompt even when a cached list is already on screen.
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
                initSyncParseJson(userCode, cateId, 1, body);
            }
        });
    }

    // hasCache == 1: data came from the network and is written to the local cache
    private void initSyncParseJson(final String userCode, final String cateID, final int hasCache, final String body) {
        // Passes the server's message from the IO thread to onComplete; it is filled before
        // onComplete is emitted.
        final StringBuilder info = new StringBuilder();
        Observable.create(new ObservableOnSubscribe<List<ListenSpecialSample.TableBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ListenSpecialSample.TableBean>> e) throws Exception {
                try {
                    BaseInfo baseInfo = GsonUtil.json2Bean(body, BaseInfo.class);
                    // "0000" marks success; any other code ends the stream through onComplete with
                    // the server message.
                    if ("0000".equals(baseInfo.getCode())) {
                        String data = baseInfo.getData();
                        ListenSpecialSample listenSpecialSample = GsonUtil.json2Bean(data, ListenSpecialSample.class);
                        List<ListenSpecialSample.TableBean> tableBeanList = listenSpecialSample.getTable();
                        // The store happens on the IO thread and only for a body whose code was
                        // "0000", so an error response leaves the stored list in place.
                        if (hasCache == 1) {
                            cacheData(userCode, cateID, body);
                        }
                        // Emits the table list without completing, so a success never triggers the
                        // failure message in onComplete.
                        e.onNext(tableBeanList);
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
                .subscribe(new Observer<List<ListenSpecialSample.TableBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<ListenSpecialSample.TableBean> table) {
                        if (null != getView()) {
                            getView().loadDataSuccess(table);
                            // An empty table is still passed to loadDataSuccess, and emptyData
                            // then follows.
                            if (0 == table.size()) {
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
                        // Reached only for a non-"0000" code. A null server message appears as the
                        // text "null".
                        if (null != getView()) {
                            getView().loadDataFailure(info.toString());
                        }
                    }
                });
    }
}
