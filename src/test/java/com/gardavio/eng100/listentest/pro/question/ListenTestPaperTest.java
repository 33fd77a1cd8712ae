package com.gardavio.eng100.listentest.pro.question;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestServer.await;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.bean.eventbus.EventActionRemoveQuestionCard;
import com.gardavio.eng100.base.db.DeleteDao;
import com.gardavio.eng100.base.db.StudyRecordDao;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.bean.QuestionInfo;
import com.gardavio.eng100.listentest.bean.SampleQuestionInfo;
import com.gardavio.eng100.listentest.db.ListenDbHelper;
import com.gardavio.eng100.listentest.pro.question.presenter.QuestionPresenter;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.stream.Stream;
import java.util.zip.ZipInputStream;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.Reply;
import stubserver.StubServer;
import testsupport.TestServer;

/** The jobs of the listening-test paper screens (paper version 1) against the stand-in server, as user U1001. */
@RunWith(RobolectricTestRunner.class)
public class ListenTestPaperTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        UserInfo user = new UserInfo();
        user.setUserCode("U1001");
        new StudyRecordDao(RuntimeEnvironment.getApplication()).saveLoginRecord(user);
        server.store().data.add("answers", new JsonArray());
    }

    /** The local database outlives a test here: log out again for the tests that follow. */
    @After
    public void tearDown() {
        new DeleteDao(RuntimeEnvironment.getApplication()).deleteLoginRecords();
    }

    private static Intent paper(Class<?> screen, String answerType, int modelType) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("BookCode", "B1001").putExtra("QCode", "Q1001").putExtra("BookType", "2")
                .putExtra("TitleText", "七年级听力模拟试卷一").putExtra("TitleAudio", "T.mp3")
                .putExtra("AnswerType", answerType).putExtra("ModelType", modelType);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The seed paper as the app parses it, every question answered "A". */
    private String answeredPaperJson() {
        JsonObject paper = server.store().find("papers", "QCode", "Q1001").deepCopy();
        for (JsonElement s : paper.getAsJsonArray("Section"))
            for (JsonElement d : s.getAsJsonObject().getAsJsonArray("Data"))
                for (JsonElement q : d.getAsJsonObject().getAsJsonArray("QuestionList"))
                    q.getAsJsonObject().addProperty("UserAnswer", "A");
        return paper.toString();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Clicks a button of the BackWindowDialog shown under the given fragment manager. */
    private static void answerDialog(FragmentManager fm, int button) {
        idle();
        ((DialogFragment) fm.findFragmentByTag("backwindowdialog")).getDialog().findViewById(button).performClick();
    }

    /** The screen closes itself and opens the given one. */
    private static void assertOpened(Activity a, Class<?> next) {
        await(a::isFinishing);
        assertEquals(next.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openingAnUnansweredHomeworkAndRedoingItResetsTheServerAnswer() {
        server.store().list("answers").add(Reply.obj("AnswerCode", "OLD", "UCode", "U1001", "WorkID", "W1"));
        QuestionFirstActivity a = Robolectric.buildActivity(QuestionFirstActivity.class, paper(QuestionFirstActivity.class, "2", 5)
                .putExtra("CurrentAnswerType", "2").putExtra("WorkID", "W1").putExtra("Version", "1").putExtra("IsAnswered", "false")).setup().get();
        await(() -> a.findViewById(R.id.tvNoAnswerRecord).isShown());
        a.findViewById(R.id.btnResetClick).performClick();
        answerDialog(a.getSupportFragmentManager(), R.id.tvActionRight);
        assertOpened(a, QuestionRealModelActivity.class);
        assertEquals(null, server.store().find("answers", "WorkID", "W1"));
    }

    /** Redone in exam mode and submitted with the server down, the answers wait on the entry screen's 提交答案. */
    @Test
    public void redoneHomeworkSubmittedOfflineIsKeptForRetry() {
        Intent entry = paper(QuestionFirstActivity.class, "2", 5).putExtra("CurrentAnswerType", "2").putExtra("WorkID", "W4")
                .putExtra("Version", "1").putExtra("IsAnswered", "false");
        QuestionFirstActivity a = Robolectric.buildActivity(QuestionFirstActivity.class, entry).setup().get();
        await(() -> a.findViewById(R.id.tvNoAnswerRecord).isShown());
        a.findViewById(R.id.btnResetClick).performClick();
        answerDialog(a.getSupportFragmentManager(), R.id.tvActionRight);
        await(a::isFinishing);
        TestServer.restartAfter(() -> submitExam(shadowOf(a).getNextStartedActivity()));
        assertEquals("提交答案", text(Robolectric.buildActivity(QuestionFirstActivity.class, entry).setup().get(), R.id.btnComeOn));
    }

    @Test
    public void realExamSubmitsTheAnswersAndOpensTheReport() {
        submitExam(paper(QuestionRealModelActivity.class, "2", 5));
        JsonObject saved = server.store().find("answers", "QuestionCode", "Q1001");
        assertEquals("A,,,,,,,,,,,,,,", saved.get("UserAnswer").getAsString());
        assertEquals("7", saved.get("RightRate").getAsString());
    }

    /** Chooses A for the first question, submits from the last page and the report opens; the exam screen is then closed. */
    private static void submitExam(Intent exam) {
        ActivityController<QuestionRealModelActivity> screen = Robolectric.buildActivity(QuestionRealModelActivity.class, exam).setup();
        QuestionRealModelActivity a = screen.get();
        ViewPager2 pager = a.findViewById(R.id.topic_pager);
        await(() -> pager.getAdapter() != null);
        // Page 0 reads out the first part's rules; page 1 holds the first question: choose A.
        pager.setCurrentItem(1, false);
        idle();
        a.findViewById(R.id.ll_optionA).performClick();
        pager.setCurrentItem(pager.getAdapter().getItemCount() - 1, false);
        idle();
        a.findViewById(R.id.submitResult).performClick();
        // 14 questions are left unanswered: the answer sheet asks, "提交答案" submits anyway.
        await(() -> a.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f.getChildFragmentManager().findFragmentByTag("backwindowdialog") != null));
        answerDialog(a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof QuestionTableFragment).findFirst().get().getChildFragmentManager(), R.id.tvActionLeft);
        assertOpened(a, QuestionResultDetailActivity.class);
        screen.pause().stop().destroy();
    }

    @Test
    public void practiceShowsThePaperPageByPageAndSubmitsAsPractice() {
        QuestionV1Activity a = Robolectric.buildActivity(QuestionV1Activity.class, paper(QuestionV1Activity.class, "1", 1)).setup().get();
        await(() -> "10".equals(text(a, R.id.tv_pager_count)));
        a.findViewById(R.id.ll_optionA).performClick();
        ViewPager2 pager = a.findViewById(R.id.topic_pager);
        pager.setCurrentItem(10, false);
        idle();
        a.findViewById(R.id.submit_result).performClick();
        answerDialog(a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof QuestionCardFragment).findFirst().get().getChildFragmentManager(), R.id.tvActionLeft);
        assertOpened(a, QuestionResultDetailActivity.class);
        assertEquals("1", server.store().find("answers", "QuestionCode", "Q1001").get("AnswerType").getAsString());
    }

    /** The first topic's dialogue ends with a speaker label and nothing after it: its transcript still shows both turns (the lines are split off the main thread). */
    @Test
    public void practiceShowsATranscriptEndingWithASpeakerLabel() {
        JsonObject topic = server.store().find("papers", "QCode", "Q1001").getAsJsonArray("Section").get(0).getAsJsonObject()
                .getAsJsonArray("Data").get(0).getAsJsonObject();
        String given = topic.get("TopicText").getAsString();
        topic.addProperty("TopicText", "M: Topic 1 text. W:");
        try {
            QuestionV1Activity a = Robolectric.buildActivity(QuestionV1Activity.class, paper(QuestionV1Activity.class, "1", 1)).setup().get();
            await(() -> "10".equals(text(a, R.id.tv_pager_count)));
            a.findViewById(R.id.image_btn_topic_text).performClick();
            await(() -> a.findViewById(R.id.topicListView) != null && ((ListView) a.findViewById(R.id.topicListView)).getAdapter() != null);
            assertEquals(2, ((ListView) a.findViewById(R.id.topicListView)).getAdapter().getCount());
        } finally {
            topic.addProperty("TopicText", given);
        }
    }

    /** A question card event that names no fragment (none is on the back stack) still turns to its page. */
    @Test
    public void questionCardEventWithoutAFragmentTurnsToItsPage() {
        ActivityController<QuestionV1Activity> screen = Robolectric.buildActivity(QuestionV1Activity.class, paper(QuestionV1Activity.class, "1", 1)).setup();
        await(() -> "10".equals(text(screen.get(), R.id.tv_pager_count)));
        EventActionRemoveQuestionCard card = new EventActionRemoveQuestionCard();
        card.setType(3);
        EventBus.getDefault().post(card);
        idle();
        assertEquals(3, ((ViewPager2) screen.get().findViewById(R.id.topic_pager)).getCurrentItem());
        screen.pause().stop().destroy();
    }

    /** Puts the paper's audio where the download leaves it (the zip unpacked under the book's Subject folder). */
    private static void downloadPaperAudio() throws Exception {
        File dir = new File(AppUtils.getQDir("B1001", "Q1001"));
        dir.mkdirs();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream("stubs/server/data/files/paper/Q1001.zip"))) {
            zip.getNextEntry();
            Files.copy(zip, new File(dir, "T.mp3").toPath());
        }
    }

    @Test
    public void audioPlayerJoinsThePaperAudioListsTheTopicsAndPlays() throws Exception {
        downloadPaperAudio();
        File joint = new File(AppUtils.getJointAudio("B1001", "Q1001"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(joint.getPath()),
                new ShadowMediaPlayer.MediaInfo(95000, 0));
        try {
            AudioPlayerActivity a = Robolectric.buildActivity(AudioPlayerActivity.class, paper(AudioPlayerActivity.class, "1", 1)).setup().get();
            await(() -> "1:35".equals(text(a, R.id.tvEndTime)));
            // "all" plus the ten topics; part two's five topics are played twice in the joined audio.
            assertEquals(11, ((ListView) a.findViewById(R.id.topicTitleListView)).getAdapter().getCount());
            assertEquals(15 * new File(AppUtils.getQPath("B1001", "Q1001"), "T.mp3").length(), joint.length());
            ImageButton play = a.findViewById(R.id.btn_audio_play);
            assertEquals(R.drawable.vector_audio_start, shadowOf(play.getDrawable()).getCreatedFromResId());
            play.performClick();
            assertEquals(R.drawable.vector_audio_stop, shadowOf(play.getDrawable()).getCreatedFromResId());
            // Another app takes the audio focus for a moment and gives it back: the paused audio stays paused.
            AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) a.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
            focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
            focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
            idle();
            assertEquals(R.drawable.vector_audio_stop, shadowOf(play.getDrawable()).getCreatedFromResId());
        } finally {
            // The book folder is fixed for the whole test run; the other tests expect no audio there.
            Path book = Paths.get(AppUtils.getBookPath("B1001"));
            try (Stream<Path> files = Files.walk(book)) {
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
    }

    /** Deletes the book folder that downloadPaperAudio filled: it is fixed for the whole test run. */
    private static void deletePaperAudio() throws Exception {
        try (Stream<Path> files = Files.walk(Paths.get(AppUtils.getBookPath("B1001")))) {
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }

    /** Opens the paper as an exam (book type 1) with its 95 s audio downloaded and starts the audio. */
    private static ActivityController<QuestionV1Activity> startExam() throws Exception {
        downloadPaperAudio();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(AppUtils.getQDir("B1001", "Q1001"), "T.mp3").getPath()),
                new ShadowMediaPlayer.MediaInfo(95000, 0));
        ActivityController<QuestionV1Activity> exam = Robolectric.buildActivity(QuestionV1Activity.class,
                paper(QuestionV1Activity.class, "1", 1).putExtra("BookType", "1")).setup();
        await(() -> "10".equals(text(exam.get(), R.id.tv_pager_count)));
        idle();
        // The exam layout hides the play button, and nothing else starts the audio: its click does.
        exam.get().findViewById(R.id.imageButton).performClick();
        idle();
        return exam;
    }

    @Test
    public void examAudioCountsDownFromItsLength() throws Exception {
        try {
            assertEquals("01:35", text(startExam().get(), R.id.tvSurplusTime));
        } finally {
            deletePaperAudio();
        }
    }

    /** The exam audio paused on leaving the app plays on when the user comes back. */
    @Test
    public void examAudioPausedOnLeavingPlaysOnReturn() throws Exception {
        try {
            ActivityController<QuestionV1Activity> exam = startExam();
            ImageButton play = exam.get().findViewById(R.id.imageButton);
            exam.userLeaving().pause().stop();
            assertEquals(R.drawable.ic_stop_state, shadowOf(play.getDrawable()).getCreatedFromResId());
            exam.restart().resume();
            assertEquals(R.drawable.ic_play_state, shadowOf(play.getDrawable()).getCreatedFromResId());
        } finally {
            deletePaperAudio();
        }
    }

    /** In the exam the answer card (the last page) leaves the paper audio playing. */
    @Test
    public void examAudioPlaysOnOverTheAnswerCard() throws Exception {
        try {
            ActivityController<QuestionV1Activity> exam = startExam();
            ((ViewPager2) exam.get().findViewById(R.id.topic_pager)).setCurrentItem(10, false);
            idle();
            ImageButton play = exam.get().findViewById(R.id.imageButton);
            assertEquals(R.drawable.ic_play_state, shadowOf(play.getDrawable()).getCreatedFromResId());
            exam.pause().stop().destroy();
        } finally {
            deletePaperAudio();
        }
    }

    /** The exam audio played to its end: a phone call that ends afterwards does not play it again. */
    @Test
    public void realExamAudioPlayedToItsEndStaysStoppedAfterACall() throws Exception {
        downloadPaperAudio();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppUtils.getJointAudio("B1001", "Q1001")), new ShadowMediaPlayer.MediaInfo(1000, 0));
        java.util.List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActivityController<QuestionRealModelActivity> screen = Robolectric.buildActivity(QuestionRealModelActivity.class, paper(QuestionRealModelActivity.class, "2", 5));
        try {
            QuestionRealModelActivity a = screen.setup().get();
            await(() -> ((ViewPager2) a.findViewById(R.id.topic_pager)).getAdapter() != null);
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
            assertEquals("", text(a, R.id.tvCountdown));
            // A call ends: the phone state arrives while the line is idle.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
            idle();
            assertEquals(1, players.size());
        } finally {
            // A live exam screen would answer a later test's submit (EventBus outlives a test here).
            screen.pause().stop().destroy();
            deletePaperAudio();
        }
    }

    /** Resumed again while its audio plays, the exam screen stops updating its clock when the screen goes off. */
    @Test
    public void realExamResumedTwiceStopsItsClockWhenTheScreenGoesOff() throws Exception {
        downloadPaperAudio();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppUtils.getJointAudio("B1001", "Q1001")), new ShadowMediaPlayer.MediaInfo(95000, 0));
        ActivityController<QuestionRealModelActivity> screen = Robolectric.buildActivity(QuestionRealModelActivity.class, paper(QuestionRealModelActivity.class, "2", 5));
        try {
            QuestionRealModelActivity a = screen.setup().get();
            await(() -> ((ViewPager2) a.findViewById(R.id.topic_pager)).getAdapter() != null);
            idle();
            // Frames then wait for the clock: the 10 ms clock updates run one by one below.
            ShadowChoreographer.setPaused(true);
            screen.pause().resume();
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            idle();
            ((TextView) a.findViewById(R.id.tvCountdown)).setText("");
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            assertEquals("", text(a, R.id.tvCountdown));
        } finally {
            screen.pause().stop().destroy();
            deletePaperAudio();
        }
    }

    private Intent upload(String workId) {
        QuestionInfo info = new Gson().fromJson(answeredPaperJson(), QuestionInfo.class);
        ArrayList<SampleQuestionInfo.TableBean> tables = new ArrayList<>(
                new QuestionPresenter(Robolectric.buildActivity(AppCompatActivity.class).get()).toSectionTables(info));
        return paper(QuestionUploadActivity.class, "2", 5).putExtra("WorkID", workId).putExtra("QuestionInfo", info)
                .putParcelableArrayListExtra("SampleQuestionInfo", tables);
    }

    @Test
    public void uploadSubmitsTheHomeworkAndOpensTheReportWithTheServerCode() {
        QuestionUploadActivity a = Robolectric.buildActivity(QuestionUploadActivity.class, upload("W2")).setup().get();
        assertOpened(a, QuestionResultDetailActivity.class);
        JsonObject saved = server.store().find("answers", "WorkID", "W2");
        assertEquals("9.0", saved.get("Mark").getAsString());
    }

    /** Saved offline, the answers wait on the entry screen, whose 提交答案 opens the exam on its answer sheet. */
    @Test
    public void uploadOfflineKeepsTheAnswersAndOffersARetry() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        QuestionUploadActivity a = Robolectric.buildActivity(QuestionUploadActivity.class, upload("W3")).setup().get();
        await(() -> "评分失败，请点击重试!".equals(text(a, R.id.tvGradePrompt)));
        await(() -> ListenDbHelper.exists("U1001", "Q1001", "W3", "2", "1"));
        assertEquals(null, server.store().find("answers", "WorkID", "W3"));

        shadowOf(network).setActiveNetworkInfo(online);
        QuestionFirstActivity first = Robolectric.buildActivity(QuestionFirstActivity.class, paper(QuestionFirstActivity.class, "2", 5)
                .putExtra("WorkID", "W3").putExtra("Version", "1").putExtra("IsAnswered", "false")).setup().get();
        first.findViewById(R.id.btnComeOn).performClick();
        Intent exam = shadowOf(first).getNextStartedActivity();
        assertEquals(QuestionRealModelActivity.class.getName(), exam.getComponent().getClassName());
        ActivityController<QuestionRealModelActivity> screen = Robolectric.buildActivity(QuestionRealModelActivity.class, exam).setup();
        ViewPager2 pager = screen.get().findViewById(R.id.topic_pager);
        await(() -> pager.getAdapter() != null);
        assertEquals(pager.getAdapter().getItemCount() - 1, pager.getCurrentItem());
        screen.pause().stop().destroy();
    }

    /** Every failed submission asks for a retry tap, and each such tap submits again. */
    @Test
    public void uploadRetriedAfterAFailedRetrySubmitsAgain() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        QuestionUploadActivity a = Robolectric.buildActivity(QuestionUploadActivity.class, upload("W5")).setup().get();
        await(() -> "评分失败，请点击重试!".equals(text(a, R.id.tvGradePrompt)));
        a.findViewById(R.id.consActionContainer).performClick();
        idle();
        a.findViewById(R.id.consActionContainer).performClick();
        idle();
        assertEquals(null, a.getSupportFragmentManager().findFragmentByTag("backwindowdialog"));

        shadowOf(network).setActiveNetworkInfo(online);
        a.findViewById(R.id.consActionContainer).performClick();
        assertOpened(a, QuestionResultDetailActivity.class);
        assertEquals("9.0", server.store().find("answers", "WorkID", "W5").get("Mark").getAsString());
    }

    @Test
    public void resultReportShowsTheStoredAnswerAndItsWrongQuestions() throws Exception {
        server.store().list("answers").add(Reply.obj("AnswerCode", "R1", "UCode", "U1001", "WorkID", "", "AnswerType", "2",
                "Mark", "7.5", "AnswerDate", "2024-09-02 10:00:00", "AnswerInfo", URLEncoder.encode(answeredPaperJson(), "UTF-8"),
                "ErrorQuestion", URLEncoder.encode("[{\"QuestionCode\":\"Q1001-6\",\"SpecialItemID\":\"102\",\"SpecialCateID\":\"1\"}]", "UTF-8")));
        Activity a = Robolectric.buildActivity(QuestionResultDetailActivity.class,
                paper(QuestionResultDetailActivity.class, "2", 6).putExtra("AnswerCode", "R1")).setup().get();
        // 6 of the 15 questions have "A" as their right answer: 6 x 1.5 points.
        await(() -> "9".equals(text(a, R.id.tvMark)));
        assertEquals("40%", text(a, R.id.tvQuestionScore));
        await(() -> "1".equals(text(a, R.id.tvWrongQuestionCount)));
    }

    /** Submitted from the question card's 提交, the answers go out once: no second submission of the flattened questions fails in the background. */
    @Test
    public void practiceSubmittedFromTheQuestionCardIsSubmittedOnce() {
        java.util.List<Throwable> errors = new ArrayList<>();
        io.reactivex.functions.Consumer<? super Throwable> given = io.reactivex.plugins.RxJavaPlugins.getErrorHandler();
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(errors::add);
        try {
            QuestionV1Activity a = Robolectric.buildActivity(QuestionV1Activity.class, paper(QuestionV1Activity.class, "1", 1)).setup().get();
            await(() -> "10".equals(text(a, R.id.tv_pager_count)));
            a.findViewById(R.id.ll_optionA).performClick();
            a.findViewById(R.id.btnQSubmit).performClick();
            assertOpened(a, QuestionResultDetailActivity.class);
            assertEquals(new ArrayList<Throwable>(), errors);
        } finally {
            io.reactivex.plugins.RxJavaPlugins.setErrorHandler(given);
        }
    }
}
