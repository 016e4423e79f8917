/*
 * Lists Bluetooth LE devices in 50 dp rows with name and MAC address. The connect state picks at
 * most one indicator: 0 shows the RSSI text, 1 the connecting spinner, 2 the connected image.
 */
package com.robot.td.minirobot.model.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.CHBaseAdapter;
import com.robot.td.minirobot.base.CHBaseViewHolder;
import com.robot.td.minirobot.model.bean.CHBleBean;
import com.robot.td.minirobot.utils.CalculateUtils;

import java.util.List;

/**
 * 蓝牙设备列表适配器
 */
public class CHBleAdapter extends CHBaseAdapter<CHBleBean> {

    public CHBleAdapter(Context context, List<CHBleBean> datas, int itemLayoutId) {
        super(context, datas, itemLayoutId);
    }

    @Override
    public void initItemView(View view) {
        view.getLayoutParams().height = CalculateUtils.dp2px(50);
    }

    @Override
    public void bindItem(CHBaseViewHolder holder, CHBleBean item, final int position) {
        holder.getTextView(R.id.bleName).setText(item.getDevice().getName());

        holder.getTextView(R.id.bleMac).setText(item.getDevice().getAddress());

        TextView bleRssi = holder.getTextView(R.id.bleRssi);
        // An RSSI of -60 shows as "-60dBm".
        bleRssi.setText(item.getRssi() + "dBm");
        // All three indicators are hidden before the state check, so a recycled row keeps none of
        // its old state, and a state other than 0, 1 or 2 shows none of them.
        bleRssi.setVisibility(View.GONE);

        ProgressBar bleConnecting = (SpinKitView) holder.getView(R.id.stateConnecting);
        bleConnecting.setVisibility(View.GONE);

        ImageView bleConnected = holder.getDraweeView(R.id.stateConnected);
        bleConnected.setVisibility(View.GONE);

        if (item.getConnectState() == 0) {
            bleRssi.setVisibility(View.VISIBLE);
        } else if (item.getConnectState() == 1) {
            bleConnecting.setVisibility(View.VISIBLE);
        } else if (item.getConnectState() == 2) {
            bleConnected.setVisibility(View.VISIBLE);
        }
    }

}
