package com.robot.td.minirobot.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Space around RecyclerView items, in one of three forms: the same space on every side of every
 * item, equal gaps in a grid of a given span count, or fixed offsets in pixels.
 */
public class RVItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * The gap between neighbouring items in the first two forms.
     */
    public static final int DEFAULT_SPACE_DP = 10;

    public int left;
    public int top;
    public int right;
    public int bottom;
    /**
     * 0 for fixed offsets; else the grid's column count.
     */
    public int spanCount;
    public int space;

    /**
     * Half the default gap on every side of every item, so items lie a full gap apart in a list
     * or a grid of any span count.
     */
    public RVItemDecoration() {
        int half = CalculateUtils.dp2px(DEFAULT_SPACE_DP) / 2;
        left = half;
        top = half;
        right = half;
        bottom = half;
    }

    /**
     * The default gap between items and at the edges of a vertical grid; spanCount must be the
     * grid's column count.
     */
    public RVItemDecoration(int spanCount) {
        this.spanCount = spanCount;
        this.space = CalculateUtils.dp2px(DEFAULT_SPACE_DP);
    }

    /**
     * The same offsets, in pixels, on every item.
     */
    public RVItemDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (spanCount <= 0) {
            outRect.set(left, top, right, bottom);
            return;
        }
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            outRect.setEmpty();
            return;
        }
        // Column c of n gets space - c*space/n on the left and (c+1)*space/n on the right, so
        // every gap, edges included, is one space wide.
        int column = position % spanCount;
        outRect.left = space - column * space / spanCount;
        outRect.right = (column + 1) * space / spanCount;
        outRect.top = position < spanCount ? space : 0;
        outRect.bottom = space;
    }
}
