/*
 * A Robolectric test checks that, after app startup, ARouter resolves the path
 * /listen/listenexamroombook to ListenExamRoomBookActivity.
 */
package com.alibaba.android.arouter.routes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.gardavio.eng100.base.app.AppStartup;
import com.gardavio.eng100.listentest.pro.book.ListenExamRoomBookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.plugins.RxJavaPlugins;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class RouteTest {

    /** The route tables the app registers at start lead ARouter to the screen a path names. */
    @Test
    public void aRouteOpensItsScreen() {
        AppStartup.start();
        // Waiting for the RxJava error handler, which startup installs, makes sure startup has
        // finished before routing is tried.
        TestServer.await(() -> RxJavaPlugins.getErrorHandler() != null);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();

        ARouter.getInstance().build("/listen/listenexamroombook").navigation(from);
        // The started intent is polled for rather than read at once, and its component class is
        // then compared by name.
        TestServer.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        assertEquals(ListenExamRoomBookActivity.class.getName(),
                shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }
}
