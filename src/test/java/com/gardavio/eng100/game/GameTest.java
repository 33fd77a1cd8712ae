/*
 * Drives the listening game's screens for activity A2019 under Robolectric, with each test
 * starting a screen from intent extras. Each test then waits through TestServer.await for work
 * that depends on the server and checks views, toasts, started intents or the records in the
 * server's store. Before each test the server is started, sticky EventBus events are cleared, and
 * user U1001 is read from the store and saved locally as both student and login record, so every
 * screen sees a logged-in player. After each test the login records are deleted. The helpers build
 * screens from intents, take the next started intent while checking its target class, and send a
 * touch at a point.
 */
package com.gardavio.eng100.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.db.DeleteDao;
import com.gardavio.eng100.base.db.StudyRecordDao;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.game.bean.GameTestBean;
import com.gardavio.eng100.listening.pro.web.LoadBannerWebActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import stubserver.Reply;
import stubserver.StubServer;
import testsupport.Screens;
import testsupport.TestServer;

/** The listening game's jobs, through its screens, against the stand-in server (activity A2019). */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Application context shared by the DAOs, the intent building and the resource lookups below.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void logIn() {
        // Kept in a field because info() and the store assertions read this server's data during
        // the test.
        server = TestServer.start();
        // Clears sticky events so that none posted during an earlier test reaches a screen that
        // registers in this one.
        EventBus.getDefault().removeAllStickyEvents();
        // The local user is built from the server's own info object for U1001, so the saved
        // profile matches what the server returns.
        UserInfo user = new Gson().fromJson(info("U1001"), UserInfo.class);
        StudyRecordDao dao = new StudyRecordDao(context);
        // Stored both as the student and as the login record, so screens that read either one find
        // the same logged-in user.
        dao.saveStudent(user);
        dao.saveLoginRecord(user);
    }

    @After
    public void logOut() {
        new DeleteDao(context).deleteLoginRecords();
    }

    /**
     * Reads the store again on every call, so assertions made after a screen saves data see the
     * updated server values.
     */
    private JsonObject info(String userCode) {
        return server.store().user("UserCode", userCode).getAsJsonObject("info");
    }

    private <T extends Activity> T start(Class<T> screen, Intent extras) {
        // setClass overwrites any component already on the intent, so an intent captured from
        // another screen can be replayed as given; setup() then drives the activity from create
        // through to visible.
        return Robolectric.buildActivity(screen, extras.setClass(context, screen)).setup().get();
    }

    private static Intent game() {
        // Returns a new intent on each call, so extras that one test adds never carry over into
        // another.
        return new Intent().putExtra("ActivityCode", "A2019");
    }

    private static Intent next(Activity from, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns; if nothing was started it returns
        // null and the next line throws, which fails the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void tap(View view, float x, float y) {
        // Both events share down time t, and the up event is stamped 50 ms later; the coordinates
        // are local to the view that receives them.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void joinGameCompletesInfoThenPicksClass() {
        // joined from a banner page's link, which the page lowercases
        LoadBannerWebActivity page = start(LoadBannerWebActivity.class, new Intent().putExtra("url", server.baseUrl() + "/files/web/page.html")
                .putExtra("barInfo", server.store().list("banners").get(0).getAsJsonObject().get("BarInfo").toString()));
        // The WebView is created as the page loads, so the test waits until it is in the view tree
        // before using it.
        TestServer.await(() -> Screens.find(page.getWindow().getDecorView(), WebView.class) != null);
        WebView web = Screens.find(page.getWindow().getDecorView(), WebView.class);
        // Calls the page's WebViewClient directly with the lowercased app link, as if the page had
        // navigated to it; the page handles the link by starting GameGradeActivity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app:action/loginclick?action=join&activitycode=A2019");
        // Replays the started intent so that the grade screen receives exactly the extras the
        // banner page put on it.
        GameGradeActivity grade = start(GameGradeActivity.class, next(page, GameGradeActivity.class));
        // The activity runs (its days left show) and the player is asked to complete name, school and class.
        TestServer.await(() -> grade.getSupportFragmentManager().findFragmentByTag("userInfoInputDialog") != null
                && ((TextView) grade.findViewById(R.id.tvDefaultCountDown)).getText().toString().contains("距活动结束"));
        // The profile dialog is looked up by the same tag the test waited for, and its fields are
        // filled in through the dialog's own views.
        Dialog dialog = ((UserInfoInputDialog) grade.getSupportFragmentManager().findFragmentByTag("userInfoInputDialog")).getDialog();
        ((EditText) dialog.findViewById(R.id.editUserName)).setText("张小明");
        EditText school = dialog.findViewById(R.id.editSchoolName);
        school.setText("第一 中学"); // a space typed between the words is dropped on its own
        assertEquals("第一中学", school.getText().toString());
        ((EditText) dialog.findViewById(R.id.editSchoolName)).setText("第一中学");
        // Picks the second class option; the assertions below check the grade value that this
        // choice saves on the server.
        dialog.findViewById(R.id.rbClassTwo).performClick();
        dialog.findViewById(R.id.tvActionRight).performClick();
        // The dialog closes only once saving has finished, so the store is read after that.
        TestServer.await(() -> !dialog.isShowing());
        assertEquals("第一中学", info("U1001").get("SchoolName").getAsString());
        assertEquals("高二", info("U1001").get("Grade").getAsString());

        // Choosing the first class row sends Grade 1 and the activity code on to the gallery.
        grade.findViewById(R.id.rlClassOne).performClick();
        Intent gallery = next(grade, GameGalleryActivity.class);
        assertEquals(1, gallery.getIntExtra("Grade", 0));
        assertEquals("A2019", gallery.getStringExtra("ActivityCode"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void browseStagesOpensOnlyUnlockedStage() throws Exception {
        GameGalleryActivity gallery = start(GameGalleryActivity.class, game().putExtra("Grade", 1));
        VerticalViewPager pager = gallery.findViewById(R.id.nestedGameGallery);
        // The adapter is set once the stages load, so the wait needs both a non-null adapter and
        // the two-page count.
        TestServer.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        // Six stages, four a page; the pager starts on the page of the open stage 1 (the lower one).
        assertEquals(1, pager.getCurrentItem());
        GameGalleyView page = shownPage(pager);
        // The gate points are read only after shownPage has drawn the page.
        PointF[] gates = gates(page);

        // Taps the second gate, which is still locked, so a toast appears and no screen starts.
        tap(page, gates[1].x, gates[1].y);
        TestServer.await(() -> "请先通过第1关".equals(ShadowToast.getTextOfLatestToast()));
        // Confirms nothing was started; getNextStartedActivity also empties the queue before the
        // next tap.
        assertNull(shadowOf(gallery).getNextStartedActivity());

        tap(page, gates[0].x, gates[0].y);
        // peek leaves the intent queued, so next() can still take and check it.
        TestServer.await(() -> shadowOf(gallery).peekNextStartedActivity() != null);
        Intent place = next(gallery, GamePlaceActivity.class);
        assertEquals(1, place.getIntExtra("stage", 0));
        assertEquals(1, place.getIntExtra("grade", 0));
    }

    /** The gallery page on screen, drawn once as the screen draws it. */
    private static GameGalleyView shownPage(VerticalViewPager pager) {
        // Runs pending main-thread work so the pager has laid out its pages before the children
        // are read.
        ShadowLooper.idleMainLooper();
        GameGalleyView page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // The shown page is the child whose left edge plus X translation equals the pager's
            // scrollX; if no child matches, page stays null and the draw below throws.
            if (child instanceof GameGalleyView && child.getLeft() + child.getTranslationX() == pager.getScrollX()) page = (GameGalleyView) child;
        }
        // Draws into an offscreen ARGB_8888 bitmap the size of the page; the tests that call this
        // run in native graphics mode, so the drawing code actually executes.
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
        return page;
    }

    /** Where a drawn page placed its stage gates. */
    private static PointF[] gates(GameGalleyView page) throws Exception {
        // gatePoints is private, so reflection is needed to read the positions the draw produced.
        Field field = GameGalleyView.class.getDeclaredField("gatePoints");
        field.setAccessible(true);
        return (PointF[]) field.get(page);
    }

    /** A paging gallery scrolled to its content end, between steps (24 px here), still takes the next swipe. */
    @Test
    public void galleryScrolledOffAStepStillTakesTouch() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameGalleryScrollview gallery = new GameGalleryScrollview(activity);
        View pages = new View(activity);
        // Content 1000 px tall in a 300 px viewport leaves a maximum scroll of 1000 − 300 = 700.
        pages.setMinimumHeight(1000);
        gallery.addView(pages);
        activity.setContentView(gallery, new ViewGroup.LayoutParams(100, 300));
        ShadowLooper.idleMainLooper();
        gallery.scrollTo(0, 1000); // clamped at 700
        // A one-element array lets the listener lambda count calls, since a captured local
        // variable cannot be reassigned.
        int[] moves = {0};
        gallery.setOnScrollChangeRefresh((toUp, isUp, y, scrollY, page) -> moves[0]++);
        long t = SystemClock.uptimeMillis();
        // Down at y 100 then a move to y 200: a 100 px drag whose single scroll callback is
        // counted.
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 200, 0));
        assertEquals(1, moves[0]);
    }

    /** A stage already passed reopens from the gallery on its result page, shown as passed. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void passedStageReopensAsPassed() throws Exception {
        // A stage-1 result for U1001, grade 1, marked passed with mark 100, seeded before the
        // gallery loads so the gallery finds it in the results.
        JsonObject passed = Reply.obj("UserCode", "U1001", "ActivityCode", "A2019", "Grade", "1", "StageNum", 1, "Mark", 100,
                "Level", 3, "Passed", true, "StageTime", 41000, "AnswerInfo", "[]");
        server.store().list("gameResults").add(passed);
        try {
            GameGalleryActivity gallery = start(GameGalleryActivity.class, game().putExtra("Grade", 1));
            VerticalViewPager pager = gallery.findViewById(R.id.nestedGameGallery);
            TestServer.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
            GameGalleyView page = shownPage(pager);
            // With stage 1 already passed, tapping its gate opens the result screen rather than
            // the play screen.
            tap(page, gates(page)[0].x, gates(page)[0].y);
            TestServer.await(() -> shadowOf(gallery).peekNextStartedActivity() != null);
            GameResultActivity result = start(GameResultActivity.class, next(gallery, GameResultActivity.class));
            String headline = ((TextView) result.findViewById(R.id.tvStageText)).getText().toString();
            // The headline may be any entry of the success string array, so the test accepts each
            // one instead of a fixed text.
            assertTrue(java.util.Arrays.asList(context.getResources().getStringArray(R.array.game_result_stage_text_success_array)).contains(headline));
            assertEquals(View.GONE, result.findViewById(R.id.llContainerBack).getVisibility());
        } finally {
            // Removed in finally, so later tests find stage 1 not yet passed even if an assertion
            // fails.
            server.store().list("gameResults").remove(passed);
        }
    }

    @Test
    public void playTimedStageSubmitsAnswers() {
        // Built with the same prependBaseUrl helper, so the data source registered below matches
        // the URL the player is given.
        String audio = ApiUrls.prependBaseUrl("/files/audio/sample.mp3");
        // ShadowMediaPlayer needs media info registered for a data source before it can play it:
        // here the clip lasts 1000 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(audio)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        GamePlaceActivity place = start(GamePlaceActivity.class, game().putExtra("grade", 3).putExtra("stage", 1));
        TestServer.await(() -> place.findViewById(R.id.rlContainer).getVisibility() == View.VISIBLE);
        // Reading time (5 s a question), then the dialogue twice, then answering.
        for (int i = 0; i < 20 && place.findViewById(R.id.rlNext).getVisibility() != View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals("开始答题", ((TextView) place.findViewById(R.id.tvTime)).getText().toString());

        RecyclerView questions = place.findViewById(R.id.questionView);
        // Lets the RecyclerView lay out its rows so that getChildAt returns the question views.
        ShadowLooper.idleMainLooper();
        // These choices, B for the first question and A for the second, must score full marks for
        // the mark assertion below to hold.
        questions.getChildAt(0).findViewById(R.id.ll_optionB).performClick();
        questions.getChildAt(1).findViewById(R.id.ll_optionA).performClick();
        place.findViewById(R.id.rlNext).performClick();
        TestServer.await(() -> shadowOf(place).peekNextStartedActivity() != null);
        Intent result = next(place, GameResultActivity.class);
        // The mark travels as a String extra and the pass flag as a boolean.
        assertEquals("100", result.getStringExtra("mark"));
        assertTrue(result.getBooleanExtra("ispass", false));
        JsonObject saved = null;
        // Looks for U1001's grade-3 result, keeping the last match; if none was saved, saved stays
        // null and the next line throws.
        for (JsonElement e : server.store().list("gameResults")) {
            JsonObject o = e.getAsJsonObject();
            if ("U1001".equals(o.get("UserCode").getAsString()) && "3".equals(o.get("Grade").getAsString())) saved = o;
        }
        assertEquals(100, saved.get("Mark").getAsInt());
    }

    @Test
    public void resultShowsScoreOpensReviewAndShares() {
        // The answer list is parsed from the Topics of the first stored stage, in the form the
        // result screen receives it.
        ArrayList<GameTestBean> answers = new ArrayList<>(JsonHelper.parseJsonArray(
                server.store().list("gameStages").get(0).getAsJsonObject().get("Topics").toString(), GameTestBean.class));
        // Mark and level are passed as Strings and stageTime as a long, in the extra types the
        // result screen reads.
        GameResultActivity result = start(GameResultActivity.class, game().putExtra("grade", 1).putExtra("stage", 1)
                .putExtra("mark", "100").putExtra("level", "3").putExtra("ispass", true).putExtra("username", "张小明")
                .putExtra("stageTime", 12000L).putParcelableArrayListExtra("gameTestBeanList", answers));
        assertEquals("100", ((TextView) result.findViewById(R.id.tvScore)).getText().toString());
        assertEquals("分享", ((TextView) result.findViewById(R.id.btnShare)).getText().toString());

        result.findViewById(R.id.llAnswerReview).performClick();
        Intent review = next(result, GamePlaceActivity.class);
        assertEquals(1, review.getIntExtra("modeType", 0));
        // The first stage holds one topic, so the review intent carries a list of one bean.
        assertEquals(1, review.getParcelableArrayListExtra("gameTestBeanList").size());

        result.findViewById(R.id.btnShare).performClick();
        assertEquals(View.VISIBLE, result.findViewById(R.id.consShareBoard).getVisibility());
        // The share image is produced after a short delay, so the clock is advanced before waiting
        // for it to show.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        TestServer.await(() -> result.findViewById(R.id.imageShareBitmap).getVisibility() == View.VISIBLE);
        // No share app here: the share is cancelled and the page is left.
        result.findViewById(R.id.llShareWX).performClick();
        TestServer.await(result::isFinishing);
    }

    @Test
    public void leaderboardShowsRanksByGrade() {
        GameRankActivity rank = start(GameRankActivity.class, game());
        ListView list = rank.findViewById(R.id.listView);
        TestServer.await(() -> list.getAdapter() != null && rank.findViewById(R.id.rlContainer).getVisibility() == View.VISIBLE);
        assertEquals("李小红", name(list, 1));
        assertEquals("赵小刚", name(list, 2));

        // The adapter is kept so the wait can spot the tab switch, which sets a new adapter rather
        // than refreshing the old one.
        ListAdapter first = list.getAdapter();
        // A tap at (1, 1) lands inside the second tab's own bounds.
        tap(rank.findViewById(R.id.tvTabTwo), 1, 1);
        TestServer.await(() -> list.getAdapter() != first);
        // Each row is built fresh through getView with no view to reuse, so the text and
        // visibility come from the adapter itself.
        assertEquals("暂未闯关", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvNoScrossStage)).getText().toString());
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.tvNoScrossStage).getVisibility());
    }

    @Test
    public void leaderboardRetryAfterErrorShowsRanks() {
        // A one-element holder lets the lambda hand the activity it creates back to the code after
        // the block.
        GameRankActivity[] rank = new GameRankActivity[1];
        TestServer.restartAfter(() -> {
            rank[0] = start(GameRankActivity.class, game());
            // Inside the block, the screen's first load has to end in the NET_ERROR state before
            // the block returns.
            TestServer.await(() -> ((NetWorkLayout) rank[0].findViewById(R.id.netWorkLayout)).getCurrentState() == NetWorkLayout.NetState.NET_ERROR);
        });
        // Clicking the error layout runs the load again, and this time the ranks arrive.
        rank[0].findViewById(R.id.netWorkLayout).performClick();
        ListView list = rank[0].findViewById(R.id.listView);
        TestServer.await(() -> list.getAdapter() != null);
        assertEquals("李小红", name(list, 1));
    }

    private static String name(ListView list, int position) {
        // Inflates a new row for the position each time instead of reading an on-screen child, so
        // rows not yet laid out can be checked too.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tvUserName)).getText().toString();
    }

    @Test
    public void messagesPageThroughOlderOnes() {
        MessageActivity messages = start(MessageActivity.class, game());
        RecyclerView list = messages.findViewById(R.id.listView);
        TestServer.await(() -> list.getAdapter() != null);
        // The item count after the first load, used as the baseline for the older page.
        int firstPage = list.getAdapter().getItemCount();
        // Scrolled to the end, the user pulls the list up for older messages.
        list.scrollToPosition(firstPage - 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View refresh = messages.findViewById(R.id.refresh_layout);
        long t = SystemClock.uptimeMillis();
        // A drag from y 300 up to 0 in 50 px moves (six of them), all stamped at time t, pulls the
        // list up for the next page.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int y = 250; y >= 0; y -= 50) refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 0, 0));
        TestServer.await(() -> list.getAdapter().getItemCount() > firstPage);
    }

    @Test
    public void postMessageIsSavedAndClosesEditor() {
        EditMessageActivity edit = start(EditMessageActivity.class, game());
        ((EditText) edit.findViewById(R.id.editMessage)).setText("第一关过了！");
        edit.findViewById(R.id.llSend).performClick();
        // Polls the store until the posted text appears among the comments.
        TestServer.await(() -> {
            for (JsonElement e : server.store().list("gameComments")) {
                if ("第一关过了！".equals(e.getAsJsonObject().get("Comment").getAsString())) return true;
            }
            return false;
        });
        // Two simulated seconds let the editor's delayed close run before the finishing check.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(edit.isFinishing());
    }

    @Test
    public void emptyMessageIsNotSent() {
        EditMessageActivity edit = start(EditMessageActivity.class, game());
        // With the text empty, the comment count must not change and the editor must stay open.
        int before = server.store().list("gameComments").size();
        edit.findViewById(R.id.llSend).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(before, server.store().list("gameComments").size());
        assertFalse(edit.isFinishing());
    }
}
