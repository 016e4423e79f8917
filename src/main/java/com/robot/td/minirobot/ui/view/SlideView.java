/*
 * Holds one inflated child sized to half its own width and moves it sideways by scrolling the
 * whole view. slideLocation picks whether the child is laid out in the left or the right half.
 * slideOut and slideIn animate the scroll through a Scroller that computeScroll advances each
 * frame, while the immediate methods jump straight there. Every touch event is intercepted, so the
 * child never receives any.
 */
package com.robot.td.minirobot.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.robot.td.minirobot.R;

/**
 * 左右滑动的控件
 *
 */
public class SlideView extends ViewGroup {

    public Context context;

    public View contentView;

    public Scroller scroller;

    //内容View 宽度，高度
    public int contentWidth, contentHeight;

    //滑动位置，0为左侧，1为右侧
    public int slideLocation = 0;

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public final void initView() {
        LayoutInflater.from(context).inflate(R.layout.view_slide, this);
        contentView = getChildAt(0);
        scroller = new Scroller(context);
    }

    /**
     * 立即滑出
     */
    public void slideOutImmediately() {
        scrollTo(-contentWidth, 0);
    }

    /**
     * 滑出
     */
    public void slideOut(int duration) {
        // Always starts from scroll 0, whatever the current scroll, and moves to -contentWidth,
        // which shifts the content right by its own width; for an 800 px view that is 0 to -400.
        scroller.startScroll(0, 0, -contentWidth, 0, duration);
        postInvalidate();
    }

    /**
     * 滑入
     */
    public void slideIn(int duration) {
        scroller.startScroll(-contentWidth, 0, contentWidth, 0, duration);
        postInvalidate();
    }

    /**
     * 重置滑动位置为0，0
     */
    public void resetScroll() {
        scrollTo(0, 0);
    }

    @Override
    public void computeScroll() {
        // Keeps scrolling while the Scroller has frames left and requests another draw each time;
        // this is what moves slideOut and slideIn forward.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        switch (slideLocation) {
            case 0:
                // Location 0 puts the child in the left half and 1 in the right half; any other
                // value skips laying out the child.
                contentView.layout(0, 0, contentWidth, contentHeight);
                break;
            case 1:
                contentView.layout(contentWidth, 0, contentWidth * 2, contentHeight);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The child is measured at exactly half this view's width, and that width is the slide
        // distance.
        measureChildren(MeasureSpec.makeMeasureSpec(widthSize >> 1, MeasureSpec.EXACTLY), heightMeasureSpec);
        contentWidth = contentView.getMeasuredWidth();
        contentHeight = contentView.getMeasuredHeight();

        // The base measure takes this view's own size from the parent's specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置滑动位置，
     * 0为左侧
     * 1为右侧
     * @param slideLocation 目标滑动位置
     */
    public void setSlideLocation(int slideLocation) {
        this.slideLocation = slideLocation;
        requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event means touches stop at this view.
        return true;
    }
}
