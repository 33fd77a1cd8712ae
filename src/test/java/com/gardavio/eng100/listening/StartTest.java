/*
 * Covers how the app starts. On a fresh install the splash shows the agreement prompt, and
 * accepting it opens the main screen. With a saved login and the current agreement version, the
 * splash goes on without a prompt and refreshes the user from the server, or clears the login for
 * a locked user. The WeChat entry screen closes after it receives a mini-program response.
 * tearDown removes saved login records so no user carries over into the next test.
 */
package com.gardavio.eng100.listening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.tencent.mm.opensdk.constants.Build;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.db.DeleteDao;
import com.gardavio.eng100.base.db.LocalDbDao;
import com.gardavio.eng100.base.db.StudyRecordDao;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.listening.pro.main.view.MainActivity;
import com.gardavio.eng100.listening.pro.splash.view.SplashActivity;
import com.gardavio.eng100.listening.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import testsupport.TestServer;

/** Starting the app: agreement prompt on a fresh install, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallAsksForAgreementThenOpensMain() {
        TestServer.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The prompt appears only after the splash's delayed work, so the wait moves the looper
        // clock forward.
        awaitPassingTime(() -> splash.getSupportFragmentManager().findFragmentByTag("agreementPromptDialog") != null);
        DialogFragment prompt = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("agreementPromptDialog");
        // Presses the accept button of the prompt, which lets the splash go on.
        prompt.getDialog().findViewById(R.id.tvActionYes).performClick();
        // peek leaves the intent in place, so getNextStartedActivity below can still take it.
        TestServer.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /**
     * Saves the user locally with the real name "old", so a refresh from the server can be seen.
     * It saves the current agreement version, starts the splash and waits until the splash starts
     * its next screen.
     */
    private SplashActivity startLoggedIn(String userCode) {
        TestServer.start();
        UserInfo user = new UserInfo();
        user.setUserCode(userCode);
        user.setRealName("old");
        new StudyRecordDao(RuntimeEnvironment.getApplication()).saveStudent(user);
        new StudyRecordDao(RuntimeEnvironment.getApplication()).saveLoginRecord(user);
        // The version comes from the app's own resources, so the start behaves as if the current
        // agreement were already accepted, and no prompt needs an answer.
        AppUtils.saveVersion(RuntimeEnvironment.getApplication().getString(R.string.agreementVersion));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        awaitPassingTime(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return splash;
    }

    /** The splash loads in the background, then waits 100 ms on the main looper: let that time pass while waiting. */
    private static void awaitPassingTime(BooleanSupplier condition) {
        TestServer.await(() -> {
            // idleMainLooper with a duration moves the clock and runs any messages that fall due,
            // which a plain idle would leave queued. Each poll moves it 100 ms.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    @After
    public void tearDown() {
        // The login records are deleted so the next test does not start as a logged-in user.
        new DeleteDao(RuntimeEnvironment.getApplication()).deleteLoginRecords();
    }

    @Test
    public void loggedInStartRefreshesTheUser() {
        startLoggedIn("U1001");
        LocalDbDao local = new LocalDbDao(RuntimeEnvironment.getApplication());
        // The saved name "old" has been replaced by the server's name, and the login is kept.
        assertEquals("张小明", local.getStudentByUserCode("U1001").getRealName());
        assertEquals("U1001", local.getLastLoginUserCode());
    }

    @Test
    public void lockedUserIsLoggedOutAtStart() {
        startLoggedIn("U1004");
        // For U1004 the login is dropped during start, so the last-login code falls back to "0".
        assertEquals("0", new LocalDbDao(RuntimeEnvironment.getApplication()).getLastLoginUserCode());
    }

    /** WeChat hands the mini program's answer to WXEntryActivity, which closes. */
    @Test
    public void weChatCallbackClosesEntryScreen() {
        // Builds the response, then writes it into a Bundle in the form the entry screen reads
        // from its intent.
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "from mini program";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        // The response bundle travels as extras, together with the message fields stored under the
        // keys the SDK reads.
        Intent intent = new Intent().putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        // The screen is already finishing when setup returns, with no looper idling in between.
        assertTrue(entry.isFinishing());
    }
}
