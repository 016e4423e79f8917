/*
 * Shows practice levels in cards sized from the screen's long side, each with a level label, a
 * model name and a flag icon shown only for items that have a model flag.
 */
package com.robot.td.minirobot.model.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.CHBaseAdapter;
import com.robot.td.minirobot.base.CHBaseViewHolder;
import com.robot.td.minirobot.model.bean.PracticeBean;
import com.robot.td.minirobot.utils.Global;

import java.util.List;

/**
 * 练习关卡列表适配器
 */
public class CHPracticeAdapter extends CHBaseAdapter<PracticeBean> {

    public int itemWidth;

    public CHPracticeAdapter(Context context, List<PracticeBean> datas, int itemLayoutId) {
        super(context, datas, itemLayoutId);
        // 16.75% of the long side: 2000 px gives 335 px.
        itemWidth = (int) (Global.getRealLongSide() * 0.1675);
    }

    @Override
    public void initItemView(View view) {
        view.getLayoutParams().width = itemWidth;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // 335 * 616 / 500 = 412 in integer math, then / 0.8 gives 515 px.
        layoutParams.height = (int) (itemWidth * 616 / 500 / 0.8);
    }

    @Override
    public void bindItem(CHBaseViewHolder holder, PracticeBean item, final int position) {
        holder.getDraweeView(R.id.iv_model_flag).setVisibility(item.hasModelFlag() ? View.VISIBLE : View.GONE);
        holder.getTextView(R.id.tv_checkpoint).setText(item.getCheckpoint());
        holder.getTextView(R.id.tv_model).setText(item.getModelName());
    }

}
