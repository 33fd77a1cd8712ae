/*
 * Robolectric tests of banner loading. One sends BannerApi.loadCarousel to the test server while
 * it is up and again within TestServer.restartAfter, expecting the same body through OkGo's cache
 * callback. The other checks that BannerPresenter delivers the server's two banners to an attached
 * BannerView. The server is started once for the class, and each test runs AppStartup.start and
 * waits on its setup before the first request.
 */
package com.gardavio.eng100.base.ui.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gardavio.eng100.base.app.AppStartup;
import com.gardavio.eng100.base.bean.BannerInfo;
import com.gardavio.eng100.base.bean.SmallBannerInfo;
import com.gardavio.eng100.base.ui.b.BannerPresenter;
import com.gardavio.eng100.base.ui.c.BannerView;
import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.gardavio.eng100.base.utils.AppUtils;
import org.robolectric.Robolectric;
import io.reactivex.plugins.RxJavaPlugins;
import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.List;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class BannerApiTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /** The app reads its cached answer when the server can't be reached (REQUEST_FAILED_READ_CACHE). */
    @Test
    public void cachedBannersAreReadBackWhenTheServerIsDown() {
        AppStartup.start();
        TestServer.await(() -> OkGo.getInstance().getOkHttpClient() != null);
        Result online = load();
        // Code 0000 in the body marks a server answer, and onSuccess leaves fromCache false.
        assertTrue(online.body.contains("\"Code\":\"0000\""));
        assertEquals(false, online.fromCache);

        // The offline load inside restartAfter must return the same body as the online one and
        // arrive through onCacheSuccess.
        TestServer.restartAfter(() -> {
            Result offline = load();
            assertEquals(online.body, offline.body);
            assertTrue(offline.fromCache);
        });
    }

    @Test
    public void bannerListShown() {
        AppStartup.start();
        TestServer.await(() -> RxJavaPlugins.getErrorHandler() != null);
        LoginActivity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        List<BannerInfo.TableBean> shown = new ArrayList<>();
        BannerPresenter presenter = new BannerPresenter(host);
        // the presenter holds its view and activity weakly, as the app's screens hold themselves: the test keeps both
        BannerView view = new BannerView() {
            public void showBannerError(String message) { }
            public void showBanners(List<BannerInfo.TableBean> list) { shown.addAll(list); }
            public void showContent() { }
            public void showSmallBanners(List<SmallBannerInfo.TableBean> list) { }
            public void hideContent() { }
            public void showLoading() { }
            public void hideLoading() { }
            public void onRetry() { }
        };
        presenter.attachView(view);
        presenter.loadBanners(AppUtils.getUPID(), "1");
        // Banners are awaited until exactly two have been shown.
        TestServer.await(() -> shown.size() == 2);
        // The fences come after the wait, so view and host stay strongly reachable until the
        // banners have arrived.
        Reference.reachabilityFence(view);
        Reference.reachabilityFence(host);
        // Image URLs in the reply are server-relative paths under /files/.
        assertTrue(shown.get(0).getImgUrl().startsWith("/files/"));
    }

    /**
     * Sends one loadCarousel request and blocks until a callback has set the body; which callback
     * set it decides fromCache.
     */
    private static Result load() {
        Result result = new Result();
        new BannerApi().loadCarousel("test", "device-1", "1", new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                result.body = response.body();
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                result.body = response.body();
                result.fromCache = true;
            }
        });
        TestServer.await(() -> result.body != null);
        return result;
    }

    /**
     * The fields are volatile so that values a callback writes on any thread are seen by the
     * polling test thread.
     */
    private static class Result {
        volatile String body;
        volatile boolean fromCache;
    }
}
