/*
 * Image view whose background blinks between a connected and a not-connected Bluetooth icon.
 * initAnimation builds a looping two-frame AnimationDrawable and installs it as the background.
 * startAnimation and stopAnimation toggle it, and stopping leaves the first frame showing. The
 * constructor picks the deep icon set and starts blinking straight away.
 */
package com.robot.td.minirobot.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.utils.Utils;

@SuppressLint("AppCompatCustomView")
public class BleImageView extends ImageView {

    public AnimationDrawable animation;

    public BleImageView(Context context) {
        this(context, null);
    }

    public BleImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BleImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAnimation(true, true);
    }

    public void initAnimation(boolean whiteConnect, boolean connectable) {
        animation = new AnimationDrawable();
        Drawable
                connectedIcon = getResources().getDrawable(whiteConnect ? R.drawable.bluetooth_connect_edu_deep : R.drawable.bluetooth_connect_edu),
                notConnectedIcon = getResources().getDrawable(whiteConnect ? R.drawable.bluetooth_not_connect_edu_deep : R.drawable.bluetooth_not_connect_edu);
        // 500 ms per frame gives a one-second cycle, and setOneShot(false) repeats it until it is
        // stopped.
        animation.addFrame(connectedIcon, 500);
        animation.addFrame(notConnectedIcon, 500);
        animation.setOneShot(false);
        setBackground(animation);
        if (connectable)
            startAnimation();
    }

    public void startAnimation() {
        // The guard keeps a second call from restarting an animation that is already running.
        if (!animation.isRunning())
            animation.start();
    }

    public void stopAnimation() {
        if (animation.isRunning()) {
            animation.stop();
            // After stopping, frame 0 (the connected icon) is selected through
            // Utils.runOnUiThread, so the view does not stay on whichever frame was current.
            Utils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    animation.selectDrawable(0);
                }
            });
        }
    }

}
