package com.gardavio.eng100.listentest.pro.question;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestServer.await;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.db.StudyRecordDao;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.bean.QuestionInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        org.robolectric.shadows.ShadowLog.stream = System.out;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        UserInfo user = new UserInfo();
        user.setUserCode("U1001");
        new StudyRecordDao(RuntimeEnvironment.getApplication()).saveLoginRecord(user);
        server.store().data.add("answers", new com.google.gson.JsonArray());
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
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** Clicks a button of the BackWindowDialog shown under the given fragment manager. */
    private static void answerDialog(androidx.fragment.app.FragmentManager fm, int button) {
        idle();
        ((androidx.fragment.app.DialogFragment) fm.findFragmentByTag("backwindowdialog")).getDialog().findViewById(button).performClick();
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

    @Test
    public void realExamSubmitsTheAnswersAndOpensTheReport() {
        QuestionRealModelActivity a = Robolectric.buildActivity(QuestionRealModelActivity.class,
                paper(QuestionRealModelActivity.class, "2", 5)).setup().get();
        androidx.viewpager2.widget.ViewPager2 pager = a.findViewById(R.id.topic_pager);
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
        JsonObject saved = server.store().find("answers", "QuestionCode", "Q1001");
        assertEquals("A,,,,,,,,,,,,,,", saved.get("UserAnswer").getAsString());
        assertEquals("7", saved.get("RightRate").getAsString());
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
}
