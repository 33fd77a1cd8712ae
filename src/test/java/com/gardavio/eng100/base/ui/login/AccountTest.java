/*
 * Robolectric tests drive LoginActivity's login, device-change, register and forgotten-password
 * flows by typing into views and clicking buttons. They then wait on toasts, on the locally stored
 * last-login user and on the server's user store. Each test starts the server, grants phone-state
 * permissions and builds a fresh activity, and teardown deletes login rows. Replies arrive
 * asynchronously, so checks poll through TestServer.await.
 */
package com.gardavio.eng100.base.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.bean.eventbus.EventActionCoupon;
import com.gardavio.eng100.base.db.DeleteDao;
import com.gardavio.eng100.base.db.LocalDbDao;
import com.gardavio.eng100.base.ui.login.view.impl.ApplyDialog;
import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.ResponseBody;

import stubserver.StubServer;
import testsupport.TestServer;

/** Login, register and password reset through LoginActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private StubServer server;
    private LoginActivity activity;

    @Before
    public void setUp() {
        server = TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted before setup, so the activity starts with them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** The app's database helper outlives a test: leave no logged-in user behind for other tests. */
    @After
    public void tearDown() {
        new DeleteDao(activity).deleteLoginRecords();
    }

    /**
     * Sets the text of a view found under root; the cast to TextView also covers the edit fields.
     */
    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /**
     * Typing and clicking go through the decor view, which holds the login form the activity
     * shows.
     */
    private void login(String mobile, String password) {
        View root = activity.getWindow().getDecorView();
        type(root, R.id.edit_mobile, mobile);
        type(root, R.id.edit_password, password);
        root.findViewById(R.id.loginBtn).performClick();
    }

    private String lastUser() {
        return new LocalDbDao(activity).getLastLoginUserCode();
    }

    /**
     * Polls until the latest toast shows exactly this text. An earlier toast with the same text
     * would also match, which is why ShadowToast is reset before the second login.
     */
    private static void awaitToast(String text) {
        TestServer.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void rightPasswordLogsIn() {
        login("13800000001", "123456");
        TestServer.await(() -> "U1001".equals(lastUser()));
        awaitToast("登录成功");
        // the user's coupon is announced once, with its picture
        EventActionCoupon coupon = EventBus.getDefault().removeStickyEvent(EventActionCoupon.class);
        assertEquals("/files/img/pic.png", coupon.couponDialogImgUrl);
        ShadowToast.reset();
        login("13800000001", "123456");
        awaitToast("登录成功");
        // No sticky coupon event after the second login.
        assertNull(EventBus.getDefault().getStickyEvent(EventActionCoupon.class));
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        login("13800000001", "654321");
        awaitToast("账号或密码错误");
        // After the error the login button is enabled again, so the user can retry.
        assertTrue(activity.findViewById(R.id.loginBtn).isEnabled());
    }

    @Test
    public void accountOnAnotherDeviceAppliesToMove() {
        // Logging in with this account leads to ApplyDialog. Once the apply is confirmed, the same
        // login succeeds and stores U1002.
        login("13800000002", "123456");
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof ApplyDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvBtnApply).performClick();
        awaitToast("更换设备成功，请重新登录");
        login("13800000002", "123456");
        TestServer.await(() -> "U1002".equals(lastUser()));
    }

    /** An empty device-change reply ends the apply step with an error, not a crash. */
    @Test
    public void emptyDeviceChangeReplyShowsError() {
        // Sets the stored DeviceToken of this account to device-other, so its login reaches the
        // apply dialog.
        server.store().user("Mobile", "13800000002").getAsJsonObject("info").addProperty("DeviceToken", "device-other");
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        // The interceptor answers any ReplayChangeDevice request with HTTP 200 and an empty body,
        // and passes every other request on to the server.
        OkGo.getInstance().setOkHttpClient(client.newBuilder().addInterceptor(chain ->
                chain.request().url().encodedPath().contains("ReplayChangeDevice")
                        ? new okhttp3.Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200)
                                .message("OK").body(ResponseBody.create(null, "")).build()
                        : chain.proceed(chain.request())).build());
        try {
            login("13800000002", "123456");
            TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof ApplyDialog);
            ShadowDialog.getLatestDialog().findViewById(R.id.tvBtnApply).performClick();
            awaitToast("程序异常");
        } finally {
            // The original client is put back even if a wait fails, so later tests see an
            // unchanged OkGo.
            OkGo.getInstance().setOkHttpClient(client);
        }
    }

    /** Opens the register or forgot-password form, asks for the SMS code and submits it. */
    private void submitCodeForm(int link, String mobile, String password) {
        // The link decides which form opens in rlContainer; idling runs the fragment transaction
        // before the form's view is looked up.
        activity.findViewById(link).performClick();
        ShadowLooper.idleMainLooper();
        View form = activity.getSupportFragmentManager().findFragmentById(R.id.rlContainer).getView();
        type(form, R.id.edit_mobile, mobile);
        form.findViewById(R.id.tvActionInvite).performClick();
        awaitToast("验证码发送成功");
        // The SMS code is read from the server store's smsCode setting, with an empty default.
        type(form, R.id.edit_security, server.store().config("smsCode", ""));
        type(form, R.id.edit_password, password);
        ((CheckBox) form.findViewById(R.id.cbRegistrationAgreement)).setChecked(true);
        form.findViewById(R.id.registerBtn).performClick();
    }

    @Test
    public void registerWithSmsCode() {
        submitCodeForm(R.id.tvToRegister, "13900000009", "abc123");
        awaitToast("注册成功");
        JsonObject user = server.store().user("Mobile", "13900000009");
        assertNotNull(user);
        // The user code the server assigned equals the locally stored last login, so registering
        // also logs the user in.
        assertEquals(user.getAsJsonObject("info").get("UserCode").getAsString(), lastUser());
    }

    @Test
    public void resetForgottenPassword() {
        submitCodeForm(R.id.tvToForgetPWD, "13800000003", "newpwd1");
        // Waits until the server store holds the new password for this account.
        TestServer.await(() -> "newpwd1".equals(server.store().user("Mobile", "13800000003").get("password").getAsString()));
    }
}
