/*
 * Robolectric tests that drive the talk module's screens: the part list, the papers list, the
 * question pager, the upload screen that grades and saves a recording, the saved-result page and
 * the download restore, plus the grading engine and the voice bar used directly. Each test starts
 * the StubServer through TestServer, logs in through Screens, and checks what the app saved by
 * reading server.store(). Paper files are laid out by unzipPaper, which copies the seed zip into
 * the folder TalkPathHelper gives for a part and paper. Tests that grade C1001 remove the saved
 * oralAnswers entry before or after their run, so the next test's await sees its own save rather
 * than an earlier one.
 */
package com.wh.listen.talk.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.SpUtils;
import com.google.gson.JsonObject;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.wh.listen.talk.R;
import com.wh.listen.talk.bean.OralAnswerInfoBean;
import com.wh.listen.talk.bean.PartEngineRule;
import com.wh.listen.talk.constant.EngineManager;
import com.wh.listen.talk.constant.TalkConstants;
import com.wh.listen.talk.io.TalkPathHelper;
import com.wh.listen.talk.utils.TalkUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import stubserver.Req;
import stubserver.StubServer;
import testsupport.Screens;
import testsupport.TestServer;

/** Oral practice (talk parts) as the app opens it, against the stand-in server: part C paper C1001 of the seed. */
@RunWith(RobolectricTestRunner.class)
public class OralPracticeTest {
    /**
     * Set in setUp; tests use its store() to read seed files from dataDir and the answers the app
     * uploaded.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        // The server starts before the login and the screens, so their requests have something to
        // reach.
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // RECORD_AUDIO is granted to the shadow application for the screens that record.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Clears the saved answer progress for C1001, because resumeAPartAndRecordItsAnswer leaves
        // it at 1 and later tests start the paper anew.
        SpUtils.remove(TalkConstants.MODULE_NAME, TalkConstants.ANSWER_PROGRESS_KEY.concat("C1001"));
        Screens.startLoggedIn(app);
    }

    /** The paper as the download dialog leaves it: the seed zip unzipped into the part's folder. */
    private File unzipPaper(String qcode) throws Exception {
        // Part "3" matches the QPart extra that part() sends, so the screens look for the files in
        // this same folder.
        File dir = new File(TalkPathHelper.getFilePath("3", qcode));
        dir.mkdirs();
        try (InputStream in = Files.newInputStream(server.store().dataDir.resolve("files/oral/C1001.zip"));
             ZipInputStream zip = new ZipInputStream(in)) {
            // Each entry is written flat by its name into dir; Files.copy reads the zip stream
            // only to the end of the current entry.
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // REPLACE_EXISTING lets several tests unpack into the same folder without failing
                // on files left there earlier.
                Files.copy(zip, new File(dir, e.getName()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return dir;
    }

    /**
     * Takes the next intent the app started (which consumes it), checks that it targets the
     * expected screen, then builds that screen with the same intent so its extras arrive, and runs
     * it through create, start and resume.
     */
    private <T extends Activity> T open(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Extras for part 3, paper C1001, with a full mark of 20; callers put QCode or QPart again to
     * replace a value, since putExtra overwrites a key.
     */
    private static Intent part(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("QPart", "3").putExtra("QCode", "C1001")
                .putExtra("QTitle", "故事复述 第1篇").putExtra("FullMark", "20").putExtra("FullScore", "20");
    }

    /**
     * The part list is reached through its ARouter route with book TK01, as the app opens it.
     */
    private ListenTalkActivity openParts() {
        Screens.navigate(app, ARouter.getInstance().build("/talk/booklist").withString("bookCode", "TK01"));
        return open(ListenTalkActivity.class);
    }

    @Test
    public void browsePartsAndTheirPapers() {
        ListenTalkActivity parts = openParts();
        RecyclerView list = parts.findViewById(R.id.listView);
        // Rows are bound asynchronously after the server answers; more than two rows are needed
        // because row index 2 is read below.
        TestServer.await(() -> list.getChildCount() > 2);
        assertEquals("故事复述", ((TextView) list.getChildAt(2).findViewById(R.id.item_book_title)).getText().toString());
        ImageView cover = list.getChildAt(2).findViewById(R.id.item_img_book); // loaded by the URL as given
        TestServer.await(() -> cover.getDrawable() != null);
        // Tapping the row starts the papers screen, which open() checks and builds.
        list.getChildAt(2).performClick();
        ListenTalkSampleActivity papers = open(ListenTalkSampleActivity.class);
        RecyclerView paperList = papers.findViewById(R.id.listView);
        TestServer.await(() -> paperList.getChildCount() > 0);
        assertEquals("故事复述 第1篇", ((TextView) paperList.getChildAt(0).findViewById(R.id.tvSampleTitle)).getText().toString());
    }

    /** Every part row shows an incentive line; the lines are drawn at random, so the list is opened many times. */
    @Test
    public void everyPartShowsAnIncentive() {
        // The hint of each row must be one of these resource strings.
        java.util.List<String> lines = java.util.Arrays.asList(app.getResources().getStringArray(R.array.sample_incentive));
        for (int run = 0; run < 40; run++) {
            ListenTalkActivity parts = openParts();
            RecyclerView list = parts.findViewById(R.id.listView);
            TestServer.await(() -> list.getAdapter() != null);
            // A RecyclerView lays out no rows until it is measured and laid out; the 4000-pixel
            // height leaves room for all five rows.
            list.measure(0, 0);
            list.layout(0, 0, 480, 4000); // every row bound
            assertEquals(5, list.getChildCount()); // the four parts and the footer
            // Only indexes 0 to 3 are checked; index 4 is the footer, which has no hint.
            for (int i = 0; i < 4; i++) {
                assertTrue(lines.contains(((TextView) list.getChildAt(i).findViewById(R.id.item_book_hint)).getText().toString()));
            }
            // Each run's screen is finished so that the next run starts from a new one.
            parts.finish();
        }
    }

    @Test
    public void resumeAPartAndRecordItsAnswer() throws Exception {
        File dir = unzipPaper("C1001");
        // Progress 0 is stored before the first page opens; after both question pages it must read
        // 1.
        SpUtils.putInt(TalkConstants.MODULE_NAME, TalkConstants.ANSWER_PROGRESS_KEY.concat("C1001"), 0);
        // btnComeOn on the part's first page starts the question screen.
        Robolectric.buildActivity(ListenTalkFirstActivity.class, part(ListenTalkFirstActivity.class)).setup().get()
                .findViewById(R.id.btnComeOn).performClick();
        ListenTalkQuestionActivity question = open(ListenTalkQuestionActivity.class);
        ViewPager pager = question.findViewById(R.id.pagerContainer);
        TestServer.await(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        TextView step = question.findViewById(R.id.tvPagerIndicator);
        assertEquals("1/2", step.getText().toString());
        // The first click moves the indicator from 1/2 to 2/2; the second, on the last page,
        // stores the progress and starts the upload screen.
        question.findViewById(R.id.btnNextStep).performClick();
        assertEquals("2/2", step.getText().toString());
        question.findViewById(R.id.btnNextStep).performClick();
        assertEquals(1, SpUtils.getInt(TalkConstants.MODULE_NAME, TalkConstants.ANSWER_PROGRESS_KEY.concat("C1001"), 0));
        Intent upload = shadowOf(app).getNextStartedActivity();
        assertEquals(QuestionPagerUploadActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals("C1001", upload.getStringExtra("QCode"));
        // The recording is expected in the paper's own folder under PART_C_RECORD_FILE.
        assertTrue(new File(dir, TalkConstants.PART_C_RECORD_FILE).exists());
    }

    /** The upload screen grades the recording through the engine and saves it with its score and audio. */
    @Test
    public void recordingIsGradedAndSaved() throws Exception {
        File dir = unzipPaper("C1001");
        // The seed mp3 takes the place of the recording, so the upload screen has audio to grade.
        Files.copy(server.store().dataDir.resolve("files/audio/sample.mp3"), new File(dir, TalkConstants.PART_C_RECORD_FILE).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Setup alone starts the grading and upload; the test then waits for the saved answer in
        // the store.
        Robolectric.buildActivity(QuestionPagerUploadActivity.class, part(QuestionPagerUploadActivity.class)).setup();
        TestServer.await(() -> server.store().find("oralAnswers", "QCode", "C1001") != null);
        JsonObject saved = server.store().find("oralAnswers", "QCode", "C1001");
        assertEquals("U1001", saved.get("UCode").getAsString());
        // The prefix has no closing quote, so it matches a Score that begins with UserMark:
        // UserMark "16" would also match a Score of "16.5".
        assertTrue(Req.decode(saved.get("AnswerInfo").getAsString()).contains("\"PartC\":{\"Info\":{\"Score\":\"" + saved.get("UserMark").getAsString()));
        // The one recording is saved as one file.
        assertEquals(1, saved.getAsJsonArray("Files").size());
    }

    /** An answer text with quoted speech in it is graded and saved all the same. */
    @Test
    public void answerWithQuotedSpeechIsGraded() throws Exception {
        File dir = unzipPaper("C1001");
        // Written as UTF-8 into the paper folder as answer.txt, with double quotes inside the
        // sentence.
        Files.write(new File(dir, "answer.txt").toPath(), "Tom said \"Let's play football\" to his friends.".getBytes("UTF-8"));
        Files.copy(server.store().dataDir.resolve("files/audio/sample.mp3"), new File(dir, TalkConstants.PART_C_RECORD_FILE).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Robolectric.buildActivity(QuestionPagerUploadActivity.class, part(QuestionPagerUploadActivity.class)).setup();
        // The check is that a saved answer appears within the await at all.
        TestServer.await(() -> server.store().find("oralAnswers", "QCode", "C1001") != null);
        server.store().list("oralAnswers").remove(server.store().find("oralAnswers", "QCode", "C1001")); // the paper stays unanswered for the other cases
    }

    /** A graded part opens its result from the part's page: the score and the rating of the saved answer. */
    @Test
    public void savedResultIsShown() throws Exception {
        // The C1001 seed zip is unpacked into the C1002 folder; the answer read next must be in
        // the seed store for C1002.
        unzipPaper("C1002");
        JsonObject saved = server.store().find("oralAnswers", "QCode", "C1002");
        // QCode is replaced by C1002, and the extras mark the paper as answered with mark 16.5,
        // level 4 and the stored AnswerInfo.
        Intent first = part(ListenTalkFirstActivity.class).putExtra("QCode", "C1002").putExtra("IsAnswered", "true")
                .putExtra("UserMark", "16.5").putExtra("UserLevel", "4").putExtra("AnswerCode", "OA9001")
                .putExtra("AnswerInfo", saved.get("AnswerInfo").getAsString());
        ListenTalkFirstActivity page = Robolectric.buildActivity(ListenTalkFirstActivity.class, first).setup().get();
        assertEquals("16.5", ((TextView) page.findViewById(R.id.tvScore)).getText().toString());
        // The result screen fills its score after opening, so the test waits for non-empty text
        // before comparing.
        page.findViewById(R.id.llListenTalkResult).performClick();
        QuestionResultActivity result = open(QuestionResultActivity.class);
        TextView score = result.findViewById(R.id.tvScore);
        TestServer.await(() -> score.getText().length() > 0);
        assertEquals("16.5", score.getText().toString());
    }

    /** Taps the first paper of part C on a new papers screen (on Wi-Fi the download dialog opens without asking). */
    private void tapFirstPaper() {
        // A connected Wi-Fi network is made active before the papers screen is built.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Part "3" and book TK01 select the papers screen's list; row 0 is the first paper of part
        // C.
        ListenTalkSampleActivity papers = Robolectric.buildActivity(ListenTalkSampleActivity.class,
                new Intent(app, ListenTalkSampleActivity.class).putExtra("Part", "3").putExtra("BookCode", "TK01")).setup().get();
        RecyclerView list = papers.findViewById(R.id.listView);
        TestServer.await(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.consContainer).performClick();
    }

    /** A paper downloaded in one run is restored from the download database in the next and opens without a new download. */
    @Test
    public void downloadedPaperIsRestoredInANewRun() throws Exception {
        tapFirstPaper();
        TestServer.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(ListenTalkQuestionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The download record is keyed by the user code followed by the paper code, U1001 then
        // C1001.
        long stored = DownloadManager.getInstance().get("U1001C1001").date;
        java.lang.reflect.Field tasks = OkDownload.class.getDeclaredField("taskMap"); // a new run starts with no tasks in memory
        tasks.setAccessible(true);
        ((java.util.Map<?, ?>) tasks.get(OkDownload.getInstance())).clear();
        // The second tap goes through the same Wi-Fi setup and a new papers screen.
        tapFirstPaper();
        // Only the main looper is idled here, with no await, since no new download is expected.
        ShadowLooper.idleMainLooper();
        assertEquals(ListenTalkQuestionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Progress restored = OkDownload.getInstance().getTask("U1001C1001").progress;
        assertEquals(stored, restored.date); // the stored task, not a new download
        assertEquals(Progress.FINISH, restored.status);
        // The restored task keeps part 3's download folder, and the paper's folder under it still
        // exists.
        assertEquals(TalkUtils.getListenTalkPath("3"), restored.folder);
        assertTrue(new File(TalkUtils.getListenTalkPath("3", "C1001")).isDirectory());
    }

    /** A read-aloud (part A) recording is graded through the engine and saved. */
    @Test
    public void readAloudRecordingIsGradedAndSaved() throws Exception {
        // An earlier saved C1001 answer is dropped so the await below sees this test's save.
        server.store().list("oralAnswers").remove(server.store().find("oralAnswers", "QCode", "C1001"));
        // Part A reads from part "1"'s folder, so the unpacked part-C files are copied across
        // flat.
        File dir = new File(TalkPathHelper.getFilePath("1", "C1001"));
        dir.mkdirs();
        for (File f : unzipPaper("C1001").listFiles()) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        // The part A recording goes under PART_A_RECORD_FILE.
        Files.copy(server.store().dataDir.resolve("files/audio/sample.mp3"), new File(dir, TalkConstants.PART_A_RECORD_FILE).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // QPart is replaced by "1" so the upload screen grades part A.
        Robolectric.buildActivity(QuestionPagerUploadActivity.class, part(QuestionPagerUploadActivity.class).putExtra("QPart", "1")).setup();
        TestServer.await(() -> server.store().find("oralAnswers", "QCode", "C1001") != null);
        String saved = Req.decode(server.store().find("oralAnswers", "QCode", "C1001").get("AnswerInfo").getAsString());
        assertTrue(saved.contains("\"PartA\":{\"Info\":{"));
        OralAnswerInfoBean.InfoBean info = JsonHelper.fromJson(saved, OralAnswerInfoBean.class).getPartA().getInfo();
        assertEquals(info.getSLevel(), info.getQuestionList().get(0).getSLevel()); // the one question rates as the part
        // Removed again so other tests find C1001 unanswered.
        server.store().list("oralAnswers").remove(server.store().find("oralAnswers", "QCode", "C1001"));
    }

    /** A recording that is missing ends the grading with an engine error instead of no answer at all. */
    @Test
    public void missingRecordingEndsInAnError() {
        // The engine is called directly with a one-rule part, without any screen.
        PartEngineRule part = new PartEngineRule();
        PartEngineRule.Rule rule = new PartEngineRule.Rule();
        rule.setPart("3");
        rule.setCoreType(TalkConstants.PARTIAL_EXAM_CODE);
        rule.setRefText("\"refText\":\"Tom\"");
        rule.setKeywords("");
        // The audio path points to a file in filesDir that is never written.
        rule.setAudioPath(new File(app.getFilesDir(), "none.mp3").getPath());
        part.setRuleList(java.util.Collections.singletonList(rule));
        // A one-element array lets the anonymous callback count errors, since captured locals must
        // be effectively final.
        int[] errors = {0};
        EngineManager.getInstance(app).evaluate("U1001", part, new EngineManager.EngineCallback() {
            @Override public void onError(int code, String msg) { errors[0]++; }
            @Override public void onResult(int code, String answerCode, String result, java.util.Map<String, String> files) { }
        });
        // Asserted right after evaluate returns, with no looper idling or await, so the one error
        // is expected during the call.
        assertEquals(1, errors[0]);
    }

    /** A graded answer as saved reads back, its ScoreDetail with the rhythm and pron as written (part C's result carries 0.0 for both). */
    @Test
    public void gradedAnswerReadsBack() throws Exception {
        // An earlier C1001 answer is removed so the await below sees this test's save.
        server.store().list("oralAnswers").remove(server.store().find("oralAnswers", "QCode", "C1001"));
        File dir = unzipPaper("C1001");
        Files.copy(server.store().dataDir.resolve("files/audio/sample.mp3"), new File(dir, TalkConstants.PART_C_RECORD_FILE).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Robolectric.buildActivity(QuestionPagerUploadActivity.class, part(QuestionPagerUploadActivity.class)).setup();
        TestServer.await(() -> server.store().find("oralAnswers", "QCode", "C1001") != null);
        OralAnswerInfoBean info = JsonHelper.fromJson(Req.decode(server.store().find("oralAnswers", "QCode", "C1001").get("AnswerInfo").getAsString()),
                OralAnswerInfoBean.class);
        // Both ScoreDetail values of the first question come back as the string "0.0".
        assertEquals("0.0", info.getPartC().getInfo().getQuestionList().get(0).getScoreDetail().getRhythm());
        assertEquals("0.0", info.getPartC().getInfo().getQuestionList().get(0).getScoreDetail().getPron());
        server.store().list("oralAnswers").remove(server.store().find("oralAnswers", "QCode", "C1001"));
    }

    /** A recording's length set after the bar was laid out gives the bar the width of that length. */
    @Test
    public void voiceBarTakesTheWidthOfALaterLength() {
        // A plain Activity hosts the bar alone; idling lays it out before the length is set.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VoicePlayView bar = new VoicePlayView(host);
        host.setContentView(bar);
        ShadowLooper.idleMainLooper();
        // A length of 15000 set after layout must give a bar width of 30 once the looper has run.
        bar.setVoiceTime(15000);
        ShadowLooper.idleMainLooper();
        assertEquals(30, bar.getWidth());
    }
}
