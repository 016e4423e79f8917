/*
 * Draws the stored values as a smooth line, joining each pair of neighbouring points with its own
 * cubic Bezier segment, with points spaced xStep apart.
 */
package com.robot.td.minirobot.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * 用三次贝塞尔曲线连接各点的动画线
 *
 */
public class SimpleAnimatedLine extends AnimatedLine {
    public SimpleAnimatedLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void drawContent(Canvas canvas) {
        for (int i = 1; i < points.size(); i++) {
            float curPoint = points.get(i - 1);
            float tarPoint = points.get(i);

            float curY = height - curPoint * yStep;
            float halfxStep = xStep / 2;
            float tarY = height - tarPoint * yStep;

            Path path = new Path();
            path.moveTo((i - 1) * xStep, curY);
            // Control points at half a step, at the start and end heights, give flat tangents at
            // every point, so the segments join without corners. Values are flipped so that larger
            // ones sit higher.
            path.rCubicTo(halfxStep, 0, halfxStep, tarY - curY, xStep, tarY - curY);
            canvas.drawPath(path, paint);
        }
    }
}
