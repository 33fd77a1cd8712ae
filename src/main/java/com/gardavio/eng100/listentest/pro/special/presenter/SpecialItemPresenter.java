/*
 * Loads the question list for one special-training node, showing any copy cached in
 * SharedPreferences and then, when online, requesting fresh data through SpecialDataApi. Both
 * sources go through parseItems, which accepts codes "0000" and "2001", builds a SpecialItemInfo
 * from the data array plus the payment and teacher flags, and hands it to the view. Network
 * results are cached only after they parse. Each list is cached under buildItemUrl of the code
 * passed to loadItemList, and networkAvailable decides whether an empty cache falls back to
 * loadUserInfo.
 */
package com.gardavio.eng100.listentest.pro.special.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonArray;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.constant.PrefKeys;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.gardavio.eng100.listentest.bean.SpecialItemInfo;
import com.gardavio.eng100.listentest.pro.special.api.SpecialDataApi;
import com.gardavio.eng100.listentest.pro.special.contract.SpecialItemCallback;

import java.util.List;

public class SpecialItemPresenter extends ActivityPresenter<SpecialItemCallback> {

    private final SpecialDataApi model;
    /**
     * Written by loadItemList before the cache is read; while false, an empty cache sends the view
     * to loadUserInfo.
     */
    private boolean networkAvailable = false;

    public SpecialItemPresenter(AppCompatActivity activity) {
        super(activity);
        model = new SpecialDataApi();
    }

    public void loadItemList(String nodeCode, String code, String serverUrl) {
        if (NetworkUtils.isNetworkConnected()) {
            networkAvailable = true;
            // Cached data is parsed with isSaved 0 so it is not written back, and the request may
            // then replace it.
            cacheOrLoadItems(0, code, "");
            requestItems(nodeCode, code, serverUrl);
        } else {
            networkAvailable = false;
            cacheOrLoadItems(0, code, "");
        }
    }

    private void requestItems(String nodeCode, String code, String serverUrl) {
        model.fetchSpecialQuestions(getTitle(), nodeCode, serverUrl, code, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                LevelLogger.info("专项训练书籍中的试题列表", result);
                parseItems(1, code, result);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                int code = response.code();
                // Every failure code gets the same no-network prompt.
                if (code == 500 || code == 404) {
                    if (getView() != null) {
                        getView().showError(AppUtils.getNoNetworkPrompt());
                    }
                } else {
                    if (getView() != null) {
                        getView().showError(AppUtils.getNoNetworkPrompt());
                    }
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
                // Responses from OkGo's cache are parsed with isSaved 1, so they are stored under
                // the item key too.
                super.onCacheSuccess(response);
                String result = response.body();
                parseItems(1, code, result);
            }
        });
    }

    /**
     * 拼接试题列表的缓存键
     */
    public String buildItemUrl(String nodeCode) {
        // Joins the shared prefix and the given code with "&", so each code has its own cache
        // entry.
        return PrefKeys.specialTestCache.concat("&").concat(nodeCode);
    }

    /**
     * 缓存或者加载试题列表数据
     */
    public void cacheOrLoadItems(int isSaved, String url, String json) {
        // Non-empty json is a write only; empty json reads the stored copy, and if that is also
        // empty the view is sent to loadUserInfo only when offline.
        if (!TextUtils.isEmpty(json)) {
            SpUtils.putString(PrefKeys.cacheName, buildItemUrl(url), json);
        } else {
            String cacheJson = SpUtils.getString(PrefKeys.cacheName, buildItemUrl(url));
            if (!TextUtils.isEmpty(cacheJson)) {
                parseItems(isSaved, url, cacheJson);
            } else {
                if (getView() != null) {
                    if (!networkAvailable) {
                        getView().loadUserInfo();
                    }
                }
            }
        }
    }

    /**
     * nodeCode here receives the code from loadItemList, the same value buildItemUrl uses as the
     * cache key.
     */
    private void parseItems(final int isSaved, final String nodeCode, final String json) {
        RxHelper.subscribeActivityUntilDestroy(emitter -> {
            BaseInfo baseInfo = JsonHelper.fromJson(json, BaseInfo.class);
            // A rejected code emits nothing, so the observer's onNext never runs; the server
            // message is shown by posting to the UI thread directly.
            if (!"0000".equals(baseInfo.getCode())
                    && !"2001".equals(baseInfo.getCode())) {
                final String msg = baseInfo.getMsg();
                AndroidUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            getView().showError(msg);
                        }
                    }
                });
            } else {
                // Items come from the data array, while chargeDelay, isPay and isTeacher are
                // copied from the top level of the response.
                JsonArray dataArr = baseInfo.getDataArr();
                SpecialItemInfo itemInfo = new SpecialItemInfo();
                List<SpecialItemInfo.TableBean> items = JsonHelper.fromJsonArray(dataArr, SpecialItemInfo.TableBean.class);
                itemInfo.setTable(items);
                itemInfo.setChargeDelay(baseInfo.getChargeDelay());
                itemInfo.setIsPay(baseInfo.getIsPay());
                itemInfo.setIsTeacher(baseInfo.getIsTeacher());
                // Only network or OkGo-cache results are stored, keyed by the code passed in as
                // nodeCode.
                if (isSaved == 1) {
                    cacheOrLoadItems(isSaved, nodeCode, json);
                }
                emitter.onNext(itemInfo);
            }
        }, new ProgressObserver<SpecialItemInfo>() {
            @Override
            public void onNext(SpecialItemInfo value) {
                handleItemInfo(value);
            }

            @Override
            public void onError(Throwable e) {
                // After the base handling, shows a fixed parse-error message.
                super.onError(e);
                if (getView() != null) {
                    getView().showError("解析数据出错");
                }
            }

            public void handleItemInfo(SpecialItemInfo value) {
                super.onNext(value);
                if (getView() != null) {
                    List<SpecialItemInfo.TableBean> table = value.getTable();
                    getView().showItemInfo(value);
                    // An empty table is still shown, and then the view is asked to retry.
                    if (table.size() == 0) {
                        getView().onRetry();
                    }
                }
            }
        }, getActivity());
    }
}
