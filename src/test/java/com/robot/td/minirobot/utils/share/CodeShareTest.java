package com.robot.td.minirobot.utils.share;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.robot.td.minirobot.Await;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.ui.activity.qrcode.CHQRCodeScanActivity;
import com.robot.td.minirobot.ui.activity.scratch.CHBlockActivity;
import com.robot.td.minirobot.ui.activity.scratch.WebBlockActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing a program between two editors over MINA on port 8066: the sharing one shows a QR code
 * of its address, the other one scans it, connects and loads what it receives. Both ends run on
 * 127.0.0.1 here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class CodeShareTest {
    /**
     * Mixes quoted markup, spaces at both ends and non-ASCII text, so the transfer and the Base64
     * step must keep every byte for the equality check to pass.
     */
    private static final String PROGRAM =
            "<xml><block type=\"display_text\"><field name=\"TEXT\"> Hello 机器人 </field></block></xml>";

    @Before
    public void setUp() throws Exception {
        // Reset so a static session from an earlier test is not reused; initSession then opens it
        // again.
        DBUtils3_0.session = null;
        DBUtils3_0.initSession();
        // the sharing device's Wi-Fi address, which its QR code carries
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }

    @After
    public void tearDown() {
        // Both ends are stopped even in tests that used only one: the server holds port 8066, and
        // the client may hold a retry thread.
        CHCodeShareServerUtil.stopSharing();
        CHCodeShareClientUtil.stopSharing();
    }

    @Test
    public void aSharedProgramReachesTheEditorThatScansItsCode() throws Exception {
        WebBlockActivity sender = editor().get();
        final WebBlockActivity receiver = editor().get();

        share(sender);
        Dialog shareDialog = ShadowDialog.getLatestDialog();
        assertEquals(sender.getString(R.string.TCP_service_opening), text(shareDialog, R.id.tipTextView));
        String scanned = decode(((BitmapDrawable) ((ImageView) shareDialog.findViewById(R.id.qrCode)).getDrawable()).getBitmap());
        // The scanned text is a fixed prefix followed by the Wi-Fi address set in setUp.
        assertEquals("RobotMakeStart127.0.0.1", scanned);

        receiver.onActivityResult(CHQRCodeScanActivity.scanRequestCode, CHQRCodeScanActivity.scanRequestCode,
                new Intent().putExtra("QR_CODE", scanned));
        // Captured before the transfer, so the last check follows this dialog instance whatever
        // the static field holds later.
        final Dialog tipDialog = CHCodeShareClientUtil.dialog;
        // Receiving ends with window.FileHelper.Open being evaluated in the receiver's WebView;
        // opened decodes its argument.
        Await.until(() -> PROGRAM.equals(opened(receiver)));
        Await.until(() -> !tipDialog.isShowing());
    }

    @Test
    public void aCodeThatIsNoShareShowsATipAndConnectsNowhere() {
        WebBlockActivity receiver = editor().get();

        receiver.onActivityResult(CHQRCodeScanActivity.scanRequestCode, CHQRCodeScanActivity.scanRequestCode,
                new Intent().putExtra("QR_CODE", "http://example.com/"));
        // Runs posted main-thread work so the tip dialog exists before it is read.
        ShadowLooper.idleMainLooper();

        assertEquals(receiver.getString(R.string.scanResultTipText), text(ShadowDialog.getLatestDialog(), android.R.id.message));
        // No connection thread is started for a code without the share prefix.
        assertNull(CHCodeShareClientUtil.connectionThread);
    }

    @Test
    public void closingTheTipWhileNoDeviceSharesEndsTheRetries() throws Exception {
        WebBlockActivity receiver = editor().get();

        // Nothing listens on 8066 in this test, so the client keeps retrying until it is stopped.
        CHCodeShareClientUtil.showTipDialog(receiver, "127.0.0.1");
        final Dialog tipDialog = ShadowDialog.getLatestDialog();
        assertEquals(receiver.getString(R.string.Establishing_TCP_connection), text(tipDialog, R.id.tipTextView));
        // Kept in a local so the test can still watch this thread after the click.
        final Thread retrying = CHCodeShareClientUtil.connectionThread;
        tipDialog.findViewById(R.id.iv_delete).performClick();

        Await.until(() -> !retrying.isAlive());
        ShadowLooper.idleMainLooper();
        assertFalse(tipDialog.isShowing());
    }

    @Test
    public void closingTheTipWhileTheSharerDoesNotAnswerEndsTheConnect() throws Exception {
        // a listener whose backlog is full leaves a connect pending
        try (ServerSocket silent = new ServerSocket()) {
            // The listener never accepts; with a backlog of one, the sockets a and b take up the
            // queue before the client tries.
            silent.bind(new InetSocketAddress("127.0.0.1", 8066), 1);
            try (Socket a = new Socket("127.0.0.1", 8066); Socket b = new Socket("127.0.0.1", 8066)) {
                CHCodeShareClientUtil.showTipDialog(editor().get(), "127.0.0.1");
                final Thread connecting = CHCodeShareClientUtil.connectionThread;
                // Waits until the client thread is parked with a timeout, so the click has to end
                // a wait that is already in progress.
                Await.until(() -> connecting.getState() == Thread.State.TIMED_WAITING);
                ShadowDialog.getLatestDialog().findViewById(R.id.iv_delete).performClick();

                Await.until(() -> !connecting.isAlive());
            }
        }
    }

    @Test
    public void leavingTheSharingEditorStopsServing() throws Exception {
        ActivityController<WebBlockActivity> sender = editor();
        share(sender.get());
        Dialog shareDialog = ShadowDialog.getLatestDialog();

        // Pausing and stopping the editor is enough; it is never destroyed.
        sender.pause().stop();
        ShadowLooper.idleMainLooper();

        assertFalse(shareDialog.isShowing());
        // A refused connection shows the listener is gone; a successful one fails the test.
        try (Socket ignored = new Socket("127.0.0.1", 8066)) {
            fail("port 8066 still served");
        } catch (ConnectException expected) {
        }
    }

    private static ActivityController<WebBlockActivity> editor() {
        return Robolectric.buildActivity(WebBlockActivity.class, new Intent()).setup();
    }

    /** The page's share button: it hands the program to the bridge, which serves it. */
    private static void share(WebBlockActivity editor) throws Exception {
        CHBlockActivity.BlockInterface bridge = (CHBlockActivity.BlockInterface)
                shadowOf((android.webkit.WebView) editor.tbsWebView.getView()).getJavascriptInterface("jsCallJavaInterface");
        bridge.onShareBlock(PROGRAM);
        // Done only when the latest dialog has its QR image visible; a dialog without that view,
        // or with it hidden, keeps the wait going.
        Await.until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.findViewById(R.id.qrCode) != null
                    && d.findViewById(R.id.qrCode).getVisibility() == View.VISIBLE;
        });
    }

    /** The program the last window.FileHelper.Open handed the page, decoded as the page does. */
    private static String opened(WebBlockActivity editor) {
        String js = shadowOf((android.webkit.WebView) editor.tbsWebView.getView()).getLastEvaluatedJavascript();
        String prefix = "window.FileHelper.Open(\"";
        if (js == null || !js.startsWith(prefix)) {
            return null;
        }
        // Cuts the prefix and the last two characters, the closing quote and parenthesis: for
        // Open("xyz") it leaves xyz.
        String b64 = js.substring(prefix.length(), js.length() - 2);
        // URL_SAFE expects - and _ in place of + and /, so the text must use that alphabet to
        // decode.
        return new String(Base64.decode(b64, Base64.URL_SAFE), StandardCharsets.UTF_8);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String decode(Bitmap bitmap) throws Exception {
        // Reads ARGB ints with a row stride of w, the layout RGBLuminanceSource takes;
        // HybridBinarizer thresholds them before QRCodeReader decodes, and the call throws if no
        // code is found.
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }
}
