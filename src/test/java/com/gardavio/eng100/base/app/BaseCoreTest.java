/*
 * Robolectric tests cover the app's base layer. They check startup wiring (HTTP timeout, RxJava
 * error handler, push token and push broadcast), the local database DAOs for login and answer
 * rows, and the JSON and preference helpers. They also cover version checks, file IO, and how push
 * notifications are built and tapped. All tests share the Robolectric application and its
 * database, so rows saved through one DAO are read back through others. Steps that depend on
 * startup wait through TestServer.await.
 */
package com.gardavio.eng100.base.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.constant.PrefKeys;
import com.gardavio.eng100.base.db.DeleteDao;
import com.gardavio.eng100.base.db.LocalDataUpdater;
import com.gardavio.eng100.base.db.LocalDbDao;
import com.gardavio.eng100.base.db.StudyRecordDao;
import com.gardavio.eng100.base.db.model.AnswerRecord2;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.FileHelper;
import com.gardavio.eng100.base.utils.GsonUtil;
import com.gardavio.eng100.base.utils.IOUtils;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.utils.push.PushClickHandler;
import com.gardavio.eng100.base.utils.push.PushMessageHandler;
import com.lzy.okgo.OkGo;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import testsupport.TestServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseCoreTest {

    @Test
    public void startSetsUpNetworkRouterErrorHandlerAndPush() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        AppStartup.start();
        // The device token may be stored after start returns, so the checks below are gated on it
        // being non-empty.
        TestServer.await(() -> !SpUtils.getString(PrefKeys.systemSharedName, PrefKeys.deviceToken).isEmpty());
        // 10_000 ms is the read timeout that start sets on OkGo's client.
        assertEquals(10_000, OkGo.getInstance().getOkHttpClient().readTimeoutMillis());
        assertNotNull(RxJavaPlugins.getErrorHandler());
        // the token the push service handed out is the one the app sends as its push token
        assertEquals(SpUtils.getString(PrefKeys.systemSharedName, PrefKeys.deviceToken), AppUtils.getDeviceToken());
        // The push-action broadcast may also come later, so it is awaited in the recorded
        // broadcasts too.
        TestServer.await(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> App.pushAction.equals(i.getAction())));
    }

    @Test
    public void userLoginAndAnswerRowsAreKeptOffline() {
        Application app = RuntimeEnvironment.getApplication();
        LocalDbDao local = new LocalDbDao(app);
        // "0" is what the last-login lookup gives before any login row exists; the same value is
        // expected again after the rows are deleted.
        assertEquals("0", local.getLastLoginUserCode());
        UserInfo user = new UserInfo();
        user.setUserCode("U1001");
        user.setMobile("13800000001");
        user.setClassCode("C1001");
        StudyRecordDao records = new StudyRecordDao(app);
        records.saveStudent(user);
        records.saveLoginRecord(user);
        AnswerRecord2 answer = new AnswerRecord2();
        answer.setUCode("U1001");
        answer.setAnswerCode("A1");
        records.saveAnswerRecord(answer);

        assertEquals("U1001", local.getLastLoginUserCode());
        assertEquals("C1001", local.getStudentClassCode("U1001"));
        assertTrue(local.hasAnswerRecordByCode("A1"));

        // deleteLoginRecords reports true on success, after which the last-login lookup falls back
        // to "0".
        assertTrue(new DeleteDao(app).deleteLoginRecords());
        assertEquals("0", local.getLastLoginUserCode());
    }

    /** A submit result whose error list names an answer with no local row still removes the accepted answer. */
    @Test
    public void acceptedAnswerIsRemovedWhenAnErrorCodeHasNoLocalRow() {
        Application app = RuntimeEnvironment.getApplication();
        AnswerRecord2 answer = new AnswerRecord2();
        answer.setUCode("U1001");
        answer.setQCode("Q2001");
        answer.setAnswerType("1");
        answer.setVersion("2");
        answer.setAnswerCode("A2");
        new StudyRecordDao(app).saveAnswerRecordDb(answer);
        // A2 is passed as accepted in a mutable list, and A-not-here is an error code with no
        // local row; the check below needs A2's row gone despite that unknown code.
        new LocalDataUpdater(app).updateErrorCountsLogged(new java.util.ArrayList<>(List.of("A2")), List.of("A-not-here"));
        // Null means the row is no longer found by the same user, question, type and version
        // values it was saved with.
        assertEquals(null, new LocalDbDao(app).getAnswerRecord("U1001", "", "Q2001", "", "1", "2"));
    }

    /** Deleting one user's answers of a type leaves another user's answers of that type. */
    @Test
    public void answersOfATypeAreDeletedForOneUserOnly() {
        Application app = RuntimeEnvironment.getApplication();
        // Both users get an answer of type 3, with answer codes built from the user code (T-U1001,
        // T-U1002), so each row can be checked on its own.
        for (String user : List.of("U1001", "U1002")) {
            AnswerRecord2 answer = new AnswerRecord2();
            answer.setUCode(user);
            answer.setAnswerCode("T-" + user);
            answer.setAnswerType("3");
            new StudyRecordDao(app).saveAnswerRecord(answer);
        }
        assertTrue(new DeleteDao(app).deleteAnswersByAnswerType("U1001", "3"));
        assertFalse(new LocalDbDao(app).hasAnswerRecordByCode("T-U1001"));
        assertTrue(new LocalDbDao(app).hasAnswerRecordByCode("T-U1002"));
    }

    /** The value under a key of a JSON object is read as its JSON text. */
    @Test
    public void jsonObjectValueIsTheKeysValue() {
        // A nested object comes back as its JSON text: here data maps to {"a":1}, and the sibling
        // code field plays no part.
        assertEquals("{\"a\":1}", GsonUtil.getJsonObjectValue("{\"code\":\"0000\",\"data\":{\"a\":1}}", "data"));
    }

    @Test
    public void settingsWrittenUnderOneNameAreReadUnderItsAlias() throws Exception {
        // The value is written under settingsName/restWarningTime and read under
        // SP_SETTING/KEY_STUDY_TIME. It reads back as 45 rather than the default only if both
        // pairs name the same store and key.
        SpUtils.putInt(PrefKeys.settingsName, PrefKeys.restWarningTime, 45);
        assertEquals(45, SpUtils.getInt(PrefKeys.SP_SETTING, PrefKeys.KEY_STUDY_TIME, PrefKeys.DEFAULT_STUDY_TIME));

        // Before any version is saved, 1.0 needs an update; once 1.0 is saved it no longer does,
        // while 1.1 still does.
        assertTrue(AppUtils.isUpdateRequired("1.0"));
        AppUtils.saveVersion("1.0");
        assertFalse(AppUtils.isUpdateRequired("1.0"));
        assertTrue(AppUtils.isUpdateRequired("1.1"));

        // The file sits in a log subfolder, and deletePath is given that folder, not the file, and
        // must return true.
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "log/a.txt");
        IOUtils.toWrite(log.getPath(), "kept");
        assertEquals("kept", IOUtils.readText(log.getPath()));
        assertTrue(FileHelper.deletePath(log.getParent()));
    }

    @Test
    public void pushMessageAndTapReachTheirHandlers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The payload's extra spells the key FragMent, while the built broadcast below is expected
        // to carry that value under Fragment.
        UMessage msg = new UMessage(new JSONObject(
                "{\"title\":\"作业\",\"text\":\"新作业\",\"builder_id\":1,\"extra\":{\"Activity\":\"MainActivity\",\"FragMent\":\"1\",\"ActionType\":\"2\"}}"));
        Notification notification = new PushMessageHandler().getNotification(app, msg);
        assertNotNull(notification);
        // Building the notification also sends a broadcast with the click action; it is the first
        // one recorded.
        Intent built = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(PushClickHandler.broadcastAction, built.getAction());
        assertEquals("1", built.getStringExtra("Fragment"));

        new PushClickHandler().launchApp(app, msg);
        // Idling 1500 ms lets delayed work from launchApp run. After that, two click-action
        // broadcasts exist: one from getNotification and one from the tap.
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.stream().filter(i -> PushClickHandler.broadcastAction.equals(i.getAction())).count());
        // The newest broadcast carries the message's Activity extra.
        assertEquals("MainActivity", sent.get(sent.size() - 1).getStringExtra("Activity"));
    }

    /** A push sent with no extra fields still builds its notification. */
    @Test
    public void pushWithoutExtrasIsShown() throws Exception {
        // The message has no extra object at all, and getNotification must still return a
        // notification.
        UMessage msg = new UMessage(new JSONObject("{\"title\":\"作业\",\"text\":\"新作业\",\"builder_id\":1}"));
        assertNotNull(new PushMessageHandler().getNotification(RuntimeEnvironment.getApplication(), msg));
    }
}
