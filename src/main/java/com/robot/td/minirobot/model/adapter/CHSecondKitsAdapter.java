/*
 * Reuses CHAllModelListAdapter's card binding and adds an unlock rule. A card is open when its URL
 * is in the application's names collection, or when the app variant is 2, 4 or 6. Locked cards
 * show the lock icon and a dimmed image, and itemWidth is used as the card height.
 */
package com.robot.td.minirobot.model.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.CHBaseViewHolder;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.model.bean.ModelBean;
import com.robot.td.minirobot.utils.Global;

import java.util.List;

/**
 * kits模型适配器
 */
public class CHSecondKitsAdapter extends CHAllModelListAdapter {

    public CHSecondKitsAdapter(Context context, List<ModelBean> datas, int itemLayoutId, int imageViewWidth) {
        super(context, datas, itemLayoutId, imageViewWidth);
        // Replaces the three-column width the parent computed, so the value passed in becomes the
        // card height.
        itemWidth = imageViewWidth;
    }

    @Override
    public void initItemView(View view) {
        // Width is 629/595 of the height: a 595 px height gives a 629 px wide card.
        view.getLayoutParams().width = 629 * itemWidth / 595;
        view.getLayoutParams().height = itemWidth;
    }

    @Override
    public void bindItem(CHBaseViewHolder holder, ModelBean item, final int position) {
        // The parent sets the lock icon from the item's JSON and icon URL; the lines below
        // overwrite that with the unlock rule.
        super.bindItem(holder, item, position);

        ImageView bgView = holder.getDraweeView(R.id.bgView);
        bgView.setVisibility(View.GONE);
        // Opening depends only on whether the item's URL is in the application's names collection.
        boolean isOpen = MyApplication.getInstance().names.contains(item.getUrl());

        // These app variants unlock every model
        if (Global.getAppVariant() == 4 || Global.getAppVariant() == 2 || Global.getAppVariant() == 6) {
            isOpen = true;
        }
        holder.getDraweeView(R.id.lockIcon).setVisibility(isOpen ? View.GONE : View.VISIBLE);

        // Locked icons are drawn at 60% opacity.
        holder.getDraweeView(R.id.iconView).setAlpha(isOpen ? 1.0f : 0.6f);

    }
}
