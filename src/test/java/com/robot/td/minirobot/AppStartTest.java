/*
 * With VendorServer running, the application's start-up load must fill the kits, their sub-kits
 * and their videos. The first test waits for onDataReady, then checks counts and content by kit
 * id. The second test checks indexOfModelById alone on a hand-built list.
 */
package com.robot.td.minirobot;

import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.model.bean.ModelBean;
import com.robot.td.minirobot.utils.SpUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import standin.VendorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void startServer() {
        VendorServer.start();
    }

    @Test
    public void startLoadsKitsSubKitsAndVideos() throws Exception {
        final MyApplication app = MyApplication.getInstance();
        final boolean[] ready = new boolean[1];
        app.setDataLoadCallback(new MyApplication.DataLoadCallBack() {
            @Override
            public void onDataLoadFailed() {
            }

            @Override
            public void onDataReady() {
                ready[0] = true;
            }
        });
        Await.until(() -> ready[0]);

        assertTrue(app.allLoaded);
        assertFalse(app.fallbackTriggered);
        assertEquals(3, app.models.size());
        assertEquals(3, app.specificationLists.size());
        // The kit is looked up by id, so the test holds whatever order the kits come back in.
        int rover = app.indexOfModelById("f263f65f-3398-4442-84f8-24f10e74b179", app.models);
        assertEquals("Rover", app.models.get(rover).getTitle());
        ArrayList<ModelBean> subKits = app.specificationLists.get(app.indexOfModelById("f8aef149-8dd9-4c8e-84e6-1ebeb71d56e1", app.models));
        assertEquals(2, subKits.size());
        // Each sub-kit keeps its raw JSON, so the test reads its first Types entry and checks that
        // its Forms array is not empty.
        assertTrue(subKits.get(0).getJson().getJSONArray("Types").getJSONObject(0).getJSONArray("Forms").length() > 0);
        assertEquals(2, app.videoMap.get("f8aef149-8dd9-4c8e-84e6-1ebeb71d56e1").size());
        assertTrue(app.videoMap.get(app.models.get(rover).getUrl()).get(0).getJson().getString("ResourceUrl").endsWith(".mp4"));
        // ClientId can be stored after onDataReady has run, so it is awaited here, not asserted at
        // once.
        Await.until(() -> SpUtils.getString("ClientId", "").length() > 0);
    }

    @Test
    public void unknownKitIdFallsBackToTheFirst() {
        MyApplication app = MyApplication.getInstance();
        ArrayList<ModelBean> list = new ArrayList<>();
        list.add(new ModelBean("", "a", null, "id-a", null));
        list.add(new ModelBean("", "b", null, "id-b", null));
        // "id-b" is the second entry, so its index is 1.
        assertEquals(1, app.indexOfModelById("id-b", list));
        // An id that no entry has gives 0, the first kit, not -1, so callers always get a usable
        // index.
        assertEquals(0, app.indexOfModelById("none", list));
    }
}
