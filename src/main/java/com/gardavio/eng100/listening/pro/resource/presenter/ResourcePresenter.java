/*
 * Loads resource lists for the view in four modes chosen by page: 0 the forum list from request,
 * -1 the home list, 1 a pull-to-refresh from maxId and 2 a load-more from the same id. Modes 0 and
 * -1 show a copy cached in shared preferences before the network request, keyed by userId for 0
 * and by a fixed resource key for -1; offline, those modes show only the copy while 1 and 2 report
 * a no-network error. Every network path hands the body to parseResources, which stores it for
 * modes 0 and -1 and delivers the parsed table to onDataLoaded.
 */
package com.gardavio.eng100.listening.pro.resource.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.constant.PrefKeys;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.gardavio.eng100.listening.bean.ResourceInfo;
import com.gardavio.eng100.listening.pro.resource.ResourceListView;
import com.gardavio.eng100.listening.pro.resource.model.ResourceDataApi;

import java.util.List;

public class ResourcePresenter extends ActivityPresenter<ResourceListView<ResourceInfo.TableBean>> {

    private final ResourceDataApi listingApi;
    /**
     * True from the moment a connected load starts and false when load runs offline; while true,
     * an empty cache produces no retry or no-network prompt, leaving the outcome to the network
     * request.
     */
    private boolean loading = false;

    public ResourcePresenter(AppCompatActivity activity) {
        super(activity);
        listingApi = new ResourceDataApi();
    }

    public void load(int page,
                     String userId,
                     String maxId,
                     String forumCode) {
        if (NetworkUtils.isNetworkConnected()) {
            loading = true;
            if (page == 0) {
                // Any cached copy is parsed and shown before the request is sent; cachedMode 1
                // only matters when nothing is cached, and with loading true even that case shows
                // no prompt.
                loadCached(1, page, userId, "");
                request(page, userId, forumCode);
            }
            else if (page == 1) {
                refresh(page, userId, maxId, forumCode);
            }
            else if (page == 2) {
                // maxId is passed to loadMore, where it is used as minId for fetching older items.
                loadMore(page, userId, maxId, forumCode);
            }
            else if (page == -1) {
                loadCached(1, page, "", "");
                // userId is not used for the home cache key; page -1 data is stored and read under
                // PrefKeys.resourceCache.
                requestHome(page, userId);
            }
        }
        else {
            loading = false;
            if (page == 0) {
                loadCached(1, page, userId, "");
            }
            else if (page == -1) {
                loadCached(1, page, "", "");
            }
            else if (page == 1) {
                // These two modes have no cached copy to fall back on, so they report the
                // no-network prompt with their page number.
                getView().onError(1, AppUtils.getNoNetworkPrompt());
            }
            else if (page == 2) {
                getView().onError(2, AppUtils.getNoNetworkPrompt());
            }
        }
    }

    /**
     * 缓存数据：repsBody 不为空时写入缓存，为空时读取缓存并解析
     *
     * @param cachedMode 缓存为空时的处理(0:onRetry，其他:showNoNetwork)
     */
    public void loadCached(int cachedMode,
                           int page,
                           String userId,
                           String repsBody) {
        // A non-empty body means store: page -1 writes under the resource key, every other page
        // under the userId value, and nothing is parsed in that case.
        if (!TextUtils.isEmpty(repsBody)) {
            if (page == -1) {
                SpUtils.putString(PrefKeys.cacheName, PrefKeys.resourceCache, repsBody);
            }
            else {
                SpUtils.putString(PrefKeys.cacheName, userId, repsBody);
            }
        }
        else {
            String json;
            if (page == -1) {
                json = SpUtils.getString(PrefKeys.cacheName, PrefKeys.resourceCache);
            }
            else {
                json = SpUtils.getString(PrefKeys.cacheName, userId);
            }
            if (!TextUtils.isEmpty(json)) {
                parseResources(page, userId, json);
            }
            else {
                // The prompt is posted to the UI thread and checks the view and loading when it
                // runs, not when it is posted. Example: offline with page 0 and nothing stored for
                // userId, loading is false and cachedMode is 1, so showNoNetwork(0) is called;
                // with cachedMode 0 onRetry would be called instead.
                AndroidUtils.runOnUiThread(() -> {
                    if (getView() == null || loading) {
                        return;
                    }
                    if (cachedMode == 0) {
                        getView().onRetry();
                    }
                    else {
                        getView().showNoNetwork(page);
                    }
                });
            }
        }
    }

