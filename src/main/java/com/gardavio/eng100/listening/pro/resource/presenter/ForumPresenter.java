/*
 * Loads the forum list for the view, from the network when connected and otherwise from a copy
 * kept in shared preferences. requestForums shows a loading indicator around the request, stores
 * each non-empty response body through cacheForums and passes bodies to parseForums, which turns
 * them into ForumInfo and hands its table list to showData. cacheForums doubles as the offline
 * reader: given an empty body it parses the stored copy instead, or asks the view to loadUserInfo
 * when nothing is stored. Every view call checks getView for null because the view may be absent
 * when a callback arrives.
 */
package com.gardavio.eng100.listening.pro.resource.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.constant.PrefKeys;
import com.gardavio.eng100.base.mvp.view.DataListView;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.gardavio.eng100.listening.bean.ForumInfo;
import com.gardavio.eng100.listening.pro.resource.model.ResourceDataApi;

import java.util.List;

public class ForumPresenter extends ActivityPresenter<DataListView<ForumInfo.TableBean>> {

    private final ResourceDataApi listingApi;

    public ForumPresenter(AppCompatActivity activity) {
        super(activity);
        listingApi = new ResourceDataApi();
    }

    public void load(String userId) {
        if (NetworkUtils.isNetworkConnected()) {
            requestForums(userId);
        }
        else {
            // An empty body makes cacheForums read the stored copy instead of writing one.
            cacheForums("");
        }
    }

    public void requestForums(String userId) {
        listingApi.fetchForumData(getTitle(), userId, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Network responses are written to the cache, then parsed and shown.
                LevelLogger.info("获取版块：" + response.body());
                String json = response.body();
                if (!TextUtils.isEmpty(json)) {
                    cacheForums(json);
                }
                // Parsing runs even for an empty body; only the cache write is skipped.
                parseForums(json);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showMessage("网络异常");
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

            // Called for a response served from the network library's own cache; it is parsed and
            // shown but not written to the preference copy.
            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String json = response.body();
                parseForums(json);
            }
        });
    }

    private void parseForums(String repsBody) {
        // Parsing runs through RxHelper with a ProgressObserver bound to the activity; error text
        // reaches the view through onMessage.
        RxHelper.requestActivityList(repsBody, ForumInfo.class, new ProgressObserver<ForumInfo>() {

            @Override
            public void onNext(ForumInfo o) {
                super.onNext(o);
                if (getView() != null) {
                    List<ForumInfo.TableBean> forums = o.getTable();
                    getView().showData(forums);
                }
            }

            @Override
            public void onMessage(String s) {
                super.onMessage(s);
                if (getView() != null) {
                    getView().showMessage(s);
                }
            }
        }, getActivity());
    }

    /**
     * A non-empty body is written and an empty one means read, so the method both stores and
     * restores the same preference key.
     */
    private void cacheForums(String repsBody) {
        if (!TextUtils.isEmpty(repsBody)) {
            SpUtils.putString(PrefKeys.cacheName, PrefKeys.forumCache, repsBody);
        }
        else {
            String json = SpUtils.getString(PrefKeys.cacheName, PrefKeys.forumCache);
            if (!TextUtils.isEmpty(json)) {
                parseForums(json);
            }
            else {
                if (getView() != null) {
                    getView().loadUserInfo();
                }
            }
        }
    }
}
