/*
 * Scans for Bluetooth LE devices whose name contains "RALRETRO", connects to one over GATT,
 * enables notifications on one characteristic, writes commands through another, and parses each
 * incoming packet into shared fields on MyApplication. Scan results from either scan API are
 * posted to the UI thread and go through handleScanResult, which calls connectGatt; gattCallback
 * then discovers services and subscribes. The first notification of a link starts a one-second
 * watchdog timer and a database connection record. The watchdog, the link-state callback and the
 * Bluetooth-off receiver all lead to retryScan or resetConnection, which tear down through
 * disconnect and scan again. The flags connected, connecting, reconnect and active are read and
 * written from the UI thread, GATT callback threads and timer threads.
 */
package com.robot.td.minirobot.presenter.service;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.model.db.bean.DeviceConnectBean;
import com.robot.td.minirobot.utils.CalculateUtils;
import com.robot.td.minirobot.utils.LogUtils;
import com.robot.td.minirobot.utils.SpUtils;
import com.robot.td.minirobot.utils.Utils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**

 描述：蓝牙连接服务类，用于扫描蓝牙设备、连接蓝牙设备，发送和接收数据
 */

public class BluetoothReciverService {
    /**
     * Called on the UI thread with each 10-, 11- or 19-byte packet, after its fields are stored in
     * MyApplication; 13-byte packets are not passed on.
     */
    public interface BLEDataListener {
        public void onDataReceived(byte[] data);
    }
    /**
     * onDeviceReady gets newConnection true from the first notification of a link, and false when
     * start finds a link already up.
     */
    public interface BLEStateListener {
        public void onConnecting(BluetoothDevice device);
        public void onDeviceReady(BluetoothDevice device, boolean newConnection);
        public void onDisconnected(BluetoothDevice device);
        public void onScanRequired();
        public void onDeviceScanned(BluetoothDevice device, int rssi);
        public void onBluetoothUnsupported();
        public void onBluetoothDisabled();
    }

    /**
     * 广播接收器，用于接收蓝牙状态
     */
    public class BluetoothStateReciver extends BroadcastReceiver {

