/*
 * Checks the settings screen's log-out and account-cancel rows. setUp starts the stub server,
 * saves a local student and login record for U1001, builds the screen and waits for the log-out
 * row to show. confirm taps a row, lets the prompt attach and presses its right button. tearDown
 * deletes the login records, because the local database outlives a test.
 */
package com.gardavio.eng100.listening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.alibaba.android.arouter.exception.InitException;
import com.alibaba.android.arouter.launcher.ARouter;
import com.gardavio.eng100.base.app.AppStartup;
import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.constant.PrefKeys;
import com.gardavio.eng100.base.db.DeleteDao;
import com.gardavio.eng100.base.db.LocalDbDao;
import com.gardavio.eng100.base.db.StudyRecordDao;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.listening.pro.settings.CancelAccountActivity;
import com.gardavio.eng100.listening.pro.settings.SettingsActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import testsupport.TestServer;

/** Settings: log out, cancel the account. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private SettingsActivity settings;

    @Before
    public void setUp() {
        TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        UserInfo user = new UserInfo();
        user.setUserCode("U1001");
        user.setMobile("13800000001");
        // Both rows are written before the screen is built, so it starts with a logged-in user.
        new StudyRecordDao(app).saveStudent(user);
        new StudyRecordDao(app).saveLoginRecord(user);
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The visible log-out row shows the screen has loaded for a logged-in user, and tapping
        // before that could hit a hidden row.
        TestServer.await(() -> settings.findViewById(R.id.consQuitLogin).getVisibility() == View.VISIBLE);
    }

    @After
    public void tearDown() {
        new DeleteDao(RuntimeEnvironment.getApplication()).deleteLoginRecords();
    }

    /** Taps a row, then the right (confirm) button of the prompt it opens. */
    private void confirm(int row) {
        settings.findViewById(row).performClick();
        // Runs pending main-looper work so the prompt's DialogFragment is attached before it is
        // looked up by tag.
        ShadowLooper.idleMainLooper();
        // If the row opened no prompt under this tag, the lookup gives null and the next line
        // throws.
        DialogFragment prompt = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("backwindowdialog");
        prompt.getDialog().findViewById(com.gardavio.eng100.base.R.id.tvActionRight).performClick();
    }

    @Test
    public void logOutClearsTheLogin() {
        confirm(R.id.consQuitLogin);
        // After log-out the last-login user code reads "0", and the screen closes.
        assertEquals("0", new LocalDbDao(settings).getLastLoginUserCode());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void cancelAccountOpensTheCancelPage() {
        // ARouter keeps the Application of an earlier start in this JVM: forget it, then start up as the app does.
        ARouter.openDebug();
        // destroy throws InitException when ARouter has not started in this JVM yet, and that case
        // is ignored.
        try {
            ARouter.getInstance().destroy();
        } catch (InitException notStartedYet) {
        }
        AppStartup.start();
        // Waits until startup has saved a device token, so the startup work has run before the
        // cancel request is made.
        TestServer.await(() -> !SpUtils.getString(PrefKeys.systemSharedName, PrefKeys.deviceToken).isEmpty());
        // The account object is the one the server holds, so adding pushToken here changes the
        // server's data, and the check on it below reads the server's state.
        JsonObject account = TestServer.start().store().user("UserCode", "U1001");
        account.addProperty("pushToken", "push-U1001");
        confirm(R.id.consAccountCancel);
        // The cancel request counts as done once this flag is saved in the cache preferences.
        TestServer.await(() -> SpUtils.getBoolean(PrefKeys.cacheName, PrefKeys.isRequestedCancelAccount, false));
        assertFalse(account.has("pushToken")); // the server drops the account's push token
        // The cancel page is started through the Application, so the application's shadow holds
        // the intent, not the settings screen's.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CancelAccountActivity.class.getName(), next.getComponent().getClassName());
    }
}
