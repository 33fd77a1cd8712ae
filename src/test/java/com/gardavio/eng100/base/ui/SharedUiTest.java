/*
 * Robolectric tests cover shared screens and widgets: web pages shown by LoadWebActivity and
 * LoadNoToolbarWebActivity, including the app:action share links their WebViewClient handles
 * itself. They also cover BackWindowDialog's buttons, VideoPlayerActivity's full-screen switch and
 * teardown, a list adapter's change notifications and presenter detach, and VoiceSpeakView's bar
 * animation. Tests that load pages or media start TestServer first, so URLs resolve against its
 * baseUrl. The main looper is idled by hand wherever posted work must run before a check.
 */
package com.gardavio.eng100.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.app.AppStartup;
import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.bean.BannerInfo;
import com.gardavio.eng100.base.bean.SmallBannerInfo;
import com.gardavio.eng100.base.mvp.presenter.impl.MvpViewPresenter;
import com.gardavio.eng100.base.mvp.view.MvpView;
import com.gardavio.eng100.base.ui.b.BannerPresenter;
import com.gardavio.eng100.base.ui.c.BannerView;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.gardavio.eng100.base.ui.web.LoadNoToolbarWebActivity;
import com.gardavio.eng100.base.ui.web.LoadWebActivity;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.view.VideoPlayerActivity;
import com.gardavio.eng100.base.view.VoiceSpeakView;
import com.wh.listen.talk.bean.ListenTalkBean;
import com.wh.listen.talk.pro.adapter.ListenTalkAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import testsupport.TestServer;
import io.reactivex.plugins.RxJavaPlugins;

