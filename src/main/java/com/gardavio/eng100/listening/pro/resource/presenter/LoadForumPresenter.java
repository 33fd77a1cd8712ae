/*
 * Loads the forum section list for a device token and hands its table rows to the view, falling
 * back to a copy kept in shared preferences. Online, a non-empty network body is stored in
 * preferences and then parsed. Offline, the stored copy is parsed instead, or the view gets
 * loadCacheFailure when nothing is stored. Parsing into ForumInfo goes through RxUtils, whose
 * observer delivers either the table or a failure message to the view.
 */
package com.gardavio.eng100.listening.pro.resource.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.constant.Cache;
import com.gardavio.eng100.base.mvp.view.LoadDataView;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.LogUtils;
import com.gardavio.eng100.base.utils.NetUtils;
import com.gardavio.eng100.base.utils.SharePreferenceUtils;
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl;
import com.gardavio.eng100.base.utils.rxjava.RxUtils;
import com.gardavio.eng100.listening.bean.ForumInfo;
import com.gardavio.eng100.listening.pro.resource.model.LoadResourceModel;

import java.util.List;

public class LoadForumPresenter extends BasePresenter<LoadDataView<ForumInfo.TableBean>> {
    private final LoadResourceModel loadResourceModel = new LoadResourceModel();

    public LoadForumPresenter(AppCompatActivity context) {
        super(context);
    }

    /**
     * Offline, passing an empty string makes cacheSample read the stored copy rather than write
     * one.
     */
    public void getLoadData(String deviceToken) {
        if (NetUtils.isNetworkAvailable()) {
            requestForumResource(deviceToken);
        } else {
            cacheSample("");
        }
    }

    public void requestForumResource(String deviceToken) {
        loadResourceModel.getLoadForumData(getTag(), deviceToken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtils.i("获取版块：" + response.body());
                String data = response.body();
                // An empty body is not stored, so it never replaces a good cached copy, yet it is
                // still handed to the parser below.
                if (!TextUtils.isEmpty(data)) {
                    cacheSample(data);
                }
                initSyncParseJson(data);

            }

            @Override
            public void onError(Response<String> response) {
                // Every request error is reported with the same fixed message, whatever its cause.
                super.onError(response);
                if (getView() != null) {
                    getView().loadDataFailure("网络异常");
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

            // A response from OkGo's own cache is parsed and shown but not written to shared
            // preferences.
            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String data = response.body();
                initSyncParseJson(data);
            }
        });

    }

    /**
     * Each observer callback checks getView() for null, so nothing is sent when no view is
     * attached.
     */
    private void initSyncParseJson(String data) {
        RxUtils.execute(data, ForumInfo.class, new ObserverImpl<ForumInfo>() {
            @Override
            public void onNext(ForumInfo forumInfo) {
                super.onNext(forumInfo);
                if (getView() != null) {
                    List<ForumInfo.TableBean> table = forumInfo.getTable();
                    getView().loadDataSuccess(table);
                }
            }

            @Override
            public void onMessage(String message) {
                super.onMessage(message);
                if (getView() != null) {
                    getView().loadDataFailure(message);
                }
            }
        }, getContext());
    }

    /**
     * Both writes and reads the cached body: non-empty data is stored under CACHE_FORUM_INFO,
     * while empty data loads that entry and sends it through the same parsing path as a network
     * body.
     */
    private void cacheSample(String data) {
        if (!TextUtils.isEmpty(data)) {
            SharePreferenceUtils.putValue(Cache.CACHE_SHARED_NAME, Cache.CACHE_FORUM_INFO, data);
        } else {
            String cacheData = SharePreferenceUtils.getValue(Cache.CACHE_SHARED_NAME, Cache.CACHE_FORUM_INFO);
            if (!TextUtils.isEmpty(cacheData)) {
                initSyncParseJson(cacheData);
            } else {
                // In the shown calls this is reached only offline, when nothing has been stored
                // yet.
                if (getView() != null) {
                   getView().loadCacheFailure();
                }
            }
        }
    }
}
