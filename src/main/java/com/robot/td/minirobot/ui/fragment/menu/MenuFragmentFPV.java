/*
 * Shows three fixed entries in a two-column grid, and each click position opens an activity.
 * Position 0 opens the live view, but only after two checks. If the Bluetooth service is not
 * connected, BLE permissions are requested and nothing else happens. If the display level is 1 or
 * lower, a low-power dialog is shown instead. Positions 1 and 2 open the photo and video lists
 * with no checks.
 */
package com.robot.td.minirobot.ui.fragment.menu;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.CHBaseAdapter;
import com.robot.td.minirobot.base.CHBaseScanRecyclerViewFragment;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.model.adapter.CHModelAdapter;
import com.robot.td.minirobot.model.bean.ModelBean;
import com.robot.td.minirobot.presenter.service.BluetoothReciverService;
import com.robot.td.minirobot.ui.activity.FPVActivity;
import com.robot.td.minirobot.ui.activity.album.CHPhotoListActivity;
import com.robot.td.minirobot.ui.activity.album.CHVideoListActivity;
import com.robot.td.minirobot.utils.BluetoothConnectDialogUtils;
import com.robot.td.minirobot.utils.DialogUtils;
import com.robot.td.minirobot.utils.RVItemDecoration;
import com.robot.td.minirobot.utils.ResUtils;

import java.util.ArrayList;

/**
 * FPV界面的菜单
 */

public class MenuFragmentFPV extends CHBaseScanRecyclerViewFragment {

    /**
     * The click handler switches on position, so the order of the three entries added below must
     * match its cases.
     */
    public ArrayList<ModelBean> menuList = new ArrayList<>(3);

    @Override
    public void initViews() {
        super.initViews();
        menuList.add(new ModelBean(R.drawable.icon_real_time, ResUtils.getString(R.string.real_time)));
        menuList.add(new ModelBean(R.drawable.icon_photo, ResUtils.getString(R.string.scratch_photo)));
        menuList.add(new ModelBean(R.drawable.icon_video, ResUtils.getString(R.string.scratch_video)));
        // The adapter receives the base class's layout manager, while the recycler view itself is
        // switched to a grid below.
        adapter = new CHModelAdapter(activity, menuList, R.layout.ch_model_itemview, layoutManager);
        recyclerView.setAdapter(adapter);
        // Two columns: the first two entries share a row and the third starts the next one.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        recyclerView.addItemDecoration(new RVItemDecoration());
    }

    @Override
    public void initData() {
        super.initData();
        adapter.setOnItemClickListener(new CHBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Any position other than 0, 1 or 2 does nothing.
                switch (position) {
                    case 0:
                        // The connection check comes first, so a disconnected device gets the
                        // permission request even when power is low.
                        if (!BluetoothReciverService.getInstance(getActivity()).connected) {
                            BluetoothConnectDialogUtils.requestBlePermissions(getActivity());
                            break;
                        }
                        // For example, a display level of 1 shows the dialog, while 2 goes on to
                        // open the live view.
                        if (MyApplication.getInstance().displayLevel <= 1) {
                            DialogUtils.showGeneralDialogById(getActivity(), R.string.low_power);
                            return;
                        }
                        Intent intent = new Intent(activity, FPVActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        intent = new Intent(activity, CHPhotoListActivity.class);
                        startActivity(intent);
                        break;
                    case 2:
                        intent = new Intent(activity, CHVideoListActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });
    }
}
