/*
 * Plays a looping scan animation: a hand image rises while a circle image grows, then the hand
 * fades while the circle shrinks, in a 3-second cycle that repeats without end. The animation is
 * built and started in the constructor. startScan and stopScan toggle it and switch the background
 * between a scanning drawable and a connected drawable. Stopping also returns the hand and circle
 * to their starting state through resetViews.
 */
package com.robot.td.minirobot.ui.view;

import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.ResUtils;

public class ScanView extends LinearLayout {

    public Context context;
    public ImageView circleView;
    public ImageView handView;
    public ImageView bgView;
    public ValueAnimator scanAnimator;
    public ScanView(Context context) {
        this(context, null);
    }

    public ScanView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }


    public final void initView() {
        LayoutInflater.from(context).inflate(R.layout.view_scan, this);
        circleView = findViewById(R.id.iv_scan_circle2);
        handView = findViewById(R.id.iv_hand);
        handView.setScaleX(1.3f);
        handView.setScaleY(1.3f);
        bgView = findViewById(R.id.iv_scan_bg);
        //动画内容
        circleView.setImageResource(R.drawable.scan_circle2_edu);
        // One cycle runs from 0 to 360 linearly, and the two halves of that range drive different
        // motions.
        scanAnimator = ValueAnimator.ofFloat(0, 360f);
        scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                FloatEvaluator evaluator = new FloatEvaluator();
                float scale;
                // First half: the hand is opaque and rises from Global.getRealShortSide() to half
                // that value, while the circle scales from 1 to 1.2. At 90, the scale is 1.1 and
                // the hand has moved up a quarter of that side.
                if (value < 180f) {
                    handView.setAlpha(1.0f);
                    scale = value / 180;
                    float y = Global.getRealShortSide();
                    handView.setY(y - ((y/360f) * value));
                    scale = evaluator.evaluate(scale, 1, 1.2);
                } else {
                    // Second half: the hand stays where it stopped and fades from alpha 1 to 0,
                    // while the circle shrinks from 1.2 back to 1. At 270, alpha is 0.5 and the
                    // scale is 1.1.
                    scale = value / 180f - 1;
                    handView.setAlpha(1 - ((value - 180f) * (1f / 180f)));
                    scale = evaluator.evaluate(scale, 1.2, 1);
                }
                circleView.setScaleX(scale);
                circleView.setScaleY(scale);
            }
        });

        scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scanAnimator.setDuration(3000);
        scanAnimator.setInterpolator(new LinearInterpolator());
        //动画开始
        startScan();
    }

    /**
     * 开始动画
     */
    public void startScan() {
        // Guarded by isStarted, so repeated calls neither restart the cycle nor reload the
        // background.
        if (!scanAnimator.isStarted()) {
            scanAnimator.start();
            bgView.setImageDrawable(ResUtils.getDrawable(R.drawable.scan_bg));
        }
    }

    public void stopScan() {
        if (scanAnimator.isStarted()) {
            // Cancelling leaves the views at their last frame, so resetViews restores the start
            // state.
            scanAnimator.cancel();
            bgView.setImageDrawable(ResUtils.getDrawable(R.drawable.scan_bg_connected));
            resetViews();
        }
    }

    public void resetViews() {
        handView.setY(Global.getRealShortSide());
        handView.setAlpha(1.0f);
        circleView.setScaleX(1.0f);
        circleView.setScaleY(1.0f);
    }

}
