/*
 * Robolectric tests drive WebBlockActivity through its JavaScript bridge and check three things:
 * the scripts it evaluates back into the page, the modes it writes to the database, and the
 * packets a connected RobotStandIn receives. The LoadingPage shadow makes each page load at once
 * and records every evaluated script in order. The DeviceClock shadow lets non-main threads really
 * sleep, so the presenter's loop runs in wall-clock time. setUp resets static database, Bluetooth
 * and global state and unpacks the editor files. open() then builds the activity and advances the
 * main looper past the presenter's start. fromPage() runs bridge calls on a separate thread and
 * afterwards idles the main looper.
 */
package com.robot.td.minirobot.ui.activity.scratch;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.robot.td.minirobot.Await;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.RobotStandIn;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.model.db.bean.ModeBean;
import com.robot.td.minirobot.presenter.service.BluetoothReciverService;
import com.robot.td.minirobot.ui.activity.control.edit.SelectModeIconActivity;
import com.robot.td.minirobot.ui.fragment.control.icon.CHModelIconSelectFragment;
import com.robot.td.minirobot.utils.DownLoadUtils;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.ProgroamUtils;
import com.robot.td.minirobot.utils.ResUtils;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import standin.VendorServer;

import static com.robot.td.minirobot.ui.activity.control.edit.EditModelActivityTest.fragment;
import static com.robot.td.minirobot.ui.activity.control.edit.EditModelActivityTest.tapIcon;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The block editor: the program reaches the page, the page saves it, runs it on the robot and
 * stops it, and the robot's sensor values flow back. The page's script doesn't run here, so the
 * tests call the bridge (CHBlockActivity.BlockInterface) as the page's script would, from a
 * thread of their own as the WebView's bridge thread does, and read the scripts the app sends
 * back into the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land", shadows = {WebBlockActivityTest.LoadingPage.class, WebBlockActivityTest.DeviceClock.class})
public class WebBlockActivityTest {
    // Passed as the DEFAULT_PROGRAM extra; the request goes to the VendorServer started in
    // startServer, and the tests expect its answer to be SERVED.
    public static final String DEFAULT_URL = "http://api.beta-service.example:16321/Program/rover-dance.xml";
    // Its spaces and newlines are what make the encoding check meaningful: the text sent to the
    // page must contain no space, yet must URL-decode back to exactly this.
    public static final String SERVED = "<xml><code>say hello\nmotor 1 50\nwait 1\nmotor 1 0</code></xml>";

    /**
     * The WebView as the editor sees it here: a page loads whole at once (progress 100 when it
     * finishes) and every script the app evaluates in it is kept, in order.
     */
    @Implements(WebView.class)
    public static class LoadingPage extends ShadowWebView {
        /**
         * Synchronized because the presenter's thread evaluates scripts while the test thread
         * reads the list. Any iteration must hold the list's lock, as opened() and count() do. The
         * list is static, so it spans every WebView, and setUp clears it.
         */
        public static final List<String> scripts = Collections.synchronizedList(new ArrayList<String>());

        @Implementation
        protected void loadUrl(String url) {
            // The success callbacks run before the URL is recorded, so the activity's
            // page-finished handling happens inside loadUrl itself rather than on a later looper
            // turn.
            performSuccessfulPageLoadClientCallbacks();
            super.loadUrl(url);
        }

