/*
 * Loads the sample list for a listening item, showing a locally cached copy first and refreshing
 * it from the server when a network is connected. Cached and fresh JSON both go through
 * parseSample. It decodes the response on an io thread and hands the table to the view on the main
 * thread. A network response is written to the cache through SpUtils only after its code is
 * "0000", so error replies never replace stored data. online records whether the current load has
 * a network and decides whether an empty cache asks the view to load user info.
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
import com.wh.listen.special.bean.ListenSpecialSample;
import com.wh.listen.special.request.ListenSpecialRequest;
import com.wh.listen.special.view.SpecialSampleView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class SampleListPresenter extends ActivityPresenter<SpecialSampleView> {
    private ListenSpecialRequest repository;

    private boolean online;

    public SampleListPresenter(AppCompatActivity activity) {
        super(activity);
        repository = new ListenSpecialRequest();
    }

    /**
     * When online, the cache is shown at once and then the request runs, so the view may receive
     * data twice. When offline, only the cache is read. Here classifyCode becomes itemID and
     * sampleId becomes itemName.
     */
    public void loadSample(final String sampleId, final String classifyCode, final String isReview) {

        if (NetworkUtils.isNetworkConnected()) {
            online = true;
            loadSampleFromCache(classifyCode, sampleId, "");
            requestSample(sampleId, classifyCode, isReview);
        } else {
            online = false;
            loadSampleFromCache(classifyCode, sampleId, "");
        }
    }

    /**
     * Two uses: a non-empty json is stored, while an empty one triggers a read. The key is
     * itemName, then the sample cache prefix, then itemID, so writes and reads must pass the same
     * pair.
     */
    private void loadSampleFromCache(String itemID, String itemName, String json) {

        if (!TextUtils.isEmpty(json)) {
            SpUtils.putString(PrefKeys.cacheName, itemName.concat(PrefKeys.listenSpecialSampleCache.concat(itemID)), json);
        } else {
            json = SpUtils.getString(PrefKeys.cacheName, itemName.concat(PrefKeys.listenSpecialSampleCache.concat(itemID)));
            // Blank entries count as missing. When data is missing and the device is offline, the
            // view is asked to load user info; when online, the pending request fills the list
            // instead.
            if (!TextUtils.isEmpty(json) && !TextUtils.isEmpty(json.trim())) {
                parseSample(itemID, itemName, 0, json);
            } else if (getView() != null) {
                if (!online) {
                    getView().loadUserInfo();
                }
            }
        }
    }

    /**
     * Called with sampleId as itemName and classifyCode as itemID, the same roles loadSample gives
     * them, so the cache key built after parsing matches the one read earlier.
     */
    private void requestSample(final String itemName, final String itemID, final String isReview) {
        repository.getSpecialItem(getTitle(), itemName, itemID, isReview, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                LevelLogger.info("listenTalk", json);
                parseSample(itemID, itemName, 1, json);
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
                parseSample(itemID, itemName, 1, json);
            }
        });
    }

    /**
     * type 0 means json came from the local cache and is not written back. type 1 means it came
     * from the network and is saved once the code is "0000".
     */
    private void parseSample(final String itemID, final String itemName, final int type, final String json) {
        final StringBuilder errMsg = new StringBuilder();
        Observable.create(new ObservableOnSubscribe<List<ListenSpecialSample.TableBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ListenSpecialSample.TableBean>> e) throws Exception {

                try {
                    BaseInfo baseInfo = JsonHelper.fromJson(json, BaseInfo.class);
                    String code = baseInfo.getCode();
                    if ("0000".equals(code)) {
                        ListenSpecialSample talkPowerModel = JsonHelper.fromJson(baseInfo.getData(), ListenSpecialSample.class);
                        List<ListenSpecialSample.TableBean> powerList = talkPowerModel.getTable();
                        if (type == 1) {
                            // Runs on the io thread, before the list is emitted.
                            loadSampleFromCache(itemID, itemName, json);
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
                List<ListenSpecialSample.TableBean> workList = (List<ListenSpecialSample.TableBean>) o;
                showSamples(workList);
            }

            public void showSamples(final List<ListenSpecialSample.TableBean> workList) {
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
