/*
 * Draws a draggable knob over a pad image and reports how far the knob sits from the center as a
 * pair of small integers. setImage picks the pad type (1 to 4) and must run before layout, because
 * onLayout sizes the knob from that type and reads pointIcons[iconType - 1]. Any other type turns
 * off drawing, layout sizing and touch handling. onLayout derives the center, the knob bitmap and
 * the travel limits from the measured content size, then recenters the knob. handleTouch turns
 * drag deltas into clamped offsets, and onDraw paints the knob at the resulting position. Type 1
 * moves on both axes, type 3 only horizontally, type 2 only vertically, and type 4 does not move
 * under drag here.
 */
package com.robot.td.minirobot.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.utils.BitmapUtils;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.Utils;

import java.io.InputStream;

public abstract class HandshankView extends FrameLayout {
    public View contentView;
    public ImageView imageView;
    public int[] pointIcons = {R.drawable.point1_edu, R.drawable.point2_edu, R.drawable.point3_edu, R.drawable.point4_edu};
    public DataChangedListener dataChangedListener;
    public Context context;
    public int width;
    /**
     * Full deflection maps to 12.9, which the int casts in reporting truncate to 12, so reported
     * values run from -12 to 12.
     */
    public float valueScale = 12.9f;
    public int iconType;
    public int height;
    public float centerX;
    public float centerY;
    public Paint paint;
    /**
     * Knob center in view pixels; onDraw subtracts the bitmap's half-size from it to get the
     * top-left corner.
     */
    public float posX;
    public float posY;
    public Bitmap bitmap;
    public int bitmapWidth;
    public int bitmapHeight;
    public int bitmapHalfWidth;
    public int bitmapHalfHeight;
    public float maxX;
    public float maxY;
    public float marginX;
    public float rangeY;
    public float marginY;
    /**
     * Displacement of the knob from the center, kept within plus or minus rangeX and rangeY.
     */
    public float offsetX;
    public float offsetY;
    /**
     * Finger position at the previous event, so each move applies only the change since then.
     */
    public float lastTouchX;
    public float lastTouchY;
    public float rangeX;

    public void setDataChangedListener(DataChangedListener listener) {
        this.dataChangedListener = listener;
    }

    public HandshankView(@NonNull Context context) {
        this(context, null);
    }

