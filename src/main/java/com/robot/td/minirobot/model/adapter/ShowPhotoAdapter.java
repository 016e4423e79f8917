/*
 * Shows one ImageView per photo file path, loading each bitmap through BitmapUtils under a key
 * made from a fixed prefix and the file name. Every page shares one click listener, which the
 * instance initializer wires back to this adapter. The listener reads the activity field only at
 * tap time, so that field may be set after construction.
 */
package com.robot.td.minirobot.model.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.robot.td.minirobot.base.BasePagerAdapter;
import com.robot.td.minirobot.utils.BitmapUtils;
import com.robot.td.minirobot.utils.CalculateUtils;

public class ShowPhotoAdapter extends BasePagerAdapter<String> {
    public Activity activity;

    public View.OnClickListener clickListener;

    // A tap on a page finishes the activity
    {
        FinishActivityClickListener finishListener = new FinishActivityClickListener();
        finishListener.adapter = this;
        clickListener = finishListener;
    }

    public static Activity getActivity(ShowPhotoAdapter adapter) {
        return adapter.activity;
    }

    @Override
    public View createView(String file) {
        // The activity field must be set before any page is created, because it is the Context for
        // the new view.
        ImageView imageView = new ImageView(activity);

        // The "show_photo_cache" prefix keeps these cache entries apart from keys made elsewhere
        // from the same file name.
        imageView.setImageBitmap(BitmapUtils.getBitmap("show_photo_cache"+CalculateUtils.getFileNameWithoutExtension(file),file));
        imageView.setOnClickListener(clickListener);
        return imageView;
    }
}
