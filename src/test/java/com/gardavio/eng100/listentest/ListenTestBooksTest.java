/*
 * Drives the listening-test screens under Robolectric against an in-process test server whose
 * store, a set of JSON lists, is read and changed directly by the tests. Before each test, user
 * U1001 is written into the app database as logged in and the app is started. Screens are opened
 * either directly from an intent or through the app's ARouter routes. Each test then follows the
 * intent the screen launches to the next screen, and checks the extras, the visible text or the
 * records the server received. Controllers collected during a test are torn down and the login
 * records cleared after it.
 */
package com.gardavio.eng100.listentest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.gardavio.eng100.base.app.AppStartup;
import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.db.DeleteDao;
import com.gardavio.eng100.base.db.StudyRecordDao;
import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.gardavio.eng100.listentest.bean.BookInfo;
import com.gardavio.eng100.listentest.bean.SpecialBookInfo;
import com.gardavio.eng100.listentest.pro.book.BookListActivity;
import com.gardavio.eng100.listentest.pro.book.ListenExamRoomBookActivity;
import com.gardavio.eng100.listentest.pro.common.CommonQuestionActivity;
import com.gardavio.eng100.listentest.pro.question.QuestionV1Activity;
import com.gardavio.eng100.listentest.pro.sample.PayOrderActivity;
import com.gardavio.eng100.listentest.pro.sample.SampleTestActivity;
import com.gardavio.eng100.listentest.pro.special.GrammarTestActivity;
import com.gardavio.eng100.listentest.pro.special.ModifyTestActivity;
import com.gardavio.eng100.listentest.pro.special.SpecialBooksActivity;
import com.gardavio.eng100.listentest.pro.special.SpecialItemActivity;
import com.gardavio.eng100.listentest.pro.special.SpecialTestActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;
import stubserver.StubServer;
import testsupport.TestServer;

/** Listening-test books, papers, payment, similar questions and special training, against the stand-in server (user U1001). */
@RunWith(RobolectricTestRunner.class)
public class ListenTestBooksTest {
    /**
     * Robolectric's application context, shared by the helpers for database access, intents and
     * the connectivity shadow.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Every controller started during a test, so that logOut can destroy them in the order they
     * were opened.
     */
    private final java.util.List<ActivityController<?>> screens = new java.util.ArrayList<>();

    @Before
    public void logIn() {
        // The server handle is a field because the retry test restarts the server and reassigns
        // it.
        server = TestServer.start();
        // The login user is taken from the server's own user record, matched on UserCode, so the
        // app and the server agree on who is logged in.
        UserInfo user = new Gson().fromJson(server.store().user("UserCode", "U1001").getAsJsonObject("info"), UserInfo.class);
        StudyRecordDao dao = new StudyRecordDao(context);
        dao.saveStudent(user);
        // Saving both the student and a login record is what makes the app treat U1001 as logged
        // in; guestTappingPaperIsSentToLogin deletes these records to undo it.
        dao.saveLoginRecord(user);
        AppStartup.start();
        // Waits until startup has installed RxJava's global error handler, so no screen's request
        // runs before it exists.
        TestServer.await(() -> RxJavaPlugins.getErrorHandler() != null);
    }

    /** The app's database and event bus outlive a test: the screens are closed and the user logged out. */
    @After
    public void logOut() {
        // Each controller is stepped through pause, stop and destroy in lifecycle order, which
        // lets screens release what they registered.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        new DeleteDao(context).deleteLoginRecords();
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume. setClass changes the intent
        // passed in, so callers get it back pointing at the screen.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent.setClass(context, screen)).setup();
        screens.add(controller);
        return controller.get();
    }

    /** The activity the app's ARouter route leads to, started with the route's extras. */
    private <T extends Activity> T route(Class<T> screen, String path, String... extras) {
        Postcard card = ARouter.getInstance().build(path);
        // Extras are read as key/value pairs. With six strings the loop runs for i = 0, 2 and 4.
        // An odd last string has no partner and is skipped.
        for (int i = 0; i + 1 < extras.length; i += 2) card.withString(extras[i], extras[i + 1]);
        // completion resolves the path against the route table and fills in the destination. The
        // assert then fails if the path leads to any class other than the expected one.
        LogisticsCenter.completion(card);
        assertEquals(screen, card.getDestination());
        return start(screen, new Intent().putExtras(card.getExtras()));
    }

