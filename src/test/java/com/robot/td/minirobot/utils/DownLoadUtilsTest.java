/*
 * Tests the HTTP download of build manuals in DownLoadUtils against a local server started once
 * for the class. Before each test, both the 2D and 3D resources for FORM are deleted. The download
 * helper then starts downloadByHttp with a Result callback and blocks in Await.until until one
 * outcome is reported. Result records every progress value, the outcome, and whether any callback
 * ran off the main looper. The success case checks the unpacked pages and the construct directory,
 * then deletes them; the failure case checks that nothing is left for either flavor.
 */
package com.robot.td.minirobot.utils;

import android.os.Looper;

import com.robot.td.minirobot.Await;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.VendorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A build manual fetched from the vendor server as the main menu's build button asks
 * (CHAllModelListFragment.performDownload): the 2D manual a zip of page images, unpacked.
 */
@RunWith(RobolectricTestRunner.class)
public class DownLoadUtilsTest {
    /**
     * FORM names the resource on disk as well as in the URLs, so setUp, isResourceReady and
     * listResourceFiles all key on this one value.
     */
    public static final String FORM = "e0bca33f-c3a9-43f8-8a26-2e044134edeb";
    public static final String MANUAL_2D = "http://api.beta-service.example:16321/Manual/" + FORM + "-2d.zip";

    /** What the download reported, and whether every report came on the main thread. */
    public static class Result implements DownLoadUtils.CallBackForHTTP {
        /**
         * Progress values in the order they were reported; the test checks only the last one.
         */
        public final List<Integer> progress = new ArrayList<>();
        public volatile boolean success;
        public volatile Exception error;
        /**
         * Kept apart from error, so a report that carries a null exception still ends the wait in
         * download.
         */
        public volatile boolean errorReported;
        public volatile boolean offMainThread;

        /**
         * Only sets a flag, which the tests assert afterward; one report off the main looper
         * anywhere leaves offMainThread true for good.
         */
        private void onMain() {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                offMainThread = true;
            }
        }

        @Override
        public void onSuccess() {
            onMain();
            success = true;
        }

        @Override
        public void onProgress(int p) {
            onMain();
            progress.add(p);
        }

        @Override
        public void onError(Exception e) {
            onMain();
            error = e;
            errorReported = true;
        }
    }

    /** Downloads url as the manual name and waits for its outcome. */
    public static Result download(String url, String name, boolean is3d) throws Exception {
        final Result result = new Result();
        DownLoadUtils.downloadByHttp(url, name, is3d, result);
        // Either flag ends the wait, so callers must inspect both success and errorReported;
        // progress reports alone do not end it.
        Await.until(() -> result.success || result.errorReported);
        return result;
    }

    @BeforeClass
    public static void startServer() {
        VendorServer.start();
    }

    @Before
    public void setUp() {
        // Both flavors are removed, because the 3D check in the failure test needs a clean start
        // too, and anything left over would make isResourceReady true before any download.
        DownLoadUtils.deleteResource(FORM, false);
        DownLoadUtils.deleteResource(FORM, true);
    }

    @Test
    public void a2dManualIsDownloadedIntoItsPagesAndCanBeDeleted() throws Exception {
        assertFalse(DownLoadUtils.isResourceReady(FORM, false));

        Result result = download(MANUAL_2D, FORM, false);

        assertTrue(result.success);
        assertFalse(result.offMainThread);
        // Only the final report must be 100; earlier values and their count are not checked.
        assertEquals(100, (int) result.progress.get(result.progress.size() - 1));
        assertTrue(DownLoadUtils.isResourceReady(FORM, false));
        File[] pages = DownLoadUtils.listResourceFiles(FORM);
        String[] names = new String[pages.length];
        for (int i = 0; i < pages.length; i++) {
            names[i] = pages[i].getName();
        }
        // Sorted so the comparison does not depend on the order in which listResourceFiles returns
        // the files.
        Arrays.sort(names);
        assertEquals(Arrays.asList("1.png", "2.png", "3.png"), Arrays.asList(names));
        // Only the pages are kept: the downloaded zip is gone.
        assertEquals(1, DownLoadUtils.getConstructDir(false).list().length);

        DownLoadUtils.deleteResource(FORM, false);
        assertFalse(DownLoadUtils.isResourceReady(FORM, false));
        // Once deleted, the listing is null rather than an empty array.
        assertNull(DownLoadUtils.listResourceFiles(FORM));
    }

    @Test
    public void aManualTheServerDoesNotHaveFailsAndLeavesNothing() throws Exception {
        // Same host and FORM but a path the server does not serve, so only the server's answer
        // differs from the success case.
        String missing = "http://api.beta-service.example:16321/NoManual/" + FORM + "-2d.zip";

        Result result = download(missing, FORM, false);

        assertTrue(result.errorReported);
        assertFalse(result.success);
        assertFalse(result.offMainThread);
        assertFalse(DownLoadUtils.isResourceReady(FORM, false));
        // Zero entries: neither a partial zip nor a page folder survives the failure.
        assertEquals(0, DownLoadUtils.getConstructDir(false).list().length);

        // A 3D model is kept as the zip it downloads: the server's refusal must not become one.
        Result model = download(missing.replace("-2d", "-3d"), FORM, true);
        assertTrue(model.errorReported);
        assertFalse(DownLoadUtils.isResourceReady(FORM, true));
    }
}
