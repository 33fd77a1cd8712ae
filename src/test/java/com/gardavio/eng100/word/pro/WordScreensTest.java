package com.gardavio.eng100.word.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.gardavio.eng100.base.app.AppStartup;
import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.db.DeleteDao;
import com.gardavio.eng100.base.db.StudyRecordDao;
import com.gardavio.eng100.word.data.SQLite;
import com.gardavio.eng100.word.data.SQLiteManager;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;

import java.io.File;
import java.util.function.BooleanSupplier;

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
        AppStartup.start2();
        await(() -> OkGo.getInstance().getRetryCount() == 0);
        UserInfo user = new Gson().fromJson(server.store().user("UserCode", UCODE).get("info"), UserInfo.class);
        StudyRecordDao dao = new StudyRecordDao(RuntimeEnvironment.getApplication());
        dao.saveStudent(user);
        dao.saveWordUser(user);
        dao.saveLoginRecord(user);
    }

    @After
    public void tearDown() {
        new DeleteDao(RuntimeEnvironment.getApplication()).deleteLoginRecords();
    }

    /** Runs the main looper (the app's clock moving on too) until the condition holds, at most 30 s. */
    static void await(BooleanSupplier condition) {
        boolean met = false;
        for (int i = 0; i < 1500 && !(met = condition.getAsBoolean()); i++) {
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

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent == null ? new Intent(RuntimeEnvironment.getApplication(), type) : intent);
        return c.setup().get();
    }

    /** The next screen the activity opened, started the way it asked. */
    static Activity next(Activity from) {
        Intent[] box = new Intent[1];
        await(() -> (box[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        try {
            return open(Class.forName(box[0].getComponent().getClassName()).asSubclass(Activity.class), box[0]);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue(v.performClick());
        ShadowLooper.idleMainLooper();
    }

    private static String dbVersion() {
        return SQLiteManager.getManager(RuntimeEnvironment.getApplication()).getDBVersion();
    }

    /** Job 1: the splash syncs the user's data and opens the word home, which installs the dictionary the server offers. */
    @Test
    public void entersTheWordModuleAndInstallsTheDictionary() {
        new File(SQLite.db_path.concat(SQLite.db_name)).delete();
        WordSplashActivity splash = open(WordSplashActivity.class, null);
        Activity main = next(splash);
        assertTrue(main instanceof WordMainActivity);
        await(() -> ShadowDialog.getLatestDialog() instanceof UpdateWordSQLiteDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        await(() -> !dialog.isShowing());
        assertEquals("V_1.0.2", dbVersion());
    }
}
