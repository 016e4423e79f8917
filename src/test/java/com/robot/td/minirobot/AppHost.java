package com.robot.td.minirobot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.model.bean.ModelBean;
import com.robot.td.minirobot.ui.activity.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import standin.VendorServer;

/**
 * The start (README): the stand-in server, then the manifest's application and its launcher
 * activity under Robolectric on a landscape phone; it prints what the application loaded and saves
 * a screenshot to target/start.png. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @BeforeClass
    public static void startServer() {
        VendorServer.start();
    }

    @Test
    public void run() throws Exception {
        final MyApplication app = MyApplication.getInstance();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Await.until(() -> app.allLoaded || app.fallbackTriggered);
        ShadowLooper.idleMainLooper();
        System.out.println("start-up data " + (app.allLoaded ? "ready" : "failed"));
        for (int i = 0; i < app.models.size(); i++) {
            ModelBean kit = app.models.get(i);
            System.out.println("kit " + kit.getTitle() + " (" + kit.getUrl() + "): "
                    + app.specificationLists.get(i).size() + " sub-kits, " + app.videoMap.get(kit.getUrl()).size() + " videos");
        }
        View root = splash.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Fresco fades a new image in over the frames after it is set, and the host draws no frames
        // of its own: a first draw starts the fades, the picture is drawn once they are over.
        root.draw(new Canvas(bitmap));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }
}
