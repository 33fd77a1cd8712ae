/*
 * Robolectric tests for the question engine of version-2 papers: the answer, result, audio-player
 * and real-exam screens opened through their ARouter routes, plus the prompt dialog, the audio
 * player layout, the answer result rows and the section audio merge used directly. Paper Q2001 of
 * book B1001 comes from the store's qvPapers list. openPaper lets the answer screen fetch it from
 * the server, while downloadPaper puts it straight into the local sample table and writes a small
 * file for each audio part. answerPaper, shared by three tests, removes earlier Q2001 answers,
 * submits a practice answer and returns the saved record. Tests clear the started intents before
 * navigating, so Screens.open picks up the new screen.
 */
package com.wh.tlbfb.qv.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.find;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.gardavio.eng100.base.db.InsertDao;
import com.gardavio.eng100.base.utils.AppUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wh.quiz.question.presenter.AudioPresenter;
import com.wh.tlbfb.qv.data.AnswerEntry;
import com.wh.tlbfb.qv.data.Audio;
import com.wh.tlbfb.qv.data.Question;
import com.wh.tlbfb.qv.data.QuestionEntry;
import com.wh.tlbfb.qv.data.QuestionExecuteOrder;
import com.wh.tlbfb.qv.data.Slide;
import com.wh.tlbfb.qv.ui.AskAnswerQuestionLayout;
import com.wh.tlbfb.qv.ui.AudioPlayerLayout;
import com.wh.tlbfb.qv.ui.DialogPromptWindow;
import com.wh.tlbfb.qv.ui.base.BaseQuestionPager;
import com.wh.tlbfb.qv.ui.weiget.AnswerResultLayout;
import com.wh.app.config.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.Req;
import stubserver.StubServer;
import testsupport.Screens;
import testsupport.TestServer;

