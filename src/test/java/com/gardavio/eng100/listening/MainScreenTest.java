package com.gardavio.eng100.listening;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.gardavio.eng100.listening.pro.main.view.MainActivity;
import com.gardavio.eng100.listening.pro.main.view.UpdateApkFragmentDialog;
import com.google.gson.JsonElement;
import com.xy.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import stubserver.StubServer;
import testsupport.TestServer;

/** The tabbed main screen, its update check and the home tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainScreenTest.RealTabHost.class, MainScreenTest.RealTabSpec.class})
public class MainScreenTest {

    /** Robolectric's own TabHost shadow keeps tabs in a list and never adds their indicators; this one runs the real TabHost. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void guestTappingHomeworkTabIsSentToLogin() {
        TestServer.start();
        MainActivity main = start();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        assertEquals(3, tabs.getTabWidget().getTabCount());
        tabs.setCurrentTab(1);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, tabs.getCurrentTab());
    }

    @Test
    public void newerVersionOnServerShowsUpdatePrompt() {
        StubServer server = TestServer.start();
        String old = server.store().data.getAsJsonObject("version").get("Version").getAsString();
        server.store().data.getAsJsonObject("version").addProperty("Version", "9.0.0");
        try {
            MainActivity main = start();
            TestServer.await(() -> main.getSupportFragmentManager().findFragmentByTag("UpdateApkFragmentDialog") instanceof UpdateApkFragmentDialog);
        } finally {
            server.store().data.getAsJsonObject("version").addProperty("Version", old);
        }
    }

    @Test
    public void homeTabShowsBannersFromServer() {
        StubServer server = TestServer.start();
        int expected = 0;
        for (JsonElement e : server.store().list("banners")) {
            if ("1".equals(e.getAsJsonObject().get("Place").getAsString())) expected++;
        }
        final int count = expected;
        MainActivity main = start();
        RecyclerView list = main.findViewById(R.id.refreshListView);
        TestServer.await(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            Banner banner = list.getChildCount() > 0 ? list.getChildAt(0).findViewById(R.id.banner) : null;
            return banner != null && ((ViewPager) banner.getChildAt(0)).getAdapter() != null
                    && ((ViewPager) banner.getChildAt(0)).getAdapter().getCount() == count;
        });
    }
}
