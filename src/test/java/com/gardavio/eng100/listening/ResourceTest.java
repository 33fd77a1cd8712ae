/*
 * Drives the learning-resources screen against the stub server. tapFirstResource starts the server
 * and the screen, waits for one tab per forum in the store, selects a tab and keeps laying the
 * window out until that tab's list holds the expected rows. It then taps the first row and returns
 * the intent the screen tried to start. The tests check which screen that intent names, open an
 * article and feed its WebView a link, or start the player and wait for the stored read count to
 * rise by one.
 */
package com.gardavio.eng100.listening;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gardavio.eng100.listening.pro.resource.LoadResourceActivity;
import com.gardavio.eng100.listening.pro.resource.PlayerResourceActivity;
import com.gardavio.eng100.listening.pro.resource.ResourceActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import testsupport.Screens;
import testsupport.TestServer;

/** Learning resources: forum tabs, the resource list of a forum, an article page or the audio player. */
@RunWith(RobolectricTestRunner.class)
public class ResourceTest {
    /**
     * Set by tapFirstResource, so every test must call it before reading the base URL or the seed
     * store.
     */
    private StubServer server;
    private ResourceActivity resources;

    /** Opens the resources screen on the given forum tab and taps the first resource once the list shows rows + footer. */
    private Intent tapFirstResource(int tab, int rows) {
        server = TestServer.start();
        resources = Robolectric.buildActivity(ResourceActivity.class).setup().get();
        TabLayout tabs = resources.findViewById(R.id.tabs);
        // Tabs fill in asynchronously from the server's forum list, so selecting earlier could ask
        // for an index that does not exist yet.
        TestServer.await(() -> tabs.getTabCount() == server.store().list("forums").size());
        tabs.getTabAt(tab).select();
        View root = resources.getWindow().getDecorView();
        // A one-element array lets the lambda hand the found list out, since lambdas capture only
        // effectively final locals.
        RecyclerView[] list = new RecyclerView[1];
        TestServer.await(() -> {
            // Each poll measures and lays out the decor view at a fixed 1080x1920, so the
            // RecyclerView binds child views; its child count only covers rows that have been laid
            // out.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            list[0] = currentList();
            // Adds one for the footer, so for the article tab with 3 rows the wait ends at 4
            // children.
            return list[0] != null && list[0].getChildCount() == rows + 1;
        });
        list[0].getChildAt(0).performClick();
        // Robolectric records the start instead of launching it; this call removes the recorded
        // intent, so calling it again would not return the same one.
        return shadowOf(resources).getNextStartedActivity();
    }

    private RecyclerView currentList() {
        int page = ((ViewPager) resources.findViewById(R.id.viewpager)).getCurrentItem();
        // Finds the visible page's fragment by its android:switcher:<pager id>:<position> tag, and
        // returns null until that fragment has a view, which keeps the wait above polling.
        Fragment fragment = resources.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page);
        return fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(R.id.list_view);
    }

    @Test
    public void articleOpensAsWebPage() {
        Intent next = tapFirstResource(0, 3);
        assertEquals(LoadResourceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("The Ant and the Grasshopper", next.getStringExtra("title"));
    }

    @Test
    public void linkTappedInArticleOpensThatLink() {
        // The intent taken from the tapped article row is used directly to build the article
        // screen, with its extras.
        LoadResourceActivity article = Robolectric.buildActivity(LoadResourceActivity.class, tapFirstResource(0, 3)).setup().get();
        TestServer.await(() -> Screens.find(article.getWindow().getDecorView(), WebView.class) != null);
        WebView web = Screens.find(article.getWindow().getDecorView(), WebView.class);
        String link = server.baseUrl() + "/files/img/pic.png";
        // Calls the screen's WebViewClient as the WebView would when a link is followed; the
        // assertion expects the link to be loaded in that same WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void songOpensInPlayerWhichCountsTheListen() {
        // Tab 1 holds a single resource, which opens in the player.
        Intent next = tapFirstResource(1, 1);
        assertEquals(PlayerResourceActivity.class.getName(), next.getComponent().getClassName());
        // The count is stored as a string in the seed record, so it is parsed, and it is read
        // before the player starts.
        int before = Integer.parseInt(server.store().find("resources", "SCode", "S1004").get("ReadCount").getAsString());
        Robolectric.buildActivity(PlayerResourceActivity.class, next).setup();
        // The wait ends only when the server's count is exactly one higher, for example 7 before
        // and 8 after.
        TestServer.await(() -> Integer.parseInt(server.store().find("resources", "SCode", "S1004").get("ReadCount").getAsString()) == before + 1);
    }
}
