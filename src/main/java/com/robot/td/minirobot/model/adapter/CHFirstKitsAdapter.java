/*
 * Shows one kit row per item at the full grid width with a 7:2 shape. Binding loads the kit from
 * the item's URL into a CHKitsItemView and passes that view's item clicks, with their model and
 * kit code, on to contentClickListener.
 */
package com.robot.td.minirobot.model.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.robot.td.minirobot.base.CHBaseAdapter;
import com.robot.td.minirobot.base.CHBaseViewHolder;
import com.robot.td.minirobot.model.bean.ModelBean;
import com.robot.td.minirobot.ui.view.CHKitsItemView;

import java.util.List;

/**
 * kits模型适配器
 */
public class CHFirstKitsAdapter extends CHBaseAdapter<ModelBean> {

    public int itemWidth;
    /**
     * Optional; while null, content clicks are dropped.
     */
    public OnContentItemClick contentClickListener;

    public CHFirstKitsAdapter(Context context, List<ModelBean> datas, int itemLayoutId, int gridViewWidth) {
        super(context, datas, itemLayoutId);
        // The whole grid width is one item's width, so there is one column.
        itemWidth = gridViewWidth;
    }

    @Override
    public void initItemView(View view) {
        view.getLayoutParams().width = itemWidth;
        // A 700 px width gives a 200 px height.
        view.getLayoutParams().height = itemWidth * 2 / 7;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void bindItem(CHBaseViewHolder holder, final ModelBean item, final int position) {

        final CHKitsItemView itemView = (CHKitsItemView) holder.getItemView();

        itemView.loadKit(item.getUrl());

        // Set again on every bind, replacing the recycled view's previous listener;
        // contentClickListener is read at click time, so it can be set after binding.
        itemView.setOnItemClick(new CHKitsItemView.OnItemClick() {

            @Override
            public void onItemClick(ModelBean modelBean, String kitCode) {
                if (contentClickListener != null) {
                    contentClickListener.onContentItemClick(modelBean, kitCode);
                }
            }
        });
    }

    public void setContentClickListener(OnContentItemClick clickListener) {
        contentClickListener = clickListener;
    }

    public interface OnContentItemClick {
        void onContentItemClick(ModelBean item, String kitCode);
    }
}
