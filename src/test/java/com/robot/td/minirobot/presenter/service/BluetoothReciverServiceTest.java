/*
 * Drives BluetoothReciverService under Robolectric against a RobotStandIn that advertises, accepts
 * a GATT link and sends status packets, and turns every BLEStateListener callback into a string in
 * events. setUp rebuilds the database session, the service singleton and its listener for each
 * test. connect() runs the whole join path and idles the main looper after each step, so the
 * service's posted work runs before the robot's next move. The tests check the listener events,
 * the handshake bytes, the status values copied into MyApplication, the scan range rule, the
 * recorded connection and the unsupported case, and closeTheLink stops and disconnects the service
 * after each one.
 */
package com.robot.td.minirobot.presenter.service;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;

import com.robot.td.minirobot.RobotStandIn;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.model.db.bean.DeviceConnectBean;
import com.robot.td.minirobot.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothReciverServiceTest {
    /**
     * Each callback appends one string in call order, so tests can check position (index 0 is the
     * first event) as well as presence.
     */
    public final List<String> events = new ArrayList<>();
    public BluetoothReciverService service;
    public RobotStandIn robot;

    @Before
    public void setUp() {
        // The static field is nulled before initSession, so no session from an earlier test is
        // left in it.
        DBUtils3_0.session = null;
        DBUtils3_0.initSession();
        // Bluetooth is switched on and BLE is declared as a system feature, so the tests start
        // from a phone that has BLE and has it enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Cleared so that getInstance builds a service for this test's activity instead of handing
        // back the previous test's one.
        BluetoothReciverService.instance = null;
        service = BluetoothReciverService.getInstance(activity);
        service.setStateListener(new BluetoothReciverService.BLEStateListener() {
            public void onConnecting(BluetoothDevice device) {
                events.add("connecting");
            }

            public void onDeviceReady(BluetoothDevice device, boolean newline) {
                events.add("ready " + device.getAddress());
            }

            public void onDisconnected(BluetoothDevice device) {
                events.add("disconnected");
            }

            public void onScanRequired() {
                events.add("scan");
            }

            public void onDeviceScanned(BluetoothDevice device, int rssi) {
                events.add("found " + device.getName() + " " + rssi);
            }

            public void onBluetoothUnsupported() {
                events.add("unsupported");
            }

            public void onBluetoothDisabled() {
                events.add("disabled");
            }
        });
        // The address and name that the "ready" and "found" assertions below expect.
        robot = new RobotStandIn("AA:BB:CC:DD:EE:01", "RALRETRO-01");
    }

    @After
    public void closeTheLink() {
        // The watchdog is a timer thread that would outlive the test.
        service.stop();
        service.disconnect();
    }

    /**
     * Each step is followed by an idle: start scans, the advert is found and a link is requested,
     * accept opens it and the handshake is written, and the status packet completes the handshake.
     */
    public void connect() {
        service.start();
        robot.advertise(-40);
        ShadowLooper.idleMainLooper();
        robot.accept();
        ShadowLooper.idleMainLooper();
        robot.send(RobotStandIn.status19(7600, 1, 2, 90, 180, 255, 0, 3));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void robotIsFoundConnectedAndHandshaken() {
        connect();
        // The scan request must come before any other event.
        assertEquals("scan", events.get(0));
        assertTrue(events.contains("found RALRETRO-01 -40"));
        assertTrue(events.contains("connecting"));
        assertTrue(events.contains("ready AA:BB:CC:DD:EE:01"));
        assertTrue(service.connected);
        // The handshake has to be the robot's first write.
        assertArrayEquals(RobotStandIn.HANDSHAKE, robot.written.get(0));
        assertFalse(service.waitingHandshake);
        // The device ID from the status packet is kept on the connection record and also saved in
        // SP under deviceID.
        assertEquals("01-02-03-04-05-06-07-A8", service.connectRecord.getDeviceID());
        assertEquals("01-02-03-04-05-06-07-A8", SpUtils.getStringValue("deviceID"));
    }

    @Test
    public void statusPacketLandsInTheApplication() {
        connect();
        MyApplication app = MyApplication.getInstance();
        assertEquals(1, app.protocolVersion);
        assertEquals(14, app.sharedCommandBuffer.length);
        assertEquals(7600, app.batteryVoltage);
        assertEquals(3, app.displayLevel);
        assertEquals(1, app.primaryStatus);
        assertEquals(2, app.secondaryStatus);
        assertEquals(0, app.leftAngle);
        assertEquals(90, app.rightAngle);
        assertEquals(3, app.modeValue);

        // 255 keeps the angle; the signal is unsigned.
        robot.send(RobotStandIn.status19(0xFFFF, 0, 0, 255, 0, 255, 0, 0));
        // No looper idle follows this send, so the values must already be applied when send
        // returns.
        assertEquals(0, app.leftAngle);
        assertEquals(-90, app.rightAngle);
        assertEquals(0xFFFF, app.batteryVoltage);
        assertEquals(4, app.displayLevel);
    }

    @Test
    public void shortPacketsSwitchToProtocolZero() {
        connect();
        // This 10-byte frame, shorter than status19's, switches the service to protocol 0 and
        // shrinks the command buffer from 14 to 13 bytes. Bytes 0x19 and 0x00 read high byte first
        // give 0x1900 (6400).
        robot.send(new byte[]{(byte) 0xFF, (byte) 0xFE, 0x03, 0x19, 0x00, 5, 6, 7, (byte) 0xFD, (byte) 0xFC});
        MyApplication app = MyApplication.getInstance();
        assertEquals(0, app.protocolVersion);
        assertEquals(13, app.sharedCommandBuffer.length);
        assertEquals(0x1900, app.batteryVoltage);
        assertEquals(5, app.modeValue);
        assertEquals(6, app.primaryStatus);
        assertEquals(7, app.secondaryStatus);
    }

    @Test
    public void commandReachesTheRobot() {
        connect();
        // Index 5 is changed so the comparison is made against a buffer that differs from its
        // starting state.
        MyApplication.getInstance().sharedCommandBuffer[5] = 12;
        service.writeData(null);
        assertArrayEquals(MyApplication.getInstance().sharedCommandBuffer, robot.lastWritten());
    }

    @Test
    public void weakOrForeignRobotsAreNotJoined() {
        service.start();
        new RobotStandIn("AA:BB:CC:DD:EE:02", "OTHER-02").advertise(-30);
        robot.advertise(-60);
        ShadowLooper.idleMainLooper();
        // With the foreign name at -30 and the robot at -60, exactly one event follows "scan" and
        // no link is opened; in connect() the robot at -40 is joined.
        assertEquals(1, events.size() - 1);
        assertFalse(events.contains("connecting"));

        // Widening BLE_SCAN_RANGE to -70 puts the robot's -60 inside the range, so the same advert
        // now leads to a connection.
        SpUtils.putInt("BLE_SCAN_RANGE", -70);
        robot.advertise(-60);
        ShadowLooper.idleMainLooper();
        assertTrue(events.contains("connecting"));
    }

    @Test
    public void connectionIsRecordedWhenTheRobotFallsSilent() throws Exception {
        connect();
        long start = SpUtils.getLongValue("connectStartTime");
        assertTrue(start > 0);
        long end = System.currentTimeMillis() + 5000;
        // The silence is detected on a timer thread, not the main looper, so this polls real time
        // for up to 5 s until connectStartTime is reset to -1.
        while (SpUtils.getLongValue("connectStartTime") != -1L && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        List<DeviceConnectBean> records = DBUtils3_0.getAllDevices();
        assertEquals(1, records.size());
        assertEquals(start, records.get(0).getStartConnectTime());
        assertTrue(records.get(0).getEndConnectTime() >= start);
        assertEquals("01-02-03-04-05-06-07-A8", records.get(0).getDeviceID());
    }

    @Test
    public void linkLostBeforeItsFirstPacketIsRetried() {
        service.start();
        robot.advertise(-40);
        ShadowLooper.idleMainLooper();
        robot.accept();
        ShadowLooper.idleMainLooper();
        int before = events.size();
        // The link drops after accept but before any status packet arrives.
        shadowOf(robot.gatt).notifyDisconnection(robot.device.getAddress());
        ShadowLooper.idleMainLooper();
        assertTrue(events.subList(before, events.size()).contains("disconnected"));
        // A new scan finds the robot again and a new link opens.
        assertEquals(2, shadowOf(robot.device).getBluetoothGatts().size());
    }

    @Test
    public void phoneWithoutBluetoothIsToldSo() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        BluetoothReciverService.instance = null;
        // The listener is kept and the singleton is rebuilt while Bluetooth is reported as
        // unsupported.
        BluetoothReciverService.BLEStateListener listener = service.stateListener;
        service = BluetoothReciverService.getInstance(service.activity);
        service.setStateListener(listener);
        service.start();
        // events must hold nothing but "unsupported": no scan request and no other callback.
        assertEquals(Arrays.asList("unsupported"), events);
    }
}
