/*
 * Loads resource lists for several request kinds chosen by an int type and passes the parsed table
 * rows to the view with that type attached, using shared preferences as an offline copy for two of
 * them. Types 0 (one category keyed by fCode) and -1 (the home list) show any stored copy first
 * and, when online, then request fresh data. Types 1 and 2 pass sortNum along and are never
 * cached. Every network body goes through initSyncParseJson, which parses it into ResourceInfo and
 * rewrites the stored copy for types 0 and -1. The isConnected flag, set on each getLoadData call,
 * decides whether an empty cache is reported.
 */
package com.gardavio.eng100.listening.pro.resource.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.constant.Cache;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.LogUtils;
import com.gardavio.eng100.base.utils.NetUtils;
import com.gardavio.eng100.base.utils.SharePreferenceUtils;
import com.gardavio.eng100.base.utils.UIUtils;
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl;
import com.gardavio.eng100.base.utils.rxjava.RxUtils;
import com.gardavio.eng100.listening.bean.ResourceInfo;
import com.gardavio.eng100.listening.pro.resource.LoadResourceView;
import com.gardavio.eng100.listening.pro.resource.model.LoadResourceModel;

import java.util.List;

public class LoadResourcePresenter extends BasePresenter<LoadResourceView<ResourceInfo.TableBean>> {
    private final LoadResourceModel loadResourceModel = new LoadResourceModel();

    /**
     * Written only by getLoadData and read inside the runnable posted by cacheSample; while it is
     * true an empty cache is not reported, because a network request is under way.
     */
    private boolean isConnected = false;

    public LoadResourcePresenter(AppCompatActivity context) {
        super(context);
    }

    public void getLoadData(int type, String fCode, String sortNum, String deviceToken) {
        if (NetUtils.isNetworkAvailable()) {
            isConnected = true;
            // Online, types 0 and -1 first show a stored copy if one exists and then request fresh
            // data, while types 1 and 2 go straight to the network.
            if (type == 0) {
                cacheSample(1, type, fCode, "");
                requestResource(type, fCode, deviceToken);
            } else if (type == 1) {
                requestNewResource(type, fCode, sortNum, deviceToken);
            } else if (type == 2) {
                requestOldResource(type, fCode, sortNum, deviceToken);
            } else if (type == -1) {
                cacheSample(1, type, "", "");
                requestHomeResource(type, deviceToken);
            }
        } else {
            isConnected = false;
            // Offline, types 1 and 2 get the no-network prompt at once, while types 0 and -1 can
            // still show a stored copy; any other type does nothing.
            if (type == 0) {
                cacheSample(1, type, fCode, "");
            } else if (type == -1) {
                cacheSample(1, type, "", "");
            } else if (type == 1) {
                getView().loadDataFailure(1, AppUtils.getNoNetworkPrompt());
            } else if (type == 2) {
                getView().loadDataFailure(2, AppUtils.getNoNetworkPrompt());
            }
        }
    }


    /**
     * Writes when data is non-empty and reads otherwise. The which argument picks the key:
     * CACHE_HOME_RESOURCE for -1, and the fCode string itself for any other value, so each
     * category gets its own entry. For example, which 0 with fCode "A1" reads or writes the entry
     * named A1.
     */
    public void cacheSample(int type, int which, String fCode, String data) {
        if (!TextUtils.isEmpty(data)) {
            if (which == -1) {
                SharePreferenceUtils.putValue(Cache.CACHE_SHARED_NAME, Cache.CACHE_HOME_RESOURCE, data);
            } else {
                SharePreferenceUtils.putValue(Cache.CACHE_SHARED_NAME, fCode, data);
            }
        } else {
            String cacheData;
            if (which == -1) {
                cacheData = SharePreferenceUtils.getValue(Cache.CACHE_SHARED_NAME, Cache.CACHE_HOME_RESOURCE);
            } else {
                cacheData = SharePreferenceUtils.getValue(Cache.CACHE_SHARED_NAME, fCode);
            }
            // For which 0 or -1, parsing a stored copy also passes it back to cacheSample, which
            // writes it again under the same key.
            if (!TextUtils.isEmpty(cacheData)) {
                initSyncParseJson(which, fCode, cacheData);
            } else {
                // The view calls are posted to the UI thread, and isConnected is read only when
                // the runnable runs. A first argument of 0 shows emptyData and anything else shows
                // loadCacheFailure(which); getLoadData always passes 1.
                UIUtils.runOnUIThread(() -> {
                    if (getView() != null && !isConnected) {
                        if (type == 0) {
                            getView().emptyData();
                        } else {
                            getView().loadCacheFailure(which);
                        }
                    }
                });
            }
        }
    }

