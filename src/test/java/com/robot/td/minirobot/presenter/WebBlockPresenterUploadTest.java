/*
 * Drives the block editor's upload path from start to finish. A RobotStandIn is connected through
 * Robolectric's Bluetooth shadows, the editor is opened with its presenter made by hand, and page
 * calls arrive through the JavaScript bridge on a separate thread. Every GATT write that reaches
 * the robot passes through recordProgramWrites, which keeps everything except the command buffer
 * in received. This lets the tests assert the exact sequence of header, 18-byte chunks and tail. A
 * heartbeat thread keeps the link up until a test lets the robot go silent, and tearDown stops
 * that thread before closing the editor and service.
 */
package com.robot.td.minirobot.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.robot.td.minirobot.Await;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.RobotStandIn;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.presenter.service.BluetoothReciverService;
import com.robot.td.minirobot.ui.activity.scratch.CHBlockActivity;
import com.robot.td.minirobot.ui.activity.scratch.WebBlockActivity;
import com.robot.td.minirobot.utils.DownLoadUtils;
import com.robot.td.minirobot.widget.tbs.X5WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class WebBlockPresenterUploadTest {
    /**
     * Five newlines, written after the last program chunk. The tests match it by content to find
     * the end of an upload.
     */
    public static final byte[] TAIL = "\n\n\n\n\n".getBytes();

    public ActivityController<WebBlockActivity> controller;
    public BluetoothReciverService service;
    public RobotStandIn robot;
    /** What the robot received apart from the command buffer the editor sends every 50 ms. */
    public final List<byte[]> received = new ArrayList<>();
    /**
     * Read by the heartbeat thread and cleared from both the test thread and the GATT callback,
     * hence volatile.
     */
    public volatile boolean alive;
    /**
     * Set by a test before it uploads. When true, the callback lets the robot go silent once the
     * tail arrives.
     */
    public volatile boolean restartOnTail;
    public Thread heartbeat;

    @Before
    public void setUp() throws Exception {
        // Static state is reset so nothing carries over from an earlier test: the database
        // session, the service singleton, and the device type, which stays 0 unless a test sets
        // it.
        DBUtils3_0.session = null;
        DBUtils3_0.initSession();
        BluetoothReciverService.instance = null;
        MyApplication.getInstance().deviceType = 0;
        // The editor's page files must exist in the internal folder before the editor opens.
        unpackEditor(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        // The heartbeat is stopped and joined first, so no status report arrives while the editor
        // and service shut down.
        alive = false;
        if (heartbeat != null) {
            heartbeat.join();
        }
        if (controller != null) {
            controller.pause().stop().destroy();   // stops the presenter's thread
        }
        if (service != null) {
            service.stop();
            service.disconnect();
        }
    }

    /** What CHAllMenuActivity does: R.raw.scratch_resource unpacked into the internal folder. */
    public static void unpackEditor(Context context) throws Exception {
        File root = DownLoadUtils.getInternalFile(context, "scratch_resource");
        try (ZipInputStream zip = new ZipInputStream(context.getResources().openRawResource(R.raw.scratch_resource))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                File f = new File(root, e.getName());
                if (e.isDirectory()) {
                    f.mkdirs();
                    continue;
                }
                // Parent folders are made for every file, since a zip may list a file before its
                // folder entry, or with no folder entry at all.
                f.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(f)) {
                    copy(zip, out);
                }
            }
        }
        // Fails setup early if the archive did not hold the page file.
        assertTrue(new File(root, "scratch_resource/blocks-only.html").isFile());
    }

    public static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] b = new byte[8192];
        // Reading stops once read returns 0 or -1, and each pass writes only the n bytes just
        // read.
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
    }

    /** The editor, once its page has loaded: at 100 % the page-finished handler makes the presenter. */
    public static ActivityController<WebBlockActivity> openEditor(Intent intent) {
        // setup() runs the activity through create, start and resume.
        ActivityController<WebBlockActivity> c = Robolectric.buildActivity(WebBlockActivity.class, intent).setup();
        // Robolectric's WebView never reaches 100 %, so the handler's step is taken here.
        c.get().initPresenter();
        // Hidden at the start so each test can watch the upload flow show it or hide it again.
        c.get().uploadTipView.setVisibility(View.GONE);
        return c;
    }

    /** The bridge object the page calls, as registered on the editor's WebView. */
    public static CHBlockActivity.BlockInterface bridge(CHBlockActivity activity) {
        // The bridge is read back from the shadow of the editor's WebView under the name the page
        // uses. The cast needs tbsWebView's view to be an android.webkit.WebView.
        return (CHBlockActivity.BlockInterface) shadowOf((WebView) activity.tbsWebView.getView())
                .getJavascriptInterface("jsCallJavaInterface");
    }

    /** Runs a bridge call on another thread, as the WebView's JavaScript thread makes it. */
    public static void fromPage(Runnable call) throws Exception {
        Thread t = new Thread(call);
        t.start();
        // Joined so the bridge call has returned before the test goes on. Any work it posted to
        // the main looper still needs idling.
        t.join();
    }

    public void connectRobot() {
        // The adapter is enabled and the BLE feature declared so the service can scan and connect
        // under Robolectric.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        service = BluetoothReciverService.getInstance(activity);
        robot = new RobotStandIn("AA:BB:CC:DD:EE:01", "RALRETRO-01");
        service.start();
        robot.advertise(-40);
        // The main looper is idled after each robot step, so the service's callbacks for that step
        // run before the next step starts.
        ShadowLooper.idleMainLooper();
        robot.accept();
        ShadowLooper.idleMainLooper();
        // service.connected is checked only after this first status report has been handled.
        robot.send(RobotStandIn.status19(7600, 1, 2, 90, 180, 255, 0, 3));
        ShadowLooper.idleMainLooper();
        assertTrue(service.connected);
        // The robot reports its status every 200 ms, which keeps the app's one-second watchdog quiet.
        alive = true;
        heartbeat = new Thread(() -> {
            while (alive) {
                robot.send(RobotStandIn.status19(7600, 1, 2, 90, 180, 255, 0, 3));
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        heartbeat.start();
        // Wrapping happens after connecting, so connection traffic never lands in received.
        recordProgramWrites();
    }

    /** Keeps in received what is not the command buffer; a restarting robot goes silent after the tail. */
    public void recordProgramWrites() {
        ShadowBluetoothGatt gatt = shadowOf(robot.gatt);
        // The original callback is kept and called at the end of every write, recorded or not, so
        // the robot side still completes each write.
        final BluetoothGattCallback standIn = gatt.getGattCallback();
        gatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] value = c.getValue();
                // The command buffer is compared by content, and any write equal to it is skipped
                // however often it comes.
                if (!Arrays.equals(value, MyApplication.getInstance().sharedCommandBuffer)) {
                    // Locked because writes arrive on another thread while the test reads through
                    // received().
                    synchronized (received) {
                        received.add(value);
                    }
                    if (restartOnTail && Arrays.equals(value, TAIL)) {
                        // The robot restarts with the new program: its status stops, and the app's
                        // watchdog drops the link (real time, within about 2 s).
                        alive = false;
                        // Holds the tail's write for at most 5 s of real time. Past that limit the
                        // write is forwarded even if the link is still up.
                        long end = System.currentTimeMillis() + 5000;
                        while (service.connected && System.currentTimeMillis() < end) {
                            sleep(50);
                        }
                    }
                }
                standIn.onCharacteristicWrite(g, c, status);
            }
        });
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interruption is rethrown unchecked, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    public List<byte[]> received() {
        synchronized (received) {
            // A copy is returned under the lock, so Await polls and assertions each see a fixed
            // snapshot.
            return new ArrayList<>(received);
        }
    }

    public static String messageOf(Dialog dialog) {
        // Returns null for a missing or hidden dialog, so Await keeps polling until the expected
        // dialog is showing.
        return dialog == null || !dialog.isShowing() ? null
                : String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    public static byte[] header(int length) {
        // The length goes big-endian into bytes 4 and 5: 40 gives 0 and 40, and 300 gives 1 and
        // 44.
        return new byte[]{-1, -2, 9, 2, (byte) (length >> 8), (byte) length, 0, 0, 0, 0, 0, 0, -3, -4};
    }

    @Test
    public void uploadFromTheMoreMenuSendsTheHeaderThenTheProgram() throws Exception {
        connectRobot();
        MyApplication.getInstance().uploadSupported = true;
        controller = openEditor(new Intent());
        final WebBlockActivity editor = controller.get();

        // More → Upload → OK: the tip shows and the page is asked for its program (uploadBlockCode).
        fromPage(() -> bridge(editor).moreBtnOnClick());
        ShadowLooper.idleMainLooper();
        editor.morePopup.getContentView().findViewById(R.id.item_upload).performClick();
        ShadowLooper.idleMainLooper();
        // The latest dialog is the confirmation raised by the Upload item.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.upload_the_program_to_SuperBot), messageOf(confirm));
        // Pressing OK on the confirmation is what shows the tip, which is checked next.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, editor.uploadTipView.getVisibility());

        // The page answers with its text: 40 bytes once each line is trimmed.
        final String code = "motor 1 50\n  wait 1000  \nmotor 1 0\nsay done";
        fromPage(() -> bridge(editor).onUploadBlockCode(code));
        Await.until(() -> !received().isEmpty());
        // The toast shows the raw length, 43, while the header carries the trimmed 40.
        assertEquals(editor.getString(R.string.codeLength) + code.getBytes().length, ShadowToast.getTextOfLatestToast());
        assertArrayEquals(header(40), received().get(0));
        // Then the program from its start, in chunks of 18 bytes, and the tail.
        Await.until(() -> received().size() >= 5);
        byte[] payload = "motor 1 50\nwait 1000\nmotor 1 0\nsay done\n".getBytes();
        assertArrayEquals(Arrays.copyOfRange(payload, 0, 18), received().get(1));
        // 40 bytes make three chunks, 0-18, 18-36 and 36-40, at indexes 1 to 3, with the tail at
        // index 4.
        assertArrayEquals(Arrays.copyOfRange(payload, 36, 40), received().get(3));
        assertArrayEquals(TAIL, received().get(4));
    }

    @Test
    public void programGoesIn18ByteChunksThenTheTailAndTheResult() throws Exception {
        connectRobot();
        MyApplication.getInstance().deviceType = 2;   // the type that gets no header
        controller = openEditor(new Intent());
        final WebBlockActivity editor = controller.get();
        // Made visible first so the final check shows that the end of the upload hides it.
        editor.uploadTipView.setVisibility(View.VISIBLE);
        byte[] payload = "motor 1 50\nwait 1000\nmotor 1 0\nsay done\n".getBytes();
        fromPage(() -> bridge(editor).onUploadBlockCode("motor 1 50\n  wait 1000  \nmotor 1 0\nsay done"));
        final String failed = editor.getString(R.string.the_program_upload_failed);
        // The heartbeat keeps running and restartOnTail is false, so the robot stays connected and
        // the upload ends in the failure dialog.
        Await.until(() -> failed.equals(messageOf(ShadowDialog.getLatestDialog())));

        List<byte[]> sent = received();
        // Four writes arrive: three chunks and the tail, with no header for device type 2.
        assertEquals(4, sent.size());
        assertArrayEquals(Arrays.copyOfRange(payload, 0, 18), sent.get(0));
        assertArrayEquals(Arrays.copyOfRange(payload, 18, 36), sent.get(1));
        assertArrayEquals(Arrays.copyOfRange(payload, 36, 40), sent.get(2));
        assertArrayEquals(TAIL, sent.get(3));
        // The robot still connected after the tail is what the code reports as a failure.
        assertTrue(service.connected);
        assertEquals(View.GONE, editor.uploadTipView.getVisibility());
    }

    @Test
    public void robotThatDropsTheLinkAfterTheTailCountsAsUploaded() throws Exception {
        connectRobot();
        restartOnTail = true;
        MyApplication.getInstance().deviceType = 2;
        controller = openEditor(new Intent());
        final WebBlockActivity editor = controller.get();
        // "say hi" becomes the 7 bytes "say hi\n", one chunk at index 0, so the tail sits at index
        // 1.
        fromPage(() -> bridge(editor).onUploadBlockCode("say hi"));
        final String uploaded = editor.getString(R.string.the_program_was_uploaded);
        Await.until(() -> uploaded.equals(messageOf(ShadowDialog.getLatestDialog())));
        // The callback waited for the watchdog, so the link is already down by the time the
        // success dialog shows.
        assertFalse(service.connected);
        assertArrayEquals(TAIL, received().get(1));
    }

    @Test
    public void tooLongProgramIsRefusedAndNothingIsWritten() throws Exception {
        connectRobot();
        controller = openEditor(new Intent());
        final WebBlockActivity editor = controller.get();
        editor.uploadTipView.setVisibility(View.VISIBLE);
        // 2601 bytes on a single line, which the presenter refuses before writing anything.
        char[] text = new char[2601];
        Arrays.fill(text, 'a');
        final String code = new String(text);
        fromPage(() -> bridge(editor).onUploadBlockCode(code));
        // Idled so the refusal dialog posted to the main thread is showing.
        ShadowLooper.idleMainLooper();
        assertEquals(editor.getString(R.string.You_wrote_a_program_too_long), messageOf(ShadowDialog.getLatestDialog()));
        assertEquals(View.GONE, editor.uploadTipView.getVisibility());
        assertFalse(editor.webBlockPresenter.uploading);
        // Gives any late write from the presenter's thread 300 ms to arrive before received is
        // checked.
        Thread.sleep(300);
        assertTrue(received().isEmpty());
    }

    @Test
    public void closingTheEditorMidPassEndsTheLoopQuietly() throws Exception {
        // No robot is connected here; only the presenter's loop thread is exercised.
        controller = openEditor(new Intent());
        final WebBlockPresenter presenter = controller.get().webBlockPresenter;
        final Throwable[] crash = new Throwable[1];
        // Catches anything thrown on the presenter's thread, so the test can assert that nothing
        // was.
        presenter.thread.setUncaughtExceptionHandler((t, e) -> crash[0] = e);
        // The editor closes while the loop is handing the page its sensor values.
        controller.get().tbsWebView = new X5WebView(controller.get()) {
            @Override
            public void callJsFunction(String function, String... args) {
                // The stop runs inside the loop's own call to the page, on the loop's thread.
                presenter.stop();
            }
        };
        // Waits up to 5 s for the loop to notice the stop and end.
        presenter.thread.join(5000);
        assertFalse(presenter.thread.isAlive());
        assertNull(crash[0]);
    }
}
