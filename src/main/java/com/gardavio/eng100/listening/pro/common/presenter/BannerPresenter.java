/*
 * Loads home-page banners and small banners for a BannerView, combining OkGo requests with a
 * SharedPreferences cache. getBanners parses any cached JSON for the place first and then also
 * requests fresh data when online, while getSmallBanners reads the cache only when offline. Every
 * JSON string, live, OkGo-cached or locally cached, goes through RxUtils.execute, which parses it
 * into BannerInfo or SmallBannerInfo and gives the view only the table list. The lambda passed to
 * execute calls the cache method with the raw body, and a non-empty body takes the write branch.
 * Each view call is guarded against a null view.
 */
package com.gardavio.eng100.listening.pro.common.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BannerInfo;
import com.gardavio.eng100.base.bean.SmallBannerInfo;
import com.gardavio.eng100.base.constant.Cache;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.LogUtils;
import com.gardavio.eng100.base.utils.NetUtils;
import com.gardavio.eng100.base.utils.SharePreferenceUtils;
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl;
import com.gardavio.eng100.base.utils.rxjava.RxUtils;
import com.gardavio.eng100.listening.pro.home.model.BannerModel;
import com.gardavio.eng100.listening.pro.home.view.BannerView;

import java.util.List;

/**
 * @Package:com.gardavio.eng100.listening.pro.common.presenter
 * @ClassName: BannerPresenter
 */

public class BannerPresenter extends BasePresenter<BannerView> {
    /**
     * Issues the HTTP posts; each request is tagged with this presenter's getTag().
     */
    private final BannerModel bannerModel = new BannerModel();

    public BannerPresenter(AppCompatActivity context) {
        super(context);
    }

    /**
     * 获取首页BANNER数据
     */
    public void getBanners(String deviceToken, String place) {
        // Both branches parse the cached JSON first, so stored banners can show at once; when
        // online, a successful response then calls loadBannerSuccess a second time with fresh
        // data.
        if (NetUtils.isNetworkAvailable()) {
            // An empty body selects the read branch of cacheBanner, not a write.
            cacheBanner(place, "");
            requestData(deviceToken, place);
        } else {
            cacheBanner(place, "");
        }
    }

    private void requestData(String deviceToken, String place) {
        bannerModel.getBanners(getTag(), deviceToken, place, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                LogUtils.i("banner", response.body());
                String body = response.body();
                // Parsing also stores this body under the place key, through the lambda given in
                // initSyncParseJson.
                initSyncParseJson(place,body);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    // Request errors get AppUtils' no-network prompt, while parse errors get the
                    // fixed parse-error text instead.
                    getView().loadBannerFailure(AppUtils.getNoNetworkPrompt());
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    // Paired with hideProgress in onFinish, so the indicator spans the whole
                    // request.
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
                // A response served from OkGo's own cache takes the same parse path as a live one.
                initSyncParseJson(place,body);
            }
        });
    }

    /**
     * 缓存首页banner数据；body为空时读取缓存并解析
     */
    public void cacheBanner(String place, String body) {
        // A non-empty body is a write; null or "" means read back and parse the stored JSON. The
        // key is CACHE_BANNER_HOME with the place appended, so each place has its own entry; a
        // null place makes concat throw NullPointerException.
        if (!TextUtils.isEmpty(body)) {
            SharePreferenceUtils.putValue(Cache.CACHE_SHARED_NAME, Cache.CACHE_BANNER_HOME.concat(place), body);
        } else {
            String value = SharePreferenceUtils.getValue(Cache.CACHE_SHARED_NAME, Cache.CACHE_BANNER_HOME.concat(place));
            // With nothing stored yet, this path gives the view no callback at all.
            if (!TextUtils.isEmpty(value)) {
                // Parsing the stored value writes it back through the lambda, which takes the
                // write branch because the value is non-empty, so the two methods do not loop.
                initSyncParseJson(place, value);
            }
        }
    }

    /**
     * 解析banner数据
     */
    private void initSyncParseJson(String place, String body) {
        // The lambda stores the raw body under this place's key through cacheBanner.
        RxUtils.execute(body, BannerInfo.class, e -> cacheBanner(place, body),
                new ObserverImpl<BannerInfo>() {

                    @Override
                    public void onNext(BannerInfo bannerInfo) {
                        super.onNext(bannerInfo);
                        if (getView()!=null){
                            List<BannerInfo.TableBean> table = bannerInfo.getTable();
                            // Only the table list reaches the view, not the whole BannerInfo.
                            getView().loadBannerSuccess(table);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (getView() != null) {
                            getView().loadBannerFailure("解析数据出错");
                        }
                    }

                    @Override
                    public void onMessage(String msg) {
                        super.onMessage(msg);
                        if (getView() != null) {
                            // Messages raised by ObserverImpl are shown to the view as failures.
                            getView().loadBannerFailure(msg);
                        }
                    }
                }, getContext());
    }


    /**
     * 缓存小Banner；body为空时读取缓存并解析
     */
    public void cacheSmallBanner(String body) {
        // Same write-or-read rule as cacheBanner, but under one fixed key with no place part.
        if (!TextUtils.isEmpty(body)) {
            SharePreferenceUtils.putValue(Cache.CACHE_SHARED_NAME, Cache.CACHE_HOME_SMALL_BANNER, body);
        } else {
            String value = SharePreferenceUtils.getValue(Cache.CACHE_SHARED_NAME, Cache.CACHE_HOME_SMALL_BANNER);
            if (!TextUtils.isEmpty(value)) {
                initSyncParseSmallBannerJson(value);
            }
        }
    }

    /**
     * 解析小banner数据
     */
    private void initSyncParseSmallBannerJson(String body) {
        // The lambda stores the raw body through cacheSmallBanner.
        RxUtils.execute(body, SmallBannerInfo.class, t -> cacheSmallBanner(body),
                new ObserverImpl<SmallBannerInfo>() {
                    @Override
                    public void onNext(SmallBannerInfo smallBannerInfo) {
                        super.onNext(smallBannerInfo);
                        if (getView() != null) {
                            List<SmallBannerInfo.TableBean> table = smallBannerInfo.getTable();
                            getView().loadSmallBannerSuccess(table);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (getView() != null) {
                            // Small-banner failures are reported through the same
                            // loadBannerFailure as large banners.
                            getView().loadBannerFailure("解析数据出错");
                        }
                    }

                    @Override
                    public void onMessage(String msg) {
                        super.onMessage(msg);
                        if (getView() != null) {
                            getView().loadBannerFailure(msg);
                        }
                    }
                }, getContext());
    }

    /**
     * 获取首页的小Banner
     */
    public void getSmallBanners(String deviceToken) {
        // Unlike getBanners, when online nothing is shown from the cache before the response
        // arrives.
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
                    // A fixed prompt here, where requestData uses AppUtils.getNoNetworkPrompt().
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
                // Cached responses reuse the live parse path, which also writes them to
                // SharedPreferences.
                initSyncParseSmallBannerJson(body);
            }
        });
    }
}
