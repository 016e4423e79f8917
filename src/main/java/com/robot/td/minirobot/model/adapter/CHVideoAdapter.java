/*
 * Binds album entries to video players in cards 35.5% of the screen's long side wide at 16:9. Each
 * player is set up with the item's path as the source and its name as the title, and Glide loads a
 * thumbnail from the same path.
 */
package com.robot.td.minirobot.model.adapter;

import android.content.Context;
import android.view.View;

import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.CHBaseAdapter;
import com.robot.td.minirobot.base.CHBaseViewHolder;
import com.robot.td.minirobot.model.bean.AlbumBean;
import com.robot.td.minirobot.utils.Global;

import java.util.List;

public class CHVideoAdapter extends CHBaseAdapter<AlbumBean> {

    public int itemWidth;

    public CHVideoAdapter(Context context, List<AlbumBean> datas, int itemLayoutId) {
        super(context, datas, itemLayoutId);
        // A long side of 2000 px gives 710 px.
        itemWidth = (int) (Global.getRealLongSide() * 0.355);
    }

    @Override
    public void initItemView(View view) {
        view.getLayoutParams().width = itemWidth;
        // 710 * 9 / 16 gives 399 px in integer math.
        view.getLayoutParams().height = itemWidth * 9 / 16;
    }

    @Override
    public void bindItem(CHBaseViewHolder holder, AlbumBean item, int position) {
        JzvdStd videoPlayer = (JzvdStd) holder.getView(R.id.videoPlayer);

        videoPlayer.setUp(item.getPath(), item.getName(), 0);

        // The thumbnail comes from the same path the player streams, so nothing else needs storing
        // for the preview.
        Glide.with(videoPlayer.getContext()).load(item.getPath()).into(videoPlayer.thumbImageView);


    }

}
