/*
 * Lists cast receivers by name in fixed 150 px rows and shows the checkbox view only on the
 * receiver that reports itself connected.
 */
package com.robot.td.minirobot.model.adapter;

import android.content.Context;
import android.view.View;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.CHBaseAdapter;
import com.robot.td.minirobot.base.CHBaseViewHolder;

import java.util.List;

public class CHBrowseAdapter extends CHBaseAdapter<LelinkServiceInfo> {

    public CHBrowseAdapter(Context context, List<LelinkServiceInfo> datas, int itemLayoutId) {
        super(context, datas, itemLayoutId);
    }

    @Override
    public void initItemView(View view) {
        // Raw pixels, not dp, so the row's physical height changes with screen density.
        view.getLayoutParams().height = 150;
    }

    @Override
    public void bindItem(CHBaseViewHolder holder, LelinkServiceInfo item, int position) {
        holder.getTextView(R.id.deviceName).setText(item.getName());
        // The checkbox is only shown or hidden; nothing here checks or unchecks it.
        holder.getTextView(R.id.checkbox).setVisibility(item.isConnect() ? View.VISIBLE : View.GONE);
    }
}
