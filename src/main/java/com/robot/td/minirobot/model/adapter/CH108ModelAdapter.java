/*
 * Shows each model's title and its local image resource in cells whose height is itemWidth scaled
 * to a 424:304 shape.
 */
package com.robot.td.minirobot.model.adapter;

import android.view.View;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.CHBaseAdapter;
import com.robot.td.minirobot.base.CHBaseViewHolder;
import com.robot.td.minirobot.model.bean.ModelBean;

/**
 * 108模型
 */
public class CH108ModelAdapter extends CHBaseAdapter<ModelBean> {

    public int itemWidth;

    /**
     * Passes a null context, null data and layout id 0 to the base adapter, and itemWidth stays 0
     * until it is assigned.
     */
    protected CH108ModelAdapter() {
        super(null, null, 0);
    }

    @Override
    public void initItemView(View view) {
        view.getLayoutParams().width = itemWidth;
        // Multiplying before dividing keeps integer precision: itemWidth 424 gives height 304,
        // itemWidth 212 gives 152.
        view.getLayoutParams().height = itemWidth * 304 / 424;
    }

    @Override
    public void bindItem(CHBaseViewHolder holder, ModelBean item, int position) {
        holder.getTextView(R.id.tv_model).setText(item.getTitle());
        // getTypeCode is used as a drawable resource id here.
        holder.getDraweeView(R.id.iv_model).setActualImageResource(item.getTypeCode());
    }
}
