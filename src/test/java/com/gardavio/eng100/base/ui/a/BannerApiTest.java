package com.gardavio.eng100.base.ui.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gardavio.eng100.base.app.AppStartup;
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
        AppStartup.start2();
        TestServer.await(() -> OkGo.getInstance().getOkHttpClient() != null);
        Result online = load();
        assertTrue(online.body.contains("\"Code\":\"0000\""));
        assertEquals(false, online.fromCache);

        TestServer.restartAfter(() -> {
            Result offline = load();
            assertEquals(online.body, offline.body);
            assertTrue(offline.fromCache);
        });
    }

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

    private static class Result {
        volatile String body;
        volatile boolean fromCache;
    }
}
