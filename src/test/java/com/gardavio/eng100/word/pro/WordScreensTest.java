package com.gardavio.eng100.word.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gardavio.eng100.base.app.AppStartup;
import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.constant.PrefKeys;
import com.gardavio.eng100.base.db.DeleteDao;
import com.gardavio.eng100.base.db.StudyRecordDao;
import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.gardavio.eng100.base.utils.FileHelper;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.PlanRecord;
import com.gardavio.eng100.word.data.Dir;
import com.gardavio.eng100.word.data.Properties;
import com.gardavio.eng100.word.data.SQLite;
import com.gardavio.eng100.word.data.SQLiteManager;
import com.gardavio.eng100.word.data.WordUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;
import testsupport.TestServer;

/** The word screens' jobs, opened the way the app opens them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WordScreensTest {
    private static final String UCODE = "U1001";
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        AppStartup.start();
        await(() -> OkGo.getInstance().getRetryCount() == 0);
        UserInfo user = new Gson().fromJson(server.store().user("UserCode", UCODE).get("info"), UserInfo.class);
        StudyRecordDao dao = new StudyRecordDao(RuntimeEnvironment.getApplication());
        dao.saveStudent(user);
        dao.saveWordUser(user);
        dao.saveLoginRecord(user);
        FileHelper.deleteDirectory(Dir.root_path + File.separator + UCODE); // the user's plans and records of earlier tests
        FileHelper.deleteDirectory(Dir.audio_path); // and the pronunciation pack (the test player plays no files)
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) { // the screens of this test stop listening for events
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        opened.clear();
        EventBus.getDefault().removeAllStickyEvents();
        server.store().user("UserCode", UCODE).getAsJsonObject("info").addProperty("IsPayWord", "0");
        new DeleteDao(RuntimeEnvironment.getApplication()).deleteLoginRecords();
    }

    /** Runs the main looper (the app's clock moving on too) until the condition holds, at most 30 s. */
    static void await(BooleanSupplier condition) {
        boolean met = false;
        for (long end = System.currentTimeMillis() + 30_000; !(met = condition.getAsBoolean()) && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("condition not met in time", met);
    }

    /** Lets the app's clock and the real one move on. */
    static void pause(long ms) {
        SystemClock.sleep(ms);
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ShadowLooper.idleMainLooper();
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent == null ? new Intent() : intent);
        opened.add(c);
        return c.setup().get();
    }

    /**
     * The next screen the activity opened, started the way it asked: a singleTask screen still open comes back with the
     * intent, and the screens above it close, as the system does.
     */
    static Activity next(Activity from) {
        Intent[] box = new Intent[1];
        await(() -> (box[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        try {
            if (RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(box[0].getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                for (int i = opened.size() - 1; i >= 0; i--) {
                    Activity a = opened.get(i).get();
                    if (a.getClass().getName().equals(box[0].getComponent().getClassName()) && !a.isFinishing() && !a.isDestroyed()) {
                        for (ActivityController<?> above : opened.subList(i + 1, opened.size())) {
                            if (!above.get().isDestroyed()) above.pause().stop().destroy();
                        }
                        opened.get(i).newIntent(box[0]);
                        return a;
                    }
                }
            }
            return open(Class.forName(box[0].getComponent().getClassName()).asSubclass(Activity.class), box[0]);
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps a list row once the list has laid it out. */
    static void clickRow(Activity a, int listId, int position, int childId) {
        await(() -> {
            RecyclerView rv = a.findViewById(listId);
            if (rv.getAdapter() != null) rv.scrollToPosition(position);
            return rv.getAdapter() != null && rv.findViewHolderForAdapterPosition(position) != null;
        });
        View row = ((RecyclerView) a.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
        assertTrue((childId == 0 ? row : row.findViewById(childId)).performClick());
        ShadowLooper.idleMainLooper();
    }

    /**
     * The word home with the dictionary the server offers installed. The app ships no dictionary, so a first
     * home builds its default plan from an empty one: the user's plans start again once it is installed.
     */
    static WordMainActivity openWordMain() {
        if (!"V_1.0.2".equals(dbVersion())) {
            open(WordMainActivity.class, null);
            await(() -> "V_1.0.2".equals(dbVersion()) && !ShadowDialog.getLatestDialog().isShowing());
            FileHelper.deleteDirectory(Dir.root_path + File.separator + UCODE);
        }
        return open(WordMainActivity.class, null);
    }

    /** Makes a recite plan as the app does: word home, recite card, pick the first book, confirm the settings. */
    static PlanInfo createRecitePlan() {
        WordMainActivity main = openWordMain();
        await(() -> main.findViewById(R.id.reciteCardView).performClick()); // the card takes taps once the home found no recite plan
        Activity resources = next(main);
        assertTrue(resources instanceof WordsResActivity);
        clickRow(resources, R.id.recyclerView, 0, 0);
        Activity settings = next(resources);
        assertTrue(settings instanceof PlanSettingsNewActivity);
        await(() -> settings.findViewById(R.id.consContainer).getAlpha() > 0);
        click(settings, R.id.tvRightBtn);
        assertTrue(next(settings) instanceof WordMainActivity);
        List<PlanInfo> plans = Properties.queryStudyPlan(UCODE, WordUtils.TYPE_RECITE);
        return plans.get(plans.size() - 1);
    }

    /** Stores day 1 ("day1") of `plan` with the words `wordList`, the first two of them (#1#2#) studied and mastered. */
    private static void storeDay1(PlanInfo plan, String wordList) {
        PlanRecord day1 = new PlanRecord();
        day1.setID("day1");
        day1.setDayNum(1);
        day1.setWordList(wordList);
        day1.setStudyCount(2);
        day1.setReviewWords("");
        day1.setNotKnowWords("");
        day1.setMasterWords("#1#2#");
        Properties.updatePlanRecord(UCODE, plan.getID(), day1);
    }

    private static String dbVersion() {
        return SQLiteManager.getManager(RuntimeEnvironment.getApplication()).getDBVersion();
    }

    /**
     * The word home installs the dictionary the server offers; a guest's tap there opens the login page, and once
     * logged in, the splash syncs the user's data and opens the word home.
     */
    @Test
    public void entersTheWordModuleAndInstallsTheDictionary() {
        new File(SQLite.db_path.concat(SQLite.db_name)).delete();
        new DeleteDao(RuntimeEnvironment.getApplication()).deleteLoginRecords();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        WordMainActivity guest = open(WordMainActivity.class, null);
        await(() -> ShadowDialog.getLatestDialog() instanceof UpdateWordSQLiteDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        await(() -> !dialog.isShowing());
        assertEquals("V_1.0.2", dbVersion());

        click(guest, R.id.llWordSettings);
        Activity login = next(guest);
        assertTrue(login instanceof LoginActivity);
        ((TextView) login.findViewById(R.id.edit_mobile)).setText("13800000001");
        ((TextView) login.findViewById(R.id.edit_password)).setText("123456");
        click(login, R.id.loginBtn);
        Activity splash = next(login);
        assertTrue(splash instanceof WordSplashActivity);
        assertTrue(next(splash) instanceof WordMainActivity);
    }

    /** A recite plan for the chosen book is stored with the book's words and the default words per day. */
    @Test
    public void createsAStudyPlan() {
        PlanInfo plan = createRecitePlan();
        assertEquals("七年级上册", plan.getPlanName());
        assertEquals(6, plan.getWordCount());
        assertEquals(WordUtils.CATE_BOOK, plan.getCate());
    }

    /** The plan list adds a letter plan on top of the book plan, changes the book plan, then removes it. */
    @Test
    public void managesPlans() {
        PlanInfo book = createRecitePlan();
        WordMainActivity main = openWordMain();
        click(main, R.id.rlReciteTop);
        Activity list = next(main);
        clickRow(list, R.id.recyclerView, 0, R.id.btnAddPlan);
        Activity resources = next(list);
        click(resources, R.id.tabLetter);
        await(() -> ((RecyclerView) resources.findViewById(R.id.recyclerView)).getAdapter() != null);
        ViewPager pager = resources.findViewById(R.id.tabsViewPager);
        assertEquals(1, pager.getCurrentItem());
        View letters = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        await(() -> ((RecyclerView) letters.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0) != null);
        ((RecyclerView) letters.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity settings = next(resources);
        await(() -> settings.findViewById(R.id.consContainer).getAlpha() > 0);
        click(settings, R.id.tvRightBtn);
        assertSame(main, next(settings)); // back on the running word home
        assertEquals(2, Properties.queryStudyPlan(UCODE, WordUtils.TYPE_RECITE).size());

        click(main, R.id.rlReciteTop);
        Activity plans = next(main);
        clickRow(plans, R.id.recyclerView, 1, R.id.btnChangePlan);
        Activity change = next(plans);
        await(() -> change.findViewById(R.id.consContainer).getAlpha() > 0);
        click(change, R.id.tvRightBtn);
        assertSame(plans, next(change)); // back on the running list of recite plans
        clickRow(plans, R.id.recyclerView, 1, R.id.llActionRemove);
        await(() -> Properties.queryStudyPlan(UCODE, book.getID()) == null);
        assertEquals(WordUtils.CATE_LETTER, Properties.queryStudyPlan(UCODE, WordUtils.TYPE_RECITE).get(0).getCate());
    }

    /** The day grid opens day 1, each word is practised in turn (the first recorded), then the day's test opens. */
    @Test
    public void studiesAPlanDay() {
        WordMainActivity main = openWordMain();
        await(() -> main.findViewById(R.id.studyCardView).performClick() && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity planMain = next(main);
        assertTrue(planMain instanceof PlanMainActivity);
        click(planMain, R.id.studyWordsCardView);
        Activity schedule = next(planMain);
        clickRow(schedule, R.id.recyclerView, 0, 0);
        Activity perform = next(schedule);
        assertTrue(perform instanceof StudyWordPerformActivity);
        int pages = pages(perform);
        // the microphone was denied once before and has since been allowed in the system settings
        SpUtils.putBoolean(PrefKeys.cacheName, Manifest.permission.RECORD_AUDIO, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View word = page(perform, R.id.viewPager);
        await(() -> ((TextView) word.findViewById(R.id.tvWord)).length() > 0);
        word.findViewById(R.id.imageRecordAudio).performClick();
        await(() -> word.findViewById(R.id.consAudioContainer).getVisibility() == View.GONE); // recording
        for (int i = pages; i > 0; i--) answer(perform, R.id.btnNextWord);
        Activity test = next(perform);
        assertTrue(test instanceof WordTestActivity);
        assertEquals(WordUtils.TYPE_LEARN, test.getIntent().getIntExtra("type", 0));
    }

    /** A day left after two of its three words goes on at the third word when it is opened again. */
    @Test
    public void aPartlyStudiedDayGoesOnWhereItWasLeft() {
        openWordMain();
        await(() -> !Properties.queryStudyPlan(UCODE, WordUtils.TYPE_LEARN).isEmpty()); // the home's default learn plan
        PlanInfo plan = Properties.queryStudyPlan(UCODE, WordUtils.TYPE_LEARN).get(0);
        storeDay1(plan, "#1#2#3#");
        Activity perform = open(StudyWordPerformActivity.class, new Intent().putExtra("planid", plan.getID()).putExtra("day", 1));
        await(() -> "3".contentEquals(text(perform, R.id.tvStudyCurrentCount)));
        assertEquals("day1", Properties.queryLastPlanRecord(UCODE, plan.getID()).getID());
    }

    private static CharSequence text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText();
    }

    /** The unit's word list opens a word's detail page. */
    @Test
    public void learnsABooksUnits() {
        WordMainActivity main = openWordMain();
        await(() -> main.findViewById(R.id.studyCardView).performClick() && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity planMain = next(main);
        await(() -> "Unit 1".contentEquals(text(planMain, R.id.tvUnitName)));
        click(planMain, R.id.wordsListCardView);
        Activity list = next(planMain);
        assertTrue(list instanceof PlanWordListActivity);
        clickRow(list, R.id.recyclerView, 0, R.id.consContainer);
        Activity detail = next(list);
        assertTrue(detail instanceof WordDetailActivity);
        await(() -> "apple".contentEquals(text(detail, R.id.tvWord)));
    }

    /** Typing in the search box lists matching words; a tap opens the word's details with its meanings. */
    @Test
    public void looksUpAWord() {
        WordMainActivity main = openWordMain();
        click(main, R.id.editLikeWord);
        Activity query = next(main);
        ((TextView) query.findViewById(R.id.editLikeWord)).setText("bo");
        clickRow(query, R.id.wordListView, 0, R.id.consContainer);
        Activity detail = next(query);
        await(() -> "book".contentEquals(text(detail, R.id.tvWord)));
        await(() -> text(detail, R.id.tvChinese).toString().contains("书"));
        await(() -> detail.findViewById(R.id.llParaphrase).getVisibility() == View.VISIBLE); // its meanings
    }

    /** The page a pager shows now. */
    static View page(Activity a, int pagerId) {
        ViewPager pager = a.findViewById(pagerId);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    /**
     * Taps a view of the pager's page until the screen moves on (another page or screen). The screen ignores a tap
     * until it has loaded the page's word itself (the pager shows pages before that), and a button takes one tap a second.
     */
    static void answer(Activity a, int viewId) {
        ViewPager pager = a.findViewById(R.id.viewPager);
        int item = pager.getCurrentItem();
        BooleanSupplier movedOn = () -> pager.getCurrentItem() != item || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        await(() -> {
            View p = movedOn.getAsBoolean() ? null : page(a, R.id.viewPager);
            View v = p == null ? null : p.findViewById(viewId) != null ? p.findViewById(viewId) : a.findViewById(viewId); // page or screen
            if (v != null) {
                v.performClick();
                pause(1100);
            }
            return movedOn.getAsBoolean();
        });
    }

    /** The pager's page count once its words are in. */
    static int pages(Activity a) {
        await(() -> ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter() != null);
        return ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter().getCount();
    }

    /** From the word home's recite button, answers every word of the day with one button, until the next screen opens. */
    static Activity performRecitePlan(int button) {
        createRecitePlan();
        WordMainActivity main = openWordMain();
        await(() -> text(main, R.id.tvReciteResource).toString().contains(" - ")); // the recite card shows the plan
        click(main, R.id.btnReciteWords);
        Activity perform = next(main);
        assertTrue(perform instanceof WordPerformActivity);
        for (int i = pages(perform); i > 0; i--) {
            answer(perform, button);
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (opened != null && WordDetailActivity.class.getName().equals(opened.getComponent().getClassName())) {
                click(next(perform), R.id.btnNextWord); // an unknown word shows its details, whose next button moves on
            }
        }
        return next(perform);
    }

    /** Every word marked known ends on the result page, which counts the day's six new words. */
    @Test
    public void sortsWordsKnownAndUnknown() {
        Activity result = performRecitePlan(R.id.btnMaster);
        assertTrue(result instanceof PerformResultActivity);
        await(() -> ((RecyclerView) result.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0) != null);
        View header = ((RecyclerView) result.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("6", ((TextView) header.findViewById(R.id.tvNewStudyWord)).getText().toString());
    }

    /** Once a recite day's review and new words are done, opening the plan again stores the next day. */
    @Test
    public void aDoneReciteDayMovesOnToTheNextDay() {
        PlanInfo plan = createRecitePlan();
        storeDay1(plan, "#1#2#");
        open(WordPerformActivity.class, new Intent().putExtra("planid", plan.getID()));
        await(() -> Properties.queryLastPlanRecord(UCODE, plan.getID()).getDayNum() == 2);
    }

    /** Words marked unknown are tested; picking the right meaning of each ends on the result page. */
    @Test
    public void takesAWordTest() {
        JsonObject paid = server.store().user("UserCode", UCODE).getAsJsonObject("info");
        paid.addProperty("IsPayWord", "1"); // a free user sees five word details a day
        new StudyRecordDao(RuntimeEnvironment.getApplication()).saveWordUser(new Gson().fromJson(paid, UserInfo.class));
        Activity test = performRecitePlan(R.id.btnNoAffirm);
        assertTrue(test instanceof WordTestActivity);
        for (int i = pages(test); i > 0; i--) answer(test, R.id.rl_optionA);
        Activity result = next(test);
        assertTrue(result instanceof PerformResultActivity);
        await(() -> ((RecyclerView) result.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0) != null);
        PlanInfo plan = Properties.queryStudyPlan(UCODE, WordUtils.TYPE_RECITE).get(0);
        com.gardavio.eng100.word.bean.PlanRecord r = Properties.queryLastPlanRecord(UCODE, plan.getID());
        assertEquals(6, r.getTestCorrectCount()); // every right answer is stored
        assertEquals(1, plan.getIsFinish());
    }

    /** Three of the last day's six words answered right leave the recite plan open for the other three. */
    @Test
    public void aReciteTestHalfDoneLeavesThePlanOpen() {
        JsonObject paid = server.store().user("UserCode", UCODE).getAsJsonObject("info");
        paid.addProperty("IsPayWord", "1");
        new StudyRecordDao(RuntimeEnvironment.getApplication()).saveWordUser(new Gson().fromJson(paid, UserInfo.class));
        Activity test = performRecitePlan(R.id.btnNoAffirm);
        assertEquals(6, pages(test));
        for (int i = 0; i < 3; i++) answer(test, R.id.rl_optionA);
        String planId = Properties.queryStudyPlan(UCODE, WordUtils.TYPE_RECITE).get(0).getID();
        await(() -> Properties.queryLastPlanRecord(UCODE, planId).getTestCount() == 3);
        assertEquals(0, Properties.queryStudyPlan(UCODE, planId).getIsFinish());
    }

    /** A word removed from the collection leaves the others listed once, each playing its own sound; a note written on a word's page is listed and edited. */
    @Test
    public void reviewsSavedWords() throws Exception {
        WordMainActivity main = openWordMain();
        Intent intent = new Intent().putExtra("wordid", 1).putExtra("word", "apple");
        WordDetailActivity detail = open(WordDetailActivity.class, intent);
        await(() -> text(detail, R.id.tvChinese).toString().contains("苹果")); // the details have loaded
        click(detail, R.id.tvNotes);
        await(() -> ShadowDialog.getLatestDialog() instanceof WordNoteDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog note = ShadowDialog.getLatestDialog();
        ((TextView) note.findViewById(R.id.editNotes)).setText("red fruit");
        note.findViewById(R.id.btnPrompt).performClick();
        await(() -> !note.isShowing());
        collect(detail);
        collect(open(WordDetailActivity.class, new Intent().putExtra("wordid", 2).putExtra("word", "book")));

        click(main, R.id.consWordCollect);
        Activity collection = next(main);
        clickRow(collection, R.id.recyclerView, 0, R.id.llActionRemove); // book, the newest
        RecyclerView rows = collection.findViewById(R.id.recyclerView);
        await(() -> { // the other word, once
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView w = rows.getChildAt(i).findViewById(R.id.tvWord);
                if (w != null) shown.add(w.getText().toString());
            }
            return shown.equals(List.of("apple"));
        });
        File apple = new File(Dir.getAudioUrl(Properties.queryUserSettingsInfo(UCODE).getSoundType(), "apple.mp3"));
        apple.getParentFile().mkdirs();
        apple.createNewFile();
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(s -> played.add(s) ? new ShadowMediaPlayer.MediaInfo() : null);
        clickRow(collection, R.id.recyclerView, 0, R.id.volumeView);
        await(() -> played.contains(DataSource.toDataSource(apple.getPath())));

        click(main, R.id.consWordNote);
        Activity notes = next(main);
        assertTrue(notes instanceof NotesActivity);
        clickRow(notes, R.id.recyclerView, 0, R.id.tvActionEdit);
        Activity edit = next(notes);
        await(() -> "red fruit".contentEquals(text(edit, R.id.editNotes)));
        ((TextView) edit.findViewById(R.id.editNotes)).setText("a red fruit");
        click(edit, R.id.btnPrompt);
        await(() -> {
            var saved = Properties.queryNotes(UCODE);
            return saved != null && "a red fruit".equals(saved.getNotes().get(0).getContent());
        });
    }

    /** Collects the word from the details' toolbar menu. */
    private static void collect(WordDetailActivity detail) {
        int before = collected();
        await(() -> text(detail, R.id.tvChinese).length() > 0); // the details have loaded
        click(detail, R.id.cons_toolbar_Right);
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.llMenuCollect).performClick();
        await(() -> collected() == before + 1);
    }

    private static int collected() {
        var c = Properties.queryCollectWord(UCODE);
        return c == null ? 0 : WordUtils.toArrayList(c.getCollectWords()).size();
    }

    /**
     * The sound count picked in the settings is kept, and a manual sync sends the user's data to the server, shows
     * its time and leaves nothing to send again.
     */
    @Test
    public void changesWordSettings() throws Exception {
        WordMainActivity main = openWordMain();
        click(main, R.id.llWordSettings);
        Activity settings = next(main);
        assertTrue(settings instanceof WordSettingsActivity);
        await(() -> text(settings, R.id.tvSoundCount).toString().endsWith("次")); // the user's settings are in
        click(settings, R.id.consSoundCountSettings);
        await(() -> ShadowDialog.getLatestDialog() instanceof BottomDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView counts = ShadowDialog.getLatestDialog().findViewById(R.id.wordListView);
        counts.performItemClick(null, 2, 2);
        await(() -> Properties.queryUserSettingsInfo(UCODE).getSoundCount() == 3);

        click(settings, R.id.consAsyncWordData);
        Activity sync = next(settings);
        assertTrue(sync instanceof AsyncWordDataActivity);
        File uploads = server.store().uploadDir.resolve("word").resolve(UCODE).toFile();
        FileHelper.deleteDirectory(uploads.getPath());
        await(() -> text(sync, R.id.tvLastAsyncTime).toString().contains("同步")); // the user's last sync is in
        click(sync, R.id.btnSync);
        await(() -> uploads.isDirectory() && uploads.list().length > 0);
        await(() -> "同步成功！".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> text(sync, R.id.tvLastAsyncTime).toString().startsWith("上次同步时间：")); // the time of this sync
        click(sync, R.id.btnSync); // nothing changed since
        await(() -> "不需要同步".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The download button starts the download service, which fetches and unpacks the pronunciation pack. */
    @Test
    public void downloadsThePronunciationPack() {
        WordMainActivity main = openWordMain();
        click(main, R.id.llDownloadAudio);
        Activity download = next(main);
        assertTrue(download instanceof DownloadAudioActivity);
        await(() -> text(download, R.id.tvAudioSize).length() > 0 && download.findViewById(R.id.btnDownloadAudio).isEnabled());
        click(download, R.id.btnDownloadAudio);
        FragmentManager fm = ((FragmentActivity) download).getSupportFragmentManager();
        await(() -> fm.findFragmentByTag("downloadpromptdialog") != null); // not on Wi-Fi: the user confirms
        await(() -> ((DialogFragment) fm.findFragmentByTag("downloadpromptdialog")).getDialog() != null);
        ((DialogFragment) fm.findFragmentByTag("downloadpromptdialog")).getDialog().findViewById(com.gardavio.eng100.base.R.id.btnActionLeft).performClick();
        Intent[] start = new Intent[1];
        await(() -> (start[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        Robolectric.buildService(DownloadAudioService.class, start[0]).create().startCommand(0, 1);
        await(() -> new File(Dir.getAudioUrl(1, "apple.mp3")).isFile() && new File(Dir.getAudioUrl(0, "egg.mp3")).isFile());
        await(() -> "已下载".contentEquals(text(download, R.id.btnDownloadAudio)));
    }

    /** The dialog fragment a screen shows under a tag, once its dialog exists. */
    static Dialog dialog(Activity a, String tag) {
        FragmentManager fm = ((FragmentActivity) a).getSupportFragmentManager();
        await(() -> fm.findFragmentByTag(tag) != null && ((DialogFragment) fm.findFragmentByTag(tag)).getDialog() != null);
        return ((DialogFragment) fm.findFragmentByTag(tag)).getDialog();
    }

    /** An Alipay order is stored but never paid; an activation code is refused (licence-server stand-in). */
    @Test
    public void buyingOrActivatingWordBooksLeavesThemUnpaid() {
        JsonObject word = server.store().data.getAsJsonObject("word");
        int orders = word.getAsJsonArray("orders").size();
        WordMainActivity main = openWordMain();
        click(main, R.id.consWordPay);
        Activity pay = next(main);
        assertTrue(pay instanceof PayWordsActivity);
        await(() -> text(pay, R.id.tvPayPrice).toString().endsWith("购买")); // the price arrives
        click(pay, R.id.btnPay);
        Dialog order = dialog(pay, "payWordDialog");
        order.findViewById(R.id.rlZfb).performClick();
        order.findViewById(R.id.btnPay).performClick();
        await(() -> word.getAsJsonArray("orders").size() == orders + 1);
        assertEquals("0", word.getAsJsonArray("orders").get(orders).getAsJsonObject().get("OState").getAsString());
        await(() -> "订单未支付：暂不支持在线支付".equals(ShadowToast.getTextOfLatestToast()));

        click(pay, R.id.btnActivation);
        Dialog activation = dialog(pay, "activationWordDialog");
        ((TextView) activation.findViewById(R.id.editActivationCode)).setText("WORD20240001");
        activation.findViewById(R.id.btnPay).performClick();
        await(() -> "激活码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", server.store().user("UserCode", UCODE).getAsJsonObject("info").get("IsPayWord").getAsString());
    }

    /** An option of the second row sends no type of its own, not the label of the option picked before it. */
    @Test
    public void correctionOptionFiveSendsNoEarlierType() {
        List<String> types = new ArrayList<>();
        CorrectMistakesDialog dialog = new CorrectMistakesDialog(open(Activity.class, null), (type, msg) -> types.add(type));
        dialog.show();
        dialog.findViewById(R.id.llAction1).performClick();
        dialog.findViewById(R.id.llAction5).performClick();
        ((TextView) dialog.findViewById(R.id.editCorrectMistake)).setText("wrong word");
        dialog.findViewById(R.id.btnPrompt).performClick();
        assertEquals(List.of(""), types);
    }

    /** A paste of several thousand characters is cut to the 200 the field takes. */
    @Test
    public void aLongPasteIsCutTo200Characters() {
        CorrectMistakesDialog dialog = new CorrectMistakesDialog(open(Activity.class, null), (type, msg) -> { });
        dialog.show();
        TextView field = dialog.findViewById(R.id.editCorrectMistake);
        field.getEditableText().insert(0, "a".repeat(5000));
        assertEquals(200, field.getText().length());
    }
}
