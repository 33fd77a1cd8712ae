/*
 * Tests of the full-marks listening course screens, each opened by an ARouter route with the
 * extras that screen reads, against a test server started in setUp. Most tests open a screen
 * through Screens.navigate and Screens.open and wait with TestServer.await for asynchronous loads.
 * They then check the views, the records kept in the server's store, or the next activity the
 * shadow application recorded as started. Where a test changes state that later tests could see
 * (an added order, inserted answer rows, the network info), it puts the state back in a finally
 * block. The shared helper answerAndSubmit drives an answer screen from choosing option B through
 * submission and the confirm prompt.
 */
package com.wh.listen.fullmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.find;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.gardavio.eng100.listentest.pro.sample.PayOrderActivity;
import com.google.gson.JsonObject;
import com.wh.tlbfb.qv.ui.DialogPromptWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.Reply;
import stubserver.StubServer;
import testsupport.Screens;
import testsupport.TestServer;

/** The full-marks course screens, opened by their routes against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FullMarksTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // A fresh server handle per test; its store is what the assertions read and what some
        // tests add records to.
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // Every test runs as a logged-in user; the records checked below carry user code U1001.
        Screens.startLoggedIn(app);
    }

    /**
     * Navigates by the route, then takes the activity of the expected type that the navigation
     * started.
     */
    private <T extends Activity> T open(Postcard route, Class<T> type) {
        Screens.navigate(app, route);
        return Screens.open(app, type);
    }

    /** Picks B for the first question, then submits from the last page and confirms the prompt. */
    private void answerAndSubmit(FragmentActivity screen, int optionId, int submitId) {
        // Questions sit in a ViewPager whose pages and options load asynchronously.
        ViewPager pager = screen.findViewById(R.id.pagerContainer);
        // Both the adapter and at least one option check box must exist before the option row can
        // be located.
        TestServer.await(() -> pager.getAdapter() != null && find(pager, CheckBox.class) != null);
        // From the first check box in the pager, goes two parents up and takes that group's third
        // child (index 2); the assertion below confirms it holds option B before it is used.
        CheckBox optionB = (CheckBox) ((ViewGroup) find(pager, CheckBox.class).getParent().getParent()).getChildAt(2)
                .findViewById(optionId);
        assertEquals("B", optionB.getText().toString());
        ((View) optionB.getParent()).performClick();
        // Runs the pending main-thread work from the choice before the pager moves on.
        ShadowLooper.idleMainLooper();
        // Jumps straight to the last page, where submit lives, with smooth scrolling off so no
        // animation is pending.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        ShadowLooper.idleMainLooper();
        screen.findViewById(submitId).performClick();
        // The confirm prompt is shown as a fragment tagged dialogPromptWindow; it appears
        // asynchronously after the submit click.
        TestServer.await(() -> screen.getSupportFragmentManager().findFragmentByTag("dialogPromptWindow") != null);
        DialogPromptWindow prompt = (DialogPromptWindow) screen.getSupportFragmentManager().findFragmentByTag("dialogPromptWindow");
        // Idles the looper so the dialog's views exist before its button is looked up.
        ShadowLooper.idleMainLooper();
        prompt.getDialog().findViewById(R.id.tvActionLeft).performClick();
    }

    @Test
    public void answerCoursePaperAndSeeResult() {
        // An answer screen for paper FMQ1 in part 2 with part sign 1, answer type 1 and no special
        // or level.
        FullMarksAnswerController answer = open(ARouter.getInstance().build("/fullmarks/answer").withString("bookCode", "FM1001")
                .withString("qPCode", "FMQ1").withString("qPTitle", "短对话专项一").withInt("partID", 2).withInt("partSign", 1)
                .withString("specialID", "").withString("specialTitle", "").withInt("level", 0).withString("levelName", "")
                .withString("questionType", "1").withString("typeName", "短对话").withInt("cell", 0).withInt("answerType", 1),
                FullMarksAnswerController.class);
        answerAndSubmit(answer, R.id.checkboxTagOption, R.id.submitResult);
        // the user's answer sheet is kept (the seed's has A for the first question)
        JsonObject saved = server.store().find("fullMarksAnswers", "QCode", "FMQ1");
        // The server-side answer sheet must end up with B as the user content, replacing the
        // seed's A.
        TestServer.await(() -> saved.get("AnswerInfo").toString().contains("\"UserContent\":\"B\""));
        assertEquals("U1001", saved.get("UCode").getAsString());
        assertEquals("1.0", saved.get("UserMark").getAsString());
        // The answer screen finishes itself after starting the result screen, so the next started
        // intent is the result.
        TestServer.await(answer::isFinishing);
        // the result screen the answer screen opened shows the right rate (part sign 1)
        FullMarksResultController result = Robolectric.buildActivity(FullMarksResultController.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        TextView rate = result.findViewById(R.id.tvRightRate);
        TestServer.await(() -> rate.getText().toString().endsWith("%"));
        // After submitting B the result screen must report a right rate of 50%.
        assertEquals("50%", rate.getText().toString());
    }

    /** A paper left unfinished in part 2 keeps its progress when the same paper is then saved and submitted in part 3. */
    @Test
    public void progressOfOnePartOutlivesSubmittingAnother() {
        for (String part : new String[]{"2", "3"}) {
            // Two progress rows for the same user, book and paper, identical but for answer code
            // and the part kept in the book id field.
            com.gardavio.eng100.base.db.model.AnswerRecord2 record = new com.gardavio.eng100.base.db.model.AnswerRecord2();
            record.setAnswerCode("FMP" + part);
            record.setUCode("U1001");
            record.setBookCode("FM1001");
            record.setQCode("FMQ1");
            record.setAnswerType("1");
            record.setBookGrade("1");
            record.setBookId(part);
            record.setUnitId("");
            record.setBookName("0");
            com.wh.listen.fullmarks.data.AnswerDao.INSTANCE.insert(record);
        }
        // Deletes by part 3, as saving and submitting in part 3 does; the part 2 row must not
        // match this delete.
        com.wh.listen.fullmarks.data.AnswerDao.INSTANCE.delete("U1001", "FM1001", "FMQ1", 3, "", 0, "1", "1", "");
        try {
            // If the delete ignored the part, part 2's row would be gone and this assertion would
            // fail.
            assertTrue("part 2 progress lost", com.wh.listen.fullmarks.data.AnswerDao.INSTANCE.exists("U1001", "FM1001", "FMQ1", 2, "", 0, "1", "1", ""));
        } finally {
            // the local database outlives the test: the other screens of this class must not see this progress
            com.wh.listen.fullmarks.data.AnswerDao.INSTANCE.delete("U1001", "FM1001", "FMQ1", 2, "", 0, "1", "1", "");
        }
    }

    @Test
    public void answerWrongQuestionsAndClearThem() {
        JsonObject paper = new JsonObject();
        // The question JSON handed to the screen is the paper's QuestionData from the store with
        // an empty AnswerInfo, so no answers are preset.
        paper.add("QuestionData", server.store().find("fullMarksQuestions", "QCode", "FMQ1").get("QuestionData"));
        paper.add("AnswerInfo", new com.google.gson.JsonArray());
        // Counting the cleared records first makes the check below hold whatever the store already
        // holds.
        int cleared = server.store().list("fullMarksCleared").size();
        FullMarksWrongQuestionAnswerController answer = open(ARouter.getInstance().build("/fullmarks/wrongquestionanswer")
                .withString("bookCode", "FM1001").withString("questionTypeName", "短对话").withString("questionType", "1")
                .withString("specialItemID", "S11").withString("specialItemName", "细节理解").withString("questionJson", paper.toString())
                .withString("workID", "").withString("workType", "").withInt("answerType", 1).withInt("actionType", 1)
                .withBoolean("isTestReview", false), FullMarksWrongQuestionAnswerController.class);
        // The toolbar title joins the question type name and the special item name with a hyphen.
        assertEquals("短对话-细节理解", ((TextView) answer.findViewById(R.id.toolbarTitle)).getText().toString());
        answerAndSubmit(answer, R.id.checkboxTagOption, R.id.submitResult);
        // Submitting must add exactly one cleared record.
        TestServer.await(() -> server.store().list("fullMarksCleared").size() == cleared + 1);
        // only the question answered right is cleared, in its special item
        assertEquals("S11", server.store().list("fullMarksCleared").get(cleared).getAsJsonObject().get("SpecialItemID").getAsString());
        TestServer.await(answer::isFinishing);
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(WrongQuestionResultController.class.getName(), result.getComponent().getClassName());
        // The result is handed over as a JSON string extra whose RightRate is 50.0.
        assertTrue(result.getStringExtra("resultData").contains("\"RightRate\":50.0"));
        // the report screen gets its route extras and shows the rate
        WrongQuestionResultController report = Robolectric.buildActivity(WrongQuestionResultController.class, result).setup().get();
        TextView rate = report.findViewById(R.id.tvQuestionScore);
        // The report screen shows the same rate as a whole percentage, 50%.
        TestServer.await(() -> "50%".equals(rate.getText().toString()));
    }

    private FullMarksIntoController openCourse(String bookCode) {
        // The course intro page is served by the test server under its base URL.
        return open(ARouter.getInstance().build("/fullmarks/into").withString("bookCode", bookCode).withString("bookName", "满分听力")
                .withString("bookUrl", server.baseUrl() + "/files/web/page.html"), FullMarksIntoController.class);
    }

    @Test
    public void openPaidCourseAndPractise() {
        FullMarksIntoController into = openCourse("FM1001");
        TextView pay = into.findViewById(R.id.btnPay);
        // The button text is set once the course's status loads; for course FM1001 it becomes the
        // practise label.
        TestServer.await(() -> "去练习".equals(pay.getText().toString()));
        pay.performClick();
        // Peeking leaves the intent queued, so the next line can take and check it.
        TestServer.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(FullMarksMainController.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unpaidCourseOffersPurchase() {
        TextView pay = openCourse("FM1002").findViewById(R.id.btnPay);
        // For unpaid course FM1002 the button shows the price followed by the buy label.
        TestServer.await(() -> pay.getText().toString().endsWith("立即购买"));
        assertEquals("¥ 39  立即购买", pay.getText().toString());
        // the order screen opens with the course's price, less the user's coupon
        pay.performClick();
        TestServer.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent order = shadowOf(app).getNextStartedActivity();
        assertEquals(PayOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("39.00", order.getStringExtra("Price"));
        // Price 39.00 less a pay price of 34.00 means the coupon takes 5.00 off the order.
        assertEquals("34.00", order.getStringExtra("PayPrice"));
    }

    /** The charged paper's review is refused without a paid order of its course and shown once the user holds one. */
    @Test
    public void chargedPaperOpensOnlyForBuyerOfCourse() throws Exception {
        // A supplier builds a new postcard for each of the two openings of the same review route.
        java.util.function.Supplier<Postcard> review = () -> ARouter.getInstance().build("/fullmarks/questionreview")
                .withString("bookCode", "FM1002").withString("qPCode", "FMQ2").withString("qPTitle", "主旨大意练习");
        open(review.get(), FullMarksQuestionReviewController.class);
        // Without a paid order the review screen refuses the paper with a toast.
        TestServer.await(() -> "课程未购买".equals(ShadowToast.getTextOfLatestToast()));
        // bought here, by the test: the server's data holds no paid order
        JsonObject order = Reply.obj("OCode", "O9002", "BookCode", "FM1002", "UCode", "U1001", "OState", "1", "IsDel", "0");
        server.store().list("orders").add(order);
        try {
            com.gardavio.eng100.base.view.ProgressWebView web = open(review.get(), FullMarksQuestionReviewController.class).findViewById(R.id.reviewQuestionWebView);
            TestServer.await(() -> web.getUrl() != null);
            // Reads the page the web view loads and checks it holds the paper's question text,
            // proving the review was shown.
            assertTrue(new String(new java.net.URL(web.getUrl()).openStream().readAllBytes(), "UTF-8").contains("What does the man want to drink?"));
        } finally {
            // Removed whatever the outcome, so no other test sees a paid order for FM1002.
            server.store().list("orders").remove(order);
        }
    }

    @Test
    public void courseHomeOpensSkillsOfAPart() {
        FullMarksMainController main = open(ARouter.getInstance().build("/fullmarks/main").withString("bookCode", "FM1001")
                .withString("bookTitle", "满分听力课程").withString("isPay", "1"), FullMarksMainController.class);
        android.widget.ListView parts = main.findViewById(R.id.qSectionsListView);
        // The course home must list two parts before a row can be clicked.
        TestServer.await(() -> parts.getAdapter() != null && parts.getAdapter().getCount() == 2);
        // getView with no recycled view builds a fresh row for the first position to read its
        // title and to pass to the click.
        View first = parts.getAdapter().getView(0, null, parts);
        assertEquals("听力技巧", ((TextView) first.findViewById(R.id.sectionTitle)).getText().toString());
        parts.performItemClick(first, 0, 0);
        TestServer.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // the skills of the part: its specials
        ListenSkillsSectionController skills = Robolectric.buildActivity(ListenSkillsSectionController.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        TestServer.await(() -> shows(skills.getWindow().getDecorView(), "细节理解"));
        // the special's first paper is answered (seed answer): its rate shows
        TestServer.await(() -> shows(skills.getWindow().getDecorView(), "50%"));
    }

    /** Closing the paper review tears its page down. */
    @Test
    public void closingPaperReviewReleasesItsPage() {
        Screens.navigate(app, ARouter.getInstance().build("/fullmarks/questionreview").withString("bookCode", "FM1001")
                .withString("qPCode", "FMQ1").withString("qPTitle", "短对话专项一"));
        // Drives the review screen through its whole lifecycle; the test passes as long as
        // pausing, stopping and destroying throw nothing.
        Robolectric.buildActivity(FullMarksQuestionReviewController.class, shadowOf(app).getNextStartedActivity()).setup()
                .pause().stop().destroy();
    }

    /** Offline, a paper with no cached copy ends in a message instead of reading the cache again and again. */
    @Test
    public void paperNotCachedOfflineEndsInAMessage() {
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the app see itself offline; the old value is kept to restore
        // it afterwards.
        shadowOf(network).setActiveNetworkInfo(null);
        try {
            // Paper FMQ9 has no cached copy, so offline the screen can only fail.
            open(ARouter.getInstance().build("/fullmarks/answer").withString("bookCode", "FM1001").withString("qPCode", "FMQ9")
                    .withString("qPTitle", "短对话专项九").withInt("partID", 2).withInt("partSign", 1).withString("specialID", "")
                    .withString("specialTitle", "").withInt("level", 0).withString("levelName", "").withString("questionType", "1")
                    .withString("typeName", "短对话").withInt("cell", 0).withInt("answerType", 1), FullMarksAnswerController.class);
            // The expected end is a single failure toast, not a screen that keeps retrying the
            // cache.
            TestServer.await(() -> "试题数据读取失败！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restores the network state even if the await times out, so later tests run online.
            shadowOf(network).setActiveNetworkInfo(online);
        }
    }

    /**
     * Waits for a started activity, then consumes it from the queue and returns its class name.
     */
    private String nextStarted() {
        TestServer.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void reviewPaperThenAnswerIt() throws Exception {
        // The review route for FMQ1 in part 2, with part sign 3, carrying the same extras the
        // answer screen uses.
        FullMarksQuestionReviewController review = open(ARouter.getInstance().build("/fullmarks/questionreview")
                .withString("bookCode", "FM1001").withString("qPCode", "FMQ1").withString("qPTitle", "短对话专项一").withInt("partID", 2)
                .withInt("partSign", 3).withString("specialID", "").withString("specialTitle", "").withInt("level", 0)
                .withString("levelName", "").withString("questionType", "1").withString("typeName", "短对话").withInt("cell", 0)
                .withInt("answerType", 1), FullMarksQuestionReviewController.class);
        assertEquals("短对话专项一", ((TextView) review.findViewById(R.id.toolbarTitle)).getText().toString());
        // the page it loads shows the paper's own questions
        com.gardavio.eng100.base.view.ProgressWebView web = review.findViewById(R.id.reviewQuestionWebView);
        TestServer.await(() -> web.getUrl() != null);
        // The page is fetched from the URL the web view loaded, outside the web view, and decoded
        // as UTF-8.
        String page = new String(new java.net.URL(web.getUrl()).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(page.contains("What does the man want to drink?") && page.contains("Coffee."));
        // The action button moves from the review to answering the same paper.
        review.findViewById(R.id.actionBtn).performClick();
        assertEquals(FullMarksAnswerController.class.getName(), nextStarted());
    }

    @Test
    public void wrongQuestionBookCountsAndOpensReview() {
        FullMarksWrongQuestionController book = open(ARouter.getInstance().build("/fullmarks/wrongquestion").withString("bookCode", "FM1001"),
                FullMarksWrongQuestionController.class);
        TextView remain = book.findViewById(R.id.tvRemainWrongQuestionCount);
        // The remaining count loads asynchronously; the wait ends once the text holds a digit.
        TestServer.await(() -> !remain.getText().toString().isEmpty() && remain.getText().toString().matches(".*\\d.*"));
        android.widget.ListView list = book.findViewById(R.id.wrongQuestionSectionListView);
        // The wrong-question book must list exactly one section.
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // the review shows the special item's paper, merged with the user's saved answers
        QuestionReviewController review = Screens.open(app, QuestionReviewController.class);
        androidx.recyclerview.widget.RecyclerView questions = review.findViewById(R.id.questionReviewList);
        // A non-empty list shows the special item's questions were loaded.
        TestServer.await(() -> questions.getAdapter() != null && questions.getAdapter().getItemCount() > 0);
    }

    /** A wrong-question homework (WorkType 15) of the student's class, opened from the homework tab, down to its answer screen. */
    @Test
    @org.robolectric.annotation.Config(shadows = {com.gardavio.eng100.listening.MainScreenTest.RealTabHost.class,
            com.gardavio.eng100.listening.MainScreenTest.RealTabSpec.class})
    public void homeworkWrongQuestionsOpenReview() {
        // Copies homework W1003 so the seed record stays as it was, then makes the copy a work
        // type 15 homework for FM1001.
        JsonObject work = server.store().find("homework", "WorkID", "W1003").deepCopy();
        work.addProperty("WorkID", "W15");
        work.addProperty("WorkType", "15");
        work.addProperty("BookCode", "FM1001");
        work.addProperty("SortID", "4");
        server.store().list("homework").add(work);
        FragmentActivity main = Robolectric.buildActivity(com.gardavio.eng100.listening.pro.main.view.MainActivity.class).setup().get();
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        ShadowLooper.idleMainLooper();
        androidx.recyclerview.widget.RecyclerView list = main.findViewById(com.gardavio.eng100.listening.R.id.listView);
        // Four homework items must be listed, the added one included.
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        // Measuring and laying out the list creates its view holders; without a layout
        // findViewHolderForAdapterPosition has no holder to return.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        // Clicks the first row, which the checks that follow require to be the added work type 15
        // homework.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(com.gardavio.eng100.listening.R.id.consHomework).performClick();
        HomeworkFullMarksWrongQuestionController work15 = Screens.open(app, HomeworkFullMarksWrongQuestionController.class);
        TextView remain = work15.findViewById(R.id.tvRemainWrongQuestionCount);
        // The homework screen must report two remaining wrong questions.
        TestServer.await(() -> "2".equals(remain.getText().toString()));
        work15.findViewById(R.id.sweepWrongAction).performClick();
        QuestionReviewController review = Screens.open(app, QuestionReviewController.class);
        androidx.recyclerview.widget.RecyclerView questions = review.findViewById(R.id.questionReviewList);
        TestServer.await(() -> questions.getAdapter() != null && questions.getAdapter().getItemCount() > 0);
        // Answering from the review must start the wrong-question answer screen with the book code
        // and the paper's question JSON.
        review.findViewById(R.id.answerAction).performClick();
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(FullMarksWrongQuestionAnswerController.class.getName(), answer.getComponent().getClassName());
        assertEquals("FM1001", answer.getStringExtra("bookCode"));
        assertTrue(answer.getStringExtra("questionJson").contains("What does the man want to drink?"));
    }

    @Test
    public void downloadPaperThenAnswerIt() {
        // Opening the download screen for FMQ1 must lead straight on to answering it.
        open(ARouter.getInstance().build("/fullmarks/questiondownload").withString("qPCode", "FMQ1").withString("qCode", "FMQ1")
                .withString("bookCode", "FM1001").withString("bookTitle", "专项训练").withInt("partID", 2).withInt("partSign", 2)
                .withString("specialID", "").withString("specialTitle", "").withInt("answerType", 1).withString("title", "短对话专项一")
                .withInt("level", 0).withString("levelName", "").withString("questionType", "1").withString("typeName", "短对话")
                .withInt("cell", 0).withString("isAnswered", "0").withString("answerDate", "").withString("rightRate", "0")
                .withString("userMark", "0"), QuestionDownloadController.class);
        assertEquals(FullMarksAnswerController.class.getName(), nextStarted());
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string
     * exactly.
     */
    private static boolean shows(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return true;
        // The loop condition checks for a ViewGroup on each pass, so a leaf view ends the search
        // of its branch at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void specialTrainingListsPapersByType() {
        FullMarksMainController main = open(ARouter.getInstance().build("/fullmarks/main").withString("bookCode", "FM1001")
                .withString("bookTitle", "满分听力课程").withString("isPay", "1"), FullMarksMainController.class);
        android.widget.ListView parts = main.findViewById(R.id.qSectionsListView);
        TestServer.await(() -> parts.getAdapter() != null && parts.getAdapter().getCount() == 2);
        // Clicks the second part (position 1) of the course home, which opens the special training
        // section.
        parts.performItemClick(parts.getAdapter().getView(1, null, parts), 1, 1);
        TestServer.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        SpecialSectionController special = Robolectric.buildActivity(SpecialSectionController.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        View root = special.getWindow().getDecorView();
        // Once the paper title is shown, the type name must be shown as well.
        TestServer.await(() -> shows(root, "短对话专项一"));
        assertTrue(shows(root, "短对话"));
    }

    @Test
    public void answeredPaperShowsItsScoreFirst() {
        // The first-page route carries an answered state with a right rate of 50 and a mark of 1.
        FullMarksFirstController first = open(ARouter.getInstance().build("/fullmarks/firstpager").withString("bookCode", "FM1001")
                .withString("bookTitle", "专项训练").withString("qPCode", "FMQ1").withString("qPTitle", "短对话专项一").withInt("partID", 2)
                .withInt("partSign", 1).withString("specialID", "").withString("specialTitle", "").withInt("level", 0)
                .withString("levelName", "").withString("questionType", "1").withString("typeName", "短对话").withInt("cell", 0)
                .withInt("answerType", 1).withString("answerCode", "FM1").withString("isAnswered", "true")
                .withString("answerDate", "2024-01-01 10:00:00").withString("rightRate", "50").withString("userMark", "1"),
                FullMarksFirstController.class);
        View root = first.getWindow().getDecorView();
        // The stored rate of 50 is shown with a percent sign, next to the paper title and the
        // retry label.
        TestServer.await(() -> shows(root, "50%"));
        assertTrue(shows(root, "短对话专项一"));
        assertTrue(shows(root, "重新答题"));
    }
}
