/*
 * Exercises the profile, class, homework, analysis, coupon and book screens from start to finish
 * against the stub server. logIn copies a seed user's server record into the local student and
 * login tables. Each test then starts a screen with Robolectric, acts on its views and waits until
 * either the server's JSON records or the UI change. Several tests change the server's own JSON
 * objects and put the old values back at the end, so later tests find the seed data as before.
 * Main-screen tabs are reached through a real MainActivity with tab-host shadows, and screens that
 * route through ARouter need startUp first.
 */
package com.gardavio.eng100.listening.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.db.DBTable;
import com.gardavio.eng100.base.db.DbManager;
import com.gardavio.eng100.base.db.DeleteDao;
import com.gardavio.eng100.base.db.StudyRecordDao;
import com.gardavio.eng100.base.ui.web.LoadWebActivity;
import com.gardavio.eng100.listening.MainScreenTest;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.pro.main.view.MainActivity;
import com.gardavio.eng100.listening.pro.homework.ClassManagerActivity;
import com.gardavio.eng100.listening.pro.homework.EditClassCodeActivity;
import com.gardavio.eng100.listening.pro.homework.StuAddClassActivity;
import com.gardavio.eng100.listening.pro.mine.AboutActivity;
import com.gardavio.eng100.listening.pro.mine.ClassCodeEditActivity;
import com.gardavio.eng100.listening.pro.mine.IntroductionActivity;
import com.gardavio.eng100.listening.pro.mine.MineFragment;
import com.gardavio.eng100.listening.pro.mine.MineInfoEditActivity;
import com.gardavio.eng100.listening.pro.mine.NewsActivity;
import com.gardavio.eng100.listening.pro.mine.RankListActivity;
import com.gardavio.eng100.listening.pro.mine.SuggestActivity;
import com.alibaba.android.arouter.launcher.ARouter;
import com.gardavio.eng100.base.app.AppStartup;
import com.gardavio.eng100.base.constant.PrefKeys;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.listening.pro.homework.HomeworkDownloadActivity;
import com.gardavio.eng100.listening.pro.homework.HomeworkFragment;
import com.gardavio.eng100.listening.pro.homework.HomeworkReviewActivity;
import com.gardavio.eng100.listening.pro.mine.DownloadRecordActivity;
import com.gardavio.eng100.listening.pro.mine.QuestionCardDetailFragment;
import com.gardavio.eng100.listening.pro.mine.SampleAnalyseFragment;
import com.gardavio.eng100.listening.pro.mine.StudyAnalyFragment;
import com.gardavio.eng100.listening.pro.mine.SampleListFragment;
import com.gardavio.eng100.listening.pro.mine.StudyAnalyseCenterActivity;
import com.gardavio.eng100.listening.pro.mine.StudyAnalyseOtherActivity;
import com.gardavio.eng100.listentest.pro.question.QuestionRealModelActivity;
import com.gardavio.eng100.listentest.pro.question.QuestionV1Activity;
import androidx.recyclerview.widget.RecyclerView;
import com.gardavio.eng100.listening.pro.mine.MyBookActivity;
import com.gardavio.eng100.listening.pro.mine.MyCouponActivity;
import com.gardavio.eng100.listentest.pro.book.BookListActivity;
import com.gardavio.eng100.listentest.pro.sample.PayOrderActivity;
import com.gardavio.eng100.listentest.pro.sample.SampleTestActivity;
import com.google.gson.Gson;
import com.wh.listen.special.ListenSpecialQuestionActivity;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import testsupport.TestServer;

