/*
 * join sets the stage: Bluetooth and LE are on, the app's service is started, the device is
 * advertised, and accept takes over the GATT the app opened. From then on, send pushes
 * notifications through the app's own callback, and writes reach a wrapper that records them and
 * answers the handshake. keepTalking repeats a status packet from a separate thread, and got and
 * lastWritten read what was recorded. accept must run after the app has opened a GATT, and send
 * after accept, since send uses the gatt and app fields that accept sets.
 */
package com.robot.td.minirobot;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;

import com.robot.td.minirobot.presenter.service.BluetoothReciverService;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the robot, played through Robolectric's Bluetooth shadows: it advertises as
 * RALRETRO-…, offers the UART-like GATT service, answers the handshake with its id packet, sends
 * status packets and records what the app writes.
 */
public class RobotStandIn {
    public static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * A written value must equal these exact bytes for accept's wrapper to answer with the id
     * packet.
     */
    public static final byte[] HANDSHAKE = {(byte) 0xFF, (byte) 0xFE, 0x01, 0x04, (byte) 0xFD, (byte) 0xFC};
    /**
     * These bytes are copied into positions 3 to 10 of the 13-byte id packet.
     */
    public static final byte[] ID = {1, 2, 3, 4, 5, 6, 7, (byte) 0xA8};

    public final BluetoothDevice device;
    /**
     * There is one characteristic per robot, and every send reuses it, overwriting its value,
     * whichever thread sends.
     */
    public final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
    /**
     * Writes are added from the app's GATT calls while test threads read, so the list is
     * synchronized.
     */
    public final List<byte[]> written = java.util.Collections.synchronizedList(new ArrayList<byte[]>());
    public BluetoothGatt gatt;
    /**
     * The callback the app registered, kept so the wrapper can forward every event to it.
     */
    public BluetoothGattCallback app;

    public RobotStandIn(String address, String name) {
        device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
    }

    public void advertise(int rssi) {
        ScanResult result = new ScanResult(device, null, rssi, System.nanoTime());
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        // Seen by the scans that start later and by those running now.
        scanner.addScanResult(result);
        // addScanResult alone reaches only scans started later, so every registered callback is
        // also called directly.
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /**
     * Accepts the app's connection: the GATT the app opened gets the service and reports the link.
     */
    public void accept() {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // The most recent GATT is taken as the app's current connection. If none has been opened
        // yet, get(-1) throws.
        gatt = gatts.get(gatts.size() - 1);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        // The app's service discovery on this GATT then finds this service with its notify and
        // write characteristics.
        shadow.addDiscoverableService(service);
        // The app's callback is replaced by a wrapper that forwards each event and also records
        // writes.
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                byte[] value = characteristic.getValue();
                written.add(value);
                // For the handshake, the reply is 13 bytes: 0xFF 0xFE, byte 2 left at 0, ID in
                // bytes 3 to 10, then 0xFD 0xFC. It is sent before the write completion is
                // forwarded, so the app sees the id packet first.
                if (Arrays.equals(value, HANDSHAKE)) {
                    byte[] id = new byte[13];
                    id[0] = (byte) 0xFF;
                    id[1] = (byte) 0xFE;
                    System.arraycopy(ID, 0, id, 3, 8);
                    id[11] = (byte) 0xFD;
                    id[12] = (byte) 0xFC;
                    send(id);
                }
                app.onCharacteristicWrite(g, characteristic, status);
            }
        });
        // The connection change reaches the app through the wrapper.
        shadow.notifyConnection(device.getAddress());
    }

    /**
     * A notification from the robot.
     */
    public void send(byte[] packet) {
        notify.setValue(packet);
        // The app's callback runs on the caller's thread. Called from keepTalking, that is the
        // "robot" thread, not the main looper.
        app.onCharacteristicChanged(gatt, notify);
    }

    /**
     * A protocol-1 status packet of 19 bytes.
     */
    public static byte[] status19(int millivolts, int primary, int secondary, int left, int right, int tail, int clip, int mode) {
        // Bytes 3, 11 to 13 and 15 stay 0. Each int keeps only its low 8 bits, so 255 is stored as
        // -1 and 180 as -76.
        byte[] p = new byte[19];
        p[0] = (byte) 0xFF;
        p[1] = (byte) 0xFE;
        p[2] = 0x03;
        // Millivolts go in big-endian: 7600 gives 0x1D in byte 4 and 0xB0 in byte 5.
        p[4] = (byte) (millivolts >> 8);
        p[5] = (byte) millivolts;
        p[6] = (byte) primary;
        p[7] = (byte) secondary;
        p[8] = (byte) left;
        p[9] = (byte) right;
        p[10] = (byte) tail;
        p[14] = (byte) clip;
        p[16] = (byte) mode;
        p[17] = (byte) 0xFD;
        p[18] = (byte) 0xFC;
        return p;
    }

    /**
     * The app's link joins this robot: Bluetooth on with LE, the scan finds it, the GATT opens and a
     * first status packet arrives.
     */
    public static RobotStandIn join(Activity screen) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(screen.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        RobotStandIn robot = new RobotStandIn("AA:BB:CC:DD:EE:01", "RALRETRO-01");
        BluetoothReciverService.getInstance(screen).start();
        robot.advertise(-40);
        // Lets the service handle the scan result and open the GATT, which accept needs before it
        // can pick it up.
        ShadowLooper.idleMainLooper();
        robot.accept();
        // Delivers the connection and service discovery that accept set off.
        ShadowLooper.idleMainLooper();
        robot.send(status19(7600, 1, 2, 90, 180, 255, 0, 3));
        ShadowLooper.idleMainLooper();
        return robot;
    }

    /**
     * Volatile, because the talking thread reads it on every loop. Setting it to null, or starting
     * a new talker, makes the old thread leave its loop at its next check.
     */
    private volatile Thread talker;

    /** Sends the status packet every periodMs from its own thread, as the robot does. */
    public void keepTalking(final long periodMs) {
        talker = new Thread(() -> {
            while (talker == Thread.currentThread()) {
                send(status19(7600, 1, 2, 90, 180, 255, 0, 3));
                try {
                    Thread.sleep(periodMs);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "robot");
        talker.start();
    }

    public void stopTalking() throws InterruptedException {
        // The thread is not interrupted, so it ends only after its current sleep, which can take
        // up to periodMs. join gives up after 2 s.
        Thread t = talker;
        talker = null;
        if (t != null) {
            t.join(2000);
        }
    }

    /** Whether the app wrote this packet to the robot. */
    public boolean got(byte[] packet) {
        // toArray takes a snapshot under the list's lock, so the loop does not race with writes
        // added meanwhile.
        for (Object value : written.toArray()) {
            if (value != null && Arrays.equals((byte[]) value, packet)) {
                return true;
            }
        }
        return false;
    }

    public byte[] lastWritten() {
        return written.isEmpty() ? null : written.get(written.size() - 1);
    }
}
