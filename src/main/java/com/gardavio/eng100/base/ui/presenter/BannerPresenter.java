/*
 * Loads home banners for a view, showing saved JSON first and then refreshing it from the network.
 * The public getters check connectivity and ask BannerModel for data. Every body, whether fresh,
 * from OkGo's cache or from SharedPreferences, goes through a parse step in RxUtils that turns it
 * into rows for the view. Bodies are kept by cacheBanner and cacheSmallBanner, which store a
 * non-empty body and, given an empty one, read and parse the saved copy instead. Every view call
 * is null-checked, so late callbacks do nothing when no view is attached.
 */
package com.gardavio.eng100.base.ui.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BannerInfo;
import com.gardavio.eng100.base.bean.SmallBannerInfo;
import com.gardavio.eng100.base.constant.Cache;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.ui.model.BannerModel;
import com.gardavio.eng100.base.ui.view.BannerView;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.LogUtils;
import com.gardavio.eng100.base.utils.NetUtils;
import com.gardavio.eng100.base.utils.SharePreferenceUtils;
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl;
import com.gardavio.eng100.base.utils.rxjava.RxUtils;

import java.util.List;

public class BannerPresenter extends BasePresenter<BannerView> {

    private final BannerModel bannerModel = new BannerModel();


    public BannerPresenter(AppCompatActivity context) {
        super(context);
    }

    /**
     * Online, the saved banners for this place are shown at once and then replaced when the
     * request answers. Offline, only the saved copy is shown, and nothing reaches the view if none
     * was ever stored.
     */
    public void getBanners(String deviceToken,String place) {
        if (NetUtils.isNetworkAvailable()) {
            cacheBanner(place,"");
            requestData(deviceToken,place);
        } else {
            cacheBanner(place,"");
        }
    }

    /**
     * Start and finish toggle the progress indicator, while a success and a cache hit both go to
     * the same parse path.
     */
    private void requestData(String deviceToken,String place) {
        bannerModel.getBanners(getTag(), deviceToken,place, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtils.i("banner", response.body());
                String body = response.body();
                initSyncParseJson(place,body);
            }

            @Override
            public void onError(Response<String> response) {
                // A failed request reports the no-network prompt; OkGo may still deliver a cached
                // body afterwards through onCacheSuccess.
                super.onError(response);
                if (getView() != null) {
                    getView().loadBannerFailure(AppUtils.getNoNetworkPrompt());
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
                String body = response.body();
                initSyncParseJson(place,body);
            }
        });
    }

    /**
     * This method both stores and loads: a non-empty body is written, and an empty one means read.
     * The key is CACHE_BANNER_HOME followed by place, so each place keeps its own slot; for
     * example, place "2" uses the prefix followed by "2".
     */
    public void cacheBanner(String place,String body) {
        boolean isEmpty = TextUtils.isEmpty(body);
        if (!isEmpty) {
            SharePreferenceUtils.putValue(Cache.CACHE_SHARED_NAME, Cache.CACHE_BANNER_HOME.concat(place), body);
        } else {
            String banner = SharePreferenceUtils.getValue(Cache.CACHE_SHARED_NAME, Cache.CACHE_BANNER_HOME.concat(place));
            if (!TextUtils.isEmpty(banner)) {
                // Parsing a saved body can call back here with that same non-empty body, which
                // only rewrites the value already stored.
                initSyncParseJson(place,banner);
            }
        }
    }

    /**
     * RxUtils.execute parses body into BannerInfo, and whenever it calls the lambda, the body is
     * saved under this place's key. onNext passes the table rows to the view, and onMessage
     * reports a failure text.
     */
    private void initSyncParseJson(String place, String body) {
        RxUtils.execute(body, BannerInfo.class, e -> cacheBanner(place,body), new ObserverImpl<BannerInfo>() {
            @Override
            public void onNext(BannerInfo bannerInfo) {
                super.onNext(bannerInfo);
                List<BannerInfo.TableBean> table = bannerInfo.getTable();
                if (getView() != null) {
                    getView().loadBannerSuccess(table);
                }
            }

            @Override
            public void onMessage(String msg) {
                super.onMessage(msg);
                if (getView() != null) {
                    getView().loadBannerFailure(msg);
                }
            }

        },getContext());
    }

    /**
     * Follows the same store-or-load rule as cacheBanner, but with one fixed key, so all
     * small-banner bodies share a single slot.
     */
    public void cacheSmallBanner(String body) {
        boolean isEmpty = TextUtils.isEmpty(body);
        if (!isEmpty) {
            SharePreferenceUtils.putValue(Cache.CACHE_SHARED_NAME, Cache.CACHE_HOME_SMALL_BANNER, body);
        } else {
            String smallBanner = SharePreferenceUtils.getValue(Cache.CACHE_SHARED_NAME, Cache.CACHE_HOME_SMALL_BANNER);
            if (!TextUtils.isEmpty(smallBanner)) {
                initSyncParseSmallBannerJson(smallBanner);
            }
        }
    }
    private void initSyncParseSmallBannerJson(String body) {
        // Parse failures reach the view through loadBannerFailure, the same method the large
        // banners use.
        RxUtils.execute(body, SmallBannerInfo.class, e -> cacheSmallBanner(body), new ObserverImpl<SmallBannerInfo>() {
            @Override
            public void onNext(SmallBannerInfo bannerInfo) {
                super.onNext(bannerInfo);
                List<SmallBannerInfo.TableBean> table = bannerInfo.getTable();
                if (getView() != null) {
                    getView().loadSmallBannerSuccess(table);
                }
            }

            @Override
            public void onMessage(String msg) {
                super.onMessage(msg);
                if (getView() != null) {
                    getView().loadBannerFailure(msg);
                }
            }

        },getContext());
    }

    /**
     * Unlike getBanners, the online path does not show the saved copy first; it appears only if
     * OkGo falls back to its cache.
     */
    public void getSmallBanners(String deviceToken) {
        if (NetUtils.isNetworkAvailable()) {
            requestSmallBanners(deviceToken);
        } else {
            cacheSmallBanner("");
        }
    }

    private void requestSmallBanners(String deviceToken) {
        bannerModel.getSmallBanners(getTag(), deviceToken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtils.i("banner", response.body());
                String body = response.body();
                initSyncParseSmallBannerJson(body);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    // Uses a fixed prompt rather than AppUtils.getNoNetworkPrompt().
                    getView().loadBannerFailure("请检查网络");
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
                String body = response.body();
                initSyncParseSmallBannerJson(body);
            }
        });
    }
}
