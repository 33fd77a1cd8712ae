package com.wh.tlbfb.qv.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.gardavio.eng100.base.app.AppStartup;
import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.db.StudyRecordDao;
import com.google.gson.JsonObject;
import com.wh.app.config.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.Req;
import stubserver.StubServer;
import testsupport.TestServer;

/** The question engine (paper version 2) opened through its ARouter routes against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class QuestionEngineTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
        UserInfo user = new UserInfo();
        user.setUserCode("U1001");
        user.setMobile("13800000001");
        new StudyRecordDao(app).saveStudent(user);
        new StudyRecordDao(app).saveLoginRecord(user);
        AppStartup.start2();
    }

    /** Navigates once the router set up by AppStartup (on its worker thread) is ready. */
    private static void navigate(com.alibaba.android.arouter.facade.Postcard route) {
        TestServer.await(() -> {
            try {
                route.navigation();
                return true;
            } catch (RuntimeException e) {
                return false;
            }
        });
    }

    /** Starts the activity the route opened (ARouter starts it on the application context). */
    private <T extends android.app.Activity> T open(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void answerPaperInPracticeAndSubmit() {
        TestServer.await(() -> {
            try {
                return ARouter.getInstance() != null;
            } catch (RuntimeException e) {
                return false;
            }
        });
        navigate(ARouter.getInstance().build("/question/answer").withString("bookCode", "B1001").withInt("bookType", 2)
                .withInt("answerType", 1).withString("qPCode", "Q2001").withString("qPTitle", "七年级听力模拟卷（新版）")
                .withString("version", "2"));
        QuestionController answer = open(QuestionController.class);
        ViewPager pager = answer.findViewById(R.id.pagerContainer);
        TestServer.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        // first question page: tap option B ("Coffee.")
        TestServer.await(() -> find(pager, CheckBox.class) != null);
        CheckBox optionB = (CheckBox) ((ViewGroup) find(pager, CheckBox.class).getParent().getParent()).getChildAt(2)
                .findViewById(R.id.checkboxTagOption);
        assertEquals("B", optionB.getText().toString());
        ((View) optionB.getParent()).performClick();
        ShadowLooper.idleMainLooper();
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        answer.findViewById(R.id.submitResult).performClick();
        // one question is left unanswered: the prompt asks first, its left button submits
        TestServer.await(() -> answer.getSupportFragmentManager().findFragmentByTag("dialogPromptWindow") != null);
        com.wh.tlbfb.qv.ui.DialogPromptWindow prompt = (com.wh.tlbfb.qv.ui.DialogPromptWindow)
                answer.getSupportFragmentManager().findFragmentByTag("dialogPromptWindow");
        ShadowLooper.idleMainLooper();
        assertEquals("1道题目没有答，是否要提交？",
                ((android.widget.TextView) prompt.getDialog().findViewById(R.id.tvDialogContent)).getText().toString());
        prompt.getDialog().findViewById(R.id.tvActionLeft).performClick();
        TestServer.await(() -> server.store().find("answers", "QuestionCode", "Q2001") != null);
        JsonObject saved = server.store().find("answers", "QuestionCode", "Q2001");
        assertEquals("U1001", saved.get("UCode").getAsString());
        String answerInfo = Req.decode(com.google.gson.JsonParser.parseString(saved.get("ResultData").getAsString())
                .getAsJsonObject().get("AnswerInfo").getAsString());
        assertTrue(answerInfo, answerInfo.contains("\"QuestionCode\":\"Q2001-1\"") && answerInfo.contains("\"UserContent\":\"B\""));
        TestServer.await(() -> answer.isFinishing());
        assertEquals(QuestionResultController.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
