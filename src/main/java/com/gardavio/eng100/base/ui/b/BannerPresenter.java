/*
 * Drives the banner screen: it fetches large and small banner JSON, parses it into beans and
 * pushes the tables to the attached BannerView. Each JSON body is kept in shared preferences so it
 * can be shown offline, with large banners under one key per place and small banners under a
 * single key. saveBannerCache and saveSmallBannerCache both write when given non-empty JSON; given
 * empty JSON, they read the stored copy and parse it instead. Every view call is guarded because
 * getView() may return null.
 */
package com.gardavio.eng100.base.ui.b;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BannerInfo;
import com.gardavio.eng100.base.bean.SmallBannerInfo;
import com.gardavio.eng100.base.constant.PrefKeys;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.ui.a.BannerApi;
import com.gardavio.eng100.base.ui.c.BannerView;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;

import java.util.List;

public class BannerPresenter extends ActivityPresenter<BannerView> {
    private final BannerApi bannerApi;

    public BannerPresenter(AppCompatActivity activity) {
        super(activity);
        this.bannerApi = new BannerApi();
    }


    /**
     * Passing empty JSON shows any stored banners for this place at once. Only when online does it
     * then request fresh ones, so offline the stored copy is all the view gets.
     */
    public void loadBanners(String devicetoken, String place) {
        if (NetworkUtils.isNetworkConnected()) {
            saveBannerCache(place, "");
            fetchBanners(devicetoken, place);
        } else {
            saveBannerCache(place, "");
        }
    }

    private void fetchBanners(String devicetoken, final String place) {
        // getTitle() is the request tag. Both onSuccess and onCacheSuccess feed the body to
        // parseBanners, so a failed request that OkGo answers from its cache still updates the
        // view.
        bannerApi.loadCarousel(getTitle(), devicetoken, place, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LevelLogger.info("banner", response.body());
                String json = response.body();
                parseBanners(place, json);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showBannerError(AppUtils.getNoNetworkPrompt());
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // showLoading and hideLoading bracket the request through OkGo's onStart and
                // onFinish hooks.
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
                parseBanners(place, json);
            }
        });
    }


    /**
     * 保存缓存
     * 如果json不为空，保存到本地，否则，从本地读取缓存
     */
    public void saveBannerCache(String place, String json) {
        if (!TextUtils.isEmpty(json)) {
            // The key is bannerCache followed by place, so place "1" stores under bannerCache +
            // "1" and each place keeps its own copy.
            SpUtils.putString(PrefKeys.cacheName, PrefKeys.bannerCache.concat(place), json);
        } else {
            String cacheJson = SpUtils.getString(PrefKeys.cacheName, PrefKeys.bannerCache.concat(place));
            if (!TextUtils.isEmpty(cacheJson)) {
                parseBanners(place, cacheJson);
            }
        }
    }

    private void parseBanners(final String place, String json) {
        // The lambda calls saveBannerCache with the same json. A non-empty body is stored, while
        // an empty one would instead reload the stored copy. Parsed results and messages go to the
        // observer below.
        RxHelper.requestActivityObject(json, BannerInfo.class, bannerInfo -> saveBannerCache(place, json)// 缓存
                , new ProgressObserver<BannerInfo>() {
            @Override
            public void onNext(BannerInfo t) {
                super.onNext(t);
                List<BannerInfo.TableBean> table = t.getTable();
                if (getView() != null) {
                    getView().showBanners(table);
                }
            }

            @Override
            public void onMessage(String message) {
                // A message from the observer is shown on the view as a banner error.
                super.onMessage(message);
                if (getView() != null) {
                    getView().showBannerError(message);
                }
            }
        }, getActivity());
    }


    /**
     * Follows the same write-or-restore rule as saveBannerCache, but with one fixed key, so small
     * banners are not split by place.
     */
    public void saveSmallBannerCache(String json) {
        if (!TextUtils.isEmpty(json)) {
            SpUtils.putString(PrefKeys.cacheName, PrefKeys.userHomeSmallBannerSignature, json);
        } else {
            String cacheJson = SpUtils.getString(PrefKeys.cacheName, PrefKeys.userHomeSmallBannerSignature);
            if (!TextUtils.isEmpty(cacheJson)) {
                parseSmallBanners(cacheJson);
            }
        }
    }

    private void parseSmallBanners(final String json) {
        // The lambda re-stores json under the small-banner key. Results go to showSmallBanners,
        // and messages go to showBannerError, which the large banners share.
        RxHelper.requestActivityObject(json, SmallBannerInfo.class,
                bannerInfo -> saveSmallBannerCache(json)//缓存
                , new ProgressObserver<SmallBannerInfo>() {
                    @Override
                    public void onNext(SmallBannerInfo t) {
                        super.onNext(t);
                        List<SmallBannerInfo.TableBean> table = t.getTable();
                        if (getView() != null) {
                            getView().showSmallBanners(table);
                        }
                    }

                    @Override
                    public void onMessage(String message) {
                        super.onMessage(message);
                        if (getView() != null) {
                            getView().showBannerError(message);
                        }
                    }
                }, getActivity());
    }

    /**
     * Unlike loadBanners, the stored copy is shown only when offline; when online, the view waits
     * for the request.
     */
    public void loadSmallBanners(String devicetoken) {
        if (NetworkUtils.isNetworkConnected()) {
            fetchSmallBanners(devicetoken);
        } else {
            saveSmallBannerCache("");
        }
    }

    private void fetchSmallBanners(String devicetoken) {
        // The callbacks match fetchBanners, except that errors show a fixed Chinese prompt instead
        // of AppUtils.getNoNetworkPrompt().
        bannerApi.loadActivity(getTitle(), devicetoken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LevelLogger.info("banner", response.body());
                String json = response.body();
                parseSmallBanners(json);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showBannerError("请检查网络");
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
                parseSmallBanners(json);
            }
        });
    }
}
