package testsupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.gardavio.eng100.base.app.AppStartup;
import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.db.StudyRecordDao;

import org.robolectric.Robolectric;

/** Screens opened by route, as the app opens them, for a logged-in student. */
public final class Screens {
    private Screens() {
    }

    /**
     * Logs in student U1001, starts the app's SDKs and waits for the router. The router is set up once per JVM and
     * keeps the application it was first given; each test has its own: routes sent without a context (as the screens
     * send them) start on this test's application.
     */
    public static void startLoggedIn(Application app) {
        UserInfo user = new UserInfo();
        user.setUserCode("U1001");
        user.setMobile("13800000001");
        new StudyRecordDao(app).saveStudent(user);
        new StudyRecordDao(app).saveLoginRecord(user);
        AppStartup.start();
        TestServer.await(() -> {
            try {
                return ARouter.getInstance() != null;
            } catch (RuntimeException e) {
                return false;
            }
        });
        try {
            java.lang.reflect.Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
            context.setAccessible(true);
            context.set(null, app);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends the route once the router set up by AppStartup (on its worker thread) has its services. */
    public static void navigate(Application app, Postcard route) {
        boolean[] done = {false};
        // await checks its condition once more at the end: the route is sent only once
        TestServer.await(() -> {
            if (!done[0]) {
                try {
                    route.navigation(app);
                    done[0] = true;
                } catch (RuntimeException e) {
                    // the router's services are still being set up
                }
            }
            return done[0];
        });
    }

    /** Starts the activity the route opened (ARouter starts it on the application context). */
    public static <T extends Activity> T open(Application app, Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The first view of the type in the tree, depth first. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