    private void parseResources(int page, String userId, String json) {
        // The first callback sends the raw json back into loadCached for pages 0 and -1, where a
        // non-empty body is stored for the next offline or first load; refresh and load-more
        // bodies are never stored.
        RxHelper.requestActivityObject(json, ResourceInfo.class, o1 -> {
            if (page == 0 || page == -1) {
                loadCached(0, page, userId, json);
            }
        }, new ProgressObserver<ResourceInfo>() {
            @Override
            public void onNext(ResourceInfo o) {
                super.onNext(o);
                if (getView() != null) {
                    List<ResourceInfo.TableBean> resources = o.getTable();
                    getView().onDataLoaded(page, resources);
                    // An empty first page prompts a retry even though onDataLoaded has already
                    // received the empty list.
                    if (page == 0 && resources.size() == 0) {
                        getView().onRetry();
                    }
                }

            }

            @Override
            public void onMessage(String s) {
                super.onMessage(s);
                if (getView() != null) {
                    // Parse or server messages are reported against the same page mode, so the
                    // view can tell which load failed.
                    getView().onError(page, s);
                }
            }
        }, getActivity());
    }

    /**
     * Fetches the list for forumCode; the userId is passed on to parseResources so a page 0 body
     * is cached under that key.
     */
    public void request(int page,
                        String userId,
                        String forumCode) {
        listingApi.fetchSourceData(getTitle(), userId, forumCode, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                parseResources(page, userId, json);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    // Any request failure is reported with the generic no-network prompt rather
                    // than the response's own error.
                    getView().onError(page, AppUtils.getNoNetworkPrompt());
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
                // Bodies served from the network library's own cache are parsed with an empty
                // userId rather than the caller's.
                super.onCacheSuccess(response);
                String json = response.body();
                parseResources(page, "", json);
            }
        });
    }

    public void refresh(int page,
                        String userId,
                        String maxId,
                        String forumCode) {
        // Asks for items newer than maxId; results go to parseResources with page 1, which shows
        // them without caching.
        listingApi.fetchNewData(getTitle(), userId, maxId, forumCode, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LevelLogger.info("下拉刷新：" + response.body());
                String json = response.body();
                parseResources(page, userId, json);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().onError(page, AppUtils.getNoNetworkPrompt());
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
                String json = response.body();
                parseResources(page, "", json);
            }
        });
    }

    public void loadMore(int page,
                         String userId,
                         String minId,
                         String forumCode) {
        // Asks for items older than minId; as with refresh, the result is shown but not stored.
        listingApi.fetchOldData(getTitle(), userId, minId, forumCode, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LevelLogger.info("上拉加载：" + response.body());
                String json = response.body();
                parseResources(page, userId, json);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().onError(page, AppUtils.getNoNetworkPrompt());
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
                String json = response.body();
                parseResources(page, "", json);
            }
        });
    }

    private void requestHome(int page,
                             String userId) {
        // The home list takes no forumCode and parses with an empty userId, since page -1 is
        // stored under the fixed resource key.
        listingApi.fetchTopData(getTitle(), userId, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LevelLogger.info("首页：" + response.body());
                String json = response.body();
                parseResources(page, "", json);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().onError(page, AppUtils.getNoNetworkPrompt());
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
                String json = response.body();
                parseResources(page, "", json);
            }
        });
    }
}
