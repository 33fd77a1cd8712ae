/*
 * Robolectric tests that drive the special listening screens against the stub server and check
 * what the user sees, the files left on disk and the server's stored answers. Set-up starts the
 * server and the app's startup, waits for the HTTP client, empties the stored answers and reports
 * a connected Wi-Fi network. Each test logs in (or clears the login) and starts a screen from an
 * intent built with the helpers. It then waits with TestServer.await for lists to fill or for the
 * next started screen, which started() takes off the queue.
 */
package com.wh.listen.special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gardavio.eng100.base.app.AppStartup;
import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.db.DeleteDao;
import com.gardavio.eng100.base.db.StudyRecordDao;
import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.wh.listen.special.files.ListenSpecialFiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.StubServer;
import testsupport.TestServer;

/** Special listening (听力专项) jobs through the app's screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ListenSpecialTest {
    /**
     * The Robolectric application, shared by the DAOs, the helpers and the system services the
     * tests shadow.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() {
        // A fresh stub server for every test; server.store() is the data the assertions read and
        // change.
        server = TestServer.start();
        AppStartup.start();
        // Waits until OkGo's client reports a 10 000 ms read timeout, so that the client
        // AppStartup sets up is in place before any screen sends a request.
        TestServer.await(() -> OkGo.getInstance().getOkHttpClient().readTimeoutMillis() == 10_000);
        // Gives the store an empty "specialAnswers" array, so each test starts with no saved
        // answers and adds its own.
        server.store().data.add("specialAnswers", new JsonArray());
        // The shadowed connectivity service reports a connected Wi-Fi network for every screen the
        // tests open.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Maps U1001's "info" object from the stub store to a UserInfo with Gson and saves it as the
     * login record; guestTapOpensLogin deletes the login records instead.
     */
    private void logIn() {
        UserInfo user = new Gson().fromJson(server.store().user("UserCode", "U1001").getAsJsonObject("info"), UserInfo.class);
        new StudyRecordDao(context).saveLoginRecord(user);
    }

    /**
     * Sets the screen class on the given intent itself, so an intent taken from started() can be
     * passed back in; setup() runs the activity through create, start and resume before it is
     * returned.
     */
    private <T extends Activity> T start(Class<T> screen, Intent extras) {
        return Robolectric.buildActivity(screen, extras.setClass(context, screen)).setup().get();
    }

    /**
     * Extras for unit S70111 of item I7011; a test can add ModelType or IsAnswered, and a second
     * putExtra("UnitCode", ...) replaces the code.
     */
    private static Intent unit() {
        return new Intent().putExtra("ItemID", "I7011").putExtra("ItemName", "购物")
                .putExtra("UnitCode", "S70111").putExtra("UnitName", "Unit 1");
    }

    /** The next screen the app started (from an activity or a fragment), waiting for it. */
    private Intent started() {
        // getNextStartedActivity removes the intent it returns, so each call waits for a start
        // that later than the one before it.
        TestServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * A component class that can't be loaded fails the test as an AssertionError.
     */
    private static Class<?> classOf(Intent i) {
        try {
            return Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Linear scan for U1001's answer to unit S70111; null means none is stored, which is what the
     * redo tests wait for after the server deletes it.
     */
    private JsonObject savedAnswer() {
        for (JsonElement e : server.store().list("specialAnswers")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("UCode").getAsString().equals("U1001") && a.get("UnitCode").getAsString().equals("S70111")) return a;
        }
        return null;
    }

    /** Logged in, the special listening screen once its type tabs are filled. */
    private ListenSpecialActivity openWithTypes() {
        logIn();
        ListenSpecialActivity screen = start(ListenSpecialActivity.class, new Intent());
        TextView tabTwo = screen.findViewById(R.id.tvListenTalkTitleTwo);
        TestServer.await(() -> "长对话".contentEquals(tabTwo.getText()));
        return screen;
    }

    /**
     * Waits for an adapter and more than `position` laid-out children; getChildAt counts the
     * children on screen, not adapter positions.
     */
    private static View row(RecyclerView list, int position) {
        TestServer.await(() -> list.getAdapter() != null && list.getChildCount() > position);
        return list.getChildAt(position);
    }

    /** The grade's three types fill the tabs and the first tab lists its items. */
    @Test
    public void browseCategories() {
        ListenSpecialActivity screen = openWithTypes();
        assertEquals("七年级", ((TextView) screen.findViewById(R.id.tvListenSpecialTitle)).getText().toString());
        View item = row(screen.findViewById(R.id.listView), 0);
        assertEquals("购物", ((TextView) item.findViewById(R.id.tvListenTitle)).getText().toString());
        assertEquals("2", ((TextView) item.findViewById(R.id.tvAnsweredAllCount)).getText().toString());
    }

    /** Picking another grade reloads every tab with that grade's items, not only the first. */
    @Test
    public void changeGradeReloadsEveryTab() {
        ListenSpecialActivity screen = openWithTypes();
        // The second tab is opened before the grade changes, so its list has loaded the first
        // grade's items and the later check sees a reload.
        screen.findViewById(R.id.llListenTalkTwo).performClick();
        assertEquals("校园生活", title(row(tab(screen, 1), 0)));
        screen.findViewById(R.id.rlListenSpecialType).performClick();
        TestServer.await(() -> screen.getSupportFragmentManager().findFragmentByTag(BottomChangeDialog.class.getName()) != null);
        DialogFragment grades = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(BottomChangeDialog.class.getName());
        // Row 1 of the dialog's list is the second grade, whose title is checked next.
        row(grades.getDialog().findViewById(R.id.listView), 1).performClick();
        assertEquals("八年级", ((TextView) screen.findViewById(R.id.tvListenSpecialTitle)).getText().toString());
        screen.findViewById(R.id.llListenTalkTwo).performClick();
        // Only the second tab's list turning to "旅行" shows that tabs other than the first were
        // reloaded.
        TestServer.await(() -> "旅行".equals(title(row(tab(screen, 1), 0))));
    }

    /**
     * Reads the list inside the fragment the pager's adapter returns for `position`; that fragment
     * must already have a view.
     */
    private static RecyclerView tab(ListenSpecialActivity screen, int position) {
        ViewPager pager = screen.findViewById(R.id.viewPagerContainer);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView().findViewById(R.id.listView);
    }

    private static String title(View item) {
        return ((TextView) item.findViewById(R.id.tvListenTitle)).getText().toString();
    }

    /** Tapping a unit not yet downloaded downloads and unzips its audio, then opens the questions. */
    @Test
    public void downloadUnitAndOpenIt() {
        logIn();
        // A stored answer for the second unit, S70112, gives row 1 a score: the rate 66.666664
        // rounded to two decimals shows as "66.67%".
        server.store().list("specialAnswers").add(JsonParser.parseString(
                "{UCode:U1001,UnitCode:S70112,AnswerCode:SA1,RightRate:'66.666664',AnswerInfo:'',AnswerDate:'2024-09-01 08:00:00'}"));
        ListenSpecialUnitActivity screen = start(ListenSpecialUnitActivity.class,
                new Intent().putExtra("CateID", "C701").putExtra("ItemID", "I7011").putExtra("ItemName", "购物"));
        // an answered unit shows its rate as the unit's first page does, at most two decimals
        assertEquals("66.67%", ((TextView) row(screen.findViewById(R.id.listView), 1).findViewById(R.id.tvScore)).getText().toString());
        row(screen.findViewById(R.id.listView), 0).findViewById(R.id.consContainer).performClick();
        // Section.txt appears only once the zip has been downloaded and unzipped into the user's
        // item folder.
        File section = new File(ListenSpecialFiles.getUnitDownloadPath("U1001", "I7011"), "S70111/Section.txt");
        TestServer.await(section::exists);
        assertEquals(ListenSpecialQuestionActivity.class, classOf(started()));
    }

    /** Once a downloaded unit opens, its unzipped files stay and only the zip is deleted. */
    @Test
    public void downloadedUnitKeepsItsFiles() {
        logIn();
        ListenSpecialUnitActivity screen = start(ListenSpecialUnitActivity.class,
                new Intent().putExtra("CateID", "C701").putExtra("ItemID", "I7011").putExtra("ItemName", "购物"));
        row(screen.findViewById(R.id.listView), 0).findViewById(R.id.consContainer).performClick();
        started();
        // After the question screen has been started, the unit's folder still holds Section.mp3
        // and the sibling S70111.zip is gone.
        File unit = new File(ListenSpecialFiles.getUnitDownloadPath("U1001", "I7011"), "S70111");
        assertTrue(new File(unit, "Section.mp3").exists());
        assertFalse(new File(unit.getPath() + ".zip").exists());
    }

    /** A guest tapping a unit is sent to the login screen. */
    @Test
    public void guestTapOpensLogin() {
        // With no login record the user is a guest.
        new DeleteDao(context).deleteLoginRecords();
        ListenSpecialUnitActivity screen = start(ListenSpecialUnitActivity.class,
                new Intent().putExtra("CateID", "C701").putExtra("ItemID", "I7011").putExtra("ItemName", "购物"));
        row(screen.findViewById(R.id.listView), 0).findViewById(R.id.consContainer).performClick();
        assertEquals(LoginActivity.class, classOf(started()));
    }

    /** Answer a unit, submit it (the server stores the rate), and see the result. */
    @Test
    public void answerUnitAndSeeResult() {
        logIn();
        ListenSpecialQuestionActivity screen = start(ListenSpecialQuestionActivity.class, unit().putExtra("ModelType", 1));
        ViewPager pager = screen.findViewById(R.id.topic_pager);
        TestServer.await(() -> pager.getAdapter() != null);
        // Reaching page 1 stores the progress as "page###pages" under answerProgressKey plus user
        // and unit code: "1###4" is page index 1 of 4 pages.
        pager.setCurrentItem(1, false);
        // the page reached is kept for resuming the unit later: "page###pages"
        assertEquals("1###4", SpUtils.getString(ListenSpecialFiles.listenShareKey, ListenSpecialFiles.answerProgressKey + "U1001S70111"));
        RecyclerView questions = page(screen, 1).getView().findViewById(R.id.questionView);
        row(questions, 0).findViewById(R.id.ll_optionA).performClick();
        pager.setCurrentItem(3, false);
        // The fragment for page 3 may not exist or have a view right after the jump, so the test
        // waits for both.
        TestServer.await(() -> page(screen, 3) != null && page(screen, 3).getView() != null);
        page(screen, 3).getView().findViewById(R.id.submit_result).performClick();
        Intent result = started();
        // The rate the server stored starts with "33.3", and the result screen below shows it as
        // the whole percent "33%".
        assertTrue(savedAnswer().get("RightRate").getAsString().startsWith("33.3"));
        assertEquals(ListenSpecialResultActivity.class, classOf(result));

        // The intent the question screen started, with its extras, opens the result screen.
        ListenSpecialResultActivity resultScreen = start(ListenSpecialResultActivity.class, result);
        assertEquals("33%", ((TextView) resultScreen.findViewById(R.id.tvQuestionScore)).getText().toString());
        // The left action deletes the stored answer on the server and then opens the questions
        // again.
        resultScreen.findViewById(R.id.tvActionLeft).performClick();
        TestServer.await(() -> savedAnswer() == null);
        assertEquals(ListenSpecialQuestionActivity.class, classOf(started()));
    }

    /**
     * Finds the page fragment by its "PagerPosition" argument; the -1 default keeps fragments
     * without that key from matching, and null means no such page has been added yet.
     */
    private static Fragment page(ListenSpecialQuestionActivity screen, int position) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("PagerPosition", -1) == position) return f;
        }
        return null;
    }

    /** An answered unit shows its score; redo resets it on the server and opens the questions. */
    @Test
    public void openAnsweredUnitAndRedo() {
        logIn();
        server.store().list("specialAnswers").add(JsonParser.parseString(
                "{UCode:U1001,UnitCode:S70111,AnswerCode:SA1,RightRate:'66.7',AnswerInfo:'',AnswerDate:'2024-09-01 08:00:00'}"));
        ListenSpecialFirstActivity screen = start(ListenSpecialFirstActivity.class, unit()
                .putExtra("IsAnswered", "true").putExtra("RightRate", "66.7").putExtra("AnswerDate", "2024-09-01 08:00:00"));
        TextView score = screen.findViewById(R.id.tvScore);
        // The score shows the RightRate extra "66.7" as it was given.
        TestServer.await(() -> "66.7".contentEquals(score.getText()));
        screen.findViewById(R.id.btnReQuestion).performClick();
        TestServer.await(() -> savedAnswer() == null);
        assertEquals(ListenSpecialQuestionActivity.class, classOf(started()));
    }

    /** A redo the server does not answer says so, even after an earlier redo of the unit went through. */
    @Test
    public void failedRedoSaysSo() {
        logIn();
        server.store().list("specialAnswers").add(JsonParser.parseString(
                "{UCode:U1001,UnitCode:S70111,AnswerCode:SA1,RightRate:'66.7',AnswerInfo:'',AnswerDate:'2024-09-01 08:00:00'}"));
        // The first redo goes through; started() takes its question screen off the queue, so the
        // second redo is checked on its own.
        start(ListenSpecialFirstActivity.class, unit().putExtra("IsAnswered", "true").putExtra("RightRate", "66.7"))
                .findViewById(R.id.btnReQuestion).performClick();
        started();
        ListenSpecialFirstActivity screen = start(ListenSpecialFirstActivity.class,
                unit().putExtra("IsAnswered", "true").putExtra("RightRate", "66.7"));
        // TestServer.restartAfter runs the block with the server down; the failed redo must still
        // show the "请检查网络" toast after the earlier redo succeeded.
        TestServer.restartAfter(() -> {
            screen.findViewById(R.id.btnReQuestion).performClick();
            TestServer.await(() -> "请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        });
    }

    /** A unit the server does not know shows its message and the error state instead of questions. */
    @Test
    public void unknownUnitShowsError() {
        logIn();
        // "NOPE" replaces the unit code from unit(), so the server has no questions for it.
        ListenSpecialQuestionActivity screen = start(ListenSpecialQuestionActivity.class,
                unit().putExtra("UnitCode", "NOPE").putExtra("ModelType", 1));
        NetWorkLayout state = screen.findViewById(R.id.netWorkLayout);
        // The error state, the toast and a pager left without an adapter together show that no
        // questions were loaded.
        TestServer.await(() -> state.getCurrentState() == NetWorkLayout.NetState.NET_ERROR);
        assertEquals("没有找到试题", ShadowToast.getTextOfLatestToast());
        assertNull(((ViewPager) screen.findViewById(R.id.topic_pager)).getAdapter());
        // one icon and one action button, however often the screen lays out
        assertEquals(2, state.getChildCount());
    }
}
