/*
 * Runs word-module jobs through the presenters the word screens use, inside Robolectric and
 * against a local test server, each presenter's view being a dynamic proxy that records every call
 * by method name in the shared calls map. A test starts an operation, polls the main looper with
 * await until a named callback shows up in that map, then reads its arguments to check the result
 * or to feed the next step, as installDictionary feeds the download URL from showMessage into the
 * database download. setUp must start the server and app startup before any presenter is built.
 * Several tests rely on installDictionary having put the word database in place first.
 */
package com.gardavio.eng100.word;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.base.app.AppStartup;
import com.gardavio.eng100.base.mvp.presenter.impl.WeakViewPresenter;
import com.gardavio.eng100.base.utils.zip.ZipProgress;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.data.Dir;
import com.gardavio.eng100.word.data.PlanSQLiteQuery;
import com.gardavio.eng100.word.data.Properties;
import com.gardavio.eng100.word.data.SQLite;
import com.gardavio.eng100.word.data.SQLiteManager;
import com.gardavio.eng100.word.data.WordUtils;
import com.gardavio.eng100.word.pro.presenter.AudioDownloadPresenter;
import com.gardavio.eng100.word.pro.presenter.AudioVersionPresenter;
import com.gardavio.eng100.word.pro.presenter.BookUnitPresenter;
import com.gardavio.eng100.word.pro.presenter.DatabaseDownloadPresenter;
import com.gardavio.eng100.word.pro.presenter.DownloadPresenter;
import com.gardavio.eng100.word.pro.presenter.FeedbackPresenter;
import com.gardavio.eng100.word.pro.presenter.PayPresenter;
import com.gardavio.eng100.word.pro.presenter.SyncPresenter;
import com.gardavio.eng100.word.pro.presenter.WordRecordPresenter;
import com.gardavio.eng100.word.pro.view.DictionaryView;
import com.gardavio.eng100.word.pro.view.PlanWordListView;
import com.gardavio.eng100.word.pro.view.ResourceDownloadStatusView;
import com.gardavio.eng100.word.pro.view.ResourceDownloadView;
import com.gardavio.eng100.word.pro.view.WordDetailView;
import com.gardavio.eng100.word.pro.view.WordListView;
import com.gardavio.eng100.word.pro.view.WordSaveView;
import com.gardavio.eng100.word.pro.view.WordSettingsView;
import com.gardavio.eng100.word.pro.view.WordSpeechView;
import com.lzy.okgo.OkGo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;
import testsupport.TestServer;

