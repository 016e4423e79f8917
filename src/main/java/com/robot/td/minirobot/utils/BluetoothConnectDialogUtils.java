/*
 * Builds and runs a full-screen Bluetooth scan-and-connect dialog, and asks for the location
 * permissions needed before it opens. The dialog's views are kept in static fields so that the
 * service's state listener, a one-second timer and the visibility helpers can all reach them.
 * Device updates from the listener are merged into the shared bleDeviceList, and the timer copies
 * that list into the adapter on the UI thread. A persisted boolean under "Is_Ble_Connect_List"
 * chooses between showing the device list and showing the scan animation. showScanDialog must run
 * before any view getter is used, because the fields stay null until it sets them.
 */
package com.robot.td.minirobot.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.ybq.android.spinkit.SpinKitView;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.CHBaseAdapter;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.model.adapter.CHBleAdapter;
import com.robot.td.minirobot.model.bean.CHBleBean;
import com.robot.td.minirobot.model.bean.ModelBean;
import com.robot.td.minirobot.presenter.service.BluetoothReciverService;
import com.robot.td.minirobot.ui.activity.tutorial.CHTeachListActivity;
import com.robot.td.minirobot.ui.view.CHShowTipsDialog;
import com.robot.td.minirobot.ui.view.ScanView;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.Setting;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BluetoothConnectDialogUtils {
    /**
     * Shared device list, one entry per MAC address. The connect states written in this class are
     * 0 on scan or disconnect, 1 while connecting and 2 once the device is ready.
     */
    public static ArrayList<CHBleBean> bleDeviceList = new ArrayList<>();
    /**
     * Request code passed to startActivityForResult when location settings are opened; the
     * activity gets it back in onActivityResult.
     */
    public static int GPS_REQUEST_CODE = 100;
    public static TextView rssiText;
    public static TextView bleListTip;
    public static TextView deviceText;
    public static SimpleDraweeView refreshBtn;
    public static ScanView scanView;
    public static SpinKitView spinKitView;
    /**
     * Created anew for each dialog, and cancelled and set to null by the delete button.
     */
    public static Timer scanTimer;
    public static RecyclerView bleRecyclerView;
    public static CHBleAdapter bleAdapter;
    public static TextView openBleBtn;
    public static SimpleDraweeView switchBtn;

    /**
     * Called from the granted branch of requestBlePermissions.
     */
    public static void showConnectDialog(Activity activity) {
        showScanDialog(activity);
    }

    public static void showScanDialog(Activity activity) {
        DialogUtils.showFullScreenDialog(activity, new DialogUtils.CallBack() {
            @Override
            public void onDialogCreated(Dialog dialog, ViewGroup dialogLayout) {
                // Because dialogLayout is given as root, the layout is attached to it and the
                // returned view is that root, so the lookups below search the whole dialog.
                View view = LayoutInflater.from(activity).inflate(R.layout.dialog_scan, dialogLayout);

                ImageView iv_delete = view.findViewById(R.id.iv_delete);
                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cleanup runs in this order: clear the listener, stop the service, cancel
                        // the timer, empty the list, and then dismiss the dialog. Other paths
                        // close the dialog by calling performClick on this button, so they get the
                        // same cleanup.
                        BluetoothReciverService.getInstance(activity).setStateListener(null);
                        BluetoothReciverService.getInstance(activity).stop();
                        if (getScanTimer() != null) {
                            getScanTimer().cancel();
                            setScanTimer(null);
                        }
                        getBleDeviceList().clear();
                        dialog.dismiss();

                        BluetoothReciverService.getInstance(activity).sendHandshake();
                    }
                });
                // Every view is stored through a static setter so that the listener callbacks and
                // updateViewVisibility can reach it later.
                setScanView(view.findViewById(R.id.sv_scan));

                setBleListTip(view.findViewById(R.id.bleListTip));
                setBleRecyclerView(view.findViewById(R.id.bleRecyclerView));

                // The adapter starts with an empty list; the timer below and upsertBleDevice fill
                // it.
                final CHBleAdapter bleAdapter = new CHBleAdapter(activity, new ArrayList<CHBleBean>(), R.layout.ch_item_ble);
                setBleAdapter(bleAdapter);
                getBleRecyclerView().setAdapter(bleAdapter);
                getBleRecyclerView().setLayoutManager(new LinearLayoutManager(activity));//线性显示
                getBleRecyclerView().addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));//添加分割线
                bleAdapter.setOnItemClickListener(new CHBaseAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        super.onItemClick(view, position);
                        // Reads from the adapter's items, which are a snapshot of bleDeviceList as
                        // of the last replaceItems call.
                        CHBleBean bleBean = getBleAdapter().getItems().get(position);
                        // Only a device in state 0 starts a connection. Taps on rows that are
                        // connecting (1) or ready (2) do nothing.
                        if (bleBean.getConnectState() == 0) {
                            BluetoothReciverService.getInstance(activity).connectGatt(bleBean.getDevice(), true);
                        }
                    }
                });

                //添加蓝牙扫描数据到列表中
                setScanTimer(new Timer());
                // Runs at once and then every 1000 ms, and posts the adapter refresh to the UI
                // thread. upsertBleDevice only refreshes the adapter when a new device is added,
                // so changed rssi or state values of existing rows appear on this tick.
                getScanTimer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Utils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getBleAdapter().replaceItems(getBleDeviceList());
                            }
                        });
                    }
                }, 0, 1000);

                setSpinKitView(view.findViewById(R.id.spin_kit));
                setRssiText(view.findViewById(R.id.tv_rssi));
                setDeviceText(view.findViewById(R.id.tv_device));
                //刷新按钮
                setRefreshBtn(view.findViewById(R.id.refreshBtn));
                getRefreshBtn().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Two outcomes. If the device text is not the scanning string and the list
                        // is hidden (for example after "Connect_succeed"), the connection is reset
                        // and no scan is restarted. In every other case the scan is restarted.
                        if (!getDeviceText().getText().equals(ResUtils.getString(R.string.scaning))) {
                            if (!isConnectListShown()) {
                                BluetoothReciverService.getInstance(activity).resetConnection();
                                LogUtils.error("====换设备");
                                return;
                            }
                        }

                        BluetoothReciverService.getInstance(activity).restartScan();

                        // In list mode the list is cut down to the first entry whose state is not
                        // 0, so a new scan fills it again around the current connection. With no
                        // such entry, the list becomes empty.
                        if (isConnectListShown()) {
                            // keep only the first connected device in the list
                            ArrayList<CHBleBean> connectedBles = new ArrayList<>();
                            for (CHBleBean device : (ArrayList<CHBleBean>) getBleDeviceList()) {
                                if (device.getConnectState() != 0) {
                                    connectedBles.add(device);
                                    break;
                                }
                            }

                            // This replaces the field's reference rather than clearing the old
                            // list. The timer reads through getBleDeviceList and upsertBleDevice
                            // reads the field, so both pick up the new list.
                            setBleDeviceList(connectedBles);
                            getBleAdapter().replaceItems(getBleDeviceList());
                        }

                        Utils.showToast(R.string.refreshing);
                        LogUtils.error("====刷新");
                    }
                });

                //显示连接列表开关
                setSwitchBtn(view.findViewById(R.id.switchBtn));
                getSwitchBtn().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //确定本次点击后是否显示连接列表
                        boolean connectListEnabled = !isConnectListShown();
                        // The toggle is stored first, because refreshViews and isConnectListShown
                        // read it back from SpUtils.
                        SpUtils.putBoolean("Is_Ble_Connect_List", connectListEnabled);
                        refreshViews();
                        //清空扫描的ssi文本
                        getRssiText().setText("");
                        //show connected list, so refresh the list
                        if (isConnectListShown()) {
                            // When list mode is turned on, clicking refresh trims the list and
                            // restarts the scan.
                            getRefreshBtn().performClick();
                        }
                    }
                });

                //打开蓝牙设置
                setOpenBleBtn(view.findViewById(R.id.openBleBtn));
                getOpenBleBtn().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                    }
                });

                // The help button appears only when the video list for the stored kit type is
                // non-empty. Its click opens the tutorial list and then closes the dialog through
                // the delete button.
                ArrayList<ModelBean> modelBeans = MyApplication.getInstance().videoMap.get(SpUtils.getString("AppKitType", ""));
                if (modelBeans != null && modelBeans.size() > 0) {
                    ImageView questionBtn = view.findViewById(R.id.questionBtn);
                    questionBtn.setVisibility(View.VISIBLE);
                    questionBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.startActivity(new Intent(activity, CHTeachListActivity.class));
                            iv_delete.performClick();
                        }
                    });
                }

                // Swaps in the edu-styled drawables for the close, refresh and open-settings
                // buttons.
                iv_delete.setBackgroundResource(R.drawable.iv_delete_edu);
                getRefreshBtn().setActualImageResource(R.drawable.refresh_edu);
                getOpenBleBtn().setBackgroundResource(R.drawable.menu_unselect_edu);

                // Most callbacks post their view work through Utils.runOnUiThread;
                // onBluetoothDisabled changes the views directly in the calling thread.
                BluetoothReciverService.getInstance(activity).setStateListener(new BluetoothReciverService.BLEStateListener() {

                    @Override
                    public void onBluetoothUnsupported() {

                        Utils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // With no Bluetooth support, every control is hidden, including
                                // the open-settings button; only the scan view and the message
                                // stay visible.
                                getDeviceText().setVisibility(View.VISIBLE);
                                getDeviceText().setText(R.string.NonSupport);
                                getBleListTip().setVisibility(View.GONE);
                                getScanView().stopScan();
                                getRefreshBtn().setVisibility(View.GONE);
                                getOpenBleBtn().setVisibility(View.GONE);
                                getSwitchBtn().setVisibility(View.GONE);
                                getSpinKitView().setVisibility(View.GONE);
                                getScanView().setVisibility(View.VISIBLE);
                                getBleRecyclerView().setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onBluetoothDisabled() {

                        // Same layout as the unsupported case, except that the button for opening
                        // Bluetooth settings is shown.
                        getDeviceText().setVisibility(View.VISIBLE);
                        getDeviceText().setText(R.string.Ble_Turn_Off);
                        getBleListTip().setVisibility(View.GONE);
                        getScanView().stopScan();
                        getRefreshBtn().setVisibility(View.GONE);
                        getSwitchBtn().setVisibility(View.GONE);
                        getSpinKitView().setVisibility(View.GONE);
                        getScanView().setVisibility(View.VISIBLE);
                        getOpenBleBtn().setVisibility(View.VISIBLE);
                        getBleRecyclerView().setVisibility(View.GONE);
                    }

                    @Override
                    public void onScanRequired() {

                        Utils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The text must be set before refreshViews, because
                                // updateViewVisibility decides the spinner and scan view by
                                // comparing this text with the Connecting string.
                                getDeviceText().setText(R.string.scaning);
                                getScanView().startScan();
                                refreshViews();

                                getRefreshBtn().setVisibility(View.VISIBLE);
                                getOpenBleBtn().setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onConnecting(final BluetoothDevice device) {
                        Utils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Setting the Connecting text makes refreshViews show the spinner
                                // and hide the scan view whenever list mode is off.
                                getDeviceText().setText(R.string.Connecting);
                                refreshViews();

                                getRefreshBtn().setVisibility(View.VISIBLE);
                                getOpenBleBtn().setVisibility(View.GONE);
                                // Rssi 0 and state 1 are written to the device's entry, or a new
                                // entry is added.
                                updateDeviceState(device, 0, 1);
                            }
                        });
                    }

                    @Override
                    public void onDeviceReady(final BluetoothDevice device, final boolean isShow) {

                        Utils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getDeviceText().setText(R.string.Connect_succeed);
                                getScanView().stopScan();
                                refreshViews();

                                getRefreshBtn().setVisibility(View.VISIBLE);
                                getOpenBleBtn().setVisibility(View.GONE);

                                // State 2 marks the device as ready.
                                updateDeviceState(device, 0, 2);

                                // When isShow is set, the dialog closes at once if the list is
                                // hidden. With the list shown, the user is asked first: cancel
                                // keeps the dialog open, and ok closes it through the delete
                                // button.
                                if (isShow) {
                                    //the connection list is not shown, so simply quit the connect dialog
                                    if (!isConnectListShown()) {
                                        iv_delete.performClick();
                                    } else {
                                        CHShowTipsDialog.showTipsDialog(activity, ResUtils.getString(R.string.Is_exit_for_connect), ResUtils.getString(R.string.cancel), ResUtils.getString(R.string.ok), new CHShowTipsDialog.LeftBtnOrRightBtnClickListener() {
                                            @Override
                                            public void onLeftBtnClick() {

                                            }

                                            @Override
                                            public void onRightBtnClick() {
                                                iv_delete.performClick();
                                            }
                                        });
                                    }

                                }
                            }
                        });
                    }

                    @Override
                    public void onDeviceScanned(final BluetoothDevice device, final int rssi) {

                        Utils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The name and rssi are written to the rssi label only in debug
                                // mode while the list is hidden.
                                if (Global.isDebugMode() && !isConnectListShown()) {
                                    getRssiText().setText(device.getName() + "(" + rssi + ")");
                                }

                                // A scan report writes the new rssi and sets state 0 on the entry,
                                // whatever its state was before. For example, device A scanned at
                                // -60 dBm is added as (-60, 0).
                                updateDeviceState(device, rssi, 0);

                            }
                        });
                    }

                    @Override
                    public void onDisconnected(final BluetoothDevice device) {
                        Utils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A disconnect sets the entry to rssi 0 and state 0, so tapping it
                                // connects again.
                                updateDeviceState(device, 0, 0);
                            }
                        });
                    }
                });

                // The listener is set before start, so the service's first callbacks already reach
                // the dialog views.
                BluetoothReciverService.getInstance(activity).start();

                if (isConnectListShown()) {
                    // When list mode is already saved as on, the list is trimmed and the scan
                    // restarted as soon as the dialog opens.
                    getRefreshBtn().performClick();
                }

                // Back press and outside taps cannot close the dialog, so it only closes through
                // the delete button and its cleanup.
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    /**
     * Returns false when there is no location service, true when the device has no GPS provider,
     * and otherwise whether GPS is enabled.
     */
    public static boolean isLocationEnabled(Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        } else {
            if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
            return true;
        }
    }

    /**
     * On API 23 and up, location must be on first. If it is off, the user is sent to location
     * settings and the method returns without requesting permissions, so it has to be called again
     * afterwards. Background location is requested only on Android 10: from Android 11 it
     * cannot be asked together with foreground location.
     */
    public static void requestBlePermissions(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isLocationEnabled(activity)) {
            DialogUtils.showSelectDialog(activity, ResUtils.getString(R.string.gps_turn_off), ResUtils.getString(R.string.cancel), ResUtils.getString(R.string.ok), new DialogUtils.onSelectCallBack() {
                @Override
                public void onSelected(Dialog dialog, boolean isCancel) {
                    if (!isCancel) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // The result comes back to the activity under GPS_REQUEST_CODE; nothing
                        // here calls requestBlePermissions again.
                        activity.startActivityForResult(intent, GPS_REQUEST_CODE);
                    }
                }
            });
            return;
        }

        ArrayList<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            permissionList.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        AndPermission.with(activity)
                .runtime()
                .permission(permissionList.toArray(new String[]{}))
                .rationale(new Rationale<List<String>>() {
                    @Override
                    public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
                        DialogUtils.showSelectDialog(context, ResUtils.getString(R.string.ble_location), ResUtils.getString(R.string.cancel), ResUtils.getString(R.string.ok), new DialogUtils.onSelectCallBack() {
                            @Override
                            public void onSelected(Dialog dialog, boolean isCancel) {
                                if (isCancel) {
                                    executor.cancel();
                                } else {
                                    executor.execute();
                                }
                            }
                        });
                    }
                }).onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                // The dialog opens only after every requested permission is granted.
                BluetoothConnectDialogUtils.showConnectDialog(activity);
            }
        }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                // A plain denial ends the flow silently; the settings prompt appears only for
                // permissions the user has denied permanently.
                if (!AndPermission.hasAlwaysDeniedPermission(activity, data)) {
                    return;
                }

                DialogUtils.showSelectDialog(activity, ResUtils.getString(R.string.ble_location_always), ResUtils.getString(R.string.cancel), ResUtils.getString(R.string.ok), new DialogUtils.onSelectCallBack() {
                    @Override
                    public void onSelected(Dialog dialog, boolean isCancel) {
                        if (!isCancel) {
                            // On return from app settings, the whole request runs again, which
                            // also checks again whether location is on.
                            AndPermission.with(activity).runtime().setting().onComeback(new Setting.Action() {
                                @Override
                                public void onAction() {
                                    BluetoothConnectDialogUtils.requestBlePermissions(activity);
                                }
                            }).start();
                        }

                    }
                });
            }
        }).start();
    }

    /**
     * Both this method and refreshViews below simply delegate to the methods that do the work.
     */
    public static boolean isConnectListShown() {
        return isConnectListEnabled();
    }

    public static void refreshViews() {
        updateViewVisibility();
    }

    // 获取连接列表开关的状态
    public static boolean isConnectListEnabled() {
        // Defaults to false, so the device list is hidden until the user turns it on.
        return SpUtils.getBoolean("Is_Ble_Connect_List", false);
    }

    // 更新视图的显示状态
    public static void updateViewVisibility() {
        // Cases: with list mode on, only the list, its tip and the switch are visible. With list
        // mode off and connecting, the spinner and the device text are visible. With list mode off
        // and not connecting, the scan view and the device text are visible. INVISIBLE keeps each
        // view's layout space.
        boolean isConnecting = getDeviceText().getText().equals(ResUtils.getString(R.string.Connecting)); // 判断设备是否正在连接
        boolean isConnectListEnabled = BluetoothConnectDialogUtils.isConnectListEnabled();

        getScanView().setVisibility(isConnectListEnabled || isConnecting ? View.INVISIBLE : View.VISIBLE); // 扫描视图的可见性
        getDeviceText().setVisibility(isConnectListEnabled ? View.INVISIBLE : View.VISIBLE); // 设备文本的可见性
        getSpinKitView().setVisibility(isConnectListEnabled || !isConnecting ? View.INVISIBLE : View.VISIBLE); // 加载动画视图的可见性
        getBleRecyclerView().setVisibility(isConnectListEnabled ? View.VISIBLE : View.INVISIBLE); // 蓝牙列表视图的可见性
        // The tip always copies the list's visibility, so it must be set after the list.
        getBleListTip().setVisibility(getBleRecyclerView().getVisibility()); // 蓝牙列表提示文本的可见性
        getSwitchBtn().setVisibility(View.VISIBLE);
    }

    public static void updateDeviceState(BluetoothDevice device, int rssi, int connectState) {
        // Takes the device's entry to the given rssi and state, adding it if missing.
        upsertBleDevice(device, rssi, connectState);
    }

    // 已在列表中的设备更新信号强度和连接状态，否则加入列表
    public static void upsertBleDevice(BluetoothDevice device, int rssi, int connectState) {
        boolean noDuplicate = true;
        // Matches on MAC address and updates only the first match. For example, A scanned at -60
        // is stored as (-60, 0); onConnecting(A) then turns the same entry into (0, 1) instead of
        // adding a second row.
        for (CHBleBean deviceItem : bleDeviceList) {
            if (device.getAddress().equals(deviceItem.getDevice().getAddress())) {
                // The values are rewritten only when they differ; the result is the same either
                // way.
                if (deviceItem.getRssi() != rssi || deviceItem.getConnectState() != connectState) {
                    deviceItem.setRssi(rssi);
                    deviceItem.setConnectState(connectState);
                }
                noDuplicate = false;
                break;
            }
        }
        if (noDuplicate) {
            bleDeviceList.add(new CHBleBean(device, rssi, connectState));
            // Only a new device triggers an immediate adapter refresh; changes to existing entries
            // wait for the timer. This reads the bleAdapter field directly, so showScanDialog must
            // have set it.
            bleAdapter.replaceItems(bleDeviceList);
        }
    }

    public static TextView getBleListTip() {
        return bleListTip;
    }

    public static TextView setBleListTip(TextView bleListTip) {
        BluetoothConnectDialogUtils.bleListTip = bleListTip;
        return bleListTip;
    }

    public static TextView getOpenBleBtn() {
        return openBleBtn;
    }

    public static TextView setOpenBleBtn(TextView openBleBtn) {
        BluetoothConnectDialogUtils.openBleBtn = openBleBtn;
        return openBleBtn;
    }

    public static SimpleDraweeView getSwitchBtn() {
        return switchBtn;
    }

    public static SimpleDraweeView setSwitchBtn(SimpleDraweeView switchBtn) {
        BluetoothConnectDialogUtils.switchBtn = switchBtn;
        return switchBtn;
    }

    public static RecyclerView getBleRecyclerView() {
        return bleRecyclerView;
    }

    public static RecyclerView setBleRecyclerView(RecyclerView bleRecyclerView) {
        BluetoothConnectDialogUtils.bleRecyclerView = bleRecyclerView;
        return bleRecyclerView;
    }

    public static CHBleAdapter getBleAdapter() {
        return bleAdapter;
    }

    public static CHBleAdapter setBleAdapter(CHBleAdapter bleAdapter) {
        BluetoothConnectDialogUtils.bleAdapter = bleAdapter;
        return bleAdapter;
    }

    public static ScanView getScanView() {
        return scanView;
    }

    public static ScanView setScanView(ScanView scanView) {
        BluetoothConnectDialogUtils.scanView = scanView;
        return scanView;
    }

    /**
     * Uses the raw type, so callers cast the elements; each setter returns its argument.
     */
    public static ArrayList getBleDeviceList() {
        return bleDeviceList;
    }

    public static ArrayList setBleDeviceList(ArrayList list) {
        bleDeviceList = list;
        return list;
    }

    public static Timer getScanTimer() {
        return scanTimer;
    }

    public static Timer setScanTimer(Timer timer) {
        scanTimer = timer;
        return timer;
    }

    public static SpinKitView getSpinKitView() {
        return spinKitView;
    }

    public static SpinKitView setSpinKitView(SpinKitView spinKitView) {
        BluetoothConnectDialogUtils.spinKitView = spinKitView;
        return spinKitView;
    }

    public static TextView getRssiText() {
        return rssiText;
    }

    public static TextView setRssiText(TextView rssiText) {
        BluetoothConnectDialogUtils.rssiText = rssiText;
        return rssiText;
    }

    public static TextView getDeviceText() {
        return deviceText;
    }

    public static TextView setDeviceText(TextView deviceText) {
        BluetoothConnectDialogUtils.deviceText = deviceText;
        return deviceText;
    }

    public static SimpleDraweeView getRefreshBtn() {
        return refreshBtn;
    }

    public static SimpleDraweeView setRefreshBtn(SimpleDraweeView refreshBtn) {
        BluetoothConnectDialogUtils.refreshBtn = refreshBtn;
        return refreshBtn;
    }
}
