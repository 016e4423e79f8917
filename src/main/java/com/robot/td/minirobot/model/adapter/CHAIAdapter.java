/*
 * Shows square cells of 20% of the screen's short side, each with an icon and a name that
 * ResHelper resolves from resource names at bind time, and draws a border behind the icon of the
 * item at selectedPosition.
 */
package com.robot.td.minirobot.model.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mob.tools.utils.ResHelper;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.CHBaseAdapter;
import com.robot.td.minirobot.base.CHBaseViewHolder;
import com.robot.td.minirobot.model.db.bean.CHAIBean;
import com.robot.td.minirobot.utils.Global;

import java.util.List;

/**
 * 模型列表适配器
 */
public class CHAIAdapter extends CHBaseAdapter<CHAIBean> {

    /**
     * Index of the bordered item; it starts at 0, so the first item is highlighted until a caller
     * changes it and the list is rebound.
     */
    public int selectedPosition = 0;

    public CHAIAdapter(Context context, List<CHAIBean> datas, int itemLayoutId) {
        super(context, datas, itemLayoutId);
    }

    @Override
    public void initItemView(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Width and height share one value; a short side of 1080 px gives 216 px square cells.
        layoutParams.width = layoutParams.height = (int) (Global.getRealShortSide() * 0.2);
    }

    @Override
    public void bindItem(CHBaseViewHolder holder, CHAIBean item, final int position) {
        // getIcon holds a drawable resource name, which is turned into an id here.
        holder.getDraweeView(R.id.iconView).setActualImageResource(ResHelper.getBitmapRes(context, item.getIcon()));

        holder.getTextView(R.id.modelName).setText(ResHelper.getStringRes(context, item.getName()));

        // Unselected items get background 0, which clears any border left on a recycled view.
        holder.getDraweeView(R.id.iconView).setBackgroundResource(position == selectedPosition ? R.drawable.border_edu : 0);
    }
}