/** Word data jobs through the presenters the word screens use, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WordDataTest {
    private static final String UCODE = "U1001";
    private static final String DEVICE = "word-test-device";
    /**
     * Keyed by view method name; a later call of the same method replaces the earlier arguments,
     * so only the latest call's arguments survive. A ConcurrentHashMap, so recording and the
     * polling reads need no outside locking.
     */
    private final Map<String, Object[]> calls = new ConcurrentHashMap<>();
    /**
     * Holds every proxy made by view() for the life of the test instance.
     */
    private final List<Object> views = new ArrayList<>();
    private StubServer server;
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        server = TestServer.start();
        AppStartup.start();
        // Polled rather than checked once, so OkGo settings that land after start() returns are
        // still waited for before any request is made.
        await(() -> OkGo.getInstance().getRetryCount() == 0);
        // The activity only supplies the Context each presenter is built with.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** A view that records each call the presenter makes; a handler may answer like the screen does. */
    @SuppressWarnings("unchecked")
    private <V> V view(WeakViewPresenter<? super V> presenter, Class<V> type, BiConsumer<String, Object[]> reaction) {
        V v = (V) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            // Object's own methods are answered here and never recorded: equals is identity,
            // hashCode is always 0 and toString gives the interface name.
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode") ? 0 : type.getName();
            }
            // A method with no parameters arrives with null args and is stored as an empty array,
            // so calls.get never yields null once its key exists; hideLoading(), for example, is
            // stored as [].
            calls.put(m.getName(), args == null ? new Object[0] : args);
            // The reaction runs on the caller's thread right after recording and gets the raw
            // args, which may be null.
            if (reaction != null) reaction.accept(m.getName(), args);
            // Returning null suits void or object-returning view methods only; a method returning
            // a primitive would fail on unboxing.
            return null;
        });
        presenter.attachView(v);
        views.add(v); // presenters hold their view weakly; the screen would keep it alive
        return v;
    }

    /** Runs the main looper until the condition holds; the first requests of a test JVM are slow, so up to 30 s. */
    private static void await(BooleanSupplier condition) {
        // A wall-clock deadline; each pass runs pending main-looper tasks, then sleeps 20 ms of
        // real time so background threads can move on.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(20);
        }
        // The condition is checked once more, so one that turns true right at the deadline still
        // passes.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    private void awaitCall(String method) {
        // Any recorded call of that name satisfies this, including one from an earlier step,
        // unless calls was cleared in between.
        await(() -> calls.containsKey(method));
    }

    /** Lets background work that reports nothing finish (about a second). */
    private static void settle() {
        // Done through await so the main looper keeps being drained for the whole second, which
        // then lasts about 1000 ms plus up to one 20 ms sleep.
        long end = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > end);
    }

    private JsonObject word() {
        // The server store's "word" object holds the orders and errors arrays the payment and
        // feedback tests read.
        return server.store().data.getAsJsonObject("word");
    }

    /** As WordMainActivity and UpdateWordSQLiteDialog do: ask for the version, download, install. */
    private void installDictionary() {
        SyncPresenter sync = new SyncPresenter(activity);
        view(sync, WordDetailView.class, null);
        sync.checkUpdate(UCODE, DEVICE);
        // hideLoading ends the version check; the settle after it leaves time for a showMessage
        // that arrives later.
        awaitCall("hideLoading");
        settle();
        // No showMessage means no update was offered, so nothing is downloaded and calls is left
        // as it is.
        if (!calls.containsKey("showMessage")) return;
        // The second argument of showMessage is taken as the download URL.
        String url = (String) calls.get("showMessage")[1];
        DatabaseDownloadPresenter download = new DatabaseDownloadPresenter(activity);
        view(download, ResourceDownloadStatusView.class, (m, a) -> {
            // When unzipping finishes, the unpacked file, at the ZipProgress target folder plus
            // its current name, is installed, the step the update dialog takes.
            if (m.equals("onStatusUnzipFinish")) {
                ZipProgress p = (ZipProgress) a[0];
                download.installDatabase(p.targetDir + File.separator + p.currentName);
            }
        });
        download.downloadDatabase("word-db", url, UCODE, DEVICE);
        // setDownloadEnabled is taken as the end of the download and install round.
        awaitCall("setDownloadEnabled");
        // Cleared so callbacks from the install cannot satisfy a later awaitCall.
        calls.clear();
    }

    @Test
    public void installsTheDictionaryTheServerOffers() {
        // Deleting the database file first makes the server's version the newer one, so an update
        // is offered and installed.
        new File(SQLite.db_path.concat(SQLite.db_name)).delete();
        installDictionary();
        assertEquals("V_1.0.2", SQLiteManager.getManager(activity).getDBVersion());
        assertEquals("apple", PlanSQLiteQuery.queryWord(1).getWord());
        // Installed version is current: no update is offered again.
        SyncPresenter sync = new SyncPresenter(activity);
        view(sync, WordDetailView.class, null);
        sync.checkUpdate(UCODE, DEVICE);
        awaitCall("hideLoading");
        settle();
        assertFalse(calls.containsKey("showMessage"));
    }

    /** With several rows in the version table, the newest (largest ID) is the installed version. */
    @Test
    public void readsTheNewestDictionaryVersion() {
        installDictionary();
        // A row with ID 99 is inserted with a higher version code, and getDBVersion must return
        // it; the finally deletes it so later tests see the installed version again.
        ContentValues row = new ContentValues();
        row.put("ID", 99);
        row.put("VersionCode", "V_9.9.9");
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(SQLite.db_path.concat(SQLite.db_name), null, SQLiteDatabase.OPEN_READWRITE)) {
            db.insert(SQLite.wh_DB_Version, null, row);
            try {
                assertEquals("V_9.9.9", SQLiteManager.getManager(activity).getDBVersion());
            } finally {
                db.delete(SQLite.wh_DB_Version, "ID=?", new String[]{"99"});
            }
        }
    }

    @Test
    public void uploadsChangedRecordsAndRestoresThem() throws Exception {
        installDictionary();
        WordRecordPresenter notes = new WordRecordPresenter(activity);
        view(notes, WordSettingsView.class, null);
        notes.saveNote(2, "sync me", UCODE);
        // setAutoPlay is the callback that shows the note was saved.
        awaitCall("setAutoPlay");
        SyncPresenter sync = new SyncPresenter(activity);
        view(sync, WordDetailView.class, null);
        sync.syncRecords(UCODE, DEVICE);
        await(() -> calls.containsKey("showTitle") && "同步成功！".equals(calls.get("showTitle")[0]));
        // The synced note file is read and then deleted, so the restore below has to write it back
        // from the server for the bytes to match.
        File local = new File(Dir.getPropUrl(UCODE, "wh_note_record.json"));
        String saved = new String(Files.readAllBytes(local.toPath()), "UTF-8");
        assertTrue(local.delete());

        DownloadPresenter restore = new DownloadPresenter(activity);
        view(restore, WordListView.class, null);
        restore.loadUrls(UCODE, DEVICE);
        awaitCall("onDownloadSuccess");
        assertEquals(saved, new String(Files.readAllBytes(local.toPath()), "UTF-8"));
        assertTrue(saved.contains("sync me"));
    }

    @Test
    public void nothingToRestoreStillOpensTheWordModule() {
        DownloadPresenter restore = new DownloadPresenter(activity);
        view(restore, WordListView.class, null);
        // U1003 has nothing stored on the server, yet onDownloadSuccess must still arrive.
        restore.loadUrls("U1003", DEVICE);
        awaitCall("onDownloadSuccess");
    }

    /**
     * A bare Service that only serves as the context of AudioDownloadPresenter; onBind returns
     * null because nothing binds to it.
     */
    public static class AudioService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    /**
     * A field rather than a local, so the service stays reachable for the whole test.
     */
    private Service audioService;

    @Test
    public void downloadsThePronunciationPack() {
        AudioVersionPresenter version = new AudioVersionPresenter(activity);
        view(version, WordSaveView.class, null);
        version.checkVersion(UCODE, DEVICE, 0);
        awaitCall("saveRecord");
        // saveRecord carries the pack version in [0] and the download path in [2], which is passed
        // straight to startAudioDownload.
        Object[] record = calls.get("saveRecord");
        assertEquals("1.0.1", record[0]);

        // the presenter holds its service weakly, as the running service holds itself in the app
        audioService = Robolectric.setupService(AudioService.class);
        AudioDownloadPresenter audio = new AudioDownloadPresenter(audioService);
        view(audio, ResourceDownloadView.class, null);
        audio.startAudioDownload(UCODE, DEVICE, (String) record[2], "1.0.1");
        // Done once both files are unpacked, one under each of the two audio folder indexes.
        await(() -> new File(Dir.getAudioUrl(1, "apple.mp3")).isFile() && new File(Dir.getAudioUrl(0, "egg.mp3")).isFile());
    }

    /** A pack zipped with its files only, no folder entries (EN/cat.mp3, US/cat.mp3), unpacks into its folders too. */
    @Test
    public void downloadsAPackZippedWithoutFolderEntries() throws Exception {
        byte[] mp3 = Files.readAllBytes(server.store().dataDir.resolve("files/audio/sample.mp3"));
        // The zip is written into the server's upload folder, holding the same mp3 bytes under two
        // entry names and no folder entries.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(server.store().uploadDir.resolve("files-only.zip").toFile()))) {
            for (String name : new String[]{"EN/cat.mp3", "US/cat.mp3"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(mp3);
            }
        }
        // Both folders are emptied and removed first, so only a fresh unpack can make the files
        // appear; listFiles returns null when a folder is missing.
        for (String folder : new String[]{"EN", "US"}) {
            File[] files = new File(Dir.audio_path, folder).listFiles();
            for (File f : files == null ? new File[0] : files) f.delete();
            new File(Dir.audio_path, folder).delete();
        }
        audioService = Robolectric.setupService(AudioService.class);
        AudioDownloadPresenter audio = new AudioDownloadPresenter(audioService);
        view(audio, ResourceDownloadView.class, null);
        audio.startAudioDownload(UCODE, DEVICE, "/uploads/files-only.zip", "1.0.2");
        await(() -> new File(Dir.getAudioUrl(0, "cat.mp3")).isFile() && new File(Dir.getAudioUrl(1, "cat.mp3")).isFile());
    }

    /** An unzip that ends after the update dialog has gone reports to no view instead of failing on it. */
    @Test
    public void anUnzipEndingAfterTheDialogWentIsIgnored() throws Exception {
        File zip = new File(Dir.temp_path, "late.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("late.txt"));
        }
        DatabaseDownloadPresenter download = new DatabaseDownloadPresenter(activity);
        view(download, ResourceDownloadStatusView.class, null);
        // The view is detached before unzipping, so the finish report finds no view.
        download.detachView();
        download.unzipDatabase(zip);
        await(() -> new File(Dir.temp_path, "late.txt").isFile());
        // settle leaves time for that late report to run on the main looper; the test passes if
        // nothing throws.
        settle();
    }

    @Test
    public void storesAUnitPlanAndANote() {
        installDictionary();
        BookUnitPresenter units = new BookUnitPresenter(activity);
        view(units, PlanWordListView.class, null);
        // Asks for a learning plan of 3 words; updatePlan hands back the plan, named after the
        // first unit.
        units.createOrTopUnitPlan(UCODE, 3, WordUtils.TYPE_LEARN);
        awaitCall("updatePlan");
        PlanInfo plan = (PlanInfo) calls.get("updatePlan")[0];
        assertEquals("Unit 1", plan.getPlanName());
        assertEquals(3, plan.getWordCount());
        // The plan must also be readable back from local storage by the same ID.
        assertEquals(plan.getID(), Properties.queryStudyPlan(UCODE, plan.getID()).getID());

        WordRecordPresenter notes = new WordRecordPresenter(activity);
        view(notes, WordSettingsView.class, null);
        // Word 1 is "apple" in the installed dictionary, so the first stored note names it.
        notes.saveNote(1, "an apple a day", UCODE);
        awaitCall("setAutoPlay");
        assertEquals(Boolean.TRUE, calls.get("setAutoPlay")[0]);
        assertEquals("apple", Properties.queryNotes(UCODE).getNotes().get(0).getWord());
    }

    /** Plans sort as PlanListPresenter shows them: a pinned unfinished plan before a newer unpinned one. */
    @Test
    public void sortsAPinnedPlanBeforeANewerOne() {
        PlanInfo pinned = new PlanInfo();
        pinned.setIsTop(1);
        pinned.setModifyDate("2024-01-01 08:00:00");
        PlanInfo newer = new PlanInfo();
        newer.setModifyDate("2024-02-01 08:00:00");
        List<PlanInfo> plans = new ArrayList<>(Arrays.asList(pinned, newer));
        // PlanInfo's own ordering must put the pinned plan first even though its modify date is
        // the earlier one.
        Collections.sort(plans);
        assertEquals(pinned, plans.get(0));
    }

    /** PlanRecordPresenter adds the words not in the master or not-known lists to the master words. */
    @Test
    public void addsEveryNewWordToTheMasterWords() {
        // The lists hold word IDs 1 to 4 with 1 already mastered; joining the compareWords result
        // to "#1#" must give all four back in order.
        String words = WordUtils.compareWords("#1#2#3#4#", "#1#", "");
        assertEquals("#1#2#3#4#", WordUtils.concatWord("#1#", words));
    }

    @Test
    public void activationIsRefusedAndPaymentNeverCompletes() {
        PayPresenter pay = new PayPresenter(activity);
        view(pay, DictionaryView.class, null);
        // The activation code is refused, and the user's IsPayWord on the server stays "0".
        pay.checkPayCode("WORD20240001", "WB1001", UCODE, DEVICE);
        awaitCall("showDictionaryError");
        assertEquals("激活码无效", calls.get("showDictionaryError")[0]);
        assertEquals("0", server.store().user("UserCode", UCODE).getAsJsonObject("info").get("IsPayWord").getAsString());

        pay.fetchPayInfo(UCODE, "WB1001", DEVICE);
        awaitCall("showPayInfo");
        // The PayInfo comes from the showPayInfo call; payment ends in showPayError and the order
        // the server recorded keeps OState "0".
        pay.startPay(UCODE, "WB1001", (com.gardavio.eng100.base.bean.PayInfo) calls.get("showPayInfo")[0], "1", DEVICE);
        awaitCall("showPayError");
        JsonElement order = word().getAsJsonArray("orders").get(0);
        assertEquals("0", order.getAsJsonObject().get("OState").getAsString());
    }

    @Test
    public void reportsAWordError() {
        FeedbackPresenter feedback = new FeedbackPresenter(activity);
        view(feedback, WordSpeechView.class, null);
        // The feedback is for word 1, "apple"; showSpeechError is the callback awaited, and the
        // server's first error entry must carry the word and the content as sent.
        feedback.submitFeedback(UCODE, DEVICE, 1, "apple", "释义错误", "苹果的释义不全");
        awaitCall("showSpeechError");
        JsonObject error = word().getAsJsonArray("errors").get(0).getAsJsonObject();
        assertEquals("apple", error.get("Word").getAsString());
        assertEquals("苹果的释义不全", error.get("ErrorContent").getAsString());
    }
}
