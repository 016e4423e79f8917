/*
 * Draws a sine curve of two full periods across the view's width, centred vertically, with an
 * amplitude that grows with volume. setVolume stores the value and invalidates the view, and
 * onDraw then rebuilds the path from the current size.
 */
package com.robot.td.minirobot.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.robot.td.minirobot.R;

/**
 * Recording level: a sine wave across the view whose height follows the last volume (0 is flat;
 * about 30 and above fills the view).
 */
public class WaveView extends View {
    public float volume;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Path path = new Path();

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke style draws the curve as a line; a filled path would close it into a shape.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(getResources().getColor(R.color.view_wave));
    }

    public void setVolume(float volume) {
        this.volume = volume;
        // invalidate makes the new volume show up at the next draw.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float centerY = getHeight() / 2f;
        // For example, a height of 200 gives centerY 100; volume 15 gives 100 × 0.5 = 50, and
        // volume 60 is capped at 100. A negative volume gives a negative amplitude, which mirrors
        // the wave.
        float amplitude = centerY * Math.min(volume / 30f, 1f);
        // The path object is reused for every draw, so reset clears the previous curve.
        path.reset();
        path.moveTo(0, centerY);
        for (int x = 1; x <= width; x++) {
            // At x = width the angle is 4π, which is two full periods; Math.max keeps the divisor
            // at least 1.
            path.lineTo(x, (float) (centerY - amplitude * Math.sin(x * 4 * Math.PI / Math.max(width, 1))));
        }
        canvas.drawPath(path, paint);
    }
}
