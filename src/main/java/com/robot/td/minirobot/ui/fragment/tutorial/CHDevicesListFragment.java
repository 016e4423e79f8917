/*
 * Lists cast receivers found by the Lelink SDK and connects the shared application-wide player to
 * the one the user taps. browseDevices fills devices from the browse callback, and the connect
 * listener set in initViews feeds updateConnection, which refreshes the list and, once a device is
 * connected, starts playing playUrl and closes the activity. The player and the last chosen device
 * live on MyApplication, so they outlive this fragment; onDestroy stops browsing and detaches the
 * listener.
 */
package com.robot.td.minirobot.ui.fragment.tutorial;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.api.LelinkPlayer;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.ILelinkServiceManager;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.api.LelinkServiceManager;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseFragment;
import com.robot.td.minirobot.base.CHBaseAdapter;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.model.adapter.CHBrowseAdapter;
import com.robot.td.minirobot.utils.RVItemDecoration;
import com.robot.td.minirobot.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CHDevicesListFragment extends BaseFragment {

    @Bind(R.id.recyclerView)
    public RecyclerView mRecyclerView;

    /**
     * Always the same list object the adapter holds, so a tapped position maps to the right
     * device.
     */
    public List<LelinkServiceInfo> devices = new ArrayList<>();
    public CHBrowseAdapter adapter;
    /**
     * URL handed to the player as its data source once a connection succeeds.
     */
    public String playUrl;

    @Override
    public void createView() {
        super.createView();
        rootView = Utils.inflate(R.layout.fragment_recyclerview);
        ButterKnife.bind(this, rootView);
    }

    public void browseDevices() {
        ILelinkServiceManager serviceManager = LelinkServiceManager.getInstance(getContext());
        serviceManager.setOnBrowseListener(new IBrowseListener() {
            @Override
            public void onBrowse(int i, List<LelinkServiceInfo> list) {
                Utils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (list != null) {
                            // Replaces the list wholesale with the SDK's latest result; a null
                            // result keeps the previous list.
                            devices = list;
                            adapter.replaceItems(devices);
                        }
                    }
                });
            }
        });
        serviceManager.browse(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LelinkServiceManager.getInstance(getContext()).stopBrowse();
        // Detaches the listener so later connect events no longer reach this destroyed fragment.
        MyApplication.getInstance().lelinkPlayer.setConnectListener(null);
    }

    @Override
    public void initViews() {
        super.initViews();
        // The player is created once and shared through the application object.
        if (MyApplication.getInstance().lelinkPlayer == null) {
            MyApplication.getInstance().lelinkPlayer = new LelinkPlayer(getContext());
        }
        MyApplication.getInstance().lelinkPlayer.setConnectListener(new IConnectListener() {
            @Override
            public void onConnect(LelinkServiceInfo lelinkServiceInfo, int i) {
                // The SDK answers on its own thread; devices is only touched on the UI thread.
                Utils.runOnUiThread(() -> updateConnection(lelinkServiceInfo, true));
            }

            @Override
            public void onDisconnect(LelinkServiceInfo lelinkServiceInfo, int i, int i1) {
                Utils.runOnUiThread(() -> updateConnection(lelinkServiceInfo, false));
            }
        });

        // The adapter needs mRecyclerView, which createView binds.
        adapter = new CHBrowseAdapter(getActivity(), devices, R.layout.ch_item_device);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new RVItemDecoration());
        adapter.setOnItemClickListener(new CHBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                super.onItemClick(v, position);
                LelinkServiceInfo info = devices.get(position);
                if (!info.isOnLine()) {
                    Utils.showToast(R.string.DeviceOffline);
                    return;
                }
                // Tapping a device that is already connected does nothing; otherwise any
                // previously chosen device is disconnected first, so only one device is connected
                // at a time.
                if (!info.isConnect()) {
                    if (MyApplication.getInstance().lelinkServiceInfo != null) {
                        MyApplication.getInstance().lelinkPlayer.disConnect(MyApplication.getInstance().lelinkServiceInfo);
                    }
                    MyApplication.getInstance().lelinkPlayer.connect(info);
                    // Remembered before the connect result arrives, so the next tap can disconnect
                    // it.
                    MyApplication.getInstance().lelinkServiceInfo = info;
                }
            }
        });
    }

    public final void updateConnection(LelinkServiceInfo lelinkServiceInfo, final boolean connected) {
        // Events for devices not in the current list are ignored; the match depends on the SDK's
        // equals.
        if (devices.contains(lelinkServiceInfo)) {
            // Removing and adding again moves the device to the end of the list, changing its
            // position in the adapter.
            devices.remove(lelinkServiceInfo);
            devices.add(lelinkServiceInfo);
            // Already on the UI thread, so this posts the refresh and start to run a little later.
            Utils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.replaceItems(devices);
                    if (connected) {
                        Utils.showToast(R.string.Connect_succeed);
                        LelinkPlayerInfo info = new LelinkPlayerInfo();
                        info.setType(102);
                        info.setUrl(playUrl);
                        MyApplication.getInstance().lelinkPlayer.setDataSource(info);
                        MyApplication.getInstance().lelinkPlayer.start();
                        // Playback continues on the shared player after the activity closes.
                        Objects.requireNonNull(getActivity()).finish();
                    }
                }
            });
        }
    }
}
