/*
 * Binds model cards in one of two modes picked by the constructor: a five-column grid, or a
 * carousel driven by a ScaleLayoutManager. With a layout manager, each card shows its selected
 * state and is scaled up only when it is the centered position, and its delete button works only
 * on that centered card. In both modes the card shows a 1-based number and title, an icon from a
 * URL, bitmap or local resource, and tip and lock badges from the item's fields.
 */
package com.robot.td.minirobot.model.adapter;

import android.content.Context;
import android.view.View;

import com.leochuan.ScaleLayoutManager;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.CHBaseAdapter;
import com.robot.td.minirobot.base.CHBaseViewHolder;
import com.robot.td.minirobot.model.bean.ModelBean;
import com.robot.td.minirobot.ui.view.CHModelItemView;
import com.robot.td.minirobot.ui.view.CHSimpleDraweeView;
import com.robot.td.minirobot.utils.Global;

import java.util.List;

/**
 * 模型列表适配器
 */
public class CHModelAdapter extends CHBaseAdapter<ModelBean> {

    public int itemWidth;
    public int itemHeight;
    public BtnOnClickListener btnClickListener;
    
    /**
     * Set only by the carousel constructor; null means grid mode.
     */
    public ScaleLayoutManager layoutManager;

    public CHModelAdapter(Context context, List<ModelBean> datas, int itemLayoutId, int gridViewWidth) {
        super(context, datas, itemLayoutId);
        // Grid mode, long side 2000 px and grid 2000 px: width (2000 - 200) / 5 = 360, then 360 *
        // 616 / 500 = 443 in integer math, / 0.7 = 632 px high.
        itemWidth = (int) ((gridViewWidth - ((Global.getRealLongSide()) * 0.1)) / 5f);
        itemHeight = (int) ((itemWidth * 616 / 500) / 0.7);
    }

    public CHModelAdapter(Context context, List<ModelBean> datas, int itemLayoutId, ScaleLayoutManager layoutManager) {
        super(context, datas, itemLayoutId);
        // Carousel mode, short side 1080 px: height 864, width 864 * 0.7 * 500 / 616 = 490 px.
        itemHeight = (int) (Global.getRealShortSide() * 0.8);
        itemWidth = (int) (itemHeight * 0.7 * 500 / 616);
        this.layoutManager = layoutManager;
    }

    @Override
    public void initItemView(View view) {
        view.getLayoutParams().width = itemWidth;
        view.getLayoutParams().height = itemHeight;
    }

    @Override
    public void bindItem(CHBaseViewHolder holder, ModelBean item, final int position) {

        CHModelItemView itemView = (CHModelItemView) holder.getItemView();
        if (layoutManager != null) {
            itemView.setSelectedState(item.isSelected());
            // Only the card at the layout manager's current position is drawn enlarged; every
            // other card is set back to normal size.
            itemView.setScale(layoutManager.getCurrentPosition() == position);
        }
        // Positions count from 1 in the label, so position 0 shows as "1.Title".
        holder.getTextView(R.id.tv_model).setText((position + 1) + "." + item.getTitle());

        CHSimpleDraweeView iconView = (CHSimpleDraweeView) holder.getDraweeView(R.id.iv_model);
        // The download URL wins over the bitmap, and the bitmap wins over the local typeCode
        // resource.
        if (item.getDescription() != null) {//网络下载模型图片
            iconView.setImageUrlStr(item.getDescription());
        } else if (item.getIcon() != null) {
            iconView.setImageBitmap(item.getIcon());
        } else {//本地模型图片
            iconView.setActualImageResource(item.getTypeCode());
        }

        // A new listener on every bind keeps a recycled card reporting its current position.
        holder.getDraweeView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the centered item reacts when a layout manager is attached
                if (layoutManager != null && layoutManager.getCurrentPosition() != position) {
                    return;
                }
                if (btnClickListener != null) {
                    btnClickListener.onButtonClick(position);
                }
            }
        });

        // The tip badge shows only when extra is set.
        itemView.tipIcon.setVisibility(item.getExtra() == null ? View.GONE : View.VISIBLE);

        // The lock is hidden when any one holds: the item has no JSON, has an icon URL, has a
        // brief, or has category 2; otherwise it shows.
        itemView.lockIcon.setVisibility(item.hasNoJson() || item.getIconUrl() != null ||
                item.getBrief() != null ||
                item.getCategory() == 2 ? View.GONE : View.VISIBLE);
    }


    public void setBtnClickListener(BtnOnClickListener clickListener) {
        btnClickListener = clickListener;
    }

    public interface BtnOnClickListener {
        void onButtonClick(int position);
    }

}