/** The mine and homework part's jobs through its screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MineHomeworkTest {
    /**
     * The Application context, used for the DAOs, for explicit intents and for system services.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Set only by tab(), and left null otherwise, so logOut knows whether a MainActivity must be
     * torn down.
     */
    private org.robolectric.android.controller.ActivityController<MainActivity> host;

    @Before
    public void setUp() {
        server = TestServer.start();
        // Sticky events outlive a test on the default bus, so they are removed before a screen can
        // register and receive one left by an earlier test.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** The local database outlives a test: leave no login and no student row behind. */
    @After
    public void logOut() {
        // Moves the main screen through pause, stop and destroy in lifecycle order, so it does not
        // stay alive into the next test.
        if (host != null) host.pause().stop().destroy();
        new DeleteDao(context).deleteLoginRecords();
        // A null where clause deletes every student row, and the database is closed again
        // afterwards.
        DbManager.getInstance().openDatabase().delete(DBTable.STUDENT.value(), null, null);
        DbManager.getInstance().closeDatabase();
    }

    /** Logs a seed user in as the app does after /Users/Login/ (student and login rows). */
    private JsonObject logIn(String userCode) {
        // Gson maps the server's info object onto UserInfo by field name, giving the same record
        // the app would save after logging in.
        UserInfo user = new Gson().fromJson(info(userCode), UserInfo.class);
        StudyRecordDao dao = new StudyRecordDao(context);
        dao.saveStudent(user);
        dao.saveLoginRecord(user);
        // Looks the info up again and returns it, so callers hold the server's own object and can
        // watch the server change it.
        return info(userCode);
    }

    private JsonObject info(String userCode) {
        // Finds the account whose UserCode matches and returns its info member; changes made to it
        // change what the server returns.
        return server.store().user("UserCode", userCode).getAsJsonObject("info");
    }

    private <T extends Activity> T start(Class<T> screen, Intent extras) {
        // setClass points the intent at the screen but keeps its extras and action, so an intent
        // taken from another screen can be started as it is.
        return Robolectric.buildActivity(screen, extras.setClass(context, screen)).setup().get();
    }

    private static Intent next(Activity from, Class<?> screen) {
        // Takes the next recorded start from that activity and checks its target class; if nothing
        // was started, the lookup is null and the call throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void pick(AppCompatActivity a, int position) {
        // Lets a choice dialog that was just requested attach before the fragments are scanned.
        ShadowLooper.idleMainLooper();
        for (androidx.fragment.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Uses the first DialogFragment that has a dialog, and passes the position as both
            // position and id, as a tap on that row would.
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                ListView list = ((DialogFragment) f).getDialog().findViewById(com.gardavio.eng100.listening.R.id.selectListView);
                list.performItemClick(list.getChildAt(position), position, position);
                return;
            }
        }
        throw new AssertionError("no choice dialog");
    }

    private static void awaitToast(String text) {
        // Compares only the latest toast, so it waits until the expected text is the most recent
        // one.
        TestServer.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void joinClassWithCodeAndRealName() {
        JsonObject me = logIn("U1005");
        // from=0 is the value the homework tab passes when the user has no class, as
        // homeworkTabWithoutClassAsksForClassCode checks.
        EditClassCodeActivity edit = start(EditClassCodeActivity.class, new Intent().putExtra("from", 0));
        ((TextView) edit.findViewById(R.id.editClassCode)).setText("C1001");
        edit.findViewById(R.id.btnActionSave).performClick();
        // A code that is found closes this screen and starts the add-class screen, whose intent
        // carries the school and class shown next.
        TestServer.await(edit::isFinishing);
        StuAddClassActivity add = start(StuAddClassActivity.class, next(edit, StuAddClassActivity.class));
        assertEquals("示例中学", text(add, R.id.tvSchoolName));
        assertEquals("七年级1班", text(add, R.id.tvGradeClassName));
        ((TextView) add.findViewById(R.id.editStuName)).setText("李华");
        add.findViewById(R.id.btnFinishUpload).performClick();
        // Waits until the server record holds the name that was sent, then checks that it also
        // joined C1001.
        TestServer.await(() -> "李华".equals(me.get("RealName").getAsString()));
        assertEquals("C1001", me.get("ClassCode").getAsString());
        // edited again while the success note shows: the name the server took is the one stored
        TestServer.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.gardavio.eng100.base.ui.ToastDialog);
        ((TextView) add.findViewById(R.id.editStuName)).setText("李小华");
        // Moving the clock one second lets the success note close and the screen finish. The
        // stored name must still be the one the server took, not the later edit.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(add.isFinishing());
        assertEquals("李华", new com.gardavio.eng100.base.db.LocalDbDao(context).getStudentByUserCode("U1005").getRealName());
        // Clears the class again so later tests find U1005 with no class.
        me.addProperty("ClassCode", "");
    }

    @Test
    public void wrongClassCodeShowsServerMessage() {
        logIn("U1005");
        // No from extra is sent, so the screen uses its default.
        EditClassCodeActivity edit = start(EditClassCodeActivity.class, new Intent());
        ((TextView) edit.findViewById(R.id.editClassCode)).setText("X0000");
        edit.findViewById(R.id.btnActionSave).performClick();
        // The toast shows the server's message for an unknown code, and the screen stays open for
        // a retry.
        awaitToast("班级码不存在，请核对后重新输入");
        assertFalse(edit.isFinishing());
    }

    @Test
    public void leaveClass() {
        JsonObject me = logIn("U1006");
        ClassManagerActivity manager = start(ClassManagerActivity.class, new Intent().putExtra("from", 1));
        // Waits for the class details to load from the server before the delete row is tapped.
        TestServer.await(() -> "C1001".equals(text(manager, R.id.tvClassCode)));
        assertEquals("王老师", text(manager, R.id.tvTeacherName));
        manager.findViewById(R.id.llBottomDelete).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) manager.getSupportFragmentManager().findFragmentByTag("backwindowdialog");
        // Confirms through the right button of the prompt shown under the backwindowdialog tag.
        dialog.getDialog().findViewById(com.gardavio.eng100.base.R.id.tvActionRight).performClick();
        TestServer.await(() -> me.get("ClassCode").getAsString().isEmpty());
        // Puts the class fields back so later tests find U1006 in C1001.
        me.addProperty("ClassCode", "C1001");
        me.addProperty("ClassStr", "1班");
    }

    @Test
    public void editGenderInProfile() {
        JsonObject me = logIn("U1005");
        MineInfoEditActivity edit = start(MineInfoEditActivity.class, new Intent());
        // Waits for the seed gender to show before changing it.
        TestServer.await(() -> "女生".equals(text(edit, R.id.tvGender)));
        edit.findViewById(R.id.consGender).performClick();
        // Choice position 1 becomes Gender 1 on the server, and the screen then shows the matching
        // label.
        pick(edit, 1);
        TestServer.await(() -> me.get("Gender").getAsInt() == 1);
        TestServer.await(() -> "男生".equals(text(edit, R.id.tvGender)));
        // Restores the seed gender of 0.
        me.addProperty("Gender", 0);
    }

    @Test
    public void editNameInProfile() {
        JsonObject me = logIn("U1005");
        // Kept so the seed name can be restored at the end.
        String name = me.get("RealName").getAsString();
        MineInfoEditActivity edit = start(MineInfoEditActivity.class, new Intent());
        edit.findViewById(R.id.consStuName).performClick();
        ShadowLooper.idleMainLooper();
        // The name editor opens as a fragment in rlContainer of the same activity, so it is found
        // there, not as a new screen.
        View page = edit.getSupportFragmentManager().findFragmentById(R.id.rlContainer).getView();
        ((TextView) page.findViewById(R.id.editModify)).setText("王小华");
        page.findViewById(R.id.btnModify).performClick();
        TestServer.await(() -> "王小华".equals(me.get("RealName").getAsString()));
        assertEquals("", me.get("SchoolName").getAsString());
        me.addProperty("RealName", name);
    }

    @Test
    public void activationCodeIsRefused() {
        logIn("U1001");
        Intent action = new Intent("com.gardavio.eng100.intent.action.app.classcode").addCategory("eng100").addCategory("gardavio")
                .putExtra("from", 1).putExtra("BookCode", "B1002");
        // The screen is reached through an implicit intent with this action and both categories.
        // The package manager check makes sure the manifest resolves it, and the same intent then
        // builds the screen with BookCode B1002.
        assertEquals(ClassCodeEditActivity.class.getName(), context.getPackageManager().resolveActivity(action, 0).activityInfo.name);
        ClassCodeEditActivity edit = Robolectric.buildActivity(ClassCodeEditActivity.class, action).setup().get();
        ((TextView) edit.findViewById(R.id.editClassCode)).setText("JH100201");
        edit.findViewById(R.id.btnActionSave).performClick();
        // the licence server's stand-in refuses every code: the screen stays, no order is made
        TestServer.await(() -> "激活码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
        assertEquals(0, server.store().list("orders").size());
    }

    @Test
    public void rankingOfMyClass() {
        logIn("U1001");
        // Adds another student's answer so the ranking has more than one row.
        server.store().list("answers").add(new Gson().fromJson(
                "{AnswerCode:'A9001',UCode:'U1006',QuestionCode:'Q1001',Mark:'20',RightRate:'80',WorkID:''}", JsonObject.class));
        RankListActivity rank = start(RankListActivity.class, new Intent());
        androidx.recyclerview.widget.RecyclerView list = rank.findViewById(R.id.rankListView);
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        // measure(0, 0) leaves both sides unspecified, and laying out at 480x4000 gives every row
        // room to bind, so getChildAt(1) is the second entry.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        assertEquals("陈小东", ((TextView) list.getChildAt(1).findViewById(R.id.tvNickName)).getText().toString());
        // The rank screen is also declared for the listen-test action, which is checked through
        // the package manager.
        Intent action = new Intent("com.gardavio.eng100.intent.action.listen_test.rank").addCategory("eng100").addCategory("listentest");
        assertEquals(RankListActivity.class.getName(), context.getPackageManager().resolveActivity(action, 0).activityInfo.name);
    }

    @Test
    public void feedbackOffersQqChat() {
        SuggestActivity suggest = start(SuggestActivity.class, new Intent());
        // Only the "V " prefix is checked; the version number after it is not.
        assertTrue(text(suggest, R.id.tvAppVersion).startsWith("V "));
        suggest.findViewById(R.id.btnQQ).performClick();
        // When the chat app is not installed on the device, tapping the button only shows a toast.
        assertEquals("您没有安装QQ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutOpensIntroductionAndPolicies() {
        AboutActivity about = start(AboutActivity.class, new Intent());
        about.findViewById(R.id.llUserPolicy).performClick();
        // next takes the recorded starts in order, so the policy page must be taken before the
        // introduction row is tapped.
        Intent web = next(about, LoadWebActivity.class);
        // Only the path and id=1 are checked, because the host part comes from the server's base
        // URL.
        assertTrue(web.getStringExtra("url").endsWith("/AgreeMent/Index/?id=1"));
        about.findViewById(R.id.llCompanyIntroduce).performClick();
        IntroductionActivity intro = start(IntroductionActivity.class, next(about, IntroductionActivity.class));
        assertEquals("公司介绍", text(intro, R.id.toolbarTitle));
    }

    @Test
    public void messagesAreEmpty() {
        NewsActivity news = start(NewsActivity.class, new Intent());
        assertEquals("消息", text(news, R.id.toolbarTitle));
        // The visible netWorkLayout is taken here as the empty state of the messages screen.
        assertEquals(View.VISIBLE, news.findViewById(R.id.netWorkLayout).getVisibility());
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not bound, so the
        // list is first laid out large enough to bind the rows the tests use.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static RecyclerView page(AppCompatActivity a, Class<?> type) {
        for (androidx.fragment.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Returns sample_list_view from the first fragment of the given type. That fragment
            // must already have a view, or getView returns null and the lookup throws.
            if (type.isInstance(f)) return f.getView().findViewById(R.id.sample_list_view);
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private JsonObject answer(String json) {
        JsonObject a = new Gson().fromJson(json, JsonObject.class);
        // Added to the server's own answers list, so it stays there unless the caller removes it.
        server.store().list("answers").add(a);
        return a;
    }

    /** Starts up as the app does; ARouter keeps the Application of its first start in this JVM: forget it first. */
    private static void startUp() {
        // destroy throws when ARouter has not started in this JVM; any RuntimeException is taken
        // as that case.
        ARouter.openDebug();
        try {
            ARouter.getInstance().destroy();
        } catch (RuntimeException notStartedYet) {
            // first start in this JVM
        }
        AppStartup.start();
        // the push token is saved after ARouter has started
        TestServer.await(() -> !SpUtils.getString(PrefKeys.systemSharedName, PrefKeys.deviceToken).isEmpty());
    }

    /** The main screen on the tab the user taps (its tab host runs for real: see MainScreenTest). */
    private <T> T tab(int index, Class<T> type) {
        // Kept in host so logOut can destroy this MainActivity after the test.
        host = Robolectric.buildActivity(MainActivity.class).setup();
        ((android.widget.TabHost) host.get().findViewById(android.R.id.tabhost)).setCurrentTab(index);
        // Switching the tab creates that tab's fragment, and idling the looper commits the
        // transaction before the fragments are scanned.
        ShadowLooper.idleMainLooper();
        for (androidx.fragment.app.Fragment f : host.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    @Test
    @Config(shadows = {MainScreenTest.RealTabHost.class, MainScreenTest.RealTabSpec.class})
    public void homeworkTabListsClassHomeworkAndOpensOne() {
        logIn("U1001");
        // Index 1 is the homework tab and index 2 the mine tab, as the tests here use them.
        HomeworkFragment tab = tab(1, HomeworkFragment.class);
        RecyclerView list = tab.getView().findViewById(R.id.listView);
        // U1001's class has three homework entries in the seed.
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        View first = row(list, 0).itemView;
        assertEquals("七年级听力模拟试卷一", ((TextView) first.findViewById(R.id.tvQuestionTitle)).getText().toString());
        // The third entry has not started, so tapping it only shows a toast and records no start.
        // The first entry then opens its download screen with W1003.
        row(list, 2).itemView.findViewById(R.id.consHomework).performClick();
        assertEquals("该作业暂未开始！", ShadowToast.getTextOfLatestToast());
        first.findViewById(R.id.consHomework).performClick();
        assertEquals("W1003", next(tab.getActivity(), HomeworkDownloadActivity.class).getStringExtra("WorkID"));
    }

    @Test
    @Config(shadows = {MainScreenTest.RealTabHost.class, MainScreenTest.RealTabSpec.class})
    public void homeworkTabWithoutClassAsksForClassCode() {
        logIn("U1005");
        HomeworkFragment tab = tab(1, HomeworkFragment.class);
        TextView prompt = tab.getView().findViewById(R.id.tvPrompt);
        // The prompt text comes from the app's resources when the user has no class.
        TestServer.await(() -> context.getString(R.string.DontCreateClassPrompt).equals(prompt.getText().toString()));
        tab.getView().findViewById(R.id.consBtnContainer).performClick();
        // The default of -1 makes a missing extra fail the check against 0.
        assertEquals(0, next(tab.getActivity(), EditClassCodeActivity.class).getIntExtra("from", -1));
    }

    @Test
    @Config(shadows = {MainScreenTest.RealTabHost.class, MainScreenTest.RealTabSpec.class})
    public void mineTabShowsMeAndOpensMyClass() {
        logIn("U1001");
        View mine = tab(2, MineFragment.class).getView();
        TextView name = mine.findViewById(R.id.tv_stu_name);
        TestServer.await(() -> "张小明".equals(name.getText().toString()));
        assertEquals("示例中学", ((TextView) mine.findViewById(R.id.tv_stu_school)).getText().toString());
        assertEquals("我的班级", ((TextView) mine.findViewById(R.id.tv_classCode_list)).getText().toString());
        // The study-analysis entry is hidden for this student.
        assertEquals(View.GONE, mine.findViewById(R.id.consStudyAnalyse).getVisibility());
        mine.findViewById(R.id.consClassCode).performClick();
        // The fragment starts the screen through its hosting MainActivity, so the recorded intent
        // is read from host.
        next(host.get(), ClassManagerActivity.class);
    }

    @Test
    @Config(shadows = {MainScreenTest.RealTabHost.class, MainScreenTest.RealTabSpec.class})
    public void teacherCopiesClassCodeFromMineTab() {
        logIn("U1003");
        View mine = tab(2, MineFragment.class).getView();
        TextView entry = mine.findViewById(R.id.tv_classCode_list);
        TestServer.await(() -> "班级码".equals(entry.getText().toString()));
        mine.findViewById(R.id.consClassCode).performClick();
        android.view.ViewGroup codes = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.llClassCodeContainer);
        codes.getChildAt(0).performClick();
        // Tapping a code row copies the class label and code, separated by three spaces, to the
        // clipboard.
        assertEquals("1班   C1001", ((android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }

    @Test
    @Config(shadows = {MainScreenTest.RealTabHost.class, MainScreenTest.RealTabSpec.class})
    public void teacherSeesAClassWithoutCodeInTheClassCodeList() {
        // deepCopy leaves the server record unchanged, so only the local student row lists two
        // classes.
        JsonObject me = logIn("U1003").deepCopy();
        me.addProperty("ClassStr", "1班、2班");
        new StudyRecordDao(context).saveStudent(new Gson().fromJson(me, UserInfo.class));
        View mine = tab(2, MineFragment.class).getView();
        TextView entry = mine.findViewById(R.id.tv_classCode_list);
        TestServer.await(() -> "班级码".equals(entry.getText().toString()));
        mine.findViewById(R.id.consClassCode).performClick();
        android.view.ViewGroup codes = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.llClassCodeContainer);
        // Both classes in ClassStr get a row, including the one the server gives no code for.
        assertEquals(2, codes.getChildCount());
    }

    @Test
    public void newHomeworkDownloadsPaperThenShowsItsPreview() {
        logIn("U1001");
        // The download flow needs the app's startup work, ARouter included, done after login.
        startUp();
        HomeworkDownloadActivity download = start(HomeworkDownloadActivity.class, new Intent().putExtra("WorkID", "W1003")
                .putExtra("WorkType", "1").putExtra("IsAnswered", "false").putExtra("Status", "1"));
        // The download finishes on its own and starts the next screen; peek leaves that intent for
        // next.
        TestServer.await(() -> shadowOf(download).peekNextStartedActivity() != null);
        Intent review = next(download, HomeworkReviewActivity.class);
        assertEquals("七年级听力模拟试卷一", review.getStringExtra("qPTitle"));
        // The review page points at a file on the stub server, so the expected URL is built from
        // its base URL.
        assertEquals(server.baseUrl() + "/files/web/page.html", review.getStringExtra("reviewUrl"));
    }

    @Test
    public void specialHomeworkDownloadsUnitThenOpensItsQuestions() {
        logIn("U1001");
        startUp();
        HomeworkDownloadActivity download = start(HomeworkDownloadActivity.class, new Intent().putExtra("WorkID", "W1002")
                .putExtra("WorkType", "3").putExtra("IsAnswered", "false").putExtra("Status", "1"));
        TestServer.await(() -> shadowOf(download).peekNextStartedActivity() != null);
        Intent questions = next(download, ListenSpecialQuestionActivity.class);
        // WorkType 3 leads to the unit's question screen instead of a review page, and W1002 names
        // unit S70111.
        assertEquals("S70111", questions.getStringExtra("UnitCode"));
        assertEquals("W1002", questions.getStringExtra("WorkID"));
    }

    @Test
    public void homeworkOfUnboughtBookAsksToPay() {
        logIn("U1006");
        startUp();
        // Copies W1003 under a new WorkID and moves it to B1002, a book U1006 has not bought, so
        // opening it should ask for payment.
        JsonObject work = server.store().find("homework", "WorkID", "W1003").deepCopy();
        work.addProperty("WorkID", "W9001");
        work.addProperty("BookCode", "B1002");
        server.store().list("homework").add(work);
        HomeworkDownloadActivity download = start(HomeworkDownloadActivity.class, new Intent().putExtra("WorkID", "W9001").putExtra("WorkType", "1"));
        TestServer.await(() -> shadowOf(download).peekNextStartedActivity() != null);
        // Removed as soon as the start is seen, so later tests do not list the extra homework.
        server.store().list("homework").remove(work);
        Intent pay = next(download, PayOrderActivity.class);
        assertEquals("B1002", pay.getStringExtra("BookCode"));
        // The price is passed as a string with two decimals.
        assertEquals("9.90", pay.getStringExtra("PayPrice"));
    }

    @Test
    public void reviewFinishedHomeworkAndRedo() {
        logIn("U1001");
        startUp();
        String url = server.baseUrl() + "/files/web/page.html";
        // Builds the review route with every extra the screen reads and navigates to it. ARouter
        // starts the activity through the Application, so the intent is read from the
        // application's shadow and then used to build the screen.
        ARouter.getInstance().build("/homework/review").withString("reviewUrl", url).withString("qPTitle", "七年级听力模拟试卷一")
                .withString("workType", "1").withString("version", "1").withString("workID", "W1003").withString("bookCode", "B1001")
                .withString("qPCode", "Q1001").withString("bookType", "2").navigation();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        HomeworkReviewActivity review = start(HomeworkReviewActivity.class, started);
        assertEquals("七年级听力模拟试卷一", text(review, R.id.toolbarTitle));
        // The web view must have loaded exactly the URL passed in the route.
        assertEquals(url, ((com.gardavio.eng100.base.view.ProgressWebView) review.findViewById(R.id.reviewQuestionWebView)).getUrl());
        review.findViewById(R.id.actionBtn).performClick();
        // The redo button opens the real-model question screen, which receives the paper code and
        // the homework code.
        Intent redo = next(review, QuestionRealModelActivity.class);
        assertEquals("Q1001", redo.getStringExtra("QCode"));
        assertEquals("W1003", redo.getStringExtra("WorkID"));
    }

    @Test
    public void answerRecordsOpenThePaper() {
        logIn("U1001");
        // Saves a local record for Q1001 that becomes the first row of the records list;
        // deleteSamples removes it again once the intent is taken.
        new StudyRecordDao(context).saveSampleTitle("Q1001", "T.mp3", "七年级听力模拟试卷一", "U1001", "2", "B1001", "七年级听力训练", "{}");
        DownloadRecordActivity records = start(DownloadRecordActivity.class, new Intent().putExtra("ModelType", 1));
        RecyclerView list = records.findViewById(R.id.recordList);
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        row(list, 0).itemView.performClick();
        Intent paper = next(records, QuestionV1Activity.class);
        new DeleteDao(context).deleteSamples();
        // The paper opens at the first question, index 0.
        assertEquals(0, paper.getIntExtra("QuestionIndex", -1));
        assertEquals("七年级听力训练", paper.getStringExtra("BookTitle"));
        QuestionV1Activity questions = start(QuestionV1Activity.class, paper);
        // Waits for the pager count to show 10 for Q1001.
        TestServer.await(() -> "10".equals(text(questions, R.id.tv_pager_count)));
    }

    @Test
    public void teacherAnalysesAPaperByStudentAndQuestion() {
        logIn("U1003");
        // The right answers A,B,C are compared with the given answers A,B,A, so the third question
        // is wrong.
        answer("{AnswerCode:'A9101',UCode:'U1006',QuestionCode:'Q9001',Mark:'18',RightRate:'66',AnswerType:'1',RightAnswer:'A,B,C',UserAnswer:'A,B,A',WorkID:''}");
        StudyAnalyseCenterActivity center = start(StudyAnalyseCenterActivity.class, new Intent().putExtra("QuestionCode", "Q9001")
                .putExtra("ClassCode", "C1001").putExtra("SampleTitle", "试卷一").putExtra("AnswerType", "1"));
        // Lets the center's page fragments attach before their lists are looked up.
        ShadowLooper.idleMainLooper();
        RecyclerView students = page(center, StudyAnalyFragment.class);
        TestServer.await(() -> students.getAdapter() != null && students.getAdapter().getItemCount() == 1);
        assertEquals("陈小东", ((TextView) row(students, 0).itemView.findViewById(R.id.tvStuName)).getText().toString());
        assertEquals("5.4", ((TextView) row(students, 0).itemView.findViewById(R.id.tvRight)).getText().toString());
        RecyclerView questions = page(center, SampleAnalyseFragment.class);
        TestServer.await(() -> questions.getAdapter() != null && questions.getAdapter().getItemCount() == 4);
        assertEquals("0%", ((TextView) row(questions, 3).itemView.findViewById(R.id.tvRight)).getText().toString());
        row(students, 0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        // Tapping a student adds the question-card fragment under its tag.
        assertTrue(center.getSupportFragmentManager().findFragmentByTag("questionCardDetailFragment") instanceof QuestionCardDetailFragment);
    }

    @Test
    public void questionCardCountsEveryQuestionOfAPaperOfTwentyOne() {
        logIn("U1003");
        // Twenty-one answers that all match, so the card should count 21 right.
        String all = "A,B,C,D,A,B,C,D,A,B,C,D,A,B,C,D,A,B,C,D,A";
        JsonObject a = answer("{AnswerCode:'A9104',UCode:'U1006',QuestionCode:'Q9002',Mark:'31.5',RightRate:'100',AnswerType:'1',RightAnswer:'" + all + "',UserAnswer:'" + all + "',WorkID:''}");
        StudyAnalyseCenterActivity center = start(StudyAnalyseCenterActivity.class, new Intent().putExtra("QuestionCode", "Q9002")
                .putExtra("ClassCode", "C1001").putExtra("SampleTitle", "试卷二").putExtra("AnswerType", "1"));
        ShadowLooper.idleMainLooper();
        RecyclerView students = page(center, StudyAnalyFragment.class);
        TestServer.await(() -> students.getAdapter() != null && students.getAdapter().getItemCount() == 1);
        // Removed once the student row is listed, so later tests do not see this answer; the card
        // below must still show all 21 as right.
        server.store().list("answers").remove(a);
        row(students, 0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        View card = center.getSupportFragmentManager().findFragmentByTag("questionCardDetailFragment").getView();
        assertEquals("正确21题", ((TextView) card.findViewById(R.id.tvRightCount)).getText().toString());
    }

    @Test
    public void teacherListsTestsUnderTestAndPracticesUnderPractice() {
        logIn("U1003");
        answer("{AnswerCode:'A9102',UCode:'U1004',QuestionCode:'Q1001',RightRate:'13',AnswerType:'1',WorkID:''}");
        // U1004 answers with type 1 at 13% and U1006 with type 2 at 90%. The assertions expect the
        // test button to list 90% and the practice button 13%, so type 2 counts as a test and type
        // 1 as practice.
        answer("{AnswerCode:'A9103',UCode:'U1006',QuestionCode:'Q1001',RightRate:'90',AnswerType:'2',WorkID:''}");
        StudyAnalyseOtherActivity analysis = start(StudyAnalyseOtherActivity.class, new Intent());
        RecyclerView books = analysis.findViewById(R.id.stuListView);
        // Four book rows are expected, and the checks use row 3.
        TestServer.await(() -> books.getAdapter() != null && books.getAdapter().getItemCount() == 4);
        View row = row(books, 3).itemView;
        assertEquals("测试", ((TextView) row.findViewById(R.id.tvAnswer)).getText().toString());
        assertEquals("90%", rateListedBy(analysis, row.findViewById(R.id.tvAnswer)));
        assertEquals("练习", ((TextView) row.findViewById(R.id.tvPractice)).getText().toString());
        assertEquals("13%", rateListedBy(analysis, row.findViewById(R.id.tvPractice)));
    }

    /** Taps a book's button, reads the right rate its paper list shows for the book's one paper, and goes back. */
    private static String rateListedBy(AppCompatActivity analysis, View button) {
        // The button replaces the book list with a paper-list fragment. Going back afterwards
        // restores the book list, so the second button can be tapped on the same row.
        button.performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView papers = page(analysis, SampleListFragment.class);
        TestServer.await(() -> papers.getAdapter() != null && papers.getAdapter().getItemCount() == 1);
        String rate = ((TextView) row(papers, 0).itemView.findViewById(R.id.tv_sample_right)).getText().toString();
        analysis.onBackPressed();
        ShadowLooper.idleMainLooper();
        return rate;
    }

    @Test
    public void couponsLeadToTheBooks() {
        logIn("U1001");
        MyCouponActivity coupons = start(MyCouponActivity.class, new Intent());
        RecyclerView list = coupons.findViewById(R.id.list_view);
        // U1001 has one coupon in the seed, and its amount shows as 5.
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        View row = row(list, 0).itemView;
        assertEquals("5", ((TextView) row.findViewById(R.id.tvCouponMoney)).getText().toString());
        // The coupon's action button leads to the book list.
        row.findViewById(R.id.btnOrderAction).performClick();
        next(coupons, BookListActivity.class);
    }

    @Test
    public void myBooksOpenTheBook() {
        logIn("U1001");
        // Records an answer by this user in B1001, and the first book row then opens that book's
        // tests.
        answer("{AnswerCode:'A9201',UCode:'U1001',BookCode:'B1001',QuestionCode:'Q1001',Mark:'20',RightRate:'80',WorkID:''}");
        MyBookActivity books = start(MyBookActivity.class, new Intent());
        RecyclerView list = books.findViewById(R.id.book_list_view);
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        row(list, 0).itemView.performClick();
        assertEquals("B1001", next(books, SampleTestActivity.class).getStringExtra("BookCode"));
    }

    @Test
    public void orderDialogShowsItsMessage() {
        AboutActivity host = start(AboutActivity.class, new Intent());
        // The dialog is built directly on a plain activity, with null as its third argument, and
        // shows the message it was given.
        com.gardavio.eng100.listening.pro.common.OrderDialog dialog = new com.gardavio.eng100.listening.pro.common.OrderDialog(host, "订单已支付", null);
        dialog.show();
        assertEquals("订单已支付", ((TextView) dialog.findViewById(R.id.tvOrderState)).getText().toString());
    }

    @Test
    public void orderPageOpens() {
        logIn("U1001");
        com.gardavio.eng100.listening.pro.mine.OrderActivity orders = start(com.gardavio.eng100.listening.pro.mine.OrderActivity.class, new Intent());
        assertEquals("我的订单", text(orders, R.id.toolbarTitle));
    }
}