/** The question engine (paper version 2) opened through its ARouter routes against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class QuestionEngineTest {
    /**
     * Set in setUp; its store holds the seed paper and collects submitted answers.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
        Screens.startLoggedIn(app);
    }


    /** Opens the answer screen by its route (it fetches the paper into the local database) and waits for its pages. */
    private QuestionController openPaper(int answerType) {
        // Practice passes answerType 1; the route's other extras name the book, paper, title and
        // version 2.
        Screens.navigate(app, ARouter.getInstance().build("/question/answer").withString("bookCode", "B1001").withInt("bookType", 2)
                .withInt("answerType", answerType).withString("qPCode", "Q2001").withString("qPTitle", "七年级听力模拟卷（新版）")
                .withString("version", "2"));
        QuestionController answer = Screens.open(app, QuestionController.class);
        ViewPager pager = answer.findViewById(R.id.pagerContainer);
        // Three pages are expected here, one per slide of the paper.
        TestServer.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        return answer;
    }

    /**
     * The paper as the download dialog leaves it for a paper of version 2: its QuestionData and AudioData (as the
     * server sends them) in the local sample table, its audio parts in the book's folder.
     */
    private void downloadPaper() throws Exception {
        JsonObject paper = server.store().find("qvPapers", "QCode", "Q2001");
        // QuestionData and AudioData are stored as URL-encoded UTF-8 JSON strings, in the form the
        // server sends them.
        new InsertDao(app).insertSample("Q2001", "U1001", "2", "B1001", "2",
                URLEncoder.encode(paper.get("QuestionData").toString(), "UTF-8"),
                URLEncoder.encode(paper.get("AudioData").toString(), "UTF-8"));
        // Only the parts in the first audio group's AudioList get files.
        for (JsonElement part : paper.getAsJsonObject("AudioData").getAsJsonArray("AudioGroupList").get(0).getAsJsonObject()
                .getAsJsonArray("AudioList")) {
            // Each part's Url is appended to B1001's user folder, so nested folders are created
            // first.
            File file = new File(AppUtils.getUserDir("B1001") + part.getAsJsonObject().get("Url").getAsString());
            file.getParentFile().mkdirs();
            // Three bytes per part; the joined paper audio checked in playPaperAudio is 6 bytes,
            // so two parts of 3 bytes.
            Files.write(file.toPath(), new byte[]{1, 2, 3});
        }
    }

    /** Practice: picks B for the first question, submits from the last page and confirms the prompt. */
    private JsonObject answerPaper() {
        // the server lives as long as the test JVM: answers of earlier tests are dropped
        for (java.util.Iterator<JsonElement> it = server.store().list("answers").iterator(); it.hasNext(); ) {
            // Only records whose QuestionCode is Q2001 are removed; other papers' answers stay.
            if ("Q2001".equals(it.next().getAsJsonObject().get("QuestionCode").getAsString())) it.remove();
        }
        // answerType 1 opens the practice screen.
        QuestionController answer = openPaper(1);
        ViewPager pager = answer.findViewById(R.id.pagerContainer);
        TestServer.await(() -> find(pager, CheckBox.class) != null);
        // From the first checkbox, two parents up is the option list; its child at index 2 holds
        // option B, which the next line checks by text.
        CheckBox optionB = (CheckBox) ((ViewGroup) find(pager, CheckBox.class).getParent().getParent()).getChildAt(2)
                .findViewById(R.id.checkboxTagOption);
        assertEquals("B", optionB.getText().toString());
        ((View) optionB.getParent()).performClick();
        ShadowLooper.idleMainLooper();
        // Page index 2 is the last of the three, where the submit button is used.
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        answer.findViewById(R.id.submitResult).performClick();
        // one question is left unanswered: the prompt asks first, its left button submits
        TestServer.await(() -> answer.getSupportFragmentManager().findFragmentByTag("dialogPromptWindow") != null);
        DialogPromptWindow prompt = (DialogPromptWindow) answer.getSupportFragmentManager().findFragmentByTag("dialogPromptWindow");
        ShadowLooper.idleMainLooper();
        assertEquals("1道题目没有答，是否要提交？", ((TextView) prompt.getDialog().findViewById(R.id.tvDialogContent)).getText().toString());
        prompt.getDialog().findViewById(R.id.tvActionLeft).performClick();
        // The submit is done when the answer reaches the store, the answer screen is finishing and
        // a next screen has started.
        TestServer.await(() -> server.store().find("answers", "QuestionCode", "Q2001") != null);
        TestServer.await(() -> answer.isFinishing());
        // the answer screen closes into the result screen
        TestServer.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return server.store().find("answers", "QuestionCode", "Q2001");
    }

    @Test
    public void answerPaperInPracticeAndSubmit() {
        JsonObject saved = answerPaper();
        assertEquals("U1001", saved.get("UCode").getAsString());
        // ResultData is itself a JSON string; its AnswerInfo is decoded with Req.decode before the
        // text check.
        String answerInfo = Req.decode(JsonParser.parseString(saved.get("ResultData").getAsString())
                .getAsJsonObject().get("AnswerInfo").getAsString());
        // The answer text is the assertion message, so a failure shows what was saved.
        assertTrue(answerInfo, answerInfo.contains("\"QuestionCode\":\"Q2001-1\"") && answerInfo.contains("\"UserContent\":\"B\""));
        // After submitting, the next started screen must be the result screen.
        assertEquals(QuestionResultController.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resultDetailsReadBackFromServer() {
        String answerCode = answerPaper().get("AnswerCode").getAsString();
        // The result screen's intent from answerPaper is cleared, so Screens.open takes the one
        // started by this route.
        shadowOf(app).clearNextStartedActivities();
        Screens.navigate(app, ARouter.getInstance().build("/question/result").withString("bookCode", "B1001").withInt("bookType", 2)
                .withString("qPCode", "Q2001").withString("qPTitle", "七年级听力模拟卷（新版）").withString("answerCode", answerCode)
                .withInt("answerType", 2).withString("version", "2"));
        QuestionResultController result = Screens.open(app, QuestionResultController.class);
        TextView mark = result.findViewById(R.id.tvMark);
        // With two questions and only the first answered, the screen is expected to show mark 1
        // and 50%.
        TestServer.await(() -> "1".equals(mark.getText().toString()));
        assertEquals("50%", ((TextView) result.findViewById(R.id.tvQuestionScore)).getText().toString());
        // answer card: one section with both questions
        TestServer.await(() -> find(result.findViewById(R.id.gridSheetLayout), GridView.class) != null);
        assertEquals(2, find(result.findViewById(R.id.gridSheetLayout), GridView.class).getAdapter().getCount());
    }

    @Test
    public void resultOfUnknownAnswerShowsServerMessage() throws Exception {
        // The paper is stored locally, but the answer code A-none matches no record on the server.
        downloadPaper();
        Screens.navigate(app, ARouter.getInstance().build("/question/result").withString("bookCode", "B1001").withInt("bookType", 2)
                .withString("qPCode", "Q2001").withString("qPTitle", "七年级听力模拟卷（新版）").withString("answerCode", "A-none")
                .withInt("answerType", 1).withString("version", "2"));
        Screens.open(app, QuestionResultController.class);
        // The test passes once the latest toast shows the server's message.
        TestServer.await(() -> "没有找到答题记录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void playPaperAudio() throws Exception {
        downloadPaper();
        // Clearing earlier intents makes Screens.open take the player started by this route.
        shadowOf(app).clearNextStartedActivities();
        Screens.navigate(app, ARouter.getInstance().build("/question/audioplayer").withString("bookCode", "B1001")
                .withString("qPCode", "Q2001").withString("qPTitle", "七年级听力模拟卷（新版）"));
        QuestionAudioPlayerController player = Screens.open(app, QuestionAudioPlayerController.class);
        assertEquals("七年级听力模拟卷（新版）", ((TextView) player.findViewById(R.id.toolbarTitle)).getText().toString());
        ListView groups = player.findViewById(R.id.topicTitleListView);
        // Two audio groups are listed for the paper.
        TestServer.await(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 2);
        // the parts were joined into the paper's audio, which is loaded first
        assertEquals(6, new File(AppUtils.getQPath("B1001", "Q2001") + "Q2001.mp3").length());
        assertTrue(player.getAudioPlayer() != null);
    }

    @Test
    public void missingPartAudioShowsMessage() throws Exception {
        downloadPaper();
        shadowOf(app).clearNextStartedActivities();
        Screens.navigate(app, ARouter.getInstance().build("/question/audioplayer").withString("bookCode", "B1001")
                .withString("qPCode", "Q2001").withString("qPTitle", "七年级听力模拟卷（新版）"));
        QuestionAudioPlayerController player = Screens.open(app, QuestionAudioPlayerController.class);
        ListView groups = player.findViewById(R.id.topicTitleListView);
        TestServer.await(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 2);
        // the next group plays its first part, which is gone from the book's folder
        new File(AppUtils.getUserDir("B1001") + "Subject/Q2001/T1.mp3").delete();
        player.findViewById(R.id.btn_audio_next).performClick();
        assertEquals("音频不存在！", ShadowToast.getTextOfLatestToast());
        // With no audio to load, no player is created.
        assertTrue(player.getAudioPlayer() == null);
    }

    @Test
    public void promptWindowConfirmsAction() {
        QuestionTestActivity host = Robolectric.buildActivity(QuestionTestActivity.class).setup().get();
        // The ARouter route returns the dialog fragment with its title, texts and colors as
        // extras.
        DialogPromptWindow prompt = (DialogPromptWindow) ARouter.getInstance().build("/action/prompt")
                .withString("title", "重新答题").withString("content", "重新答题将重置答题记录").withString("actionLeft", "取消")
                .withString("actionRight", "确定").withInt("actionLeftBackgroundColor", R.color.translate)
                .withInt("actionRightBackgroundColor", R.color.action_button_background_color_active)
                .withInt("actionLeftTextColor", R.color.item_gray_text_color_daylight).withInt("actionRightTextColor", R.color.white)
                .navigation();
        List<String> actions = new ArrayList<>();
        prompt.setOnActionEventListener(new DialogPromptWindow.OnActionEventListener() {
            public void onConfirm() { actions.add("confirm"); }
            public void onCancel() { actions.add("cancel"); }
        });
        // commitNow adds the fragment at once, so its dialog and views exist on the following
        // lines.
        host.getSupportFragmentManager().beginTransaction().add(prompt, "dialogPromptWindow").commitNow();
        assertEquals("重新答题", ((TextView) prompt.getDialog().findViewById(R.id.tvDialogTitle)).getText().toString());
        TextView right = prompt.getDialog().findViewById(R.id.tvActionRight);
        assertEquals("确定", right.getText().toString());
        // The right button is the one labeled as checked above.
        right.performClick();
        ShadowLooper.idleMainLooper();
        // The listener is expected to record exactly one event, onCancel, for the right button.
        assertEquals(List.of("cancel"), actions);
        // Any one of the three states counts as the dialog being closed.
        assertTrue(prompt.isRemoving() || prompt.getDialog() == null || !prompt.getDialog().isShowing());
    }

    @Test
    public void askAnswerKeepsTheAnswerOfTheTappedRow() {
        // the paper's last slide becomes one ask-answer topic of two questions with one answer each
        JsonObject paper = server.store().find("qvPapers", "QCode", "Q2001");
        // The store outlives this test, so the original QuestionData is kept and put back in the
        // finally block.
        JsonObject original = paper.getAsJsonObject("QuestionData").deepCopy();
        // The first topic of the first group of slide index 2, the paper's last slide.
        JsonObject topic = paper.getAsJsonObject("QuestionData").getAsJsonArray("Sections").get(0).getAsJsonObject()
                .getAsJsonArray("Slides").get(2).getAsJsonObject().getAsJsonArray("GroupList").get(0).getAsJsonObject()
                .getAsJsonArray("TopicList").get(0).getAsJsonObject();
        topic.addProperty("Type", "longtopic_askanswer_blank");
        // A copy of the first question with SortNum 3 makes the topic's second question, each with
        // one answer.
        JsonObject second = topic.getAsJsonArray("QuestionList").get(0).getAsJsonObject().deepCopy();
        second.addProperty("SortNum", "3");
        topic.getAsJsonArray("QuestionList").add(second);
        try {
            QuestionController answer = openPaper(1);
            ViewPager pager = answer.findViewById(R.id.pagerContainer);
            // After the two-question change, the ask-answer layout is looked for on page index 1.
            pager.setCurrentItem(1, false);
            TestServer.await(() -> find(pager, AskAnswerQuestionLayout.class) != null);
            AskAnswerQuestionLayout layout = find(pager, AskAnswerQuestionLayout.class);
            // the user taps the second row, types the answer and submits it
            ViewGroup rows = layout.findViewById(R.id.llTopicQuestionContainer);
            // A touch-down on the second row's editAnswer picks that row before the shared input
            // field is filled.
            rows.getChildAt(1).findViewById(R.id.editAnswer).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            ((EditText) layout.findViewById(R.id.editInputAnswer)).setText("at the gate");
            layout.findViewById(R.id.btnResult).performClick();
            ShadowLooper.idleMainLooper();
            List<Question> questions = ((BaseQuestionPager) answer.getPagers().get(1)).getSlide().getGroupList().get(0)
                    .getTopicList().get(0).getQuestionList();
            // The typed text must land in the second question's answer, and the first must stay
            // empty.
            assertEquals("at the gate", questions.get(1).getAnswers().get(0).getUserContent());
            assertEquals("", questions.get(0).getAnswers().get(0).getUserContent());
        } finally {
            // Restoring the original keeps other tests on the unchanged paper.
            paper.add("QuestionData", original);
        }
    }

    @Test
    public void lastAudioOrderIsPlayedAsOftenAsItsRepeatNum() throws Exception {
        // The temp file needs no content; playback comes from the media info registered for its
        // path.
        File audio = File.createTempFile("Q2001-T2", ".mp3");
        audio.deleteOnExit();
        // MediaInfo(1000, 0) gives each play a duration of 1000 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        QuestionTestActivity host = Robolectric.buildActivity(QuestionTestActivity.class).setup().get();
        AudioPlayerLayout player = new AudioPlayerLayout(host);
        host.setContentView(player);
        List<String> done = new ArrayList<>();
        // The listener records "all" when the whole order list has finished.
        player.setOnQuestionExecuteListener(() -> done.add("all"));
        // the paper's last part is played twice
        player.setCurrentExecute(List.of(new QuestionExecuteOrder(null, audio.getPath(), 0, 0, null, "第2段对话", null, null, 2, false,
                null, null, null, null, "Q2001")));
        // After 1500 ms only the first 1000 ms play has ended, so nothing is recorded yet.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(List.of(), done);
        // At 3000 ms in total both 1000 ms plays have ended, so the listener has fired exactly
        // once.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(List.of("all"), done);
    }

    @Test
    public void realExamModeLoadsPaperByRoute() throws Exception {
        downloadPaper();
        // Clearing the intents leaves only the real-exam screen's intent for Screens.open.
        shadowOf(app).clearNextStartedActivities();
        Screens.navigate(app, ARouter.getInstance().build("/question/realanswer").withString("bookCode", "B1001").withInt("bookType", 2)
                .withInt("answerType", 2).withString("qPCode", "Q2001").withString("qPTitle", "七年级听力模拟卷（新版）")
                .withString("version", "2"));
        QuestionRealController real = Screens.open(app, QuestionRealController.class);
        ViewPager pager = real.findViewById(R.id.pagerContainer);
        // test mode: one page per slide (3) and the answer card
        TestServer.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        // The toolbar shows the title passed as qPTitle.
        assertEquals("七年级听力模拟卷（新版）", ((TextView) real.findViewById(R.id.toolbarTitle)).getText().toString());
    }

    /** An exam left for another app: the screen turning on does not start its audio in the background. */
    @Test
    public void screenOnInAnotherAppKeepsExamAudioPaused() throws Exception {
        downloadPaper();
        shadowOf(app).clearNextStartedActivities();
        Screens.navigate(app, ARouter.getInstance().build("/question/realanswer").withString("bookCode", "B1001").withInt("bookType", 2)
                .withInt("answerType", 2).withString("qPCode", "Q2001").withString("qPTitle", "七年级听力模拟卷（新版）")
                .withString("version", "2"));
        // The screen is built by hand so the test can pause it and destroy it at the end.
        ActivityController<QuestionRealController> screen = Robolectric.buildActivity(QuestionRealController.class,
                shadowOf(app).getNextStartedActivity()).setup();
        try {
            ViewPager pager = screen.get().findViewById(R.id.pagerContainer);
            TestServer.await(() -> pager.getAdapter() != null);
            ImageButton play = screen.get().findViewById(R.id.imageButton);
            // Paused first, then the process is reported as cached, as when another app is in
            // front.
            screen.pause();
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
            process.pid = android.os.Process.myPid();
            process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
            // SCREEN_ON is sent as a broadcast while the screen is paused.
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            ShadowLooper.idleMainLooper();
            // The play button must still show the ic_stop_state drawable.
            assertEquals(R.drawable.ic_stop_state, shadowOf(play.getDrawable()).getCreatedFromResId());
        } finally {
            screen.stop().destroy();
        }
    }

    /** A practised paper opened to view its questions only (actionType 1): its pages leave out the user's answers. */
    @Test
    public void questionsViewedOnlyLeaveOutTheUserAnswers() {
        // The practice answer chose B for the first question, so an empty answer below shows that
        // the saved answers were left out.
        String resultData = answerPaper().get("ResultData").getAsString();
        shadowOf(app).clearNextStartedActivities();
        Screens.navigate(app, ARouter.getInstance().build("/question/realanswer").withString("bookCode", "B1001").withInt("bookType", 2)
                .withInt("answerType", 1).withString("qPCode", "Q2001").withString("qPTitle", "七年级听力模拟卷（新版）").withString("version", "2")
                .withBoolean("isTestReview", true).withInt("actionType", 1).withString("resultData", resultData));
        // closed at the end: left open, it would submit its own answers along with the next test's
        ActivityController<QuestionRealController> screen = Robolectric.buildActivity(QuestionRealController.class,
                shadowOf(app).getNextStartedActivity()).setup();
        try {
            QuestionRealController real = screen.get();
            // The pagers are built after the paper loads, so the test waits for them.
            TestServer.await(() -> real.getPagers() != null);
            Question first = null;
            // Takes the first question of the first pager whose slide has a non-empty group list.
            for (Object pager : real.getPagers()) {
                com.wh.tlbfb.qv.data.Slide slide = pager instanceof BaseQuestionPager ? ((BaseQuestionPager) pager).getSlide() : null;
                if (first == null && slide != null && slide.getGroupList() != null && !slide.getGroupList().isEmpty()) {
                    first = slide.getGroupList().get(0).getTopicList().get(0).getQuestionList().get(0);
                }
            }
            assertEquals("", first.getAnswers().get(0).getUserContent());
        } finally {
            screen.pause().stop().destroy();
        }
    }

    /** A result list bound to a second question shows that question's answer alone. */
    @Test
    public void answerResultShowsOnlyTheLastBoundQuestion() {
        QuestionTestActivity host = Robolectric.buildActivity(QuestionTestActivity.class).setup().get();
        AnswerResultLayout rows = new AnswerResultLayout(host);
        // Binding a second entry must replace the first rather than add to it.
        rows.setQuestionEntry(question("1", "B"));
        rows.setQuestionEntry(question("2", "C"));
        assertEquals(1, rows.getChildCount());
        assertEquals("C", ((TextView) rows.getChildAt(0).findViewById(R.id.tvAnswer)).getText().toString());
    }

    /**
     * Builds an entry with the given SortNum and one answer whose fifth constructor argument is
     * the text that tvAnswer shows.
     */
    private static QuestionEntry question(String sortNum, String answer) {
        return new QuestionEntry(sortNum, null, null, null, null, null, null, null, null,
                List.of(new AnswerEntry(null, null, null, null, answer, null, null, null, null, null, null)), null);
    }

    /** A title slide's intro is put before each of its question audios, each into a file of its own. */
    @Test
    public void sectionIntroIsJoinedToEachQuestionAudioAlone() throws Exception {
        // Intro of 1 byte and questions of 2 and 3 bytes, so each joined file's length shows which
        // parts it holds.
        File root = Files.createTempDirectory("section").toFile();
        Files.write(new File(root, "intro.mp3").toPath(), new byte[]{1});
        Files.write(new File(root, "q1.mp3").toPath(), new byte[]{2, 2});
        Files.write(new File(root, "q2.mp3").toPath(), new byte[]{3, 3, 3});
        QuestionPager pager = new QuestionPager();
        // A sectiontitle slide with a BeginAudio and two question audios.
        pager.setSlide(new Gson().fromJson("{\"SlideType\":\"sectiontitle\",\"BeginAudio\":\"intro.mp3\","
                + "\"Audios\":[{\"Url\":\"q1.mp3\"},{\"Url\":\"q2.mp3\"}]}", Slide.class));
        // The root is passed with a trailing slash as the folder the Urls are relative to.
        new AudioPresenter(Robolectric.buildActivity(QuestionTestActivity.class).setup().get()).mergeSectionAudio(root + "/", List.of(pager));
        List<Audio> audios = pager.getSlide().getAudios();
        // The merge runs asynchronously; the second Url changing from q2.mp3 shows it has
        // finished.
        TestServer.await(() -> !"q2.mp3".equals(audios.get(1).getUrl()));
        // Intro plus q1 is 1 + 2 = 3 bytes, and intro plus q2 is 1 + 3 = 4 bytes, so each file
        // holds one question.
        assertEquals(3, new File(root, audios.get(0).getUrl()).length());
        assertEquals(4, new File(root, audios.get(1).getUrl()).length());
    }
}
