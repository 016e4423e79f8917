package com.robot.td.minirobot.base;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.leochuan.ScaleLayoutManager;

/**
 * A carousel: a RecyclerView on a ScaleLayoutManager whose centred item is the selected one.
 * Whenever the list comes to rest, the nearest item is scrolled to the centre and reported through
 * setSelectedItem. Tapping the centred item calls onItemSelected; tapping another brings it to the
 * centre. Subclasses build the adapter in initViews, after super.initViews, which makes
 * layoutManager.
 *
 * <p>Nothing of this applies while a subclass has put another layout manager on recyclerView (the
 * grid menus); taps then go straight to onItemSelected.
 */
public class CHBaseScanRecyclerViewFragment<T extends CHBaseAdapter<?>> extends BaseFragment {

    /**
     * Payload of the rebind after the centre item changes.
     */
    private static final Object CENTRE_CHANGED = new Object();

    public RecyclerView recyclerView;
    public ScaleLayoutManager layoutManager;
    public T adapter;

    /**
     * Given to the adapter in initData; a subclass may set its own listener after that.
     */
    public CHBaseAdapter.OnItemClickListener itemClickListener = new CHBaseAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            super.onItemClick(view, position);
            if (!isCarousel() || position == layoutManager.getCurrentPosition()) {
                onItemSelected(position);
            } else {
                scrollToPositionAndCenter(position);
            }
        }
    };

    /**
     * Set while a scroll started here to centre an item runs, so that it is not corrected again
     * when it ends a pixel short.
     */
    private boolean settling;
    /**
     * The position last passed to setSelectedItem.
     */
    private int centredPosition = RecyclerView.NO_POSITION;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            super.onScrollStateChanged(view, newState);
            if (!isCarousel()) {
                return;
            }
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                settling = false;
                onScrollDragging();
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int position = layoutManager.getCurrentPosition();
                View item = position == RecyclerView.NO_POSITION ? null : layoutManager.findViewByPosition(position);
                if (item == null) {
                    return;
                }
                int offset = offsetFromCentre(item);
                if (offset != 0 && !settling) {
                    settling = true;
                    smoothScrollBy(offset);
                } else {
                    settling = false;
                    setSelectedItem(item, position);
                }
            }
        }
    };

    /**
     * Without a layout of its own, the fragment's view is a bare RecyclerView filling its parent.
     */
    @Override
    public void createView() {
        super.createView();
        if (rootView == null) {
            recyclerView = new RecyclerView(activity);
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            rootView = recyclerView;
        }
    }

    /**
     * Makes the horizontal layoutManager, with no space between items, and puts it on
     * recyclerView.
     */
    @Override
    public void initViews() {
        super.initViews();
        layoutManager = new ScaleLayoutManager(activity, 0);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void initData() {
        super.initData();
        if (adapter != null) {
            adapter.setOnItemClickListener(itemClickListener);
        }
    }

    /**
     * An item has come to rest in the centre. view is null when the item has no view.
     */
    public void setSelectedItem(View view, int position) {
        // The old and the new centre item are bound again in place (the payload avoids the change
        // animation), since adapters draw the centred item differently.
        if (adapter != null && !recyclerView.isComputingLayout()) {
            int count = adapter.getItemCount();
            if (centredPosition != position && centredPosition >= 0 && centredPosition < count) {
                adapter.notifyItemChanged(centredPosition, CENTRE_CHANGED);
            }
            if (position >= 0 && position < count) {
                adapter.notifyItemChanged(position, CENTRE_CHANGED);
            }
        }
        centredPosition = position;
    }

    /**
     * The centred item was tapped.
     */
    public void onItemSelected(int position) {
    }

    /**
     * The user has started dragging the list.
     */
    public void onScrollDragging() {
    }

    /**
     * Brings the item to the centre (animated when it is on screen) and then reports it through
     * setSelectedItem.
     */
    public void scrollToPositionAndCenter(int position) {
        if (!isCarousel() || position < 0 || adapter == null || position >= adapter.getItemCount()) {
            return;
        }
        View item = layoutManager.findViewByPosition(position);
        if (item != null && !recyclerView.isLayoutRequested()) {
            int offset = offsetFromCentre(item);
            if (offset == 0) {
                setSelectedItem(item, position);
            } else {
                settling = true;
                smoothScrollBy(offset);
            }
            return;
        }
        recyclerView.scrollToPosition(position);
        centreAfterLayout(position);
    }

    /**
     * Same as scrollToPositionAndCenter.
     */
    public void centerOnPosition(int position) {
        scrollToPositionAndCenter(position);
    }

    /**
     * Same as scrollToPositionAndCenter.
     */
    public void selectItem(int position) {
        scrollToPositionAndCenter(position);
    }

    /**
     * Same as scrollToPositionAndCenter.
     */
    public void selectMenuItem(int position) {
        scrollToPositionAndCenter(position);
    }

    /**
     * After the items have changed: once the list is laid out again, centres whichever item is
     * nearest the centre and reports it through setSelectedItem.
     */
    public void postCenterUpdate() {
        if (!isCarousel()) {
            return;
        }
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                centreAfterLayout(RecyclerView.NO_POSITION);
            }
        });
    }

    private boolean isCarousel() {
        return recyclerView != null && layoutManager != null && recyclerView.getLayoutManager() == layoutManager;
    }

    private boolean isLaidOut() {
        return !recyclerView.isLayoutRequested() && recyclerView.getWidth() > 0;
    }

    /**
     * Runs centreNow at once if the list is laid out, else after the first layout that lays it
     * out (it may be hidden until then).
     */
    private void centreAfterLayout(final int position) {
        if (isLaidOut()) {
            centreNow(position);
            return;
        }
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!isLaidOut()) {
                    return;
                }
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                centreNow(position);
            }
        });
    }

    /**
     * Moves the item at position (or, for NO_POSITION, the one nearest the centre) exactly to the
     * centre without animation and reports it.
     */
    private void centreNow(int position) {
        if (!isCarousel()) {
            return;
        }
        int target = position != RecyclerView.NO_POSITION ? position : layoutManager.getCurrentPosition();
        if (target == RecyclerView.NO_POSITION) {
            return;
        }
        View item = layoutManager.findViewByPosition(target);
        if (item == null) {
            return;
        }
        int offset = offsetFromCentre(item);
        if (offset != 0) {
            if (layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL) {
                recyclerView.scrollBy(offset, 0);
            } else {
                recyclerView.scrollBy(0, offset);
            }
        }
        setSelectedItem(item, target);
    }

    private void smoothScrollBy(int offset) {
        if (layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL) {
            recyclerView.smoothScrollBy(offset, 0);
        } else {
            recyclerView.smoothScrollBy(0, offset);
        }
    }

    /**
     * How far the item's centre lies past the list's centre, along the scroll direction.
     */
    private int offsetFromCentre(View item) {
        if (layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL) {
            int centre = (recyclerView.getPaddingLeft() + recyclerView.getWidth() - recyclerView.getPaddingRight()) / 2;
            return (item.getLeft() + item.getRight()) / 2 - centre;
        }
        int centre = (recyclerView.getPaddingTop() + recyclerView.getHeight() - recyclerView.getPaddingBottom()) / 2;
        return (item.getTop() + item.getBottom()) / 2 - centre;
    }
}
