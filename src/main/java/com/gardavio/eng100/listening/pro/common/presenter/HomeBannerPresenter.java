/*
 * Loads three kinds of home-screen data for a HomeView through HomeApi: carousel banners, small
 * activity cards and a course list. Each response body, from the network or from the request's
 * cache callback, is turned into beans by RxHelper and handed to the view, and every view call is
 * guarded because getView() can return null. Banner and small-banner JSON is also kept through
 * SpUtils under PrefKeys.cacheName. The cache*Banner methods write when given content, and read
 * and parse when given an empty string. The callback passed to RxHelper writes the raw content
 * back. Course lists are not stored this way.
 */
package com.gardavio.eng100.listening.pro.common.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BannerInfo;
import com.gardavio.eng100.base.bean.SmallBannerInfo;
import com.gardavio.eng100.base.constant.PrefKeys;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.gardavio.eng100.listening.pro.home.api.HomeApi;
import com.gardavio.eng100.listening.pro.home.view.HomeView;
import com.wh.listen.fullmarks.data2.CourseInfo;

import java.util.List;

public class HomeBannerPresenter extends ActivityPresenter<HomeView> {

    /**
     * Created once in the constructor; every request goes through it with getTitle() as its first
     * argument.
     */
    private final HomeApi homeApi;

    public HomeBannerPresenter(AppCompatActivity activity) {
        super(activity);
        homeApi = new HomeApi();
    }

    /**
     * 加载轮播图
     */
    public void loadBanner(String url, String cacheKey) {
        // Stored banners are parsed and shown first in both branches, so the screen has content
        // before the network reply or without one; when online, the request then shows the fresh
        // banners.
        if (NetworkUtils.isNetworkConnected()) {
            cacheBanner(cacheKey, "");
            requestBanner(url, cacheKey);
        } else {
            cacheBanner(cacheKey, "");
        }
    }

