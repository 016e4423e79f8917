/*
 * Binds album entries to a RecyclerView, building a photo holder for item type 0 and a video
 * holder for item type 1; each holder gets this adapter and the fragment, cast to the matching
 * fragment class. One shared ValueAnimator sets the same rotation angle on every view in
 * rotatingViews on each frame. addRotatingView registers a view and starts the animator if it is
 * not running, and stopRotation cancels it and puts every registered view back to 0 degrees. The
 * constructor builds the animator before storing the fragment, so the animator exists before any
 * holder is created.
 */
package com.robot.td.minirobot.model.adapter;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.robot.td.minirobot.base.BaseAdapter_RV;
import com.robot.td.minirobot.base.BaseHolder_RV;
import com.robot.td.minirobot.model.bean.AlbumBean;
import com.robot.td.minirobot.model.holder.AlbumPhotoHolder;
import com.robot.td.minirobot.model.holder.AlbumVideoHolder;
import com.robot.td.minirobot.ui.fragment.album.AlbumFragmentPhoto;
import com.robot.td.minirobot.ui.fragment.album.AlbumFragmentVideo;
import com.robot.td.minirobot.ui.view.AlbumPhotoView;
import com.robot.td.minirobot.ui.view.AlbumVideoView;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends BaseAdapter_RV<AlbumBean> {

    /**
     * Must be an AlbumFragmentPhoto when photo items are shown and an AlbumFragmentVideo when
     * video items are shown, or the cast in createViewHolder throws ClassCastException.
     */
    public Fragment fragment;
    public ValueAnimator rotationAnimator;
    /**
     * Views that wiggle together; the list is never cleared here, so a later addRotatingView
     * restarts every view still in it.
     */
    public ArrayList<View> rotatingViews = new ArrayList<>();

    public AlbumAdapter(Context context, List<AlbumBean> data, Fragment fragment) {
        super(context, data);
        initAnimator();
        this.fragment = fragment;
    }

    /**
     * Cancelling can stop mid-shake at, say, 7 degrees, so each view is set back to 0; if the
     * animator was never started the views are left as they are.
     */
    public void stopRotation() {
        if (rotationAnimator.isStarted()) {
            rotationAnimator.cancel();
            for (int i = 0; i < rotatingViews.size(); i++) {
                rotatingViews.get(i).setRotation(0);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type drives createViewHolder, so it must be 0 or 1; any other value gets a null
        // holder.
        return itemGroup.get(position).getType();
    }

    @Override
    public BaseHolder_RV createViewHolder(Context mContext, List<AlbumBean> data, ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new AlbumPhotoHolder(mContext, data, new AlbumPhotoView(mContext), this, (AlbumFragmentPhoto) fragment);
            case 1:
                return new AlbumVideoHolder(mContext, data, new AlbumVideoView(mContext), this, (AlbumFragmentVideo) fragment);
        }
        return null;
    }

    public final void initAnimator() {
        // Keyframes in degrees: tilt right 10, left 10, right 10, left 10, then back to upright.
        rotationAnimator = ValueAnimator.ofFloat(0, 10, -10, 10, -10, 0);
        rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float angle = (Float) animation.getAnimatedValue();
                for (int i = 0; i < rotatingViews.size(); i++) {
                    rotatingViews.get(i).setRotation(angle);
                }
            }
        });
        rotationAnimator.setDuration(1000);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.setInterpolator(new TimeInterpolator() {
            // Shake during the first half of each cycle, then hold still
            @Override
            public float getInterpolation(float input) {
                // With the 1000 ms duration, input 0.25 (250 ms) maps to 0.5, halfway through the
                // keyframes, and every input from 0.5 on maps to 1, the final 0 degrees, so each
                // repeat is a 500 ms shake followed by 500 ms upright.
                float doubleTime = 2 * input;
                return doubleTime > 1 ? 1 : doubleTime;
            }
        });
    }

    /**
     * The contains check keeps a view from being listed twice, and the start check keeps a running
     * animation from restarting at its first frame.
     */
    public void addRotatingView(View view) {
        if (!rotatingViews.contains(view)) {
            rotatingViews.add(view);
        }
        if (!rotationAnimator.isStarted()) {
            rotationAnimator.start();
        }
    }
}
