/*
 * Fills main-menu rows whose height is 15% of the screen's short side and puts each item's title
 * into the row's CHMenulItemView.
 */
package com.robot.td.minirobot.model.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.robot.td.minirobot.base.CHBaseAdapter;
import com.robot.td.minirobot.base.CHBaseViewHolder;
import com.robot.td.minirobot.model.bean.CHMenuBean;
import com.robot.td.minirobot.ui.view.CHMenulItemView;
import com.robot.td.minirobot.utils.Global;

import java.util.List;

/**
 * 主菜单界面适配器
 */
public class CHMenuAdapter extends CHBaseAdapter<CHMenuBean> {

    public CHMenuAdapter(Context context, List<CHMenuBean> datas, int itemLayoutId) {
        super(context, datas, itemLayoutId);
    }

    @Override
    public void initItemView(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Only the height is changed and the width is left as the layout gives it; a short side of
        // 1080 px gives 162 px rows.
        layoutParams.height = (int) (Global.getRealShortSide() * 0.15);
    }

    @Override
    public void bindItem(CHBaseViewHolder holder, CHMenuBean item, int position) {

        // The item layout's root view must be a CHMenulItemView, or this cast fails.
        CHMenulItemView menulItemView = (CHMenulItemView) holder.getItemView();

        menulItemView.titleView.setText(item.getTitle());
    }
}
