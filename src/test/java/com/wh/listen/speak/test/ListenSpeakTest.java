package com.wh.listen.speak.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.animation.ValueAnimator;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.gardavio.eng100.base.constant.AppDirs;
import com.gardavio.eng100.base.db.InsertDao;
import com.gardavio.eng100.base.db.LocalDbDao;
import com.gardavio.eng100.base.db.model.AnswerRecord2;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.listentest.pro.sample.PayOrderActivity;
import com.google.gson.JsonObject;
import com.wh.listen.speak.test.dao.RecordDao;
import com.wh.tlbfb.qv.data.Answer;
import com.wh.tlbfb.qv.data.QuestionBlank;
import com.wh.tlbfb.qv.question.viewmodel.QuestionDataViewModel;
import com.wh.tlbfb.qv.ui.GridSheetLayout;
import com.wh.tlbfb.qv.ui.ReadingaLoudReviewLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.IntFunction;

import stubserver.StubServer;
import testsupport.Screens;
import testsupport.TestServer;

/** The listen-speak test opened through its ARouter routes against the stand-in server (book LS01, paper LS0101). */
@RunWith(RobolectricTestRunner.class)
public class ListenSpeakTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
        Screens.startLoggedIn(app);
        // Animations end at once, so the speaking bars do not move the clock on under the recording countdown.
        ValueAnimator.setDurationScale(0);
    }

    @Test
    public void booksOpenTheirPapers() {
        Screens.navigate(app, ARouter.getInstance().build("/listenspeak/booklist"));
        ListenSpeakBookController books = Screens.open(app, ListenSpeakBookController.class);
        RecyclerView list = books.findViewById(R.id.recyclerView);
        TestServer.await(() -> list.getChildCount() > 0);
        assertEquals("听说模拟考试", ((TextView) list.getChildAt(0).findViewById(R.id.item_book_title)).getText().toString());
        list.getChildAt(0).findViewById(R.id.consContainer).performClick();
        ListenSpeakSampleController papers = Screens.open(app, ListenSpeakSampleController.class);
        RecyclerView paperList = papers.findViewById(R.id.recyclerView);
        TestServer.await(() -> paperList.getChildCount() > 1);
        assertEquals("听说模拟 第1套", ((TextView) paperList.getChildAt(1).findViewById(R.id.tvSampleTitle)).getText().toString());
        // practice on a paper not yet here: the dialog downloads its zip and unzips it into the paper's folder (its audio Url
        // "LS0101/T1.mp3" is under it), then its first page opens
        paperList.getChildAt(1).findViewById(R.id.tvPractice).performClick();
        File mp3 = new File(AppDirs.listenUploadBookDir, "LS01/Subject/LS0101/LS0101/T1.mp3");
        TestServer.await(() -> mp3.length() == 2080 && shadowOf(app).peekNextStartedActivity() != null
                && ListenSpeakFirstController.class.getName().equals(shadowOf(app).peekNextStartedActivity().getComponent().getClassName()));
    }

    /** The paper list of the book in row `row` of the listen-speak book list, opened by tapping it, once it shows its papers. */
    private RecyclerView paperList(int row) {
        Screens.navigate(app, ARouter.getInstance().build("/listenspeak/booklist"));
        RecyclerView books = Screens.open(app, ListenSpeakBookController.class).findViewById(R.id.recyclerView);
        TestServer.await(() -> books.getChildCount() > row);
        books.getChildAt(row).findViewById(R.id.consContainer).performClick();
        RecyclerView papers = Screens.open(app, ListenSpeakSampleController.class).findViewById(R.id.recyclerView);
        TestServer.await(() -> papers.getChildCount() > 1);
        return papers;
    }

    /**
     * The charged book LS02: its paper opens the pay screen with the book's price; paying (Alipay answers "cancelled") leaves
     * the order unpaid and the paper still asks for payment; once the order is paid (here, by the test) it downloads and opens.
     */
    @Test
    public void chargedBookIsBoughtBeforeItsPaperOpens() {
        paperList(2).getChildAt(1).findViewById(R.id.tvPractice).performClick();
        TestServer.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        PayOrderActivity pay = Screens.open(app, PayOrderActivity.class);
        assertEquals("9.90", ((TextView) pay.findViewById(R.id.tvPrice)).getText().toString());
        pay.findViewById(R.id.llPayFor).performClick();
        TestServer.await(() -> pay.getSupportFragmentManager().findFragmentByTag("payDialog") != null);
        Dialog sheet = ((DialogFragment) pay.getSupportFragmentManager().findFragmentByTag("payDialog")).getDialog();
        sheet.findViewById(R.id.rlZfb).performClick();
        sheet.findViewById(R.id.btnPay).performClick();
        TestServer.await(() -> server.store().find("orders", "BookCode", "LS02") != null);
        JsonObject order = server.store().find("orders", "BookCode", "LS02");
        assertEquals("0", order.get("OState").getAsString());
        paperList(2).getChildAt(1).findViewById(R.id.tvPractice).performClick();
        TestServer.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(PayOrderActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        order.addProperty("OState", "1");
        paperList(2).getChildAt(1).findViewById(R.id.tvPractice).performClick();
        TestServer.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(ListenSpeakFirstController.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** An answer left unsent is submitted again from the last page; the server keeps it for the result page. */
    @Test
    public void lastPageSubmitsTheAnswer() throws Exception {
        ListenSpeakLastController last = lastPage("LA100");
        assertEquals(View.VISIBLE, last.findViewById(R.id.rlActionError).getVisibility());
        last.findViewById(R.id.resubmit).performClick();
        TestServer.await(() -> last.findViewById(R.id.rlActionSuccess).getVisibility() == View.VISIBLE);
        JsonObject saved = server.store().find("oralTestAnswers", "AnswerCode", "LA100");
        assertEquals("U1001", saved.get("UCode").getAsString());
        assertEquals("8.0", saved.get("UserMark").getAsString());
        assertTrue(saved.get("AnswerInfo").getAsString().contains("LS0101"));
    }

    /** A resubmit that fails (the server is down) leaves the resubmit button for another try. */
    @Test
    public void failedResubmitCanBeTriedAgain() throws Exception {
        ListenSpeakLastController last = lastPage("LA101");
        TextView grading = last.findViewById(R.id.tvGrading);
        TestServer.restartAfter(() -> {
            last.findViewById(R.id.resubmit).performClick();
            TestServer.await(() -> grading.getText().toString().startsWith("提交失败"));
        });
        assertEquals(View.VISIBLE, last.findViewById(R.id.resubmit).getVisibility());
    }

    /** The last page opened for an unsent answer `answerCode` of paper LS0101, once it has the user's token. */
    private ListenSpeakLastController lastPage(String answerCode) throws Exception {
        String info = URLEncoder.encode("{\"QPCode\":\"LS0101\",\"TopicList\":[],\"GroupList\":[]}", "UTF-8");
        String data = "{\"AnswerCode\":\"" + answerCode + "\",\"QuestionCode\":\"LS0101\",\"QuestionTitle\":\"听说模拟 第1套\",\"BookCode\":\"LS01\","
                + "\"BookType\":\"5\",\"BookCate\":\"1\",\"AnswerType\":\"2\",\"UserMark\":8.0,\"Star\":4,\"RightRate\":80.0,"
                + "\"AnswerInfo\":\"" + info + "\",\"AnswerDate\":\"2024-05-01 10:00:00\",\"Version\":\"1\",\"UserRank\":\"0\"}";
        Screens.navigate(app, ARouter.getInstance().build("/listenspeak/lastpager").withBoolean("isUpload", false).withInt("answerType", 2)
                .withString("qPTitle", "听说模拟 第1套").withString("data", data));
        ListenSpeakLastController last = Screens.open(app, ListenSpeakLastController.class);
        TestServer.await(() -> last.getUserToken() != null && !last.getUserToken().isEmpty());
        return last;
    }

    /** The first page lists the stored paper's parts even where a slide (here a title slide) has no GroupList key. */
    @Test
    public void firstPageReadsSlideWithoutGroupList() throws Exception {
        JsonObject paper = server.store().find("oralPapers", "QCode", "LS0101").getAsJsonObject("QuestionData").deepCopy();
        JsonObject title = new JsonObject();
        title.addProperty("SlideType", "sectiontitle");
        title.addProperty("Text", "短文朗读");
        paper.getAsJsonArray("Sections").get(0).getAsJsonObject().getAsJsonArray("Slides").add(title);
        new InsertDao(app).insertSample("LS0101", "U1001", "5", "LS01", "1", URLEncoder.encode(paper.toString(), "UTF-8"), "");
        Screens.navigate(app, ARouter.getInstance().build("/listenspeak/firstpager").withString("bookCode", "LS01").withString("qPCode", "LS0101")
                .withString("qPTitle", "听说模拟 第1套").withString("version", "1").withInt("bookType", 5).withInt("answerType", 1)
                .withString("isAnswered", "").withString("answerCode", ""));
        ListenSpeakFirstController first = Screens.open(app, ListenSpeakFirstController.class);
        TestServer.await(() -> "10".equals(((TextView) first.findViewById(R.id.tvAllScore)).getText().toString()));
        assertEquals("1", ((TextView) first.findViewById(R.id.tvAllPart)).getText().toString());
    }

    /** The review of a scored reading whose score detail (as the speech engine gives it for a reading) has no details object shows its page and mark. */
    @Test
    public void reviewShowsAReadingScoredWithoutDetails() throws Exception {
        new File(AppUtils.getQDir("LS01", "LS0101")).mkdirs();
        String info = URLEncoder.encode("{\"QPCode\":\"LS0101\",\"GroupList\":[{\"TopicList\":[{\"QuestionList\":[{\"UserMark\":\"9.0\","
                + "\"Answers\":[{\"UserContent\":\"\",\"ScoreDetail\":{\"overall\":9,\"pron\":8,\"fluency\":10,\"integrity\":10,\"details\":[]}}]}]}]}]}", "UTF-8");
        String data = "{\"AnswerCode\":\"LA102\",\"QuestionCode\":\"LS0101\",\"BookCode\":\"LS01\",\"AnswerType\":\"1\",\"UserMark\":9.0,"
                + "\"AnswerInfo\":\"" + info + "\",\"Version\":\"1\"}";
        Screens.navigate(app, ARouter.getInstance().build("/listenspeak/answer").withString("bookCode", "LS01").withInt("bookType", 5)
                .withString("qPCode", "LS0101").withString("qPTitle", "听说模拟 第1套").withString("resultData", data).withString("answerCode", "LA102")
                .withInt("answerType", 1).withString("workID", "").withString("version", "1").withInt("currentPager", 0).withBoolean("isTestReview", true));
        View pages = Screens.open(app, ListenSpeakController.class).findViewById(R.id.pagerContainer);
        TestServer.await(() -> Screens.find(pages, ReadingaLoudReviewLayout.class) != null);
        assertEquals("9", ((TextView) Screens.find(pages, ReadingaLoudReviewLayout.class).findViewById(R.id.tvScore)).getText().toString());
    }

    /** A test left for another app: the screen turning on does not start its audio (no focus is asked) in the background. */
    @Test
    public void screenOnInAnotherAppKeepsTestAudioPaused() {
        Screens.navigate(app, ARouter.getInstance().build("/listenspeak/answer").withString("bookCode", "LS01").withString("qPCode", "LS0101")
                .withString("qPTitle", "听说模拟 第1套").withString("version", "1").withString("workID", "").withInt("answerType", 1));
        ActivityController<ListenSpeakController> screen = Robolectric.buildActivity(ListenSpeakController.class,
                shadowOf(app).getNextStartedActivity()).setup().pause();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = android.os.Process.myPid();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        Object before = audio.getLastAudioFocusRequest();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        assertSame(before, audio.getLastAudioFocusRequest());
        screen.stop().destroy();
    }

    /** Leaving the test screen starts the background grading service. */
    @Test
    public void leavingTheTestStartsBackgroundGrading() {
        Screens.navigate(app, ARouter.getInstance().build("/listenspeak/answer").withString("bookCode", "LS01").withString("qPCode", "LS0101")
                .withString("qPTitle", "听说模拟 第1套").withString("version", "1").withString("workID", "").withInt("answerType", 1));
        Intent intent = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(ListenSpeakController.class, intent).create().destroy();
        assertEquals(ListenSpeakService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** A finished test left without submitting (its record has no answer code yet): the grading service writes its answers back to that record and then drops it. */
    @Test
    public void backgroundGradingSavesAndDropsTheLoadedRecord() {
        AnswerRecord2 left = new AnswerRecord2();
        left.setUCode("0"); left.setQCode("LS0101"); left.setBookType("3"); left.setAnswerType("2");
        left.setVersion("1"); left.setWorkId(""); left.setSeq(100); left.setAnswerInfo("{\"Title\":\"t\"}");
        RecordDao.insertRecord(left);
        ListenSpeakService service = new ListenSpeakService();
        service.loadQuestionData();
        service.saveAnswer(null, null, null);
        assertTrue(new LocalDbDao(app).getLatestAnswerRecordByType("0", "3").getAnswerInfo().startsWith("%7B"));
        service.hideContent();
        assertNull(new LocalDbDao(app).getLatestAnswerRecordByType("0", "3"));
    }

    /** A practice run from the paper's first page: a recorded answer, then the last page submits it with its recording, the server keeps and scores it and the result page reads it back with its marks. */
    @Test
    public void practiceIsSubmittedAndItsResultShown() throws Exception {
        // the paper's folder, as the paper list's download leaves it: recordings are saved there
        new java.io.File(AppUtils.getQDir("LS01", "LS0101")).mkdirs();
        Screens.navigate(app, ARouter.getInstance().build("/listenspeak/firstpager").withString("bookCode", "LS01").withString("qPCode", "LS0101")
                .withString("qPTitle", "听说模拟 第1套").withString("version", "1").withInt("bookType", 5).withInt("answerType", 1)
                .withString("isAnswered", "").withString("answerCode", ""));
        Screens.open(app, ListenSpeakFirstController.class).findViewById(R.id.btnComeOn).performClick();
        ListenSpeakController answer = Screens.open(app, ListenSpeakController.class);
        androidx.viewpager.widget.ViewPager pager = answer.findViewById(R.id.pagerContainer);
        TestServer.await(() -> pager.getAdapter() != null);
        // the reading-aloud page: the record button records the microphone (a voice-like noise at its real pace) as MP3
        View recordView = answer.findViewById(R.id.rlPracticeRecord);
        for (int i = pager.getAdapter().getCount() - 1; i >= 0 && recordView.getVisibility() != View.VISIBLE; i--) pager.setCurrentItem(i, false);
        assertEquals(View.VISIBLE, recordView.getVisibility());
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            final java.util.Random voice = new java.util.Random(1);
            public int readInShortArray(short[] a, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) a[offset + i] = (short) (voice.nextGaussian() * 6000);
                try { Thread.sleep(size / 16); } catch (InterruptedException e) { }
                return size;
            }
        });
        View speak = answer.findViewById(R.id.voiceSpeakLayout);
        TextView prompt = answer.findViewById(R.id.tvPromptRecord);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // while it records, the prompt counts down the paper's record time (its "record" audio row)
        TestServer.await(() -> prompt.getText().toString().startsWith("录音剩余30秒"));
        Thread.sleep(2000);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Answer read = ViewModelProviders.of(answer).get(QuestionDataViewModel.class).getPagerModel().getSections().get(0).getSlides().get(0)
                .getGroupList().get(0).getTopicList().get(0).getQuestionList().get(0).getAnswers().get(0);
        TestServer.await(() -> read.getUserContent() != null && !read.getUserContent().isEmpty());
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        answer.findViewById(R.id.submitResult).performClick();
        TestServer.await(() -> shadowOf(app).peekNextStartedActivity() != null
                && ListenSpeakLastController.class.getName().equals(shadowOf(app).peekNextStartedActivity().getComponent().getClassName()));
        ListenSpeakLastController last = Screens.open(app, ListenSpeakLastController.class);
        assertEquals(View.VISIBLE, last.findViewById(R.id.rlActionSuccess).getVisibility());
        JsonObject saved = server.store().find("oralTestAnswers", "QCode", "LS0101");
        assertEquals("1", saved.get("AnswerType").getAsString());
        assertEquals("U1001", saved.get("UCode").getAsString());
        // the recording went up with the answer, and the speech engine's marks for it came back
        assertEquals(1, saved.getAsJsonArray("Files").size());
        float mark = Float.parseFloat(saved.get("UserMark").getAsString());
        assertTrue(mark > 0);
        // the paper's first page, now answered, opens the result, which reads the saved answer back
        Screens.navigate(app, ARouter.getInstance().build("/listenspeak/firstpager").withString("bookCode", "LS01").withString("qPCode", "LS0101")
                .withString("qPTitle", "听说模拟 第1套").withString("version", "1").withInt("bookType", 5).withInt("answerType", 1)
                .withString("isAnswered", "true").withString("answerCode", saved.get("AnswerCode").getAsString()).withString("dataStatus", "1"));
        Screens.open(app, ListenSpeakFirstController.class).findViewById(R.id.tvActionCheck).performClick();
        ListenSpeakResultController result = Screens.open(app, ListenSpeakResultController.class);
        TextView shown = result.findViewById(R.id.tvMark);
        GridSheetLayout sheet = result.findViewById(R.id.gridSheetLayout);
        TestServer.await(() -> shown.getText().length() > 0 && !sheet.getSheetSectionList().isEmpty());
        assertEquals(saved.get("UserMark").getAsString().replace(".0", ""), shown.getText().toString());
        assertEquals(mark, sheet.getSheetSectionList().get(0).getMark(), 0.01);
    }

    /**
     * A test run of 听说模拟 第2套 from the paper list: on each of its two pages the topic's 3 s prepare time counts down, then
     * it records 4 s (the microphone's voice comes at the pace of the main looper's clock, which the test runs); both
     * recordings are whole, go up and are scored, and the result shows both marks.
     */
    @Test
    public void testRecordsEachTopicInFull() {
        ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
            final java.util.Random voice = new java.util.Random(1);
            long at = SystemClock.uptimeMillis();
            public int readInShortArray(short[] a, int offset, int size, boolean blocking) {
                for (at += size / 16; SystemClock.uptimeMillis() < at; ) {
                    try { Thread.sleep(1); } catch (InterruptedException e) { return 0; }
                }
                for (int i = 0; i < size; i++) a[offset + i] = (short) (voice.nextGaussian() * 6000);
                return size;
            }
        });
        // the section's begin and end audio play 0.1 s
        ShadowMediaPlayer.setMediaInfoProvider(audio -> new ShadowMediaPlayer.MediaInfo(100, 0));
        RecyclerView papers = paperList(0);
        papers.getChildAt(2).findViewById(R.id.tvAnswer).performClick();
        TestServer.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // recordings go to the paper's folder, which the download made (DirManger fixes its path in the JVM's first test)
        new File(AppUtils.getQDir("LS01", "LS0102")).mkdirs();
        Screens.open(app, ListenSpeakFirstController.class).findViewById(R.id.btnComeOn).performClick();
        ListenSpeakController answer = Screens.open(app, ListenSpeakController.class);
        androidx.viewpager.widget.ViewPager pager = answer.findViewById(R.id.pagerContainer);
        IntFunction<String> recording = i -> ViewModelProviders.of(answer).get(QuestionDataViewModel.class).getPagerModel().getSections()
                .get(0).getSlides().get(i).getGroupList().get(0).getTopicList().get(0).getQuestionList().get(0).getAnswers().get(0).getUserContent();
        TestServer.await(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return pager.getCurrentItem() == 2 && recording.apply(1) != null && !recording.apply(1).isEmpty();
        });
        // 4 s of MP3 at 16 kbit/s is 8000 bytes: each recording is longer than 3 s
        for (int i = 0; i < 2; i++) assertTrue(new File(recording.apply(i)).length() > 6000);
        answer.findViewById(R.id.submitResult).performClick();
        TestServer.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Screens.open(app, ListenSpeakLastController.class);
        assertEquals(2, server.store().find("oralTestAnswers", "QCode", "LS0102").getAsJsonArray("Files").size());
        // the paper list opens the answered paper's first page, which opens its result
        papers.getChildAt(2).findViewById(R.id.tvAnswer).performClick();
        TestServer.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Screens.open(app, ListenSpeakFirstController.class).findViewById(R.id.tvActionCheck).performClick();
        GridSheetLayout sheet = Screens.open(app, ListenSpeakResultController.class).findViewById(R.id.gridSheetLayout);
        TestServer.await(() -> !sheet.getSheetSectionList().isEmpty());
        assertEquals(2, sheet.getSheetSectionList().get(0).getQuestionList().size());
        for (QuestionBlank mark : sheet.getSheetSectionList().get(0).getQuestionList()) assertTrue(mark.getMark() > 0);
    }
}
