package com.robot.td.minirobot;

import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.model.bean.ModelBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.VendorServer;

/**
 * The start (README): the stand-in server, then the manifest's application under Robolectric,
 * which prints what it loaded. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @BeforeClass
    public static void startServer() {
        VendorServer.start();
    }

    @Test
    public void run() throws Exception {
        final MyApplication app = MyApplication.getInstance();
        Await.until(() -> app.allLoaded || app.fallbackTriggered);
        System.out.println("start-up data " + (app.allLoaded ? "ready" : "failed"));
        for (int i = 0; i < app.models.size(); i++) {
            ModelBean kit = app.models.get(i);
            System.out.println("kit " + kit.getTitle() + " (" + kit.getUrl() + "): "
                    + app.specificationLists.get(i).size() + " sub-kits, " + app.videoMap.get(kit.getUrl()).size() + " videos");
        }
    }
}
