package com.robot.td.minirobot.threejs;

import android.content.Intent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.robot.td.minirobot.Await;
import com.robot.td.minirobot.utils.DownLoadUtils;
import com.robot.td.minirobot.utils.DownLoadUtilsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipInputStream;

import standin.VendorServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 3D build viewer: its local web server on 8080 serves the viewer page from the assets and
 * the downloaded model zip; the page gets the model's URL; back closes the screen and stops the
 * server. The page's script doesn't run here: the test fetches what the page would fetch and
 * calls the bridge as the page's back button would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CHThreejsActivityTest.LoadingPage.class)
public class CHThreejsActivityTest {
    public static final String FORM = DownLoadUtilsTest.FORM;
    public static final String MODEL_URL = "http://localhost:8080/" + FORM + ".zip";

    /** A page loads whole at once (progress 100) and every script evaluated in it is kept. */
    @Implements(WebView.class)
    public static class LoadingPage extends ShadowWebView {
        public static final List<String> scripts = Collections.synchronizedList(new ArrayList<String>());

        @Implementation
        protected void loadUrl(String url) {
            performSuccessfulPageLoadClientCallbacks();
            super.loadUrl(url);
        }

        @Implementation
        protected int getProgress() {
            return 100;
        }

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    public ActivityController<CHThreejsActivity> controller;
    public CHThreejsActivity viewer;

    @BeforeClass
    public static void startServer() {
        VendorServer.start();
    }

    @Before
    public void setUp() {
        LoadingPage.scripts.clear();
        DownLoadUtils.deleteResource(FORM, true);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null && !viewer.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        Await.until(CHThreejsActivityTest::refused);
    }

    /** Opens the viewer as the main menu does and waits until its page is loaded. */
    public CHThreejsActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CHThreejsActivity.class);
        intent.putExtra("ModelUrl", MODEL_URL);
        controller = Robolectric.buildActivity(CHThreejsActivity.class, intent).setup();
        viewer = controller.get();
        Await.until(() -> shadowOf(page()).getLastLoadedUrl() != null);
        ShadowLooper.idleMainLooper();
        return viewer;
    }

    public WebView page() {
        return (WebView) viewer.tbsWebView.getView();
    }

    /** GET of a path on the viewer's server: the status, then the body. */
    public static Object[] get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8080" + path).openConnection();
        connection.setConnectTimeout(2000);
        connection.setReadTimeout(5000);
        try {
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            return new Object[]{status, body.toByteArray()};
        } finally {
            connection.disconnect();
        }
    }

    public static boolean refused() throws IOException {
        try {
            get("/index.html");
            return false;
        } catch (ConnectException e) {
            return true;
        } catch (SocketTimeoutException e) {
            // taken while the server was stopping: not refused yet, asked again
            return false;
        }
    }

    /** Closes the screen as the system does once it has finished, then waits for the server to stop. */
    public void closed() throws Exception {
        assertTrue(viewer.isFinishing());
        controller.pause().stop().destroy();
        Await.until(CHThreejsActivityTest::refused);
    }

    @Test
    public void servesThePageAndTheDownloadedModelUntilThePageGoesBack() throws Exception {
        DownLoadUtilsTest.Result download = DownLoadUtilsTest.download(
                "http://api.beta-service.example:16321/Manual/" + FORM + "-3d.zip", FORM, true);
        assertTrue(String.valueOf(download.error), download.success);

        open();
        assertEquals("http://localhost:8080/index.html", shadowOf(page()).getLastLoadedUrl());
        // The page gets the model's URL once (JSON quoting writes "/" as "\/", the same string in JS).
        assertEquals(1, LoadingPage.scripts.size());
        assertEquals("axiosModel(\"" + MODEL_URL + "\")", LoadingPage.scripts.get(0).replace("\\/", "/"));

        Object[] index = get("/index.html");
        assertEquals(200, index[0]);
        String html = new String((byte[]) index[1], StandardCharsets.UTF_8);
        assertTrue(html.contains("function axiosModel(url)"));
        assertTrue(html.contains("jsCallJavaInterface.onBack()"));

        Object[] model = get("/" + FORM + ".zip");
        assertEquals(200, model[0]);
        assertArrayEquals(Files.readAllBytes(DownLoadUtils.getResourceFile(FORM, true).toPath()), (byte[]) model[1]);
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream((byte[]) model[1]))) {
            assertEquals("model.obj", zip.getNextEntry().getName());
        }
        // A model not downloaded is not there.
        assertEquals(404, get("/not-downloaded.zip")[0]);

        // The page's back button, through the bridge thread.
        final CHThreejsActivity.ThreejsInterface bridge =
                (CHThreejsActivity.ThreejsInterface) shadowOf(page()).getJavascriptInterface("jsCallJavaInterface");
        Thread thread = new Thread(bridge::onBack, "JavaBridge");
        thread.start();
        thread.join(5000);
        closed();
    }

    @Test
    public void theBackKeyAlsoClosesTheViewerAndStopsTheServer() throws Exception {
        open();
        assertEquals(200, get("/index.html")[0]);

        viewer.onBackPressed();
        closed();
    }
}
