package com.gardavio.eng100.listening;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.listening.pro.resource.LoadResourceActivity;
import com.gardavio.eng100.listening.pro.resource.ResourceActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import testsupport.TestServer;

/** Learning resources: forum tabs, the resource list of a forum, opening a resource. */
@RunWith(RobolectricTestRunner.class)
public class ResourceTest {

    @Test
    public void forumTabsListResourcesThatOpenOnTap() {
        StubServer server = TestServer.start();
        ResourceActivity resources = Robolectric.buildActivity(ResourceActivity.class).setup().get();
        TabLayout tabs = resources.findViewById(R.id.tabs);
        TestServer.await(() -> tabs.getTabCount() == server.store().list("forums").size());
        RecyclerView[] list = new RecyclerView[1];
        View root = resources.getWindow().getDecorView();
        TestServer.await(() -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            list[0] = resources.findViewById(R.id.list_view);
            return list[0] != null && list[0].getChildCount() == 4; // three resources of the first forum and the footer
        });
        list[0].getChildAt(0).performClick();
        Intent next = shadowOf(resources).getNextStartedActivity();
        assertEquals(LoadResourceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("The Ant and the Grasshopper", next.getStringExtra("title"));
    }
}
