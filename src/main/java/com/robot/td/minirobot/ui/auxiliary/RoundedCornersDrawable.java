/*
 * Paints a rounded rectangle over the drawable's bounds with a caller-supplied Paint, and takes
 * its intrinsic size from a bitmap. Callers fill the public paint and bitmap fields before use.
 * setBounds keeps a float copy of the bounds, and draw relies on that copy, so setBounds must run
 * before draw.
 */
package com.robot.td.minirobot.ui.auxiliary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class RoundedCornersDrawable extends Drawable {
    public Paint paint;
    public Bitmap bitmap;
    /**
     * Corner radii in pixels along x and y, passed straight to drawRoundRect; zero gives square
     * corners.
     */
    public int radiusX, radiusY;
    public RectF bounds;

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        bounds = new RectF(left, top, right, bottom);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawRoundRect(bounds, radiusX, radiusY, paint);
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }
}
