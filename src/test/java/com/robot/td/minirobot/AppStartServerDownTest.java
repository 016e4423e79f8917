/*
 * With VendorServer stopped before the class runs, the application's start-up load has to end in
 * failure. The test registers a load callback, waits until its failure method is called, then
 * checks the application's two flags.
 */
package com.robot.td.minirobot;

import com.robot.td.minirobot.base.MyApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.VendorServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartServerDownTest {

    @BeforeClass
    public static void stopServer() {
        VendorServer.stop();
    }

    @Test
    public void startWithTheServerDownReportsTheFailure() throws Exception {
        final MyApplication app = MyApplication.getInstance();
        // A one-element array, so the anonymous callback can set the flag while the local itself
        // stays final.
        final boolean[] failed = new boolean[1];
        app.setDataLoadCallback(new MyApplication.DataLoadCallBack() {
            @Override
            public void onDataLoadFailed() {
                failed[0] = true;
            }

            @Override
            public void onDataReady() {
            }
        });
        // Await.until idles the main looper every 20 ms until the callback has run, and fails
        // after 10 s.
        Await.until(() -> failed[0]);
        assertTrue(app.fallbackTriggered);
        assertFalse(app.allLoaded);
    }
}
