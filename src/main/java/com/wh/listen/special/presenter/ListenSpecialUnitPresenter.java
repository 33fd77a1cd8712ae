/*
 * Loads the unit list for one item in a listening category into the attached view. Any stored copy
 * is shown first, and the list is then refreshed from the server when online. getListenSpecialData
 * runs cacheData in read mode and then getNetData. Both paths end in initSyncParseJson, which
 * parses on an IO thread, stores good network bodies under the item's key and reports on the main
 * thread. The isConnected field decides whether an empty cache is reported.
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
import com.wh.listen.special.bean.ListenSpecialUnit;
import com.wh.listen.special.model.ListenSpecialModel;
import com.wh.listen.special.view.ListenSpecialUnitView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * @Description: 听专项-单元
 */

public class ListenSpecialUnitPresenter extends BasePresenter<ListenSpecialUnitView> {

    private ListenSpecialModel listenSpecialModel;
    private boolean isConnected;

    public ListenSpecialUnitPresenter(AppCompatActivity context) {
        super(context);
        listenSpecialModel = new ListenSpecialModel();
    }

    /**
     * cateID is used only for the request; the cache is keyed by itemID alone. When online, the
     * view can receive loadDataSuccess twice, first with the cached list and then with the fresh
     * one.
     */
    public void getListenSpecialData(String cateID, final String itemID, String userCode, String deviceToken) {
        if (NetUtils.isNetworkAvailable()) {
            isConnected = true;
            cacheData(itemID, "");
            getNetData(cateID, itemID, userCode, deviceToken);
        } else {
            isConnected = false;
            cacheData(itemID, "");
        }
    }

    /**
     * The key is itemID followed by the unit-cache constant, so the same itemID under two
     * categories shares one entry. A non-empty body is written; an empty body reads the key and
     * parses it with hasCache 0, so it is not written back.
     */
    private void cacheData(String itemID, String body) {
        if (!TextUtils.isEmpty(body)) {
            SharePreferenceUtils.putValue(Cache.CACHE_SHARED_NAME, itemID
                    .concat(Cache.CACHE_LISTEN_SPECIAL_UNIT), body);
        } else {
            String json = SharePreferenceUtils.getValue(Cache.CACHE_SHARED_NAME, itemID
                    .concat(Cache.CACHE_LISTEN_SPECIAL_UNIT));
            // Stored text made only of whitespace counts as no cache.
            if (!TextUtils.isEmpty(json) && !TextUtils.isEmpty(json.trim())) {
                initSyncParseJson(itemID, 0, json);
            } else {
                // When online, a missing cache stays silent because the request started next will
                // report.
                if (null != getView() && !isConnected) {
                    getView().loadCacheFailure();
                }
            }
        }
    }

    /**
     * showProgress and hideProgress bracket only this request, not the earlier cache parse.
     */
    private void getNetData(String cateId, final String itemID, String userCode, String deviceToken) {
        listenSpecialModel.loadSpecialUnit(getTag(), cateId, itemID, userCode, deviceToken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                LogUtils.i("listenTalk", body);
                // hasCache 1 stores this body once its code is "0000".
                initSyncParseJson(itemID, 1, body);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != getView()) {
                    // Any transport failure shows the no-network prompt, even when a cached list
                    // is already displayed.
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
                // A response from OkGo's own cache is treated as fresh and stored again.
                super.onCacheSuccess(response);
                String body = response.body();
                LogUtils.i("loadSpecialType", body);
                initSyncParseJson(itemID, 1, body);
            }
        });
    }

    // hasCache == 1: data came from the network and is written to the local cache
    private void initSyncParseJson(final String itemID, final int hasCache, final String body) {
        // Passes the server message to onComplete and is filled before onComplete is emitted.
        final StringBuilder info = new StringBuilder();
        Observable.create(new ObservableOnSubscribe<List<ListenSpecialUnit.TableBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ListenSpecialUnit.TableBean>> e) throws Exception {
                try {
                    BaseInfo baseInfo = GsonUtil.json2Bean(body, BaseInfo.class);
                    // Any code other than "0000" ends through onComplete with the server message.
                    if ("0000".equals(baseInfo.getCode())) {
                        String data = baseInfo.getData();
                        ListenSpecialUnit listenSpecialUnit = GsonUtil.json2Bean(data, ListenSpecialUnit.class);
                        List<ListenSpecialUnit.TableBean> tableBeanList = listenSpecialUnit.getTable();
                        // The store runs on the IO thread and only after a successful parse, so an
                        // error response keeps the previous copy.
                        if (hasCache == 1) {
                            cacheData(itemID, body);
                        }
                        // Success emits without completing, so onComplete is reached only for
                        // error codes.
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
                .subscribe(new Observer<List<ListenSpecialUnit.TableBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<ListenSpecialUnit.TableBean> table) {
                        if (null != getView()) {
                            getView().loadDataSuccess(table);
                            // An empty table reaches loadDataSuccess first, and emptyData then
                            // follows.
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
                        if (null != getView()) {
                            // Shows the server message for a non-"0000" code. A null message
                            // appears as the text "null".
                            getView().loadDataFailure(info.toString());
                        }
                    }
                });
    }
}
