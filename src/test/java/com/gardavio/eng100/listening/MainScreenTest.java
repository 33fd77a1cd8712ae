/*
 * Runs MainActivity under Robolectric against the server from TestServer, with each test starting
 * that server itself. The tests cover a guest sent from the homework tab to login, the version
 * check that leads to a downloaded package, the home list's banners and content, routing of a
 * scanned code, the agreement prompt, and upload of a stored unsent answer. The two shadows named
 * in @Config replace Robolectric's TabHost shadows, so the framework's own tab code runs and the
 * tab count and tab switches behave as on a device. Tests that save a login record or change
 * server data undo it in finally blocks.
 */
package com.gardavio.eng100.listening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.bean.eventbus.EventApkInstall;
import com.gardavio.eng100.base.db.DeleteDao;
import com.gardavio.eng100.base.db.LocalDbDao;
import com.gardavio.eng100.base.db.StudyRecordDao;
import com.gardavio.eng100.base.db.model.AnswerRecord2;
import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.listening.pro.common.UpdateApkService;
import com.gardavio.eng100.listening.pro.main.view.MainActivity;
import com.gardavio.eng100.listening.pro.main.view.UpdateApkFragmentDialog;
import com.gardavio.eng100.listentest.pro.sample.SampleTestActivity;
import com.gardavio.eng100.zxing.activity.CaptureActivity;
import com.gardavio.eng100.zxing.bean.CaptureEvent;
import com.google.gson.JsonElement;
import com.xy.banner.Banner;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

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

    // An empty shadow replaces Robolectric's TabSpec shadow, so the framework's own TabSpec code
    // runs together with the real TabHost.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    private MainActivity start() {
        // A new MainActivity for each call, driven from create through to visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A guest tapping the homework tab logs in as U1001 (seed: a coupon not yet announced), and is shown it back on the main screen. */
    @Test
    public void guestTappingHomeworkTabIsSentToLoginAndShownCoupon() {
        TestServer.start();
        MainActivity main = start();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // Three tab indicators exist only because the real TabHost adds them.
        assertEquals(3, tabs.getTabWidget().getTabCount());
        // As a guest, selecting tab 1 starts the login screen and leaves tab 0 selected.
        tabs.setCurrentTab(1);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, tabs.getCurrentTab());
        // The permission is granted before the login screen is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS);
        // Built from the captured intent, so the login screen gets whatever extras the main screen
        // attached.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((TextView) login.findViewById(R.id.edit_mobile)).setText("13800000001");
        ((TextView) login.findViewById(R.id.edit_password)).setText("123456");
        login.findViewById(R.id.loginBtn).performClick();
        try {
            TestServer.await(() -> {
                // Each poll advances the main looper by 100 ms, so delayed work on the main screen
                // can run while the test waits for the coupon dialog.
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return main.getSupportFragmentManager().findFragmentByTag("CouponDialog") != null;
            });
        } finally {
            // Deletes the login record in finally, so the next test starts as a guest again.
            new DeleteDao(main).deleteLoginRecords();
        }
    }

    @Test
    public void newerVersionOnServerIsOfferedAndDownloaded() {
        StubServer server = TestServer.start();
        // The stored version is kept so the finally block can put it back.
        String old = server.store().data.getAsJsonObject("version").get("Version").getAsString();
        // Raises the server's version to 9.0.0, which the update check must treat as newer.
        server.store().data.getAsJsonObject("version").addProperty("Version", "9.0.0");
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Both storage permissions are granted before the activity starts.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            MainActivity main = start();
            // instanceof is also false while the fragment is absent, so this one test covers both
            // waiting and type.
            TestServer.await(() -> main.getSupportFragmentManager().findFragmentByTag("UpdateApkFragmentDialog") instanceof UpdateApkFragmentDialog);
            DialogFragment prompt = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("UpdateApkFragmentDialog");
            prompt.getDialog().findViewById(R.id.llBtnUpdateApk).performClick();
            TestServer.await(() -> main.getSupportFragmentManager().findFragmentByTag("ApkDownloadFragmentDialog") != null);
            // The update dialog only starts the service; Robolectric records the start but does
            // not run it.
            Intent download = shadowOf(app).getNextStartedService();
            assertEquals(UpdateApkService.class.getName(), download.getComponent().getClassName());
            assertEquals(server.baseUrl() + "/files/app/eng100.apk", download.getStringExtra("ApkUrl"));
            // the package downloads, and the app is told to install it
            Robolectric.buildService(UpdateApkService.class, download).create().startCommand(0, 1);
            TestServer.await(() -> EventBus.getDefault().getStickyEvent(EventApkInstall.class) != null);
            // Removing the sticky event after reading it keeps it from reaching later tests; a
            // non-empty file shows the package was written.
            assertTrue(new File(EventBus.getDefault().removeStickyEvent(EventApkInstall.class).getApkPath()).length() > 0);
        } finally {
            server.store().data.getAsJsonObject("version").addProperty("Version", old);
        }
    }

    /** Waits until the home list shows the banners of the home place (the user is known by then). */
    private static void awaitHomeBanners(MainActivity main, StubServer server) {
        // Counts the banners whose Place is "1", the number the home banner's pager should end up
        // holding.
        int count = 0;
        for (JsonElement e : server.store().list("banners")) {
            if ("1".equals(e.getAsJsonObject().get("Place").getAsString())) count++;
        }
        // Copied into a final local so the lambda below can capture it.
        final int expected = count;
        RecyclerView list = main.findViewById(R.id.refreshListView);
        TestServer.await(() -> {
            // Each poll measures with unspecified sizes and lays the list out at 1080 × 1920, so
            // the RecyclerView binds its rows without a real screen layout pass.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            Banner banner = list.getChildCount() > 0 ? list.getChildAt(0).findViewById(R.id.banner) : null;
            // The banner's first child is taken as its ViewPager; until the row and its adapter
            // exist, the check stays false.
            ViewPager pager = banner == null ? null : (ViewPager) banner.getChildAt(0);
            return pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() == expected;
        });
    }

    /** A guest's home: the banners, the book list, and the course picture that the list loads by the URL as given. */
    @Test
    public void homeTabShowsBannersFromServer() {
        StubServer server = TestServer.start();
        MainActivity main = start();
        awaitHomeBanners(main, server);
        RecyclerView list = main.findViewById(R.id.refreshListView);
        ArrayList<View> found = new ArrayList<>();
        TestServer.await(() -> {
            // A taller layout of 8000 px binds more rows, so the book title can be found further
            // down; findViewsWithText appends matches to found.
            list.layout(0, 0, 1080, 8000);
            list.findViewsWithText(found, "七年级听力训练", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        ImageView course = list.getChildAt(0).findViewById(R.id.fullMarksOneImageView);
        // The course image loads asynchronously, so the test waits for a drawable rather than
        // checking at once.
        TestServer.await(() -> course.getDrawable() != null);
    }

    @Test
    public void scannedSampleTestCodeOpensTheSampleTest() {
        StubServer server = TestServer.start();
        UserInfo user = new UserInfo();
        user.setUserCode("U1001");
        // A login record holding only the user code is enough for the main screen to treat the
        // user as logged in.
        new StudyRecordDao(RuntimeEnvironment.getApplication()).saveLoginRecord(user);
        try {
            MainActivity main = start();
            awaitHomeBanners(main, server);
            main.findViewById(R.id.llQRContainer).performClick();
            assertEquals(CaptureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            String code = server.baseUrl() + "/Scan/Book/?target=tlbfb_download_book&code=B1001";
            // Posts the scan result as if the capture screen had returned it. The check that
            // follows straight after relies on the main screen starting the sample test while
            // handling this post.
            EventBus.getDefault().post(new CaptureEvent(1, code));
            Intent sample = shadowOf(main).getNextStartedActivity();
            assertEquals(SampleTestActivity.class.getName(), sample.getComponent().getClassName());
            assertEquals(code, sample.getStringExtra("QRResult"));
        } finally {
            new DeleteDao(RuntimeEnvironment.getApplication()).deleteLoginRecords();
        }
    }

    @Test
    public void agreementAskedAgainIsAcceptedOnServer() {
        StubServer server = TestServer.start();
        UserInfo user = new UserInfo();
        user.setUserCode("U1002");
        new StudyRecordDao(RuntimeEnvironment.getApplication()).saveLoginRecord(user);
        // Setting the alert flag to "true" makes the main screen ask for the agreement again.
        AppUtils.updateIsAlertAgreement("true");
        try {
            MainActivity main = start();
            TestServer.await(() -> main.getSupportFragmentManager().findFragmentByTag("agreementPromptDialog") != null);
            DialogFragment prompt = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("agreementPromptDialog");
            prompt.getDialog().findViewById(R.id.tvActionYes).performClick();
            // Accepting must set the user's agreed flag on the server and clear the local alert
            // flag.
            TestServer.await(() -> server.store().user("UserCode", "U1002").get("agreed").getAsBoolean());
            TestServer.await(() -> !AppUtils.getIsAlertAgreement());
        } finally {
            new DeleteDao(RuntimeEnvironment.getApplication()).deleteLoginRecords();
            // Resets U1002's agreed flag so that a later run shows the prompt again.
            server.store().user("UserCode", "U1002").addProperty("agreed", false);
        }
    }

    @Test
    public void storedUnsentAnswerIsSentAtStart() {
        StubServer server = TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        UserInfo user = new UserInfo();
        user.setUserCode("U1001");
        new StudyRecordDao(app).saveLoginRecord(user);
        // An answer saved locally but not yet sent, for Q1 under code AOFFLINE, with its mark in
        // the JSON answer data.
        AnswerRecord2 unsent = new AnswerRecord2();
        unsent.setUCode("U1001");
        unsent.setQCode("Q1");
        unsent.setAnswerType("1");
        unsent.setVersion("1");
        unsent.setAnswerCode("AOFFLINE");
        unsent.setAnswerData("{\"AnswerCode\":\"AOFFLINE\",\"Mark\":\"15.0\"}");
        new StudyRecordDao(app).saveAnswerRecordDb(unsent);
        try {
            start();
            // Starting the main screen uploads stored answers; the server must then hold the
            // record with its mark, and the local store must end up empty.
            TestServer.await(() -> server.store().find("answers", "AnswerCode", "AOFFLINE") != null);
            assertEquals("15.0", server.store().find("answers", "AnswerCode", "AOFFLINE").get("Mark").getAsString());
            TestServer.await(() -> new LocalDbDao(app).getAnswerRecordsFromDb("U1001").isEmpty());
        } finally {
            new DeleteDao(app).deleteLoginRecords();
        }
    }

    /** Leaving the home tab and coming back (its view is made again) shows the home list again. */
    @Test
    public void homeTabShowsBannersAgainAfterTabSwitch() {
        StubServer server = TestServer.start();
        MainActivity main = start();
        awaitHomeBanners(main, server);
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // Switching to tab 2 and back to 0 makes the home tab build its view again, so the banners
        // are awaited a second time on that new view.
        tabs.setCurrentTab(2);
        ShadowLooper.idleMainLooper();
        tabs.setCurrentTab(0);
        ShadowLooper.idleMainLooper();
        awaitHomeBanners(main, server);
    }
}