    public HandshankView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HandshankView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.initView();
    }

    public final void initView() {
        this.contentView = Utils.inflate(R.layout.ch_imageview);
        this.imageView = this.contentView.findViewById(R.id.imageView);
        this.addView(this.contentView);
        // A background, even a transparent one, lets the framework call onDraw on this layout, and
        // onDraw is where the knob is painted.
        this.setBackgroundColor(Color.TRANSPARENT);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void resetX() {
        this.offsetX = 0.0F;
        this.posX = this.centerX;
        this.invalidate();
    }

    public void resetY() {
        this.offsetY = 0.0F;
        this.posY = this.centerY;
        this.invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The knob is drawn over the pad image, centered on (posX, posY), using the bitmap and
        // half-sizes set in onLayout.
        if (this.iconType >= 1 && this.iconType <= 4) {
            float left = this.posX - this.bitmapHalfWidth;
            float top = this.posY - this.bitmapHalfHeight;
            canvas.drawBitmap(this.bitmap, left, top, this.paint);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (this.iconType >= 1 && this.iconType <= 4) {
            this.width = this.contentView.getMeasuredWidth();
            this.height = this.contentView.getMeasuredHeight();
            this.centerX = this.width / 2.0F;
            this.centerY = this.height / 2.0F;
            // The knob bitmap is scaled only once, from the first valid layout's width; later
            // layouts keep it even if the size changes.
            if (this.bitmap == null) {
                // The knob side is about 30% of the content width, e.g. a width of 400 px gives a
                // square of about 122 px.
                float iconSize = 0.3046F * this.width;
                this.bitmap = this.scaleIcon(iconSize);
                if (this.bitmap != null) {
                    this.bitmapWidth = this.bitmap.getWidth();
                    this.bitmapHeight = this.bitmap.getHeight();
                    this.bitmapHalfWidth = this.bitmap.getWidth() >> 1;
                    this.bitmapHalfHeight = this.bitmap.getHeight() >> 1;
                }
            }

            // Every layout pass recenters the knob, so a relayout during a drag drops the current
            // offset.
            this.resetX();
            this.resetY();
            // Example: with width 400, a 122 px knob and margin 22.4, maxX = 255.6 and rangeX =
            // (255.6 - 22.4) / 2 = 116.6, which is the furthest the knob center may move either
            // way.
            float margin = 0.056F * this.width;
            this.maxX = this.width - this.bitmapWidth - margin;
            this.maxY = this.height - this.bitmapHeight - margin;
            this.marginY = margin;
            this.marginX = margin;
            this.rangeX = (this.maxX - margin) / 2.0F;
            this.rangeY = (this.maxY - margin) / 2.0F;
        }
    }

    public void setImage(final int type) {
        this.iconType = type;
        // A type outside 1 to 4 is still stored, but the current pad image stays in place.
        if (type >= 1 && type <= 4) {

            // Decoded pad images are shared through the global cache under one key per type, so
            // several views of the same type decode each image once.
            Bitmap icon = Global.getCache().get("handshanIcon" + type);
            if (icon == null) {
                icon = BitmapUtils.getHandshankBitmap(type);
                Global.getCache().put("handshanIcon" + type, icon);
            }

            this.imageView.setImageBitmap(icon);
        }
    }

    public final Bitmap scaleIcon(float size) {
        try {
            // Decodes the knob for the current type in 16-bit RGB_565, then stretches it to a
            // size-by-size square whatever its aspect ratio.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
            InputStream input = ResUtils.getResources().openRawResource(this.pointIcons[this.iconType - 1]);
            Bitmap source = BitmapFactory.decodeStream(input, null, options);
            input.close();
            int srcWidth = source.getWidth();
            int srcHeight = source.getHeight();
            Matrix matrix = new Matrix();
            matrix.setScale(size / srcWidth, size / srcHeight);
            return Bitmap.createBitmap(source, 0, 0, srcWidth, srcHeight, matrix, true);
        } catch (Exception e) {
            return BitmapFactory.decodeResource(ResUtils.getResources(), this.pointIcons[this.iconType - 1]);
        }
    }

    public void handleTouch(int action, float x, float y) {
        if (this.iconType >= 1 && this.iconType <= 4) {
            switch (action) {
                // A press only records the anchor; the knob does not jump to the finger.
                case MotionEvent.ACTION_DOWN:
                    this.lastTouchX = x;
                    this.lastTouchY = y;
                    break;
                // Releasing or cancelling springs the knob back to the center, so this event
                // reports (0, 0).
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    this.resetX();
                    this.resetY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (this.iconType == 1 || this.iconType == 3) {
                        // The drag delta is added and the sum clamped, e.g. with rangeX 116.6 a
                        // 150 px drag to the right stops at 116.6.
                        this.offsetX += x - this.lastTouchX;
                        if (this.offsetX < -this.rangeX) {
                            this.offsetX = -this.rangeX;
                        } else if (this.offsetX > this.rangeX) {
                            this.offsetX = this.rangeX;
                        }

                        this.posX = this.centerX + this.offsetX;
                    }

                    if (this.iconType == 1 || this.iconType == 2) {
                        this.offsetY += y - this.lastTouchY;
                        if (this.offsetY < -this.rangeY) {
                            this.offsetY = -this.rangeY;
                        } else if (this.offsetY > this.rangeY) {
                            this.offsetY = this.rangeY;
                        }

                        this.posY = this.centerY + this.offsetY;
                    }

                    this.lastTouchX = x;
                    this.lastTouchY = y;
            }

            // The listener hears every action passed in, including press and release, not only
            // moves.
            this.invalidate();
            if (this.dataChangedListener != null) {
                // Offsets become fractions of the range times valueScale, truncated toward zero:
                // half of rangeX gives 6.45, reported as 6. Y is negated, so dragging up reports
                // positive values.
                int dataX = (int) (this.offsetX / this.rangeX * valueScale);
                int dataY = (int) (-this.offsetY / this.rangeY * valueScale);
                this.dataChangedListener.onDataChanged(dataX, dataY);
            }

        }
    }

    /**
     * Receives the knob position after each change, each axis in -12..12 with 0 at the center.
     */
    public interface DataChangedListener {
        void onDataChanged(int x, int y);
    }
}
