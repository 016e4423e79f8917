/*
 * Base view for a line drawn from a series of y values, with the drawing left to subclasses
 * through drawContent. It holds a fixed-size list of points and the pixel spacing between them:
 * xStep spreads pointCount points across the width, and yStep divides the height into heightCount
 * units. Sizes are captured on the first measure, so counts set earlier become steps at that
 * moment, while counts set later recompute their step from the captured size.
 */
package com.robot.td.minirobot.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public abstract class AnimatedLine extends View {
    /**
     * 画板
     */
    public Paint paint;

    /**
     * 容纳新添的点坐标, 只需要记载y坐标
     */
    public ArrayList<Float> points;

    /**
     * 宽和高
     */
    public int width, height;
    public int pointCount;
    public int heightCount;

    /**
     * x, y方向的单位长度
     */
    public float yStep, xStep;

    public AnimatedLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        // pointCount is still 0 here, so the list starts empty until setPointCount fills it.
        resetPoints();
    }

    /**
     * 绘制已有的内容
     * @param canvas
     */
    public abstract void drawContent(Canvas canvas);

    @Override
    public void onDraw(Canvas canvas) {
        drawContent(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Sizes are captured only while still zero, from the measured size (getWidth is 0 before
        // the first layout). After sizes are captured, resizes do not recompute the steps.
        if (width == 0 || height == 0) {
            width = getMeasuredWidth();
            height = getMeasuredHeight();

            computeSteps();
        }
    }

    /**
     * 重新确定步长
     */
    public final void computeSteps() {
        // height / heightCount is integer division done before widening to float, so 100 px over 3
        // units gives a yStep of 33.0, not 33.33.
        yStep = (height / heightCount) ;
        // Points sit on both edges: 600 px with 7 points gives an xStep of 100, so the last point
        // lands at x = 600.
        xStep = ((float)width / (pointCount - 1));
    }

    /**
     * 重置数据点集合大小
     */
    public final void resetPoints() {
        if (points == null) {
            points = new ArrayList<>();
        } else {
            points.clear();
        }

        for (int i = 0; i < pointCount; i++) {
            points.add(0.0f);
        }
    }

    public void setLineColor(int color) {
        paint.setColor(color);
    }

    public void setHeightCount(int heightCount) {
        this.heightCount = heightCount;
        // Before the first measure, height is 0, so this leaves yStep at 0 until computeSteps
        // runs.
        yStep = (height / heightCount) ;
    }

    /**
     * 设置总点数。同时，移除以前可能存在的点，并从新形成
     * 点集
     * @param pointCount
     */
    public void setPointCount(int pointCount) {
        this.pointCount = pointCount;
        xStep = ((float)width / (pointCount - 1));
        resetPoints();
    }
}
