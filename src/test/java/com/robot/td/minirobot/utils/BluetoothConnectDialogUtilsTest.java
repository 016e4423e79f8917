/*
 * Runs the Bluetooth connect flow from FPVActivity's title bar through the scan dialog of
 * BluetoothConnectDialogUtils, with a RobotStandIn robot that advertises, accepts a link and sends
 * status packets. setUp resets the database session, the BluetoothReciverService singleton and the
 * shared device list. It then enables the adapter, the LE feature, the location permissions and
 * location itself, so each test starts unconnected. closeTheLink stops the service and the scan
 * timer afterwards. Tests idle after every step, so posted callbacks and dialog changes land
 * before assertions.
 */
package com.robot.td.minirobot.utils;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.RobotStandIn;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.presenter.service.BluetoothReciverService;
import com.robot.td.minirobot.ui.activity.FPVActivity;
import com.robot.td.minirobot.ui.view.BleImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Connecting to the robot from a title bar's Bluetooth button, through the scan dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class BluetoothConnectDialogUtilsTest {
    public FPVActivity activity;
    public RobotStandIn robot;

    @Before
    public void setUp() {
        // The static session is nulled first, so initSession starts from nothing in each test.
        DBUtils3_0.session = null;
        DBUtils3_0.initSession();
        // The service singleton is static and outlives a test; nulling it lets assertNull and the
        // connected checks see only this test's link.
        BluetoothReciverService.instance = null;
        // The device list is shared static state. Without clearing, rows left by an earlier test
        // would shift row indices and break the size check.
        BluetoothConnectDialogUtils.getBleDeviceList().clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Background location is granted here and denied in one test, to show that in-use
        // permission alone is enough.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        setGps(true);
        // The chosen kit can be driven, so the title bar shows its Bluetooth button.
        SpUtils.putBoolean("IsSupportControl", true);
        // Built only after the preferences and permissions are in place, so the title bar sees
        // them when it is created.
        activity = Robolectric.buildActivity(FPVActivity.class).setup().get();
        robot = new RobotStandIn("AA:BB:CC:DD:EE:01", "RALRETRO-01");
    }

    @After
    public void closeTheLink() {
        // The watchdog and the list timer are threads that would outlive the test.
        if (BluetoothReciverService.instance != null) {
            BluetoothReciverService.instance.stop();
            BluetoothReciverService.instance.disconnect();
        }
        // The timer is cleared as well as cancelled, so the next test starts with none.
        if (BluetoothConnectDialogUtils.getScanTimer() != null) {
            BluetoothConnectDialogUtils.getScanTimer().cancel();
            BluetoothConnectDialogUtils.setScanTimer(null);
        }
    }

    public void setGps(boolean on) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(on);
        // Both switches follow the one flag, so location and the GPS provider never disagree in
        // these tests.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /**
     * Taps the title bar's Bluetooth button and returns the scan dialog it opens.
     */
    public Dialog openScanDialog() {
        activity.findViewById(R.id.bleFrameLayout).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Fails if the tap raised some other dialog, such as the location prompt, instead of the
        // device list.
        assertTrue(dialog.findViewById(R.id.bleRecyclerView) != null);
        return dialog;
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
        // Draining first, then advancing 50 ms, runs both immediate work and short delayed work,
        // such as scan results posted back to the UI.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    /**
     * A status packet as a phone's Bluetooth stack delivers it: on its own thread, not the UI one.
     */
    public void status() throws InterruptedException {
        // The packet is sent from a new thread, so the service handles a cross-thread delivery.
        // join makes sure it is sent before idle runs what it posted.
        Thread radio = new Thread(() -> robot.send(RobotStandIn.status19(7600, 1, 2, 90, 180, 255, 0, 3)));
        radio.start();
        radio.join();
        idle();
    }

    public static View row(Dialog dialog, int index) {
        RecyclerView list = dialog.findViewById(R.id.bleRecyclerView);
        // Measuring and laying out the list at 600 px makes it bind its rows, so getChildAt
        // returns a row view for any index that fits.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 600);
        return list.getChildAt(index);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static BleImageView icon() {
        // The icon is one instance held by the application, so assertSame compares the very object
        // across screens.
        return MyApplication.getInstance().getBleImageView();
    }

    @Test
    public void robotPickedFromTheListIsConnected() throws Exception {
        // With this preference true, the dialog lists devices and waits for a tap instead of
        // joining by itself.
        SpUtils.putBoolean("Is_Ble_Connect_List", true);
        Dialog dialog = openScanDialog();

        // At -60 dBm the robot is listed; the auto-join test shows this strength is too weak to
        // join.
        robot.advertise(-60);
        idle();
        View row = row(dialog, 0);
        assertEquals("RALRETRO-01", text(row, R.id.bleName));
        assertEquals("AA:BB:CC:DD:EE:01", text(row, R.id.bleMac));
        assertEquals("-60dBm", text(row, R.id.bleRssi));
        // Listed, not joined, until it is tapped.
        assertTrue(shadowOf(robot.device).getBluetoothGatts().isEmpty());

        row.performClick();
        idle();
        // The robot accepts only after the tap has started a connection; the status packet that
        // follows completes the link.
        robot.accept();
        idle();
        status();

        // Asked whether to close the list; OK closes it.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.Is_exit_for_connect), ((TextView) ask.findViewById(R.id.dialog_title)).getText().toString());
        ask.findViewById(R.id.dialog_right).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(BluetoothReciverService.instance.connected);

        // The title bar carries the shared Bluetooth icon, blinking while connected.
        status();
        // The shared icon is the first child of the title bar's Bluetooth frame.
        assertSame(icon(), ((android.view.ViewGroup) activity.findViewById(R.id.bleFrameLayout)).getChildAt(0));
        assertTrue(icon().animation.isRunning());
    }

    @Test
    public void withoutTheListANearRobotIsJoinedAndTheDialogClosesByItself() throws Exception {
        Dialog dialog = openScanDialog();
        TextView status = dialog.findViewById(R.id.tv_device);
        assertEquals(activity.getString(R.string.scaning), status.getText().toString());

        // Too far: not joined.
        robot.advertise(-60);
        idle();
        assertTrue(shadowOf(robot.device).getBluetoothGatts().isEmpty());

        // At -40 dBm the signal is strong enough to join, which shows Connecting and the spinner.
        robot.advertise(-40);
        idle();
        assertEquals(activity.getString(R.string.Connecting), status.getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.spin_kit).getVisibility());
        robot.accept();
        idle();
        status();
        // Without the list, the dialog closes once the status arrives, with no prompt.
        assertFalse(dialog.isShowing());
        assertTrue(BluetoothReciverService.instance.connected);
    }

    @Test
    public void refreshWhileConnectedDropsTheRobotAndScansAgain() throws Exception {
        Dialog dialog = openScanDialog();
        robot.advertise(-40);
        idle();
        robot.accept();
        idle();
        status();
        assertFalse(dialog.isShowing());

        // Opened again while connected: it shows the link and stays open.
        dialog = openScanDialog();
        TextView status = dialog.findViewById(R.id.tv_device);
        assertEquals(activity.getString(R.string.Connect_succeed), status.getText().toString());

        // Refresh while connected drops the link, stops the blinking icon and starts scanning
        // again in the same open dialog.
        dialog.findViewById(R.id.refreshBtn).performClick();
        idle();
        assertFalse(BluetoothReciverService.instance.connected);
        assertFalse(icon().animation.isRunning());
        assertEquals(activity.getString(R.string.scaning), status.getText().toString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void closingTheDialogStopsTheScanAndForgetsTheList() {
        SpUtils.putBoolean("Is_Ble_Connect_List", true);
        Dialog dialog = openScanDialog();
        robot.advertise(-60);
        idle();
        assertEquals(1, BluetoothConnectDialogUtils.getBleDeviceList().size());

        // The delete icon closes the dialog, and with it the scan callbacks and the device list
        // are cleared.
        dialog.findViewById(R.id.iv_delete).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(BluetoothConnectDialogUtils.getBleDeviceList().isEmpty());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void locationAllowedOnlyWhileInUseOpensTheScanDialog() {
        // Only background location is denied; openScanDialog's own assertions are the whole test.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        openScanDialog();
    }

    @Test
    public void withLocationOffTheButtonAsksToOpenLocationSettings() {
        setGps(false);
        activity.findViewById(R.id.bleFrameLayout).performClick();
        idle();
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.gps_turn_off),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // With location off, no connection service is started.
        assertNull(BluetoothReciverService.instance);

        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // The settings Intent is started for a result tagged with the utility's GPS_REQUEST_CODE.
        assertEquals(BluetoothConnectDialogUtils.GPS_REQUEST_CODE, settings.requestCode);
    }
}
