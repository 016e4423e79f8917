/*
 * Lays out model cards, three to a row, each sized from the grid width. Binding sets the card's
 * selected state, picks the icon from a download URL, an in-memory bitmap or a local resource, and
 * shows the title. The delete button reports the bound position to deleteListener, and tip and
 * lock badges show according to the item's fields.
 */
package com.robot.td.minirobot.model.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.CHBaseAdapter;
import com.robot.td.minirobot.base.CHBaseViewHolder;
import com.robot.td.minirobot.model.bean.ModelBean;
import com.robot.td.minirobot.ui.view.CHShowModelItemView;
import com.robot.td.minirobot.ui.view.CHSimpleDraweeView;
import com.robot.td.minirobot.utils.Global;

import java.util.List;

/**
 * 模型列表适配器
 */
public class CHAllModelListAdapter extends CHBaseAdapter<ModelBean> {

    /**
     * Public because CHSecondKitsAdapter replaces the value computed here.
     */
    public int itemWidth;

    /**
     * Optional; while null, delete taps are ignored.
     */
    public DeleteBtnOnClickListener deleteListener;

    public CHAllModelListAdapter(Context context, List<ModelBean> datas, int itemLayoutId, int gridViewWidth) {
        super(context, datas, itemLayoutId);
        // The grid width minus 3% of the screen's long side, split three ways: grid 1800 px and
        // long side 2000 px give (1800 - 60) / 3 = 580.
        itemWidth = (int) ((gridViewWidth - ((Global.getRealLongSide()) * 0.03)) / 3f);
    }

    @Override
    public void initItemView(View view) {
        view.getLayoutParams().width = itemWidth;
        // Height is 595/619 of the width: 580 gives 557.
        view.getLayoutParams().height = itemWidth * 595 / 619;
    }

    @Override
    public void bindItem(CHBaseViewHolder holder, ModelBean item, final int position) {

        CHShowModelItemView itemView = (CHShowModelItemView) holder.getItemView();
        itemView.setSelectedState(item.isSelected());

        CHSimpleDraweeView iconView = (CHSimpleDraweeView) holder.getDraweeView(R.id.iconView);
        // The download URL wins over the bitmap, and the bitmap wins over the local typeCode
        // resource.
        if (item.getDescription() != null) {//网络下载模型图片
            iconView.setImageUrlStr(item.getDescription());
        } else if (item.getIcon() != null) {
            iconView.setImageBitmap(item.getIcon());
        } else {//本地模型图片
            iconView.setActualImageResource(item.getTypeCode());
        }

        holder.getTextView(R.id.modelName).setText(item.getTitle());

        // A new listener is set on every bind, so a recycled card reports its current position,
        // and deleteListener is read at tap time, so it can be set after binding.
        itemView.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onDelete(position);
                }
            }
        });

        ImageView tipView = holder.getDraweeView(R.id.tipIcon);
        // Reset to GONE first because views are recycled; the badge shows only when extra is set.
        tipView.setVisibility(View.GONE);
        if (item.getExtra() != null) {
            tipView.setVisibility(View.VISIBLE);
        }

        ImageView lockView = holder.getDraweeView(R.id.lockIcon);
        lockView.setVisibility(View.GONE);
        // The lock shows only when the item has JSON and no icon URL.
        if(!item.hasNoJson() && item.getIconUrl() == null){
            lockView.setVisibility(View.VISIBLE);
        }
    }

    public interface DeleteBtnOnClickListener {
        void onDelete(int position);
    }

}
