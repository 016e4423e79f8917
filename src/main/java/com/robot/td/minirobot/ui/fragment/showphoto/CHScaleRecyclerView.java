package com.robot.td.minirobot.ui.fragment.showphoto;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * RecyclerView that stops intercepting touches once a second finger goes down, so pinch gestures
 * reach the child views.
 */
public class CHScaleRecyclerView extends RecyclerView {
    /**
     * Set on any extra pointer and cleared only when the last finger lifts or the gesture is
     * cancelled, so it stays true through the rest of the gesture.
     */
    public boolean multiTouchActive;

    public CHScaleRecyclerView(@NonNull  Context context) {
        super(context);
    }

    public CHScaleRecyclerView(@NonNull  Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CHScaleRecyclerView(@NonNull  Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Tracked here as well because onInterceptTouchEvent is not called for every event of a
        // gesture.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouchActive = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                multiTouchActive = false;
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouchActive = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                multiTouchActive = false;
                break;
        }
        // While more than one finger is down, leave the gesture to the child views
        if (multiTouchActive) {
            return false;
        } else {
            return super.onInterceptTouchEvent(e);
        }
    }
}