        @Implementation
        protected int getProgress() {
            // Fixed at 100 so any progress check in the activity always sees a finished page.
            return 100;
        }

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Recorded before delegating, so the list keeps the order in which the app sent its
            // scripts.
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    /**
     * SystemClock.sleep as on a device for the app's own threads (the presenter's 50 ms loop); the
     * main thread keeps Robolectric's clock.
     */
    @Implements(SystemClock.class)
    public static class DeviceClock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            // On the main looper the paused clock is only advanced, so main-thread sleeps never
            // block the test. Other threads sleep for real, which gives
            // sensorValuesReachThePageEvery50Ms its measurable 50 ms turns.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowPausedSystemClock.sleep(millis);
                return;
            }
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                // Sets the interrupt flag again so the sleeping thread's own code can still see
                // that it was interrupted.
                Thread.currentThread().interrupt();
            }
        }
    }

    // Set by open(). It stays null when a test never opens the editor, and
    // closingTheScreenReleasesPlayerAndRecorder nulls it after destroying the activity itself, so
    // tearDown does not destroy it twice.
    public ActivityController<WebBlockActivity> controller;
    public WebBlockActivity editor;
    // Null unless connectRobot ran; tearDown checks for that.
    public RobotStandIn robot;

    @BeforeClass
    public static void startServer() {
        VendorServer.start();
    }

    @Before
    public void setUp() throws IOException {
        // Nulling the session before initSession gives each test a fresh database session, so
        // modes saved by an earlier test do not leak into the mode counts.
        DBUtils3_0.session = null;
        DBUtils3_0.initSession();
        // Nulled so the next getInstance call builds a new Bluetooth service instead of reusing
        // the previous test's connection.
        BluetoothReciverService.instance = null;
        Global.clearMode();
        Global.clearShortcuts();
        // Cleared so opened() and count() see only this test's scripts.
        LoadingPage.scripts.clear();
        unpackEditor(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws InterruptedException {
        if (robot != null) {
            // The robot stops sending status packets first, before the activity and the service it
            // writes to are torn down.
            robot.stopTalking();
        }
        if (controller != null) {
            // The presenter thread is read before destroy, because destroy may drop
            // webBlockPresenter. It is then joined for up to 2 s so its loop does not keep writing
            // scripts or buffers into the next test.
            Thread loop = editor.webBlockPresenter != null ? editor.webBlockPresenter.thread : null;
            controller.pause().stop().destroy();
            if (loop != null) {
                loop.join(2000);
            }
        }
        if (BluetoothReciverService.instance != null) {
            BluetoothReciverService.instance.stop();
            BluetoothReciverService.instance.disconnect();
        }
    }

    // ---- helpers ----

    /** What CHAllMenuActivity does first: R.raw.scratch_resource unpacked into the app's files. */
    public static void unpackEditor(Context context) throws IOException {
        // The zip itself holds a scratch_resource folder, so the page ends up at
        // scratch_resource/scratch_resource/blocks-only.html, as savedProgramReachesThePage
        // checks.
        File root = DownLoadUtils.getInternalFile(context, "scratch_resource");
        try (InputStream raw = context.getResources().openRawResource(R.raw.scratch_resource);
             ZipInputStream zip = new ZipInputStream(raw)) {
            // Files.copy reads the ZipInputStream only up to the end of the current entry;
            // getNextEntry then moves on to the next one.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(root, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // The parent directory is created for every file, since a file entry can come
                    // before, or without, its directory entry.
                    file.getParentFile().mkdirs();
                    // REPLACE_EXISTING keeps the copy from failing when a file is already there
                    // from an earlier unpack.
                    Files.copy(zip, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Opens the editor and waits out the page load and the presenter's 1.5 s start. */
    public WebBlockActivity open(Intent intent) {
        controller = Robolectric.buildActivity(WebBlockActivity.class, intent).setup();
        editor = controller.get();
        // Runs the work posted during setup, such as the page-finished handling. idleFor then
        // moves virtual time 1.5 s ahead so the presenter's delayed start fires.
        ShadowLooper.idleMainLooper();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNotNull("the presenter starts once the page is loaded", editor.webBlockPresenter);
        return editor;
    }

    public WebView page() {
        // getView gives the Android WebView inside the wrapper, whose shadow is LoadingPage.
        return (WebView) editor.tbsWebView.getView();
    }

    /** The object the page's script reaches as window.jsCallJavaInterface. */
    public WebBlockActivity.JsInterface bridge() {
        // Looked up by the name the activity registered with addJavascriptInterface; the cast
        // fails if another object was registered under it.
        return (WebBlockActivity.JsInterface) shadowOf(page()).getJavascriptInterface("jsCallJavaInterface");
    }

    /** Runs the page's calls on a bridge thread, then lets the main thread catch up. */
    public void fromPage(final Runnable calls) throws Exception {
        // A one-element array carries the failure out of the anonymous Runnable, whose captured
        // locals must be effectively final.
        final Throwable[] failure = new Throwable[1];
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    calls.run();
                } catch (Throwable t) {
                    failure[0] = t;
                }
            }
        }, "JavaBridge");
        thread.start();
        // Waits at most 5 s; if a call hangs, the thread keeps running and the test goes on.
        thread.join(5000);
        if (failure[0] != null) {
            // Rethrown on the test thread; otherwise an assertion or exception inside a bridge
            // call would only end the bridge thread and the test would pass.
            throw new AssertionError("bridge call failed", failure[0]);
        }
        // Runs whatever the bridge posted to the main thread, such as dialogs, toasts and started
        // activities, before the test checks them.
        ShadowLooper.idleMainLooper();
    }

    /** The program text of the last window.FileHelper.Open the app sent, decoded as the page does. */
    public static String opened() {
        String prefix = "window.FileHelper.Open(\"";
        String last = null;
        synchronized (LoadingPage.scripts) {
            for (String script : LoadingPage.scripts) {
                if (script.startsWith(prefix)) {
                    // Keeps the last match. Cutting the prefix and the last two characters strips
                    // the closing quote and parenthesis, so window.FileHelper.Open("abc") yields
                    // abc.
                    last = script.substring(prefix.length(), script.length() - 2);
                }
            }
        }
        // URL-safe Base64 decoded as UTF-8. The result is null when no Open script was sent, which
        // is the case for a new program.
        return last == null ? null : new String(Base64.getUrlDecoder().decode(last), StandardCharsets.UTF_8);
    }

    // Counts by prefix, so "window.FileHelper.LoadingStart" matches that call with or without its
    // parentheses.
    public static int count(String prefix) {
        int n = 0;
        synchronized (LoadingPage.scripts) {
            for (String script : LoadingPage.scripts) {
                if (script.startsWith(prefix)) {
                    n++;
                }
            }
        }
        return n;
    }

    // Writes the mode straight to the database with ICONS[2], so that opening the editor by
    // program_name finds it.
    public static void saveMode(String name, String program) {
        ModeBean mode = new ModeBean();
        mode.setName(name);
        mode.setIcon(CHModelIconSelectFragment.ICONS[2]);
        mode.setProgram(program);
        DBUtils3_0.insertMode(mode);
    }

    /** The robot joins, keeps sending status packets every 100 ms from its own thread. */
    public void connectRobot() throws Exception {
        robot = RobotStandIn.join(editor);
        assertTrue(BluetoothReciverService.getInstance(editor).connected);
        robot.keepTalking(100);
    }

    /** Whether the robot was sent this packet (the presenter writes alongside, from its thread). */
    public boolean robotGot(byte[] packet) {
        // The presenter writes from its own thread, so a packet may arrive after the bridge call
        // returns; where the timing matters, callers wrap this in Await.until.
        return robot.got(packet);
    }

    // ---- job 1: a program reaches the page ----

    @Test
    public void savedProgramReachesThePage() {
        saveMode("dance", "<xml><code>say hi\nmotor 1 50</code></xml>");
        // A saved program opened by name goes to the page through FileHelper.Open; LoadingStart is
        // never sent.
        open(new Intent().putExtra("program_name", "dance"));

        File page = new File(DownLoadUtils.getInternalFile(editor, "scratch_resource"), "scratch_resource/blocks-only.html");
        assertTrue(page.isFile());
        assertEquals("file://" + page.getAbsolutePath(), shadowOf(page()).getLastLoadedUrl());
        assertEquals("<xml><code>say hi\nmotor 1 50</code></xml>", opened());
        assertEquals(0, count("window.FileHelper.LoadingStart"));
        // Outside practice the sensor tip comes up with the page.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void newProgramStartsAnEmptyPage() {
        // With no program extras the page only gets LoadingStart, exactly once, and no Open.
        open(new Intent());
        assertEquals(1, count("window.FileHelper.LoadingStart()"));
        assertNull(opened());
    }

    @Test
    public void defaultProgramComesFromTheServer() throws Exception {
        open(new Intent().putExtra("program_name", "Four-wheel rover")
                .putExtra("DEFAULT_PROGRAM", DEFAULT_URL)
                .putExtra("Update_Time", "2024-05-01 10:00:00"));
        // The fetch from the server finishes after open() returns, so the test waits for the Open
        // script.
        Await.until(() -> opened() != null);
        // Sent URL-encoded (spaces as %20); the page decodes it back.
        String sent = opened();
        assertFalse(sent.contains(" "));
        assertEquals(SERVED, URLDecoder.decode(sent, "UTF-8"));
        assertEquals(0, count("window.FileHelper.LoadingStart"));
    }

    @Test
    public void practiceLevelOpensWithItsProgramAndTipPage() {
        // Cleared so the null check at the end can only see a dialog shown by this activity.
        ShadowDialog.reset();
        open(new Intent().putExtra("hint_program", 2));
        assertEquals(ProgroamUtils.getDefaultProjectXml(2), opened());
        assertEquals(View.VISIBLE, editor.tipWebView.getVisibility());
        assertEquals(View.VISIBLE, editor.mUnfoldBtn.getVisibility());
        assertEquals("file:///android_asset/ScratchPractice/simple/2.html",
                shadowOf((WebView) editor.tipWebView.getView()).getLastLoadedUrl());
        // No sensor tip over a practice level.
        assertNull(ShadowDialog.getLatestDialog());
    }

    // ---- job 2: saving from the page ----

    @Test
    public void newProgramIsSavedWithAnIconAndAName() throws Exception {
        open(new Intent());
        final String xml = "<xml><code>display hi</code></xml>";
        // A new program has neither a name nor an icon, so saving first starts the icon picker and
        // then asks for the name.
        fromPage(() -> bridge().onSaveCode(xml));

        // The icon picker first.
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(SelectModeIconActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(0, pick.requestCode);
        assertEquals(1, pick.intent.getIntExtra("Select_Icon_Type", 0));
        SelectModeIconActivity icons = Robolectric.buildActivity(SelectModeIconActivity.class, pick.intent).setup().get();
        // Picks index 1, which is why the saved icon must equal ICONS[1].
        tapIcon(fragment(icons, CHModelIconSelectFragment.class), 1);
        assertTrue(icons.isFinishing());
        shadowOf(editor).receiveResult(pick.intent, shadowOf(icons).getResultCode(), shadowOf(icons).getResultIntent());
        ShadowLooper.idleMainLooper();

        // Then the name.
        assertTrue(editor.inputDialog.isShowing());
        // The spaces around the name are trimmed: the mode is found as "my dance".
        editor.inputEdit.setText("  my dance ");
        editor.inputDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        ModeBean saved = DBUtils3_0.queryModeByName("my dance");
        assertNotNull(saved);
        assertEquals(xml, saved.getProgram());
        assertEquals(Integer.valueOf(CHModelIconSelectFragment.ICONS[1]), saved.getIcon());
        assertEquals(6, DBUtils3_0.queryShortcutsByName("my dance").size());
        assertEquals(ResUtils.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void takenNameIsRefused() throws Exception {
        saveMode("dance", "<xml><code>say hi</code></xml>");
        // An icon given by extra skips the picker.
        open(new Intent().putExtra("program_icon", "iconData"));
        fromPage(() -> bridge().onSaveCode("<xml><code>say bye</code></xml>"));
        // An icon already given: straight to the name.
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
        assertTrue(editor.inputDialog.isShowing());
        // A name that is already taken is refused with a toast; the stored program and the mode
        // count stay the same.
        editor.inputEdit.setText("dance");
        editor.inputDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(ResUtils.getString(R.string.name_already_exists), ShadowToast.getTextOfLatestToast());
        assertEquals("<xml><code>say hi</code></xml>", DBUtils3_0.queryModeByName("dance").getProgram());
        assertEquals(1, DBUtils3_0.getAllModes().size());
    }

    @Test
    public void savedProgramIsUpdatedInPlace() throws Exception {
        saveMode("dance", "<xml><code>say hi</code></xml>");
        open(new Intent().putExtra("program_name", "dance"));
        // A program opened by name is saved over its own row, with no picker and no name dialog.
        fromPage(() -> bridge().onSaveCode("<xml><code>say bye</code></xml>"));

        assertNull(shadowOf(editor).getNextStartedActivityForResult());
        assertEquals(1, DBUtils3_0.getAllModes().size());
        assertEquals("<xml><code>say bye</code></xml>", DBUtils3_0.queryModeByName("dance").getProgram());
        assertEquals(ResUtils.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void defaultProgramIsNotOverwritten() throws Exception {
        // A default program is never written to the database; a tip dialog with DefaultProgramTip
        // appears instead.
        open(new Intent().putExtra("program_name", "Four-wheel rover").putExtra("DEFAULT_PROGRAM", DEFAULT_URL));
        Await.until(() -> opened() != null);
        fromPage(() -> bridge().onSaveCode("<xml><code>say bye</code></xml>"));

        assertNull(shadowOf(editor).getNextStartedActivityForResult());
        assertNull(DBUtils3_0.queryModeByName("Four-wheel rover"));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals(ResUtils.getString(R.string.DefaultProgramTip),
                ((TextView) tip.findViewById(android.R.id.message)).getText().toString());
    }

    // ---- job 3: running on the robot and stopping ----

    @Test
    public void programDrivesTheRobotAndStopClearsIt() throws Exception {
        open(new Intent());
        connectRobot();
        final String beep = ProgroamUtils.getScratchSoundUri(editor, "beep");
        assertNotNull(beep);
        // Registering a 500 ms duration for the sound's data source lets ShadowMediaPlayer prepare
        // and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(beep), new ShadowMediaPlayer.MediaInfo(500, 0));
        // The page's motor buffer (protocol 1): motor 1 at 50, motor 3 at -20.
        final byte[] motors = {-1, -2, 2, 8, 0, 50, 0, -20, 0, 0, 0, 0, -3, -4};

        // "text “hi”", "display hi", "symbol …", "motor …", "sound beep", as the page runs them.
        fromPage(() -> {
            WebBlockActivity.JsInterface page = bridge();
            page.runBtnOnClick();
            // The curly quotes around hi are dropped before the text shows on the overlay.
            page.showText("\u201chi\u201d");
            page.displayText("hi");
            page.displaySymbol("0101000000100010111000000");
            page.onControlDataUpdate(motors);
            page.playSound("beep");
        });
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, editor.showText.getVisibility());
        assertEquals("hi", editor.showText.getText().toString());
        assertTrue(robotGot(new byte[]{-1, -2, 4, 1, 8, 'h', 'i', -3, -4}));
        assertTrue(robotGot(new byte[]{-1, -2, 7, 1, 4, 0b01010, 0, 0b10001, 0b01110, 0, -3, -4}));
        assertArrayEquals(motors, MyApplication.getInstance().sharedCommandBuffer);
        // The presenter keeps sending the buffer to the robot.
        Await.until(() -> robotGot(motors));
        MediaPlayer player = editor.mediaPlayer;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(DataSource.toDataSource(beep), shadowOf(player).getDataSource());

        // The page's stop (clickStopAllBtn) ends in stopBtnOnClick.
        fromPage(() -> bridge().stopBtnOnClick());
        // Stop keeps the buffer's length and its first four and last two bytes and zeroes the
        // bytes between them.
        assertArrayEquals(new byte[]{-1, -2, 2, 8, 0, 0, 0, 0, 0, 0, 0, 0, -3, -4}, MyApplication.getInstance().sharedCommandBuffer);
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());
        assertFalse(editor.isPlaying);

        // A tap on the text overlay stops the page's program and hides the overlay.
        editor.showText.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(count("window.clickStopAllBtn()") > 0);
        assertEquals(View.GONE, editor.showText.getVisibility());
    }

    @Test
    public void robotScreenGetsAtMost13PrintableCharacters() throws Exception {
        open(new Intent());
        connectRobot();
        fromPage(() -> {
            bridge().displayText("h\u00e9llo w\u00f6rld of robots");
            bridge().displayText("\u00e9\u00e9");
        });
        // Non-ASCII letters are dropped and the rest is cut to 13 characters: "hllo wrld of
        // robots" becomes "hllo wrld of ".
        assertTrue(robotGot(new byte[]{-1, -2, 15, 1, 8, 'h', 'l', 'l', 'o', ' ', 'w', 'r', 'l', 'd', ' ', 'o', 'f', ' ', -3, -4}));
        // Nothing displayable: nothing sent.
        for (Object written : robot.written.toArray()) {
            // "éé" leaves no text. The check is that no 7-byte packet with 8 at index 4 was
            // written, which is the shape the 9-byte "hi" packet would have without its two
            // characters.
            assertFalse(written != null && ((byte[]) written).length == 7 && ((byte[]) written)[4] == 8);
        }
    }

    @Test
    public void stopWithProtocolZeroClearsTheShorterBuffer() throws Exception {
        open(new Intent());
        // With protocol 0 the buffer is 13 bytes. Stop again zeroes everything between the first
        // four and the last two bytes and keeps the length.
        MyApplication.getInstance().protocolVersion = 0;
        final byte[] motors = {-1, -2, 2, 7, 30, 0, 0, 0, 0, 0, 40, -3, -4};
        fromPage(() -> {
            bridge().onControlDataUpdate(motors);
            bridge().stopBtnOnClick();
        });
        assertArrayEquals(new byte[]{-1, -2, 2, 7, 0, 0, 0, 0, 0, 0, 0, -3, -4}, MyApplication.getInstance().sharedCommandBuffer);
    }

    @Test
    public void closingTheScreenReleasesPlayerAndRecorder() throws Exception {
        open(new Intent());
        // Permissions are granted so that getMicValue can start the recorder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ProgroamUtils.getScratchSoundUri(editor, "beep")),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        fromPage(() -> {
            bridge().playSound("beep");
            bridge().getMicValue();
        });
        MediaPlayer player = editor.mediaPlayer;
        MediaRecorder recorder = editor.mediaRecorder;
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        controller.pause().stop().destroy();
        // Nulled so tearDown does not destroy the activity a second time.
        controller = null;
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    @Test
    public void pageSaysWhileThePageIsPaused() throws Exception {
        open(new Intent());
        controller.pause();
        // No assertion: the test passes if a bridge say call on a paused activity does not throw
        // and the resume that follows succeeds.
        fromPage(() -> bridge().say("hello"));
        controller.resume();
    }

    // ---- job 7: the robot's sensor values reach the page ----

    @Test
    public void sensorValuesReachThePageEvery50Ms() throws Exception {
        open(new Intent());
        connectRobot();
        final String call = "window.BlockDefinition.setSensorValue(\"";
        final int before = count(call);
        long start = System.nanoTime();
        // Waits for ten more setSensorValue calls than were already counted.
        Await.until(() -> count(call) >= before + 10);
        long elapsedMs = (System.nanoTime() - start) / 1000000;
        // Ten 50 ms turns of the presenter's loop.
        assertTrue("too fast: " + elapsedMs + " ms", elapsedMs >= 9 * 50 - 40);

        String last = null;
        synchronized (LoadingPage.scripts) {
            for (String script : LoadingPage.scripts) {
                if (script.startsWith(call)) {
                    last = script;
                }
            }
        }
        // mic, sensor 1, sensor 2, gyro x, gyro y, gyro a, aux: the robot's status packet gives
        // primary 1, secondary 2, left 90-90, right 180-90, tail kept (255) and no clip.
        assertEquals(call + "0,1,2,0,90,0,0\")", last);
        // Connected: the values show instead of dashes (the mic only while recording).
        Await.until(() -> editor.showSensorText.getText().toString().contains(ResUtils.getString(R.string.Sensor2) + "\uff1a2"));
        assertTrue(editor.showSensorText.getText().toString().startsWith(ResUtils.getString(R.string.Mic) + "\uff1a-"));
    }
}