        @Override
        public void onReceive (Context context, Intent intent) {

            // start also registers for discovery-finished and device-found actions, but only
            // adapter state changes are acted on; the default extra value 0 matches neither case.
            if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                switch(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                    case BluetoothAdapter.STATE_ON:
                        LogUtils.info("开关打开");
                        BluetoothReciverService.this.scanIfActive();
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        LogUtils.info("开关关闭");
                       if(BluetoothReciverService.this.active) {
                           if(BluetoothReciverService.this.stateListener != null) {
                               BluetoothReciverService.this.stateListener.onBluetoothDisabled();
                           }
                           // Once the adapter reports STATE_ON again, the branch above resumes
                           // scanning.
                           BluetoothReciverService.this.bluetoothAdapter.enable();
                       }
                        break;
                }
            }
        }
    }

    /**
     * Remembered target: handleScanResult connects to it whatever its RSSI. connectGatt sets it;
     * start and resetConnection clear it.
     */
    public BluetoothDevice device = null;
    public Activity activity;

    public BluetoothAdapter bluetoothAdapter;

    /**
     * The constructor creates exactly one of these two callbacks, and startScan and stopScan pick
     * the API by which one exists.
     */
    public BluetoothAdapter.LeScanCallback leScanCallback = null;
    public ScanCallback scanCallback = null;
    public BluetoothStateReciver stateReceiver = null;
    /**
     * Set by start and resetConnection, cleared by stop. When false, retryScan tears down and
     * rescans without telling the listener, and a Bluetooth switch-off is not reversed.
     */
    public boolean active = true;

    public BluetoothGatt gatt;//蓝牙GATT连接
    public boolean connected = false;
    public boolean connecting = false;
    /**
     * Set true by connectGatt and resetConnection, cleared by the first notification of a link;
     * the watchdog retries only while it is false.
     */
    public boolean reconnect = false;

    public BluetoothGattCharacteristic writeCharacteristic;
    public BLEDataListener dataListener;

    public BLEStateListener stateListener;
    /**
     * Null until a link's first notification. Its null state is how onCharacteristicChanged spots
     * a first packet and how onConnectionStateChange knows no watchdog runs yet.
     */
    public Timer connectTimer;
    /**
     * Set by each notification and cleared by each watchdog tick, so a tick that finds it false
     * means a full second passed with no packet.
     */
    public boolean dataReceived;
    public DeviceConnectBean connectRecord = null;//连接记录

    /**
     * While true, each status packet triggers sendHandshake; a 13-byte packet or the sixth
     * handshake clears it.
     */
    public boolean waitingHandshake;
    public int handshakeCount;
    /**
     * Together with packetCount, this forms a one-second counting window whose total is published
     * to MyApplication.packetsPerSecond.
     */
    public long lastDataTime;//上次统计包数的时间
    public int packetCount;
    public Timer holdTimer;//500毫秒后复位数值的计时器
    /**
     * 蓝牙状态发生变化
     */
    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        // Runs on a GATT callback thread for each notification; the UI-facing work is posted
        // through Utils.runOnUiThread.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            MyApplication myApplication = MyApplication.getInstance();
            BluetoothReciverService.this.dataReceived = true;
            //为空说明是初次接收数据，启动定时器检测连接是否断开
            if(BluetoothReciverService.this.connectTimer == null) {
                BluetoothReciverService.this.waitingHandshake = true;
                BluetoothReciverService.this.handshakeCount = 0;
                BluetoothReciverService.this.connectRecord = new DeviceConnectBean();//记录开始连接时间
                BluetoothReciverService.this.connectRecord.setStartConnectTime(System.currentTimeMillis());
                // The row is inserted at the link's start and updated later with an end time by
                // the watchdog or by disconnect.
                DBUtils3_0.insertDevice(BluetoothReciverService.this.connectRecord);
                // Read by CHMonitorAppKillService to close the record if the app is killed.
                SpUtils.putLong("connectStartTime", BluetoothReciverService.this.connectRecord.getStartConnectTime());
                // The monitor service is started on every new link; it closes the record only if
                // it finds the app's process gone.
                BluetoothReciverService.this.activity.startService(new Intent(BluetoothReciverService.this.activity, CHMonitorAppKillService.class));

                //连接成功
                if(BluetoothReciverService.this.stateListener != null) {
                    // The device comes from the shared gatt field, which connectGatt set for this
                    // link.
                    BluetoothReciverService.this.stateListener.onDeviceReady(BluetoothReciverService.this.gatt.getDevice(), true);
                }
                BluetoothReciverService.this.connecting = false;
                BluetoothReciverService.this.setConnected(true);
                BluetoothReciverService.this.reconnect = false;
                LogUtils.info("创建了线程--");
                //每秒检测是否仍在接收数据
                BluetoothReciverService.this.connectTimer = new Timer();
                // The zero delay makes the first tick run at once; it only clears dataReceived,
                // which was just set. Example: packet at 0 ms, tick at 0 clears the flag; if
                // nothing arrives before the 1000 ms tick, that tick declares the link lost.
                BluetoothReciverService.this.connectTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (!BluetoothReciverService.this.dataReceived) {//一秒内没有收到数据，视为断开
                            if (BluetoothReciverService.this.connectRecord != null) {
                                BluetoothReciverService.this.connectRecord.setEndConnectTime(System.currentTimeMillis());
                                DBUtils3_0.updateDevice(BluetoothReciverService.this.connectRecord);
                                SpUtils.putLong("connectStartTime", -1L);
                                BluetoothReciverService.this.connectRecord = null;
                            }
                            // While a connection attempt is pending (reconnect true), loss is
                            // logged but no retry starts. A retry reaches disconnect, which
                            // cancels this timer; connectRecord was already nulled above, so the
                            // record is not closed twice.
                            if (reconnect == false) {
                                BluetoothReciverService.this.retryScan();
                            }
                            LogUtils.info("断了--");
                        }
                        BluetoothReciverService.this.dataReceived = false;//重置
                    }
                }, 0, 1000);  //立即执行，之后每隔1秒执行一次
            }
            long nowTime = System.currentTimeMillis();
            //计算收到包的个数，每隔1秒统计一次包的个数
            if(nowTime - lastDataTime > 1000) {
                myApplication.packetsPerSecond =  packetCount;
                packetCount = 1;
                lastDataTime = nowTime;
            }else{
                packetCount++;
            }

            final byte[] data = characteristic.getValue();
            //长度为13的包携带设备标识码
            if(data.length == 13) {
                BluetoothReciverService.this.waitingHandshake = false;
                String deviceID = CalculateUtils.byteToHex(data[3])+"-"+CalculateUtils.byteToHex(data[4])+"-"+CalculateUtils.byteToHex(data[5])+"-"+
                        CalculateUtils.byteToHex(data[6])+"-"+CalculateUtils.byteToHex(data[7])+"-"+CalculateUtils.byteToHex(data[8])+"-"+
                        CalculateUtils.byteToHex(data[9])+"-"+CalculateUtils.byteToHex(data[10]);
                LogUtils.info("----------DeviceID:" + deviceID);
                //存储设备id
                if(BluetoothReciverService.this.connectRecord != null) {
                    BluetoothReciverService.this.connectRecord.setDeviceID(deviceID);
                }
                SpUtils.putString("deviceID", deviceID);
            }
            else if(data.length == 10 || data.length == 11 || data.length == 19) {
                if(BluetoothReciverService.this.waitingHandshake) {//等待握手时
                    BluetoothReciverService.this.sendHandshake();//发送握手包
                }
                // A 10-byte packet selects protocol 0 with no upload support; sharedCommandBuffer
                // is replaced only when its length differs from 13, so a 13-byte buffer already in
                // place is kept.
                if (data.length == 10) {
                    myApplication.protocolVersion = 0;
                    myApplication.uploadSupported = false;
                    if(myApplication.sharedCommandBuffer.length != 13)
                        myApplication.sharedCommandBuffer = myApplication.initCommand;
                }else{
                    myApplication.uploadSupported = true;
                    myApplication.protocolVersion = 1;
                    // headerValue exists only in protocol 1, at data[3]; the battery bytes move up
                    // one place to make room.
                    myApplication.headerValue = CalculateUtils.byteToUnsigned(data[3]);
                    if(myApplication.sharedCommandBuffer.length != 14) {
                        myApplication.sharedCommandBuffer = myApplication.commandBuffer;
                    }
                }
                // protocolVersion is 0 for 10-byte packets and 1 for 11- and 19-byte packets, and
                // every field index below shifts by it. A 10-byte packet reads the battery voltage from
                // data[3] and data[4], while an 11-byte one reads it from data[4] and data[5].
                //长度为10取第3和第4个字节，否则取第4和第5个字节
                myApplication.setBatteryVoltage(CalculateUtils.bytesToUnsignedShort(data[3+myApplication.protocolVersion], data[4+myApplication.protocolVersion]));
                // With protocolVersion 1 the 19-byte layout reads primary at data[6], secondary at
                // data[7], left at data[8], right at data[9], tail at data[10], clip at data[14]
                // and mode at data[16].
                if (data.length == 19) {
                    myApplication.primaryStatus = CalculateUtils.byteToUnsigned(data[5 + myApplication.protocolVersion]);
                    myApplication.secondaryStatus = CalculateUtils.byteToUnsigned(data[6 + myApplication.protocolVersion]);
                    myApplication.modeValue = CalculateUtils.byteToUnsigned(data[15 + myApplication.protocolVersion]);
                    int mimiLeft = CalculateUtils.byteToUnsigned(data[7 + myApplication.protocolVersion]);
                    // 255 means no reading, and the previous angle is kept. Left and right angles
                    // are stored offset by -90: raw 0 gives -90, raw 90 gives 0 and raw 254 gives
                    // 164. The tail angle is stored raw.
                    if (mimiLeft < 255) {
                        mimiLeft -= 90;
                        myApplication.leftAngle = mimiLeft;
                    }
                    int mimiRight = CalculateUtils.byteToUnsigned(data[8 + myApplication.protocolVersion]);
                    if (mimiRight < 255) {
                        mimiRight -= 90;
                        myApplication.rightAngle = mimiRight;
                    }
                    int mimiTail = CalculateUtils.byteToUnsigned(data[9 + myApplication.protocolVersion]);
                    if (mimiTail < 255) {
                        myApplication.tailAngle = mimiTail;
                    }
                    int mimiClip = CalculateUtils.byteToUnsigned(data[13 + myApplication.protocolVersion]);
                    // A nonzero clip value is held, and each one restarts a 500 ms timer that
                    // clears it to 0. Packets arriving less than 500 ms apart keep it set; a gap
                    // of 500 ms or more drops it to 0.
                    if (mimiClip > 0) {
                        myApplication.clipValue = mimiClip;
                        if (holdTimer != null) {
                            holdTimer.cancel();
                            holdTimer = null;
                        }
                        holdTimer = new Timer();
                        holdTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                myApplication.clipValue = 0;//500毫秒后复位为0
                                holdTimer = null;
                            }
                        }, 500);
                    }
                } else {
                    // Here the mode comes first: a 10-byte packet reads mode, primary and
                    // secondary from data[5], data[6] and data[7]; an 11-byte packet reads them
                    // one byte later.
                    myApplication.modeValue = CalculateUtils.byteToUnsigned(data[5 + myApplication.protocolVersion]);
                    myApplication.primaryStatus = CalculateUtils.byteToUnsigned(data[6 + myApplication.protocolVersion]);
                    myApplication.secondaryStatus = CalculateUtils.byteToUnsigned(data[7 + myApplication.protocolVersion]);
                }
                // The listener gets the same array that getValue returned, on the UI thread, after
                // the MyApplication fields above are set.
                Utils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(BluetoothReciverService.this.dataListener != null) {
                            BluetoothReciverService.this.dataListener.onDataReceived(data);
                        }
                    }
                });
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LogUtils.info("----------状态改变");
            // A lost link is detected by the one-second watchdog on incoming data; a link that
            // fails or drops before its first packet has no watchdog yet and is retried here.
            if(newState == BluetoothProfile.STATE_CONNECTED)
            {
                // Discovery is started on every connect, and its result arrives in
                // onServicesDiscovered.
                gatt.discoverServices();
            }

            if (newState == BluetoothProfile.STATE_DISCONNECTED){
                LogUtils.info("系统知道设备断开了");
                // Comparing with the field skips callbacks from a GATT that a later connectGatt
                // already closed and replaced.
                if (BluetoothReciverService.this.connectTimer == null && gatt == BluetoothReciverService.this.gatt) {
                    BluetoothReciverService.this.connecting = false;
                    BluetoothReciverService.this.retryScan();
                }
            }
        }

        // Services are read from the gatt field rather than the parameter. If discovery fails,
        // nothing is subscribed and writeCharacteristic stays null.
        @Override
        //会在onConnectionStateChange之后执行
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {

                List<BluetoothGattService> gattServices = BluetoothReciverService.this.gatt.getServices();
                for (BluetoothGattService gattService : gattServices)
                {
                    LogUtils.info( gattService.getUuid().toString()+"++++" );
                    // UUID.toString yields lowercase hex, so these lowercase literals compare
                    // equal.
                    if (gattService.getUuid().toString().equals("6e400001-b5a3-f393-e0a9-e50e24dcca9e")) {
                        List<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics();
                        for (BluetoothGattCharacteristic characteristic : characteristics)
                        {
                            LogUtils.info( characteristic.getUuid().toString()+"---" );
                            UUID uuid = characteristic.getUuid();
                            //设置该特征为读特征
                            if(uuid.toString().equals("6e400003-b5a3-f393-e0a9-e50e24dcca9e"))
                            {
                                // Cancelling and nulling connectTimer here means the next
                                // notification runs the first-packet block again: a new record,
                                // onDeviceReady and a fresh watchdog.
                                setNotification(characteristic, true);
                                if (connectTimer != null) {
                                    connectTimer.cancel();
                                    connectTimer = null;
                                }
                                LogUtils.info("获取读特征成功");
                            }
                            //设置该特征为写特征
                            else if(uuid.toString().equals("6e400002-b5a3-f393-e0a9-e50e24dcca9e")){
                                // writeData does nothing until this is set.
                                BluetoothReciverService.this.writeCharacteristic = characteristic;
                                LogUtils.info("获取写特征成功");
                            }
                        }
                    }
                }
            }
        }
    };

    public final void startScan() {
        LogUtils.info("开始扫描");
        // scanCallback exists only if the LE scanner was present at construction; otherwise the
        // legacy API runs with leScanCallback. If the scanner is absent at call time, nothing
        // starts. stopScan follows the same rule.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && this.scanCallback != null) {
            if(BluetoothReciverService.this.bluetoothAdapter.getBluetoothLeScanner() != null)
                BluetoothReciverService.this.bluetoothAdapter.getBluetoothLeScanner().startScan(this.scanCallback);
        }
        else{
            BluetoothReciverService.this.bluetoothAdapter.startLeScan(this.leScanCallback);
        }
    }

    /**
     * onScanRequired fires only after a scan is started, and neither happens when inactive.
     */
    public final void scanIfActive() {
        if(this.active) {
            startScan();
            if(BluetoothReciverService.this.stateListener != null) {
                BluetoothReciverService.this.stateListener.onScanRequired();
            }
        }
    }

    /**
     * Does nothing when no adapter was obtained at construction.
     */
    public final void stopScan() {
        if(this.bluetoothAdapter != null) {
            LogUtils.info("停止扫描");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && this.scanCallback != null) {
                if(BluetoothReciverService.this.bluetoothAdapter.getBluetoothLeScanner() != null)
                    BluetoothReciverService.this.bluetoothAdapter.getBluetoothLeScanner().stopScan(this.scanCallback);
            }
            else{
                BluetoothReciverService.this.bluetoothAdapter.stopLeScan(this.leScanCallback);
            }
        }
    }

    public final void handleScanResult(BluetoothDevice device, int rssi) {
        String name = device.getName();
        // Only advertised names containing "RALRETRO" are considered, and devices without a name are
        // skipped.
        if(name != null && name.contains("RALRETRO")) {
            if(this.stateListener != null) {
                this.stateListener.onDeviceScanned(device, rssi);
            }
            // Once connected, scanned devices are only reported. Example: with BLE_SCAN_RANGE
            // unset the threshold is -45, so rssi -40 connects and -50 does not. When
            // Is_Ble_Connect_List is true, only the remembered device connects.
            if (connected == false) {
                // 如果是之前指定的设备，则执行连接
                // 或者信号强度大于设置的扫描范围且未开启连接列表时，执行连接
                if ((this.device != null && this.device.getAddress().equals(device.getAddress()))
                        || (rssi > SpUtils.getInt("BLE_SCAN_RANGE", -45)
                        && !SpUtils.getBoolean("Is_Ble_Connect_List", false))) {
                    // connectDevice stops scanning, so no later result can start a second
                    // connection until a scan restarts.
                    connectDevice(device);
                }
            }
        }
    }

    /**
     * When inactive, the link is dropped and scanning resumes while the remembered device is kept.
     * When active, resetConnection also forgets the device and notifies the listener.
     */
    public final void retryScan() {
        if(!this.active) {
            this.setConnected(false);
            BluetoothReciverService.this.writeCharacteristic = null;
            BluetoothReciverService.this.disconnect();
            BluetoothReciverService.this.startScan();
            LogUtils.info("没有界面");
        } else {
            BluetoothReciverService.this.resetConnection();
        }
        LogUtils.info("尝试扫描");
    }

    /**
     * Enabling only the local notification is not enough; each descriptor must also be written
     * with the enable or disable value for the device to start or stop sending.
     */
    public final void setNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        this.gatt.setCharacteristicNotification(characteristic, enable);

        for(BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
            if(enable) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else {
                descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }
            this.gatt.writeDescriptor(descriptor);
        }
    }

    /**
     * The field is set at once, but the posted UI update reads it when it runs, so two quick
     * changes both show the latest value.
     */
    public void setConnected(boolean connected) {

        this.connected = connected;
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(BluetoothReciverService.this.connected) {
                    //已连接时播放动画
                    MyApplication.getInstance().getBleImageView().startAnimation();
                } else {
                    //断开时显示静态图像
                    MyApplication.getInstance().getBleImageView().stopAnimation();
                    //电量图标置为0
                    MyApplication.getInstance().updatePowerImage(0);
                }
            }
        });

    }

    public static BluetoothReciverService instance;
    /**
     * Only the activity given on the first call is kept; later arguments are ignored.
     */
    public static BluetoothReciverService getInstance(Activity activity) {
        if (instance == null) {
            synchronized (BluetoothReciverService.class) {
                if (instance == null) {
                    instance = new BluetoothReciverService(activity);
                }
            }
        }
        return instance;
    }

    public BluetoothReciverService() {
        this(null);
    }
    /**
     * The scan API is chosen once here: the LE scanner callback if the SDK is Lollipop or newer
     * and the scanner exists now, otherwise the legacy callback.
     */
    public BluetoothReciverService(Activity activity) {
        this.activity = activity;

        BluetoothManager bluetoothManager = (BluetoothManager)activity.getSystemService(Context.BLUETOOTH_SERVICE);
        if(bluetoothManager != null) {
            this.bluetoothAdapter = bluetoothManager.getAdapter();
        }
        //Android 5.0及以上使用BluetoothLeScanner扫描
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && this.bluetoothAdapter != null && this.bluetoothAdapter.getBluetoothLeScanner() != null)
        {
            this.scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, final ScanResult result) {
                    super.onScanResult(callbackType, result);
                    Utils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Posting to the UI thread makes handleScanResult, and any connectGatt
                            // it starts, run there for both scan APIs.
                            handleScanResult(result.getDevice(), result.getRssi());
                        }
                    });
                }
            };
        }
        //否则使用LeScanCallback扫描
        else {
            this.leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    Utils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleScanResult(device, rssi);
                        }
                    });
                }
            };
        }
    }

    /**
     * Each call registers a new receiver instance, and stop unregisters the one stored last.
     */
    public void start() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        stateReceiver = new BluetoothStateReciver();
        activity.registerReceiver(stateReceiver, filter);
        this.active = true;
        this.device = null;
        if(this.bluetoothAdapter != null && activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            if(!bluetoothAdapter.isEnabled()) {//没有开蓝牙
                // enable is asynchronous; when it returns true, scanning begins later through the
                // receiver's STATE_ON branch.
                if(!bluetoothAdapter.enable()) {//打开蓝牙失败时通知监听器
                    if(stateListener != null) {
                        stateListener.onBluetoothDisabled();
                    }
                }
            } else {
                // An existing or pending link is reported to the listener and no scan starts; with
                // no listener set, the code falls through to scanIfActive.
                if(connected && BluetoothReciverService.this.stateListener != null) {
                    BluetoothReciverService.this.stateListener.onDeviceReady(gatt.getDevice(), false);
                    return;
                }
                if(connecting && BluetoothReciverService.this.stateListener != null) {
                    BluetoothReciverService.this.stateListener.onConnecting(gatt.getDevice());
                    return;
                }
                scanIfActive();
            }
        } else {
            if(BluetoothReciverService.this.stateListener != null) {
                BluetoothReciverService.this.stateListener.onBluetoothUnsupported();
            }
        }
    }

    /**
     * Only scanning and the state receiver stop here; an open GATT link stays up.
     */
    public void stop() {
        this.stopScan();
        this.active = false;
        if(stateReceiver != null) {
            activity.unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
    }

    public void connectDevice(BluetoothDevice device) {
        this.connectGatt(device, false);
    }

    public void disconnect() {
        LogUtils.info("stopConnect");
        // The watchdog is cancelled first so it cannot report a loss for the link being closed,
        // and the link's open record is closed as the watchdog would. onDisconnected fires only
        // when a GATT existed.
        if (this.connectTimer != null) {
            this.connectTimer.cancel();
            this.connectTimer = null;
        }
        if (this.connectRecord != null) {
            this.connectRecord.setEndConnectTime(System.currentTimeMillis());
            DBUtils3_0.updateDevice(this.connectRecord);
            SpUtils.putLong("connectStartTime", -1L);
            this.connectRecord = null;
        }
        if(this.gatt != null) {
            if(this.stateListener != null) {
                this.stateListener.onDisconnected(this.gatt.getDevice());
            }

                this.gatt.close();

            this.gatt = null;
        }
    }

    /**
     * disconnect closes the previous GATT before the new one is opened, so late callbacks from the
     * old one fail the gatt check in onConnectionStateChange. autoConnect false makes this a
     * direct connection attempt.
     */
    public void connectGatt(BluetoothDevice device, boolean remainScanning) {
        this.device = device;
        if(remainScanning == false) {
            this.stopScan();
        }
        this.reconnect = true;
        this.disconnect();
        this.gatt = device.connectGatt(this.activity, false, this.gattCallback);
        if(this.stateListener != null) {
            this.stateListener.onConnecting(device);
        }
        this.connecting = true;
        LogUtils.info("开始连接");
    }

    public void restartScan() {
        this.stopScan();
        this.startScan();
    }

    /**
     * 重新连接
     */
    public void resetConnection() {
        // Clearing writeCharacteristic makes writeData a no-op until services are discovered
        // again.
        this.setConnected(false);
        BluetoothReciverService.this.writeCharacteristic = null;
        this.reconnect = true;
        this.disconnect();
        // With no remembered device, the next scan may pick any RALRETRO device above the RSSI
        // threshold.
        this.device = null;
        // active is forced true, so scanIfActive always scans and notifies here.
        this.active = true;
        BluetoothReciverService.this.scanIfActive();
    }

    /**
     * 设置数据监听器
     * @param listener
     */
    public void setDataListener(BLEDataListener listener) {
        this.dataListener = listener;
    }
    /**
     * 设置状态监听器
     * @param listener
     */
    public void setStateListener(BLEStateListener listener) {
        this.stateListener = listener;
    }
    /**
     * 向蓝牙发送数据
     * @param data
     */
    public void writeData(byte[] data) {
        // A null argument sends MyApplication's sharedCommandBuffer. Each call overwrites the
        // characteristic's value before writing it.
        if(this.writeCharacteristic != null && this.gatt != null) {
            if(data == null) {//sharedCommandBuffer是上位机发送到下位机的数组
                data = MyApplication.getInstance().sharedCommandBuffer;
            }
            this.writeCharacteristic.setValue(data);
            this.gatt.writeCharacteristic(this.writeCharacteristic);
        }
    }
    /**
     * 发送握手包，发送超过5次后不再等待握手
     */
    public void sendHandshake() {
        // A fixed six-byte request; writeData drops it if the write characteristic or GATT is
        // absent, but the count still rises.
        byte data[] = new byte[6];//用于主动向下位机发送请求数据
        data[0] = (byte)0xff;
        data[1] = (byte)0xfe;
        data[2] = (byte)0x01;
        data[3] = (byte)0x04;
        data[4] = (byte)0xfd;
        data[5] = (byte)0xfc;
        this.writeData(data);
        this.handshakeCount++;
        // handshakeCount is reset to 0 at each link's first packet, so at most six handshakes go
        // out per link, and fewer if the ID packet arrives first.
        if(this.handshakeCount > 5) {
            this.waitingHandshake = false;
        }
    }

}
