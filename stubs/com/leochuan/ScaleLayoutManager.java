// Stand-in for leochuan's ScaleLayoutManager (com.leochuan:viewpagerlayoutmanager, served by no
// Maven registry): a LinearLayoutManager carousel whose children shrink with their distance from
// the centre, with an adjustable (possibly negative, i.e. overlapping) space between items.
package com.leochuan;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ScaleLayoutManager extends LinearLayoutManager {

    /** Scale of an item one item-pitch (or more) away from the centre; the centre item is 1.0. */
    private static final float MIN_SCALE = 0.8f;

    private int itemSpace;
    private RecyclerView recyclerView;

    /**
     * Space between items and the leading/trailing room that lets the first and last item reach
     * the centre. Only applies while this manager is the RecyclerView's layout manager.
     */
    private final RecyclerView.ItemDecoration spacing = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect out, View view, RecyclerView parent, RecyclerView.State state) {
            out.setEmpty();
            if (parent.getLayoutManager() != ScaleLayoutManager.this) return;
            int pos = parent.getChildAdapterPosition(view);
            if (pos == RecyclerView.NO_POSITION) return;
            boolean horizontal = getOrientation() == HORIZONTAL;
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int parentExtent = horizontal
                    ? parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight()
                    : parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom();
            int size = horizontal ? lp.width : lp.height;
            if (size <= 0) size = horizontal ? view.getMeasuredWidth() : view.getMeasuredHeight();
            int edge = Math.max(0, (parentExtent - size) / 2);
            int lead = pos == 0 ? edge : itemSpace;
            int trail = pos == state.getItemCount() - 1 ? edge : 0;
            if (horizontal) out.set(lead, 0, trail, 0); else out.set(0, lead, 0, trail);
        }
    };

    /** Draws (and hit-tests) the child nearest the centre last, so it is on top of overlaps. */
    private final RecyclerView.ChildDrawingOrderCallback drawingOrder =
            new RecyclerView.ChildDrawingOrderCallback() {
        @Override
        public int onGetChildDrawingOrder(int childCount, int i) {
            RecyclerView rv = recyclerView;
            if (rv == null) return i;
            int centre = 0;
            float best = Float.MAX_VALUE;
            for (int j = 0; j < childCount; j++) {
                float d = distanceFromCentre(rv.getChildAt(j));
                if (d < best) { best = d; centre = j; }
            }
            // 0 .. centre-1 in order, then childCount-1 down to centre
            return i < centre ? i : childCount - 1 - (i - centre);
        }
    };

    public ScaleLayoutManager(Context context, int itemSpace) {
        this(context, itemSpace, HORIZONTAL);
    }

    public ScaleLayoutManager(Context context, int itemSpace, int orientation) {
        super(context, orientation, false);
        this.itemSpace = itemSpace;
    }

    public int getItemSpace() {
        return itemSpace;
    }

    /** Space in pixels between neighbouring items; negative values make them overlap. */
    public void setItemSpace(int itemSpace) {
        assertNotInLayoutOrScroll(null);
        if (this.itemSpace == itemSpace) return;
        this.itemSpace = itemSpace;
        if (recyclerView != null) recyclerView.invalidateItemDecorations();
        requestLayout();
    }

    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        if (recyclerView != null && !recyclerView.isComputingLayout()) {
            recyclerView.invalidateItemDecorations();
        }
    }

    /** Adapter position of the child nearest the centre, or RecyclerView.NO_POSITION if none. */
    public int getCurrentPosition() {
        View nearest = null;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float d = distanceFromCentre(child);
            if (d < best) { best = d; nearest = child; }
        }
        return nearest == null ? RecyclerView.NO_POSITION : getPosition(nearest);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
        view.removeItemDecoration(spacing);
        view.addItemDecoration(spacing);
        view.setChildDrawingOrderCallback(drawingOrder);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeItemDecoration(spacing);
        view.setChildDrawingOrderCallback(null);
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            child.setScaleX(1f);
            child.setScaleY(1f);
        }
        recyclerView = null;
    }

    /** The item scrollToPosition asked for, centred at the next layout. */
    private int pendingCentre = RecyclerView.NO_POSITION;

    @Override
    public void scrollToPosition(int position) {
        pendingCentre = position;
        super.scrollToPosition(position);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        View target = pendingCentre == RecyclerView.NO_POSITION ? null : findViewByPosition(pendingCentre);
        if (target != null) {
            int position = pendingCentre;
            pendingCentre = RecyclerView.NO_POSITION;
            boolean horizontal = getOrientation() == HORIZONTAL;
            int start = horizontal ? getDecoratedLeft(target) - getPaddingLeft() : getDecoratedTop(target) - getPaddingTop();
            float offCentre = (horizontal ? target.getLeft() + target.getRight() : target.getTop() + target.getBottom()) / 2f
                    - (horizontal ? getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f
                    : getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f);
            if (Math.abs(offCentre) >= 1) {
                scrollToPositionWithOffset(position, start - Math.round(offCentre));
                return;
            }
        }
        applyScale();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        if (getOrientation() == HORIZONTAL) applyScale();
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        if (getOrientation() == VERTICAL) applyScale();
        return scrolled;
    }

    /** Distance of the child's centre from the centre of the RecyclerView along the orientation. */
    private float distanceFromCentre(View child) {
        if (getOrientation() == HORIZONTAL) {
            float centre = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
            return Math.abs((child.getLeft() + child.getRight()) / 2f - centre);
        }
        float centre = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        return Math.abs((child.getTop() + child.getBottom()) / 2f - centre);
    }

    /** Centre child 1.0, falling linearly to MIN_SCALE one item-pitch away, MIN_SCALE beyond. */
    private void applyScale() {
        boolean horizontal = getOrientation() == HORIZONTAL;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int size = horizontal ? child.getWidth() : child.getHeight();
            int pitch = size + itemSpace > 0 ? size + itemSpace : size;
            float fraction = pitch > 0 ? Math.min(1f, distanceFromCentre(child) / pitch) : 0f;
            float scale = 1f - (1f - MIN_SCALE) * fraction;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
