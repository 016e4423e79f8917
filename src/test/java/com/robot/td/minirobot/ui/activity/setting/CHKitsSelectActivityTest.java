/*
 * Robolectric tests of CHKitsSelectActivity against the local VendorServer, checking that a new
 * account sees every kit locked and can open none of them. A new ServerLog per test captures the
 * lines the server prints, and the tests wait on a request line before checking the screen. open()
 * starts the activity with the age screen's extras and advances the main looper by 100 ms.
 * awaitAccountKits waits for the account's activation request, gives the reply 300 ms of real
 * time, then settles the looper. Each test ends by checking that every shown kit is locked and
 * that nothing was opened.
 */
package com.robot.td.minirobot.ui.activity.setting;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.robot.td.minirobot.Await;
import com.robot.td.minirobot.ServerLog;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.ui.activity.account.CHLoginActivity;
import com.robot.td.minirobot.ui.activity.qrcode.CHQRCodeScanActivity;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jzvd.Jzvd;
import standin.VendorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Kit selection as the age screen opens it for a new user: a login is asked for, every sub-kit of
 * the stand-in server is listed locked (its productActivationUrl lists none for the account), and
 * activation by code or QR code is refused (productUrl), so no kit opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class CHKitsSelectActivityTest {

    /**
     * The account id; awaitAccountKits waits for a request whose path ends in it.
     */
    private static final String USER = "1000";
    /**
     * The titles in the order the adapter must list them.
     */
    private static final List<String> SUB_KITS = Arrays.asList("Basic set", "Extension set", "Rover set", "Crane set");

    /** What the stand-in server prints for each request. */
    private ServerLog log;

    @BeforeClass
    public static void startServer() {
        VendorServer.start();
    }

    @Before
    public void setUp() throws Exception {
        final MyApplication app = MyApplication.getInstance();
        // Waits for the application's allLoaded flag before each test, then starts a fresh log.
        Await.until(() -> app.allLoaded);
        log = new ServerLog();
    }

    @After
    public void tearDown() {
        log.close();
        // Releases any Jzvd video players the screen started, so none carry over into the next
        // test.
        Jzvd.releaseAllVideos();
    }

    private String log() {
        return log.text();
    }

    private static CHKitsSelectActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CHKitsSelectActivity.class)
                .putExtra("IsHideBack", true).putExtra("age", "4~7").putExtra("gender", 0);
        CHKitsSelectActivity activity = Robolectric.buildActivity(CHKitsSelectActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private static void settle() {
        // Advances the main looper's clock by 100 ms, which runs the UI work that is due.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
    }

    /** Waits for the stand-in's answer to the account's activated kits and its handling. */
    private void awaitAccountKits() throws Exception {
        Await.until(() -> log().contains("GET :16888 /api/Product/Activation/" + USER));
        // Real time for the reply to be handled off the main thread and posted to it; settle then
        // runs what was posted.
        Thread.sleep(300);
        settle();
    }

    private static List<String> titles(CHKitsSelectActivity activity) {
        List<String> titles = new ArrayList<>();
        // Read from the adapter rather than the views, so kits scrolled off screen are counted
        // too.
        for (int i = 0; i < activity.adapter.getItemCount(); i++) {
            titles.add(activity.adapter.getItems().get(i).getTitle());
        }
        return titles;
    }

    /** Every kit shown on screen carries the lock and is dimmed. */
    private static void assertShownLocked(CHKitsSelectActivity activity) {
        RecyclerView list = activity.mRecyclerView;
        assertTrue(list.getChildCount() > 0);
        // Only the attached children are checked. A locked kit shows the lock icon and an icon
        // alpha of 0.6.
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            String name = ((TextView) item.findViewById(R.id.modelName)).getText().toString();
            assertEquals(name, View.VISIBLE, item.findViewById(R.id.lockIcon).getVisibility());
            assertEquals(name, 0.6f, item.findViewById(R.id.iconView).getAlpha(), 0.001f);
        }
    }

    /** The screen this one started for a result, taken off the started list. */
    private static ShadowActivity.IntentForResult startedForResult(CHKitsSelectActivity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The for-result list and the plain started list are separate queues. Checking that both
        // hold the same intent removes it from each, so assertNothingOpened only sees later
        // starts.
        assertEquals(started.intent, shadowOf(activity).getNextStartedActivity());
        return started;
    }

    private static void assertNothingOpened(CHKitsSelectActivity activity) {
        // An empty AppKitType means no kit was chosen.
        assertEquals("", SpUtils.getString("AppKitType", ""));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loginIsAskedForKitsAreListedLockedAndACodeIsRefused() throws Exception {
        CHKitsSelectActivity activity = open();

        ShadowActivity.IntentForResult login = startedForResult(activity);
        assertEquals(CHLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(CHLoginActivity.loginRequestCode, login.requestCode);
        assertEquals(SUB_KITS, titles(activity));
        assertShownLocked(activity);

        // The login screen comes back with an account: its activated kits are asked for.
        SpUtils.putString("UserId", USER);
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null);
        awaitAccountKits();
        assertEquals(SUB_KITS, titles(activity));
        assertShownLocked(activity);

        activity.mActiveEditText.setText("KIT-0042");
        activity.findViewById(R.id.activeBtn).performClick();
        Await.until(() -> ResUtils.getString(R.string.Active_Failed).equals(ShadowToast.getTextOfLatestToast()));
        // The code reaches the server as ProductUniqueId and is refused there.
        assertTrue(log().contains("ProductUniqueId=KIT-0042"));
        assertShownLocked(activity);
        assertNothingOpened(activity);
    }

    @Test
    public void aLockedKitAsksForItsQrCodeAndTheScannedCodeIsRefused() throws Exception {
        SpUtils.putString("UserId", USER);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CHKitsSelectActivity activity = open();
        awaitAccountKits();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Tapping a locked kit shows a tips dialog, and closing it starts the QR scanner; the
        // camera permission was granted above.
        activity.mRecyclerView.getChildAt(0).performClick();
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        tips.findViewById(R.id.dialog_close).performClick();
        settle();
        ShadowActivity.IntentForResult scan = startedForResult(activity);
        assertEquals(CHQRCodeScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(CHQRCodeScanActivity.scanRequestCode, scan.requestCode);

        // The scanned code is delivered in the QR_CODE extra, with scanRequestCode passed as the
        // result code.
        shadowOf(activity).receiveResult(scan.intent, CHQRCodeScanActivity.scanRequestCode,
                new Intent().putExtra("QR_CODE", "QR-7731"));
        Await.until(() -> ResUtils.getString(R.string.Active_Failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(log().contains("ProductUniqueId=QR-7731"));
        assertShownLocked(activity);
        assertNothingOpened(activity);
    }

    @Test
    public void aSavedStartPathToALockedOrUnknownKitOpensNothingAndIsForgotten() throws Exception {
        SpUtils.putString("UserId", USER);
        SpUtils.putString("AppPath", "course,391f6772-aed6-462e-9427-0f9b55e53673,B-001");
        CHKitsSelectActivity locked = open();
        // A saved start path to a locked kit is dropped with No_Active, and AppPath is cleared.
        assertEquals(ResUtils.getString(R.string.No_Active), ShadowToast.getTextOfLatestToast());
        assertEquals("", SpUtils.getString("AppPath", ""));
        assertNothingOpened(locked);

        SpUtils.putString("AppPath", "course,no-such-kit,B-001");
        CHKitsSelectActivity unknown = open();
        // A kit id the list does not know gives No_Such_Kit, and AppPath is cleared as well.
        assertEquals(ResUtils.getString(R.string.No_Such_Kit), ShadowToast.getTextOfLatestToast());
        assertEquals("", SpUtils.getString("AppPath", ""));
        assertNothingOpened(unknown);
    }
}