    private void initSyncParseJson(int type, String fCode, String data) {
        // The lambda passed ahead of the observer receives the parsed ResourceInfo. For types 0
        // and -1 it hands the raw body to cacheSample with a first argument of 0, which stores it
        // under that type's key when it is non-empty.
        RxUtils.execute(data, ResourceInfo.class, resourceInfo -> {
            if (type == 0 || type == -1) {
                cacheSample(0, type, fCode, data);
            }
        }, new ObserverImpl<ResourceInfo>() {
            @Override
            public void onNext(ResourceInfo userInfo) {
                super.onNext(userInfo);
                if (getView() != null) {
                    List<ResourceInfo.TableBean> table = userInfo.getTable();
                    getView().loadDataSuccess(type, table);
                    // For type 0, an empty table also triggers emptyData, after loadDataSuccess
                    // has already received the empty list.
                    if (type == 0){
                        if (table.size() == 0){
                            getView().emptyData();
                        }
                    }
                }
            }

            @Override
            public void onMessage(String message) {
                super.onMessage(message);
                if (getView() != null) {
                    getView().loadDataFailure(type, message);
                }
            }
        }, getContext());
    }


    /**
     * Fetches one category by fCode. onSuccess keeps fCode so the result is cached under it, while
     * onCacheSuccess passes an empty fCode. Every error, whatever its cause, shows the no-network
     * prompt, and the progress indicator is shown in onStart and hidden in onFinish.
     */
    public void requestResource(int type, String fCode, String deviceToken) {
        loadResourceModel.getLoadData(getTag(), fCode, deviceToken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String data = response.body();
                initSyncParseJson(type, fCode, data);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().loadDataFailure(type, AppUtils.getNoNetworkPrompt());
                }
            }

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
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String data = response.body();
                initSyncParseJson(type, "", data);
            }
        });

    }

    /**
     * Has the same callback shape as requestResource with sortNum added; since type 1 is never
     * cached, the fCode passed to the parser is not used as a key.
     */
    public void requestNewResource(int type, String fCode, String sortNum, String deviceToken) {
        loadResourceModel.getLoadNewData(getTag(), fCode, sortNum, deviceToken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtils.i("下拉刷新：" + response.body());
                String data = response.body();
                initSyncParseJson(type, fCode, data);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().loadDataFailure(type, AppUtils.getNoNetworkPrompt());
                }
            }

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
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String data = response.body();
                initSyncParseJson(type, "", data);
            }
        });

    }

    /**
     * Mirrors requestNewResource for type 2 against getLoadOldData; its results are shown but
     * never stored.
     */
    public void requestOldResource(int type, String fCode, String sortNum, String deviceToken) {
        loadResourceModel.getLoadOldData(getTag(), fCode, sortNum, deviceToken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtils.i("上拉加载：" + response.body());
                String data = response.body();
                initSyncParseJson(type, fCode, data);

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().loadDataFailure(type, AppUtils.getNoNetworkPrompt());
                }
            }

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
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String data = response.body();
                initSyncParseJson(type, "", data);
            }
        });

    }

    /**
     * Uses the getLoadData overload without fCode; the parser receives an empty fCode because type
     * -1 is stored under CACHE_HOME_RESOURCE instead.
     */
    private void requestHomeResource(int type, String deviceToken) {
        loadResourceModel.getLoadData(getTag(), deviceToken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtils.i("首页：" + response.body());
                String data = response.body();
                initSyncParseJson(type, "", data);

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().loadDataFailure(type, AppUtils.getNoNetworkPrompt());
                }
            }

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
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String data = response.body();
                initSyncParseJson(type, "", data);
            }
        });
    }
}
