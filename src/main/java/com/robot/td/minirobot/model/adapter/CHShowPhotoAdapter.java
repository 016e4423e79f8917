/*
 * Fills full-screen pages with zoomable PhotoViews, each showing a file-path string or an int
 * drawable id, and reports a tap to itemClickListener with that page's position.
 */
package com.robot.td.minirobot.model.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.github.chrisbanes.photoview.OnViewTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.CHBaseAdapter;
import com.robot.td.minirobot.base.CHBaseViewHolder;
import com.robot.td.minirobot.utils.Global;

import java.io.File;
import java.util.List;

public class CHShowPhotoAdapter extends CHBaseAdapter<Object> {


    public CHShowPhotoAdapter(Context context, List<Object> datas, int itemLayoutId) {
        super(context, datas, itemLayoutId);
    }

    @Override
    public void initItemView(View view) {
        // Long side by short side, which fills a landscape screen.
        view.getLayoutParams().width = Global.getRealLongSide();
        view.getLayoutParams().height = Global.getRealShortSide();
    }

    @Override
    public void bindItem(CHBaseViewHolder holder, Object item, final int position) {
        PhotoView view = (PhotoView) holder.getView(R.id.photo_view);
        // The tag is read back when the view is tapped, so the tap reports the position that was
        // bound last.
        view.setTag(position);
        // Zoom levels: normal, 1.4x and 1.8x.
        view.setScaleLevels(1.0f,1.4f,1.8f);
        view.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, Integer.parseInt(view.getTag().toString()));
                }
            }
        });
        // A String item is a file path, anything else a drawable resource id
        if(item.getClass().equals(String.class)){
            view.setImageURI(Uri.fromFile(new File((String)item)));
        }else{
            view.setImageResource((int)item);
        }
    }

}