    private static Intent next(Activity from, Class<?> screen) {
        // peek leaves the intent queued, so it can be polled. getNextStartedActivity then takes it
        // off the queue, and a second call to next sees the following launch.
        TestServer.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Compares class names because the intent carries only a component name, not the class
        // itself.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The list row whose view `id` shows `text`. */
    private static View row(RecyclerView list, int id, String text) {
        // The await lambda's result is not kept, so once a row is bound the row is searched for a
        // second time.
        TestServer.await(() -> find(list, id, text) != null);
        return find(list, id, text);
    }

    private static View find(RecyclerView list, int id, String text) {
        // Only children currently attached to the RecyclerView are searched, so a row scrolled off
        // screen is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            // contentEquals compares against any CharSequence, including styled text, where equals
            // would compare only against a String.
            if (view != null && text.contentEquals(view.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Builds the extras SampleTestActivity reads: the book record from the server store converted
     * to BookInfo.TableBean, its code and name, and Page 5. The same Page value is what the browse
     * test expects a list tap to pass.
     */
    private Intent paperList(String bookCode) {
        JsonObject book = server.store().find("books", "BookCode", bookCode);
        // A missing book would make book null and fail here, so the code must exist in the store's
        // books list.
        return new Intent().putExtra("BookInfo", new Gson().fromJson(book, BookInfo.TableBean.class))
                .putExtra("BookCode", bookCode).putExtra("BookTitle", book.get("BookName").getAsString()).putExtra("Page", 5);
    }

    @Test
    public void browseBooksOpensPapersOfBook() {
        // bought here, by the test (and unpaid again below): the server's data holds no paid order
        JsonObject order = new Gson().fromJson("{OCode:'O9002',BookCode:'B1002',UCode:'U1001',OState:'1',IsDel:'0'}", JsonObject.class);
        // OState '1' is what marks this order as paid. The unpaid order created in
        // buyingBookLeavesOrderUnpaid carries "0".
        server.store().list("orders").add(order);
        BookListActivity books = start(BookListActivity.class, new Intent());
        row(books.findViewById(R.id.book_list_view), R.id.item_book_title, "八年级听力提高").performClick();
        Intent papers = next(books, SampleTestActivity.class);
        assertEquals("B1002", papers.getStringExtra("BookCode"));
        assertEquals(5, papers.getIntExtra("Page", 0));
        // the bought paper downloads and opens with its questions; without the paid order the server refuses it
        Intent open = practiseOpensTwoQuestions(papers, "八年级听力模拟试卷一");
        // Removing the order before reopening the same intent shows that access depends on the
        // order still being in the store.
        server.store().list("orders").remove(order);
        start(QuestionV1Activity.class, open);
        TestServer.await(() -> "试卷未购买".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void examRoomListsBoughtExamBooks() {
        // bought here, by the test: the server's data holds no paid order
        server.store().list("orders").add(new Gson().fromJson("{OCode:'O9001',BookCode:'B1003',UCode:'U1001',OState:'1',IsDel:'0'}", JsonObject.class));
        // Opened through its route rather than directly, which also checks that the path leads to
        // this screen.
        Activity room = route(ListenExamRoomBookActivity.class, "/listen/listenexamroombook");
        row(room.findViewById(R.id.listView), R.id.item_book_title, "中考听力考场模拟").performClick();
        Intent papers = next(room, SampleTestActivity.class);
        assertEquals("中考听力考场模拟", papers.getStringExtra("BookTitle"));
        // the bought paper downloads and opens with its questions
        practiseOpensTwoQuestions(papers, "中考听力考场模拟一");
    }

    /** Taps practice on the paper of the list (on Wi-Fi): it downloads and opens with its two questions; the intent that opened it. */
    private Intent practiseOpensTwoQuestions(Intent papers, String title) {
        onWifi();
        SampleTestActivity list = start(SampleTestActivity.class, papers);
        // The practice control sits inside the row, so the click goes to that child view rather
        // than to the row itself.
        row(list.findViewById(R.id.sample_list_view), R.id.tv_sample_title, title).findViewById(R.id.tvPractice).performClick();
        Intent open = next(list, QuestionV1Activity.class);
        QuestionV1Activity paper = start(QuestionV1Activity.class, open);
        // The page counter reading "2" is the sign that the download finished and the paper's two
        // questions loaded.
        TestServer.await(() -> "2".equals(((TextView) paper.findViewById(R.id.tv_pager_count)).getText().toString()));
        return open;
    }

    /** On Wi-Fi the download starts without asking. */
    private void onWifi() {
        // The arguments are detailed state, network type, subtype, availability and state, which
        // gives a connected, available Wi-Fi network.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void practiseFreePaperDownloadsThenOpensQuestions() {
        onWifi();
        SampleTestActivity papers = start(SampleTestActivity.class, paperList("B1001"));
        View paper = row(papers.findViewById(R.id.sample_list_view), R.id.tv_sample_title, "七年级听力模拟试卷一");
        paper.findViewById(R.id.tvPractice).performClick();
        Intent question = next(papers, QuestionV1Activity.class);
        // Free book B1001's first paper opens as question code Q1001 with Version "1".
        assertEquals("Q1001", question.getStringExtra("QCode"));
        assertEquals("1", question.getStringExtra("Version"));
    }

    @Test
    public void paperDownloadFailureOffersRetry() {
        onWifi();
        // The download task key joins the user code and the paper code. Removing an earlier task
        // and its file makes the click start a new download rather than reuse one.
        com.lzy.okserver.download.DownloadTask done = com.lzy.okserver.OkDownload.getInstance().getTask("U1001Q1001");
        if (done != null) done.remove(true);
        JsonObject paper = server.store().find("papers", "QCode", "Q1001");
        // Pointing the paper at a file path the server does not serve makes the download fail.
        paper.addProperty("DownLoadFileUrl", "/files/paper/missing.zip");
        try {
            SampleTestActivity papers = start(SampleTestActivity.class, paperList("B1001"));
            row(papers.findViewById(R.id.sample_list_view), R.id.tv_sample_title, "七年级听力模拟试卷一").findViewById(R.id.tvPractice).performClick();
            TestServer.await(() -> dialogShows("下载错误，点击重试"));
        } finally {
            // Restored in finally because the store object is changed in place, and other tests
            // download Q1001 from this path.
            paper.addProperty("DownLoadFileUrl", "/files/paper/Q1001.zip");
        }
    }

    @Test
    public void buyingBookLeavesOrderUnpaid() {
        SampleTestActivity papers = start(SampleTestActivity.class, paperList("B1002"));
        View paper = row(papers.findViewById(R.id.sample_list_view), R.id.tv_sample_title, "八年级听力模拟试卷一");
        // Tapping answer on an unbought paper leads to the order screen instead of the questions,
        // with the price as a string extra.
        paper.findViewById(R.id.tvAnswer).performClick();
        Intent order = next(papers, PayOrderActivity.class);
        assertEquals("4.90", order.getStringExtra("PayPrice"));

        PayOrderActivity pay = start(PayOrderActivity.class, order);
        pay.findViewById(R.id.llPayFor).performClick();
        // The payment sheet is a DialogFragment added with the tag "payDialog", so the test waits
        // for the fragment before reaching into its dialog.
        TestServer.await(() -> pay.getSupportFragmentManager().findFragmentByTag("payDialog") != null);
        Dialog sheet = ((DialogFragment) pay.getSupportFragmentManager().findFragmentByTag("payDialog")).getDialog();
        // rlZfb selects the payment method, which the assert below shows is recorded as PayCate
        // "1".
        sheet.findViewById(R.id.rlZfb).performClick();
        sheet.findViewById(R.id.btnPay).performClick();
        // The order is created on the server before payment is tried, so it exists with OState "0"
        // whatever payment returns.
        TestServer.await(() -> order("B1002") != null);
        assertEquals("0", order("B1002").get("OState").getAsString());
        assertEquals("1", order("B1002").get("PayCate").getAsString());
        // Alipay answers "cancelled": the sheet reports a failed payment and the book stays unpaid.
        TestServer.await(() -> dialogShows("支付失败"));
    }

    @Test
    public void guestTappingPaperIsSentToLogin() {
        // With the login records gone, the screen sees no logged-in user.
        new DeleteDao(context).deleteLoginRecords();
        SampleTestActivity papers = start(SampleTestActivity.class, paperList("B1002"));
        row(papers.findViewById(R.id.sample_list_view), R.id.tv_sample_title, "八年级听力模拟试卷一").findViewById(R.id.tvAnswer).performClick();
        // toPageName names the screen that sent the user to login.
        assertEquals("SampleTestActivity", next(papers, LoginActivity.class).getStringExtra("toPageName"));
    }

    /**
     * Returns the first order in the store with the given book code, or null if there is none. A
     * record without BookCode would throw here.
     */
    private JsonObject order(String bookCode) {
        for (JsonElement e : server.store().list("orders")) {
            if (bookCode.equals(e.getAsJsonObject().get("BookCode").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /** The latest dialog shows the text. */
    private static boolean dialogShows(String text) {
        // Only the most recently created dialog is checked, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // findViewsWithText matches views whose text contains the given string, ignoring case, so
        // the text need not be a view's whole text.
        if (dialog != null && dialog.isShowing()) dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void similarQuestionsAnsweredAreSaved() {
        // The route takes three pairs: item name, question code and answer code. The answer code
        // is what later finds the saved record.
        Activity similar = route(CommonQuestionActivity.class, "/listen/commonquestion", "itemName", "细节理解", "questionCode", "SIM101-1", "answerCode", "A1001");
        RecyclerView questions = similar.findViewById(R.id.questionListView);
        TestServer.await(() -> questions.getAdapter() != null && questions.getAdapter().getItemCount() == 2);
        for (int i = 0; i < 2; i++) {
            int index = i;
            // A view holder exists only for laid-out positions, so each question is scrolled to
            // and waited for before its option is clicked.
            questions.scrollToPosition(index);
            TestServer.await(() -> questions.findViewHolderForAdapterPosition(index) != null);
            questions.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.checkbox_tag_optionA).performClick();
        }
        // Answering both questions leads to a single saved record for the pair, not one record per
        // question.
        TestServer.await(() -> server.store().list("similarAnswers").size() == 1);
        JsonObject saved = server.store().list("similarAnswers").get(0).getAsJsonObject();
        assertEquals("1.5", saved.get("Mark").getAsString());
        // With two questions, a rate of 50.0 means one of the two option-A picks counted as right.
        assertEquals("50.0", saved.get("RightRate").getAsString());
        assertEquals("examination", saved.get("CallType").getAsString());
    }

    /** Answered while the server is down, the submit fails; tapping the error layout sends the same answers again. */
    @Test
    public void similarAnswersFailedToSubmitAreSentOnRetry() {
        // A different answer code from the test above keeps the two tests' saved records apart in
        // the lookup below.
        Activity similar = route(CommonQuestionActivity.class, "/listen/commonquestion", "itemName", "细节理解", "questionCode", "SIM101-1", "answerCode", "A1002");
        RecyclerView questions = similar.findViewById(R.id.questionListView);
        View error = similar.findViewById(R.id.netWorkLayout);
        TestServer.await(() -> questions.getAdapter() != null && questions.getAdapter().getItemCount() == 2);
        // The questions are answered and the error layout awaited inside restartAfter, so the
        // submit meets a server that is down.
        TestServer.restartAfter(() -> {
            for (int i = 0; i < 2; i++) {
                int index = i;
                questions.scrollToPosition(index);
                TestServer.await(() -> questions.findViewHolderForAdapterPosition(index) != null);
                questions.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.checkbox_tag_optionA).performClick();
            }
            TestServer.await(() -> error.getVisibility() == View.VISIBLE);
        });
        // A new server is started after the block, and its handle replaces the field, so the
        // lookups below read the new store.
        server = TestServer.start();
        error.performClick();
        // Found by answer code because the restarted server's store is searched for this test's
        // record alone.
        TestServer.await(() -> server.store().find("similarAnswers", "AnswerCode", "A1002") != null);
        assertEquals("1.5", server.store().find("similarAnswers", "AnswerCode", "A1002").get("Mark").getAsString());
    }

    @Test
    public void specialTrainingOpensClozeOfBook() {
        SpecialBooksActivity books = start(SpecialBooksActivity.class, new Intent());
        row(books.findViewById(R.id.listView), R.id.item_book_title, "中考阅读专项训练").performClick();
        Intent bank = next(books, SpecialItemActivity.class);
        // The book arrives as a parcelable SpecialBookInfo.TableBean rather than as a plain string
        // code.
        assertEquals("S1001", ((SpecialBookInfo.TableBean) bank.getParcelableExtra("SpecialBookInfo")).getBookCode());

        SpecialItemActivity items = start(SpecialItemActivity.class, bank);
        // Special items open from the download image in the row, not from the row itself.
        row(items.findViewById(R.id.listView), R.id.tv_sample_title, "阅读填空一").findViewById(R.id.image_download_sample).performClick();
        SpecialTestActivity cloze = start(SpecialTestActivity.class, next(items, SpecialTestActivity.class));
        assertEquals("阅读填空一", ((TextView) cloze.findViewById(R.id.toolbarTitle)).getText().toString());
        // The first option's text shows that the cloze content loaded, not just the screen.
        assertTrue(((TextView) cloze.findViewById(R.id.tv_optionA)).getText().toString().startsWith("He goes"));
    }

    @Test
    public void grammarPanelKeepsItsHeightWhenTheUserComesBack() {
        SpecialBooksActivity books = start(SpecialBooksActivity.class, new Intent());
        row(books.findViewById(R.id.listView), R.id.item_book_title, "中考阅读专项训练").performClick();
        SpecialItemActivity items = start(SpecialItemActivity.class, next(books, SpecialItemActivity.class));
        row(items.findViewById(R.id.listView), R.id.tv_sample_title, "语法填空一").findViewById(R.id.image_download_sample).performClick();
        // Built here rather than through start because the controller itself is needed for pause
        // and resume; it is still added to screens for teardown.
        ActivityController<GrammarTestActivity> grammar = Robolectric.buildActivity(GrammarTestActivity.class, next(items, GrammarTestActivity.class)).setup();
        screens.add(grammar);
        View panel = grammar.get().findViewById(R.id.nestContainer);
        // Runs main-looper tasks due within one second, so any height set after layout is in place
        // before it is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        int height = panel.getLayoutParams().height;
        // Pause then resume stands for the user leaving the screen and coming back.
        grammar.pause().resume();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(height, panel.getLayoutParams().height);
    }

    /** Real text measure (native graphics): the toolbar's 提交, pinned by each special test to 45x25dp, is laid out in full. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void specialTestsShowSubmitInFull() {
        SpecialBooksActivity books = start(SpecialBooksActivity.class, new Intent());
        row(books.findViewById(R.id.listView), R.id.item_book_title, "中考阅读专项训练").performClick();
        SpecialItemActivity items = start(SpecialItemActivity.class, next(books, SpecialItemActivity.class));
        String[] titles = {"阅读填空一", "语法填空一", "短文改错一"};
        Class<?>[] tests = {SpecialTestActivity.class, GrammarTestActivity.class, ModifyTestActivity.class};
        for (int i = 0; i < 3; i++) {
            row(items.findViewById(R.id.listView), R.id.tv_sample_title, titles[i]).findViewById(R.id.image_download_sample).performClick();
            // Each title opens a different screen class. asSubclass lets the Class<?> array entry
            // pass through start's Activity bound.
            TextView submit = start(tests[i].asSubclass(Activity.class), next(items, tests[i])).findViewById(R.id.toolbarRanking);
            // Waits for both a text layout and a laid-out view, since either can be missing right
            // after start.
            TestServer.await(() -> submit.getLayout() != null && submit.getHeight() > 0);
            assertEquals(titles[i], 1, submit.getLayout().getLineCount());
            // The text layout must fit in the content height, which is the view's height minus its
            // top and bottom padding.
            assertTrue(titles[i], submit.getLayout().getHeight() <= submit.getHeight() - submit.getTotalPaddingTop() - submit.getTotalPaddingBottom());
        }
    }

    /** Its answer failing to load, an exam the user has answered opens on the paper's entry screen, in exam mode. */
    @Test
    public void answeredExamWhoseAnswerFailsToLoadOpensItsEntryScreen() {
        // An answer record of type 2 for Q1001 makes the first paper count as answered by U1001.
        JsonObject answer = new Gson().fromJson(
                "{AnswerCode:'R9',UCode:'U1001',QuestionCode:'Q1001',AnswerType:'2',AnswerDate:'2024-09-02 10:00:00',Mark:'9'}", JsonObject.class);
        server.store().list("answers").add(answer);
        try {
            SampleTestActivity papers = start(SampleTestActivity.class, paperList("B1001"));
            // The row is awaited so the list holds its papers before the callback below refers to
            // index 0.
            row(papers.findViewById(R.id.sample_list_view), R.id.tv_sample_title, "七年级听力模拟试卷一");
            // as the presenter reports a failed answer request of 答题 (answer type 2) for the list's first paper
            papers.onOrderCreated(0, "2", "访问失败！");
            // The entry screen receives AnswerType "2", so it opens in exam mode.
            assertEquals("2", next(papers, com.gardavio.eng100.listentest.pro.question.QuestionFirstActivity.class).getStringExtra("AnswerType"));
        } finally {
            // Removed in finally so later tests see Q1001 with no answer record.
            server.store().list("answers").remove(answer);
        }
    }
}