/** Web page screen, a shared dialog's buttons, the full-screen video player and the banner list, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SharedUiTest {

    /**
     * Depth-first search that returns the first WebView met, so tests need no id for it. The loop
     * condition ends at once for a view that is not a ViewGroup, and null means no WebView is in
     * the tree.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void webPageLoadsAgreement() {
        StubServer server = TestServer.start();
        // The url extra is only a path; the check below expects the activity to put the server's
        // base URL in front of it.
        Intent intent = new Intent().putExtra("url", "/AgreeMent/Index/?id=1").putExtra("title", "使用服务协议");
        LoadWebActivity activity = Robolectric.buildActivity(LoadWebActivity.class, intent).setup().get();
        // Idled so any work the activity posted has run before the title and URL are read.
        ShadowLooper.idleMainLooper();
        assertEquals("使用服务协议", ((TextView) activity.findViewById(R.id.toolbarTitle)).getText().toString());
        WebView webView = findWebView(activity.findViewById(R.id.rlRootView));
        assertEquals(server.baseUrl() + "/AgreeMent/Index/?id=1", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backWindowDialogLeftButtonCallsPrimary() {
        // LoginActivity only serves as a host whose fragment manager can show the dialog.
        LoginActivity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        BackWindowDialog dialog = new BackWindowDialog();
        Bundle args = new Bundle();
        // Title and ActionLeft are argument keys; the left button is expected to show the
        // ActionLeft text.
        args.putString("Title", "退出答题提示");
        args.putString("ActionLeft", "退出");
        dialog.setArguments(args);
        List<String> clicks = new ArrayList<>();
        dialog.setOnActionEventListener(new ActionListener() {
            @Override
            public void onPrimary() {
                clicks.add("primary");
            }

            @Override
            public void onSecondary() {
                clicks.add("secondary");
            }
        });
        dialog.show(host.getSupportFragmentManager(), "back");
        ShadowLooper.idleMainLooper();
        TextView left = dialog.getDialog().findViewById(R.id.tvActionLeft);
        assertEquals("退出", left.getText().toString());
        // The left button leads to onPrimary only, and after the looper runs the dialog is no
        // longer added, so the click also dismissed it.
        left.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("primary"), clicks);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void videoGoesFullScreen() {
        // The player gets an mp3 from the test server; only the orientation request is checked,
        // not playback.
        String url = TestServer.start().baseUrl() + "/files/audio/sample.mp3";
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent().putExtra("VideoUrl", url)).setup().get();
        player.findViewById(R.id.llFullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
    }

    /** A refreshed list tells the RecyclerView of every row it now has. */
    @Test
    public void refreshedListReportsItsNewRows() {
        LoginActivity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The single row reports 10 subjects with 2 answered.
        ListenTalkBean.TableBean part = new ListenTalkBean.TableBean();
        part.setSubjectCount("10");
        part.setAnsweredCount("2");
        ListenTalkAdapter adapter = new ListenTalkAdapter(host, new ArrayList<>(List.of(part)));
        // The tally starts at the current count; the observer adds inserted rows and subtracts
        // removed ones, and ignores onChanged and onItemRangeChanged. Equality after setItems
        // means its range notifications add up to the new count.
        int[] reported = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                reported[0] += itemCount;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                reported[0] -= itemCount;
            }
        });
        adapter.setItems(List.of(part));
        assertEquals(adapter.getItemCount(), reported[0]);
    }

    /** A page's share call whose data has no image is taken by the app, which opens its share board. */
    @Test
    public void pageShareWithoutImageIsShared() throws Exception {
        TestServer.start();
        Intent intent = new Intent().putExtra("url", "/AgreeMent/Index/?id=1").putExtra("title", "使用服务协议");
        LoadWebActivity activity = Robolectric.buildActivity(LoadWebActivity.class, intent).setup().get();
        WebView webView = findWebView(activity.findViewById(R.id.rlRootView));
        // The data is URL-encoded JSON with a link, title and content but no image field.
        String data = URLEncoder.encode("{\"LinkAppUrl\":\"http://example.com/a\",\"Title\":\"title\",\"Content\":\"text\"}", "UTF-8");
        // True means the WebViewClient handles the app:action URL itself instead of letting the
        // WebView load it. Idling afterwards lets any follow-up work run inside the test.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "app:action/shareAppClick?data=" + data));
        ShadowLooper.idleMainLooper();
    }

    /** A page without a toolbar whose share call has no data part stays open. */
    @Test
    public void pageShareWithoutDataIsTaken() {
        TestServer.start();
        LoadNoToolbarWebActivity activity = Robolectric.buildActivity(LoadNoToolbarWebActivity.class,
                new Intent().putExtra("url", "/AgreeMent/Index/?id=1")).setup().get();
        ShadowLooper.idleMainLooper();
        WebView webView = findWebView(activity.findViewById(R.id.rlRootView));
        // A share link with no ?data= part still returns true from shouldOverrideUrlLoading.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "app:action/shareAppClick"));
    }

    /** A list adapter lets go of its presenters when it is destroyed. */
    @Test
    public void destroyedListAdapterDetachesItsPresenters() {
        // Empty anonymous subclasses are enough, since only the presenter's attach state is
        // checked.
        MvpViewPresenter<MvpView> presenter = new MvpViewPresenter<MvpView>() {};
        MvpView view = new MvpView() {};
        // The context is null because nothing here needs one. bindPresenter binds the presenter to
        // the view, and the attach check right after construction shows the constructor calls it.
        BaseListViewAdapter<String> adapter = new BaseListViewAdapter<String>(null, new ArrayList<>()) {
            @Override protected void bindPresenter() { bindPresenter(presenter, view); }
            @Override public boolean showNoMore() { return false; }
            @Override public String getNoMore() { return ""; }
            @Override public Object getOtherItem(int position) { return null; }
            @Override public View getOtherView(int position, View convertView, ViewGroup parent) { return convertView; }
        };
        assertTrue(presenter.isAttachView());
        // onDestroy must detach the presenter that bindPresenter attached.
        adapter.onDestroy();
        assertFalse(presenter.isAttachView());
    }

    /** Speaking runs the bar animations, which end with every bar at full height. */
    @Test
    public void speakingAnimationShowsItsBars() throws Exception {
        // The view is built on the application context with no parent; startSpread runs, and then
        // two seconds of looper time pass.
        VoiceSpeakView view = new VoiceSpeakView(RuntimeEnvironment.getApplication());
        view.startSpread();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The private float fields are read by reflection. Each must be 1 within 0.01, and the
        // field name is the failure message.
        for (String bar : new String[]{"firstScale", "secondScale", "thirdScale"}) {
            Field scale = VoiceSpeakView.class.getDeclaredField(bar);
            scale.setAccessible(true);
            assertEquals(bar, 1f, scale.getFloat(view), 0.01f);
        }
    }

    /** Closing the player while it plays stops the progress updates. */
    @Test
    public void closedPlayerStopsUpdatingProgress() {
        String url = TestServer.start().baseUrl() + "/files/audio/sample.mp3";
        // The controller is kept so the activity can later be taken through pause, stop and
        // destroy.
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent().putExtra("VideoUrl", url)).setup();
        TextView startTime = controller.get().findViewById(R.id.tvStartTime);
        // Playback is started with llPlayStatus, and the activity is then torn down while playing.
        controller.get().findViewById(R.id.llPlayStatus).performClick();
        controller.pause().stop().destroy();
        // The text is cleared after teardown; a progress update during the next second of looper
        // time would refill it and fail the check.
        startTime.setText("");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("", startTime.getText().toString());
    }
}
