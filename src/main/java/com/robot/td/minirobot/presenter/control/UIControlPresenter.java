package com.robot.td.minirobot.presenter.control;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.robot.td.minirobot.base.BasePresenter;
import com.robot.td.minirobot.utils.Global;

public class UIControlPresenter extends BasePresenter {
    public CallBack callBack;
    public int screenWidth;
    public int halfWidth;
    public int screenHeight;
    public Rect leftArea;
    public Rect rightArea;

    public int leftPointerId = -1;
    public int rightPointerId = -1;

    public UIControlPresenter(Activity baseActivity, CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Must run before onTouchEvent, which reads leftArea and rightArea. Real screen sizes are used
     * when positive, otherwise the fallback sizes. Example: width 1920 gives half 960.
     */
    public void initAreas(){
        int realLongSide = Global.getRealLongSide();
        this.screenWidth = realLongSide > 0 ? realLongSide : Global.getLongSide();
        this.halfWidth = this.screenWidth >> 1;
        int realShortSide = Global.getRealShortSide();
        this.screenHeight = realShortSide > 0 ? realShortSide : Global.getShortSide();
        // Rect.contains excludes the right edge, so x = halfWidth falls only in rightArea.
        this.leftArea = new Rect(0, 0, this.halfWidth, this.screenHeight);
        this.rightArea = new Rect(this.halfWidth, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Each half binds to the first pointer that lands in it and follows only that pointer until it
     * lifts or the gesture is cancelled. Returns true even without a callback.
     */
    public boolean onTouchEvent(MotionEvent event){
        if (this.callBack != null){
            int action = event.getAction();
            // Id of the pointer this event's action refers to. On down and up events, only that
            // pointer binds or releases its side.
            int pointerId = event.getPointerId((action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            for (int i = 0; i < event.getPointerCount(); ++i) {
                float x = event.getX(i);
                float y = event.getY(i);
                int id = event.getPointerId(i);

                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_POINTER_DOWN:
                    case MotionEvent.ACTION_DOWN: {
                        // Pointers already down keep their side, wherever they have moved to.
                        if (pointerId != id) {
                            break;
                        }
                        // A side already holding a pointer ignores new touches inside its half.
                        if (this.leftArea.contains((int) x, (int) y) && this.leftPointerId == -1) {
                            this.leftPointerId = id;
                            this.callBack.onLeftTouch(MotionEvent.ACTION_DOWN, x, y);
                        } else if (this.rightArea.contains((int) x, (int) y)
                                && this.rightPointerId == -1) {
                            this.rightPointerId = id;
                            this.callBack.onRightTouch(MotionEvent.ACTION_DOWN, x, y);
                        }
                    } break;

                    case MotionEvent.ACTION_MOVE: {
                        if (id == this.leftPointerId) {
                            this.callBack.onLeftTouch(MotionEvent.ACTION_MOVE, x, y);
                        } else if (id == this.rightPointerId) {
                            this.callBack.onRightTouch(MotionEvent.ACTION_MOVE, x, y);
                        }
                    } break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        // Other pointers in the same event are still down and must keep their
                        // binding; a cancelled gesture releases every pointer's side.
                        if (pointerId == id || (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL) {
                            if (this.leftPointerId == id) {
                                this.leftPointerId = -1;
                                this.callBack.onLeftTouch(MotionEvent.ACTION_UP, x, y);
                            } else if (this.rightPointerId == id) {
                                this.rightPointerId = -1;
                                this.callBack.onRightTouch(MotionEvent.ACTION_UP, x, y);
                            }
                        }
                    } break;
                }
            }
        }
        return true;
    }
    public interface CallBack {
        void onRightTouch(int action, float x, float y);
        void onLeftTouch(int action, float x, float y);
    }
}