    /**
     * 加载轮播图
     */
    private void requestBanner(String url, String cacheKey) {
        // cacheKey goes to HomeApi and also to the parse step, where it picks the SpUtils entry
        // that is written after parsing.
        homeApi.loadCarousel(getTitle(), url, cacheKey, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LevelLogger.info("banner", response.body());
                String content = response.body();
                parseBanner(cacheKey, content);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // The view may already be gone when the callback fires, hence the null check
                // around each view call.
                if (getView() != null) {
                    getView().showCourseError(AppUtils.getNoNetworkPrompt());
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
                String content = response.body();
                parseBanner(cacheKey, content);
            }
        });
    }

    /**
     * Serves two purposes. Non-empty content is stored under PrefKeys.bannerCache plus cacheKey;
     * for cacheKey "home" the key is bannerCache followed by "home", so each banner kind has its
     * own entry. Empty content instead reads that entry and parses it to the view if anything is
     * stored.
     */
    public void cacheBanner(String cacheKey, String content) {
        if (!TextUtils.isEmpty(content)) {
            SpUtils.putString(PrefKeys.cacheName, PrefKeys.bannerCache.concat(cacheKey), content);
        } else {
            String cacheString = SpUtils.getString(PrefKeys.cacheName, PrefKeys.bannerCache.concat(cacheKey));
            if (!TextUtils.isEmpty(cacheString)) {
                parseBanner(cacheKey, cacheString);
            }
        }
    }

    private void parseBanner(String cacheKey, String content) {
        // The lambda stores content through cacheBanner; because content is non-empty there,
        // cacheBanner only writes and does not parse again, so reading the cache cannot loop.
        RxHelper.requestActivityObject(content, BannerInfo.class, bannerInfo -> {
            cacheBanner(cacheKey, content);
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                // The observer is raw-typed, so the result arrives as Object and is cast to
                // BannerInfo before onBannerResult passes it to super.onNext and to the view.
                onBannerResult((BannerInfo) o);
            }

            public void onBannerResult(BannerInfo bannerInfo) {
                super.onNext(bannerInfo);
                if (getView() != null) {
                    List<BannerInfo.TableBean> banners = bannerInfo.getTable();
                    getView().showBanners(banners);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                if (getView() != null) {
                    // Parse failures show a fixed text, while onMessage passes its own message to
                    // the same showCourseError.
                    getView().showCourseError("解析数据出错");
                }
            }

            @Override
            public void onMessage(String message) {
                super.onMessage(message);
                if (getView() != null) {
                    getView().showCourseError(message);
                }
            }
        }, getActivity());
    }

    /**
     * 加载小的活动介绍卡片
     */
    public void loadSmallBanner(String url) {
        // Unlike loadBanner, stored cards are shown only when offline; when online, the view waits
        // for the request.
        if (NetworkUtils.isNetworkConnected()) {
            requestSmallBanner(url);
        } else {
            cacheSmallBanner("");
        }
    }

    public void cacheSmallBanner(String content) {
        if (!TextUtils.isEmpty(content)) {
            // All small-banner content shares one key, PrefKeys.userHomeSmallBannerSignature,
            // whatever the url, so the cards from a later url overwrite those stored for an
            // earlier one.
            SpUtils.putString(PrefKeys.cacheName, PrefKeys.userHomeSmallBannerSignature, content);
        } else {
            String cacheString = SpUtils.getString(PrefKeys.cacheName, PrefKeys.userHomeSmallBannerSignature);
            if (!TextUtils.isEmpty(cacheString)) {
                parseSmallBanner(cacheString);
            }
        }
    }

    private void parseSmallBanner(String content) {
        // Mirrors parseBanner: the lambda writes the non-empty content back, which only stores it.
        RxHelper.requestActivityObject(content, SmallBannerInfo.class, s -> {
            cacheSmallBanner(content);
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                onSmallBannerResult((SmallBannerInfo) o);
            }

            public void onSmallBannerResult(SmallBannerInfo bannerInfo) {
                super.onNext(bannerInfo);
                if (getView() != null) {
                    List<SmallBannerInfo.TableBean> banners = bannerInfo.getTable();
                    getView().showSmallBanners(banners);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                if (getView() != null) {
                    getView().showCourseError("解析数据出错");
                }
            }

            @Override
            public void onMessage(String message) {
                super.onMessage(message);
                if (getView() != null) {
                    getView().showCourseError(message);
                }
            }
        }, getActivity());
    }

    /**
     * 加载小的活动介绍卡片
     */
    private void requestSmallBanner(String url) {
        homeApi.loadActivity(getTitle(), url, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LevelLogger.info("banner", response.body());
                String content = response.body();
                parseSmallBanner(content);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showCourseError("请检查网络");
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
                String content = response.body();
                parseSmallBanner(content);
            }
        });
    }


    /**
     * 加载套餐
     */
    public void loadCourseList(String cacheKey, String loadUrl) {
        // No connectivity check, SpUtils fallback or loading indicator here; network and
        // cache-callback bodies both go to parseCourseList, and request errors reach
        // showBannerError.
        homeApi.loadCourseInfo(getTitle(), loadUrl, cacheKey, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String content = response.body();
                parseCourseList(content);
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String content = response.body();
                LevelLogger.info("听力培优", content);
                parseCourseList(content);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showBannerError("请检查网络");
                }
            }
        });
    }

    private void parseCourseList(String content) {
        // requestActivityList delivers a typed List<CourseInfo> through onListResult, so no cast
        // is needed, unlike in the banner observers.
        RxHelper.requestActivityList(content, CourseInfo.class, new ProgressObserver<CourseInfo>() {
            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                if (getView() != null) {
                    getView().showBannerError("数据错误");
                }
            }

            @Override
            public void onListResult(List<CourseInfo> courseInfos) {
                super.onListResult(courseInfos);
                if (getView() != null) {
                    getView().showCourses(courseInfos);
                }
            }
        }, getActivity());
    }
}
