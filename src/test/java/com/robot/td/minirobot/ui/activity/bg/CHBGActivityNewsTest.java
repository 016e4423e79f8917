/*
 * Tests the message button on FPVActivity's title bar against the server that VendorServer.start()
 * launches once for the class. Both tests first wait for the ClientId preference that the
 * application registers at start. The first then clicks the button, waits for articleDialog to
 * return a showing dialog that holds R.id.webView, and checks the HTML it loaded. The second
 * removes ClientId and pumps the main looper for a second of wall time to show that no dialog
 * appears.
 */
package com.robot.td.minirobot.ui.activity.bg;

import android.app.Dialog;
import android.webkit.WebView;

import com.robot.td.minirobot.Await;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.activity.FPVActivity;
import com.robot.td.minirobot.utils.SpUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import standin.VendorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The title bar's message button: the latest published article, shown full screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class CHBGActivityNewsTest {

    @BeforeClass
    public static void startServer() {
        VendorServer.start();
    }

    public static Dialog articleDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null unless the latest dialog is showing and contains a webView, so an unrelated
        // or dismissed dialog never counts as the article.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.webView) != null ? dialog : null;
    }

    @Test
    public void messageButtonShowsThePublishedArticle() throws Exception {
        // Registered by the application at start.
        Await.until(() -> SpUtils.getString("ClientId", "").length() > 0);
        FPVActivity activity = Robolectric.buildActivity(FPVActivity.class).setup().get();

        activity.findViewById(R.id.messageBtn).performClick();
        Await.until(() -> articleDialog() != null);
        Dialog dialog = articleDialog();
        // The article is loaded as data with a base URL; its data and mime type are read from the
        // shadow's record of that call.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) dialog.findViewById(R.id.webView)).getLastLoadDataWithBaseURL();
        assertEquals("<h1>New kits</h1><p>The Rover and the Crane arm are here.</p>", page.data);
        assertEquals("text/html", page.mimeType);

        // Only the close image closes it.
        dialog.onBackPressed();
        // Back does not dismiss the dialog.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.back).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutAClientIdNothingIsAskedOrShown() throws Exception {
        Await.until(() -> SpUtils.getString("ClientId", "").length() > 0);
        // Removed only after the wait, so registration has already stored the key and its absence
        // is what the screen finds.
        SpUtils.removeKey("ClientId");
        FPVActivity activity = Robolectric.buildActivity(FPVActivity.class).setup().get();

        activity.findViewById(R.id.messageBtn).performClick();
        // Sleeps in real time while idling the main looper, giving a background request a full
        // second to post a dialog; none may appear.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNull(ShadowDialog.getLatestDialog());
    }
}
