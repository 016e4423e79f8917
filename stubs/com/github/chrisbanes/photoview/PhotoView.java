// Stand-in for PhotoView (com.github.chrisbanes:PhotoView, served by no Maven registry the build
// uses): an ImageView that fits its image in the view and zooms it through an image Matrix —
// pinch within the minimum..maximum scale, double tap cycling minimum -> medium -> maximum, drag
// when zoomed — and reports single taps to an OnViewTapListener.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private static final float EPSILON = 0.01f;

    private float minScale = 1f;
    private float mediumScale = 1.75f;
    private float maxScale = 3f;

    /** Fits the image centred in the view (scale 1). */
    private Matrix baseMatrix;
    /** The user's zoom and pan on top of baseMatrix. */
    private Matrix suppMatrix;
    private final RectF rect = new RectF();
    private final float[] values = new float[9];

    private GestureDetector gestures;
    private ScaleGestureDetector scaleGestures;
    private OnViewTapListener viewTapListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        baseMatrix = new Matrix();
        suppMatrix = new Matrix();
        super.setScaleType(ScaleType.MATRIX);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (viewTapListener != null) viewTapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                float next = scale < mediumScale - EPSILON ? mediumScale
                        : scale < maxScale - EPSILON ? maxScale : minScale;
                zoomTo(next, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scaleGestures.isInProgress()) return true;
                float leftBefore = imageRect().left;
                suppMatrix.postTranslate(-dx, -dy);
                fixBoundsAndApply();
                // At a horizontal edge the drag goes back to the parent (e.g. a pager)
                if (Math.abs(imageRect().left - leftBefore) < 0.5f && Math.abs(dx) > Math.abs(dy)) {
                    disallowParentIntercept(false);
                }
                return true;
            }
        });
        scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                disallowParentIntercept(true);
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                if (Float.isNaN(factor) || Float.isInfinite(factor)) return false;
                zoomTo(getScale() * factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        resetMatrix();
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    public float getMinimumScale() {
        return minScale;
    }

    public float getMediumScale() {
        return mediumScale;
    }

    public float getMaximumScale() {
        return maxScale;
    }

    /** Sets all three zoom levels; they must be ascending. The current zoom is kept within them. */
    public void setScaleLevels(float minimumScale, float mediumScale, float maximumScale) {
        if (!(minimumScale < mediumScale && mediumScale < maximumScale)) {
            throw new IllegalArgumentException("Scale levels must be ascending: minimum < medium < maximum");
        }
        this.minScale = minimumScale;
        this.mediumScale = mediumScale;
        this.maxScale = maximumScale;
        float scale = getScale();
        if (scale < minScale || scale > maxScale) setScale(scale);
    }

    /** The zoom relative to the fitted image (1 = fitted). */
    public float getScale() {
        suppMatrix.getValues(values);
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    /** Zooms about the view's centre, clamped to minimum..maximum scale. */
    public void setScale(float scale) {
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetMatrix();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            disallowParentIntercept(getScale() > minScale + EPSILON);
        }
        scaleGestures.onTouchEvent(event);
        gestures.onTouchEvent(event);
        return true;
    }

    private void disallowParentIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) parent.requestDisallowInterceptTouchEvent(disallow);
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        float target = Math.max(minScale, Math.min(maxScale, scale));
        float current = getScale();
        if (current <= 0f) return;
        suppMatrix.postScale(target / current, target / current, focusX, focusY);
        fixBoundsAndApply();
    }

    /** Base matrix = the image fitted and centred in the view; user zoom reset. */
    private void resetMatrix() {
        if (baseMatrix == null) return; // called from ImageView's constructor
        baseMatrix.reset();
        suppMatrix.reset();
        Drawable d = getDrawable();
        int vw = viewWidth(), vh = viewHeight();
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        if (minScale != 1f) suppMatrix.setScale(minScale, minScale, vw / 2f, vh / 2f);
        fixBoundsAndApply();
    }

    /** Centres the image along an axis where it is smaller than the view, else keeps the view covered. */
    private void fixBoundsAndApply() {
        RectF r = imageRect();
        int vw = viewWidth(), vh = viewHeight();
        if (!r.isEmpty()) { // no image, or one without a size: nothing to keep in bounds
            float dx = 0, dy = 0;
            if (r.width() <= vw) dx = (vw - r.width()) / 2f - r.left;
            else if (r.left > 0) dx = -r.left;
            else if (r.right < vw) dx = vw - r.right;
            if (r.height() <= vh) dy = (vh - r.height()) / 2f - r.top;
            else if (r.top > 0) dy = -r.top;
            else if (r.bottom < vh) dy = vh - r.bottom;
            suppMatrix.postTranslate(dx, dy);
        }
        Matrix draw = new Matrix(baseMatrix);
        draw.postConcat(suppMatrix);
        setImageMatrix(draw);
    }

    /** The image's bounds in content coordinates under the current matrices. */
    private RectF imageRect() {
        Drawable d = getDrawable();
        if (d == null) {
            rect.setEmpty();
            return rect;
        }
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        baseMatrix.mapRect(rect);
        suppMatrix.mapRect(rect);
        return rect;
    }

    private int viewWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int viewHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }
}
