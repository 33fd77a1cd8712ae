/*
 * Loads the unit list for a listening item, showing a locally cached copy first and refreshing it
 * from the server when a network is connected. Cached and fresh JSON both go through parseUnit. It
 * decodes the response on an io thread and hands the table to the view on the main thread. A
 * network response is written to the cache through SpUtils only after its code is "0000", so error
 * replies never replace stored data. online records whether the current load has a network and
 * decides whether an empty cache asks the view to load user info.
 */
package com.wh.listen.special.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.constant.PrefKeys;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.SpUtils;
import com.wh.listen.special.bean.ListenSpecialUnit;
import com.wh.listen.special.request.ListenSpecialRequest;
import com.wh.listen.special.view.SpecialUnitView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class UnitListPresenter extends ActivityPresenter<SpecialUnitView> {

    private ListenSpecialRequest repository;
    private boolean online;

    public UnitListPresenter(AppCompatActivity activity) {
        super(activity);
        repository = new ListenSpecialRequest();
    }

    /**
     * When online, the cached list is shown at once and then the request runs, so the view may
     * receive data twice. When offline, only the cache is read. Only specialItemID identifies the
     * cache entry; the other arguments affect the request alone.
     */
    public void loadUnit(final String specialCateID, final String specialItemID, final String specialName, final String isReview) {

        if (NetworkUtils.isNetworkConnected()) {
            online = true;
            loadUnitFromCache(specialItemID, "");
            requestUnit(specialCateID, specialItemID, specialName, isReview);
        } else {
            online = false;
            loadUnitFromCache(specialItemID, "");
        }
    }

    /**
     * Two uses: a non-empty json is stored, while an empty one triggers a read. The key is
     * specialItemID followed by the unit cache suffix, so every category or review flag sharing an
     * item id shares one entry.
     */
    private void loadUnitFromCache(String specialItemID, String json) {

        if (!TextUtils.isEmpty(json)) {
            SpUtils.putString(PrefKeys.cacheName, specialItemID.concat(PrefKeys.listenSpecialUnitCache), json);
        } else {
            json = SpUtils.getString(PrefKeys.cacheName, specialItemID.concat(PrefKeys.listenSpecialUnitCache));
            // Blank entries count as missing. When data is missing and the device is offline, the
            // view is asked to load user info; when online, the pending request fills the list
            // instead.
            if (!TextUtils.isEmpty(json) && !TextUtils.isEmpty(json.trim())) {
                parseUnit(specialItemID, 0, json);
            } else if (getView() != null) {
                if (!online) {
                    getView().loadUserInfo();
                }
            }
        }
    }

    private void requestUnit(final String specialCateID, final String specialItemID, final String specialName, final String isReview) {
        // The reply is parsed with type 1, which writes it to the cache under the same
        // specialItemID the first cache read used.
        repository.getSpecialUnit(getTitle(), specialCateID, specialItemID, specialName, isReview, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                LevelLogger.info("listenTalk", json);
                parseUnit(specialItemID, 1, json);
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

            // A cached HTTP response is handled like a fresh one (type 1), so it is also written
            // to the local cache.
            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String json = response.body();
                LevelLogger.info("loadSpecialType", json);
                parseUnit(specialItemID, 1, json);
            }
        });
    }

    /**
     * type 0 means json came from the local cache and is not written back. type 1 means it came
     * from the network and is saved once the code is "0000".
     */
    private void parseUnit(final String specialItemID, final int type, final String json) {
        final StringBuilder errMsg = new StringBuilder();
        Observable.create(new ObservableOnSubscribe<List<ListenSpecialUnit.TableBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ListenSpecialUnit.TableBean>> e) throws Exception {

                try {
                    BaseInfo baseInfo = JsonHelper.fromJson(json, BaseInfo.class);
                    String code = baseInfo.getCode();
                    if ("0000".equals(code)) {
                        ListenSpecialUnit talkPowerModel = JsonHelper.fromJson(baseInfo.getData(), ListenSpecialUnit.class);
                        List<ListenSpecialUnit.TableBean> powerList = talkPowerModel.getTable();
                        if (type == 1) {
                            // Runs on the io thread, before the list is emitted.
                            loadUnitFromCache(specialItemID, json);
                        }
                        e.onNext(powerList);
                    } else {
                        errMsg.append(baseInfo.getMsg());
                        // A non-success reply ends the stream without items, so onComplete shows
                        // the server message. The success path only calls onNext, so onComplete
                        // does not run there.
                        e.onComplete();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                List<ListenSpecialUnit.TableBean> workList = (List<ListenSpecialUnit.TableBean>) o;
                showUnits(workList);
            }

            public void showUnits(final List<ListenSpecialUnit.TableBean> workList) {
                if (getView() != null) {
                    getView().showData(workList);

                    // An empty table is still passed to the view, which is then asked to offer a
                    // retry.
                    if (workList.size() == 0) {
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
                    getView().showMessage(errMsg.toString());
                }
            }
        });
    }

}
