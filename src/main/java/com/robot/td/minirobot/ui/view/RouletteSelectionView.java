/*
 * Lays out text items on an arc of a circle beside one edge of the view and lets the user rotate
 * them by dragging, then snaps the item nearest the centre line to angle 0 and marks it selected.
 * Each item stores its own angle; rotateBy shifts every angle by the same amount and
 * positionItemAt turns angle, centre and radius into x and y. The geometry is known only after the
 * first layout pass, so items added earlier are kept in the list and attached once
 * computeLayoutAfterMeasure has run. A drag ends in selectPosition, which rotates the chosen item
 * to 0, plays a bounce scale-up, hides items more than one index away and reports to the Listener.
 * While these animations run, enabledState stays false, so no new drag or click is accepted.
 */
package com.robot.td.minirobot.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.utils.CalculateUtils;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class RouletteSelectionView extends FrameLayout {
    /** 视图宽度，高度 */
    public int viewWidth, viewHeight;

    public Context context;

    /**
     * item宽度，根据ViewWidth计算得来
     * item 高度，根据宽度计算
     */
    public float itemWidth, itemHeight;

    /**
     * 半径，根据ViewHeight计算
     */
    public float radius;

    /**
     * Set once the posted layout computation has filled in the sizes and the centre; until then
     * addItem only stores items without attaching them.
     */
    public boolean laidOut;

    /**
     * 选择的回调Listener
     */
    public interface Listener {
        /**
         * @param txt  itemView
         * @param position 号位
         */
        void onItemSelected(RouletteSelectionItemView txt, int position);
        /**
         * index is the item's position in items as found by indexOfItem, or -1 if the view is not
         * in the list.
         */
        void onItemClick(RouletteSelectionItemView txt, int index);
    }

    public Listener listener;

    /**
     * 圆心
     */
    public PointF centerPoint;
    /**
     * 锚点
     */
    public PointF anchorPoint;
    /**
     * 子View列表
     */
    public ArrayList<RouletteSelectionItemView> items;

    /**
     * 角度步长
     */
    public float angleStep;

    /**
     * 当前选中位置
     */
    public int selectedPosition;

    /**
     * 选得的控件
     */
    public RouletteSelectionItemView selectedItem;


    /**
     * 上次点击的坐标
     */
    public PointF lastTouch;

    /**
     * 是否允许触摸操作，进行动画的时候，不允许滑动
     */
    public boolean enabledState;


    /**
     * 是否在移动了
     */
    public boolean dragging;

    /**
     * 左右滑动方向，有两个值，0为左，1为右
     */
    public int direction;
    /**
     * Values read from the direction XML attribute; RIGHT mirrors the arc horizontally in
     * positionItemAt and uses a different centre and anchor.
     */
    public static int DIRECTION_LEFT = 0;
    public static int DIRECTION_RIGHT = 1;

    /**
     * 是否正在选择动画
     */
    public boolean selectAnimating;


    public RouletteSelectionView(@NonNull Context context) {
        this(context, null);
    }

    public RouletteSelectionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RouletteSelectionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        centerPoint = new PointF();
        anchorPoint = new PointF();
        items = new ArrayList<>();
        // Degrees between neighbouring items when they are added; it also sets the snap window in
        // findCenteredIndex.
        angleStep = 30f;

        selectedPosition = 0;
        direction = DIRECTION_LEFT;

        lastTouch = new PointF();

        enabledState = true;

        // When the attribute is absent the wheel stays left-facing.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RouletteSelectionView);
        if (typedArray != null) {
            //左右方向
            direction = typedArray.getInt(R.styleable.RouletteSelectionView_direction, DIRECTION_LEFT);
            typedArray.recycle();
        }
        // Runs from the constructor, before the view has a size, so the real computation is
        // deferred by a post.
        initLayout();

    }

    public final void initLayout() {
        //初始化
        computeLayoutAfterMeasure();
    }

    /**
     * View测量后获取View中的一些参数，计算
     * 主要是viewWidth,viewHeight,itemWidth,itemHeight,radius
     */
    public final void computeLayoutAfterMeasure() {
        // Posted so that it runs after the view has been measured; getMeasuredWidth and
        // getMeasuredHeight return 0 before that.
        this.post(new Runnable() {
            @Override
            public void run() {
                viewWidth = getMeasuredWidth();
                viewHeight = getMeasuredHeight();
                //itemView宽高按固定比例计算
                itemWidth = viewWidth * 0.75f;
                // Keeps a 327:176 width-to-height ratio. For a 400x600 view, itemWidth is 300,
                // itemHeight is about 161.5 and radius is 300.
                itemHeight = itemWidth * 176f / 327f;
                //半径参数
                radius = viewHeight * 0.5f;

                // The arc's centre sits radius plus 0.6 item widths in from the edge, so an item
                // at angle 0 lands near that edge. LEFT example with the numbers above: centre x =
                // 400 - (300 + 180) = -80, an item at angle 0 is centred at x 220, and setX gives
                // 70. For RIGHT the anchor adds Global.getRealLongSide(), while for LEFT the
                // anchor equals the centre; onTouchEvent measures drags around the anchor.
                if (direction == DIRECTION_RIGHT) {
                    centerPoint.x = radius + itemWidth * 1.2f / 2f;
                    anchorPoint.x = radius - (viewWidth - itemWidth * 1.2f / 2f) + Global.getRealLongSide();
                } else {
                    anchorPoint.x = centerPoint.x = viewWidth - (radius + itemWidth * 1.2f / 2f);
                }
                // Both points sit at mid-height, so angle 0 is level with the middle of the view.
                anchorPoint.y = centerPoint.y = viewHeight * 0.5f;

                // Attaches every item added before layout; each addItemView call also reapplies
                // hideNonVisibleItems.
                laidOut = true;
                layoutAllItems();

            }
        });
    }

    /**
     * Calls addItemView for each stored item, so it is meant only for items that are not yet
     * attached as children.
     */
    public final void layoutAllItems() {
        for (int i = 0; i < items.size(); i++) {
            addItemView(items.get(i));
        }
    }

    /**
     * 旋转
     */
    public void rotateBy(float deltaAngle) {
        // The clamp keeps the last item's angle from dropping below 0 on a positive delta and the
        // first item's angle from rising above 0 on a negative one. A zero result, from an empty
        // list or an end item already at 0, leaves everything unchanged.
        deltaAngle = clampAngle(deltaAngle);
        if (deltaAngle == 0)
            return;

        for (int i = 0; i < items.size(); i++) {
            RouletteSelectionItemView item = items.get(i);
            float angle = item.getAngle();
            // Subtracting means a positive delta lowers every angle; because y grows with sin,
            // items near 0 move upward.
            angle -= deltaAngle;
            item.setAngle(angle);

            setPosition(item);
        }
    }

    /**
     * 将item添加到布局中
     */
    public final void addItemView(RouletteSelectionItemView txt) {
        LogUtils.error("添加控件：" + txt.getTitle());
        //控件大小
        addView(txt, (int) itemWidth, (int) itemHeight);
        // Routes the item's touches through itemTouchListener, which separates taps from drags and
        // forwards drags to onTouchEvent.
        txt.setOnTouchListener(itemTouchListener);

        // Places the new view from its stored angle, which already includes any earlier rotation.
        setPosition(txt);

        //隐藏非可见区域控件
        hideNonVisibleItems();
    }

    /**
     * Shared by all items. downX, downY and moved persist between events, so one gesture is
     * tracked at a time; coordinates here are relative to the touched item.
     */
    public View.OnTouchListener itemTouchListener = new OnTouchListener() {
        private float downX, downY;
        private boolean moved;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // A new gesture clears moved. The DOWN itself falls through to the final else and
            // reaches onTouchEvent, which starts dragging if enabledState allows it.
            if (action == MotionEvent.ACTION_DOWN) {
                moved = false;
                downX = event.getX();
                downY = event.getY();
            }
            if (action == MotionEvent.ACTION_MOVE) {
                float nowX = event.getX();
                float nowY = event.getY();
                // More than 10 dp along either axis turns the gesture into a drag for the rest of
                // that gesture; smaller jitter is swallowed below.
                if (Math.abs(downX - nowX) > CalculateUtils.dp2px(10) ||
                        Math.abs(downY - nowY) > CalculateUtils.dp2px(10)) {
                    moved = true;
                }
            }

            // A tap is a DOWN and an UP with no move past the threshold. The click is reported
            // only when no animation is running.
            if (action == MotionEvent.ACTION_UP && !moved) {
                // The DOWN went to onTouchEvent, which started a drag; the tap ends it.
                dragging = false;
                if (enabledState && listener != null) {
                    listener.onItemClick((RouletteSelectionItemView) v, indexOfItem((RouletteSelectionItemView) v));
                }
            } else if (action == MotionEvent.ACTION_MOVE && !moved) {
                // Small moves are consumed without rotating, so a tap does not nudge the wheel.
                return true;
            } else {
                //将事件交给父控件处理滑动
                RouletteSelectionView.this.onTouchEvent(event);
            }
            return true;
        }
    };

    /**
     * Compares by identity, not equals, and returns -1 for a view that is not in items.
     */
    public final int indexOfItem(RouletteSelectionItemView txt) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == txt) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 按item的角度设置位置
     */
    private void setPosition(RouletteSelectionItemView txt) {
        float angle = txt.getAngle();
        positionItemAt(txt, angle);
    }

    /**
     * 定位ItemView
     * 需要结合Center点，和半径，然后圆心角
     */
    public final void positionItemAt(RouletteSelectionItemView txt, float angle) {
        //角度转换弧度
        double rad = Math.toRadians(angle);
        //设置坐标
        if (direction == DIRECTION_RIGHT) {
            // RIGHT subtracts the cosine term, so angle 0 lies left of the centre instead of
            // right. x is then shifted by half an item width so the arc point becomes the item's
            // centre.
            txt.setX((float) (centerPoint.x - (radius * Math.cos(rad))) - itemWidth / 2f);
        } else {
            txt.setX((float) (centerPoint.x + (radius * Math.cos(rad))) - itemWidth / 2f);
        }
        // Screen y grows downward, so positive angles put items below the centre and negative
        // angles above; with radius 300, an item at 30 degrees is centred 150 below the centre.
        txt.setY((float) (centerPoint.y + (radius * Math.sin(rad))) - itemHeight / 2f);
    }

    /**
     * 结合item的Angle，规定angle的取值
     */
    public final float clampAngle(float deltaAngle) {
        // Returns 0 for an empty list, so rotateBy then does nothing.
        float angle = 0;
        if (items.size() > 0) {
            if (deltaAngle > 0) {
                // Example: with angles 0, 30, 60 and a delta of 100, min(100, 60) = 60, so after
                // rotateBy the angles are -60, -30, 0 and the last item stops at 0.
                angle = Math.min(deltaAngle, items.get(items.size() - 1).getAngle());
            } else {
                // Example: with angles -60, -30, 0 and a delta of -100, max(-100, -60) = -60,
                // which leaves 0, 30, 60.
                angle = Math.max(deltaAngle, items.get(0).getAngle());
            }
        }
        return angle;
    }

    /**
     * 选择相应的index位置为当前选择位置，再进行旋转
     */
    public void selectPosition(int index, boolean animate) {
        // A negative index, such as -1 from findCenteredIndex when no item is near 0, skips
        // selection entirely, and so does an empty list.
        if (index >= 0 && items.size() > 0) {
            //显示全部item
            showAllItems();
            //恢复缩放
            resetSelectedScale();

            // selectedPosition is set before any rotation, so hideNonVisibleItems and the listener
            // see the new value.
            selectedPosition = index;
            RouletteSelectionItemView txt = items.get(index);
            selectedItem = txt;

            if (animate) {
                // Animates from 0 to the item's current angle, and each frame rotates by the
                // difference from the previous frame. The total rotation therefore equals the
                // item's angle, and the item ends at 0 unless clampAngle cuts it short. Example:
                // for angle 30, frames 0, 12, 30 give rotations of 12 and then 18.
                ValueAnimator animator = ValueAnimator.ofFloat(0, txt.getAngle());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    private float lastValue;
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        // lastValue starts at 0, matching the animator's start value, so the first
                        // delta is measured from 0.
                        float deltaAngle = value - lastValue;
                        lastValue = value;
                        rotateBy(deltaAngle);
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Does not restore enabledState itself; animateSelect's scale animation
                        // turns it back on when that animation ends.
                        animateSelect(selectedItem);
                        //隐藏非可见区域控件
                        hideNonVisibleItems();

                        if (listener != null) {
                            listener.onItemSelected(selectedItem, selectedPosition);
                        }
                    }
                });
                animator.setDuration(200);
                // Blocks new drags and clicks while rotating.
                enabledState = false;
                animator.start();
            } else {
                // Immediate path: a single rotation by the item's angle, followed by the same
                // finishing steps as the animated path.
                rotateBy(txt.getAngle());
                animateSelect(selectedItem);
                //隐藏非可见区域控件
                hideNonVisibleItems();

                if (listener != null) {
                    listener.onItemSelected(selectedItem, index);
                }
            }
        }
    }

    public void setSelect(int selectedIndex) {
        selectPosition(selectedIndex, false);
    }

    /**
     * 选择item时放大动画
     */
    public void animateSelect(final RouletteSelectionItemView txt) {
        // Scales the item from 1 to 1.2 on both axes over 300 ms with a bounce and marks its text
        // view selected.
        if (txt != null) {
            txt.setImageSelected(true);

            ObjectAnimator animatorX = ObjectAnimator.ofFloat(txt, "scaleX", new float[]{1f, 1.2f});
            animatorX.setInterpolator(new BounceInterpolator());
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(txt, "scaleY", new float[]{1f, 1.2f});
            animatorY.setInterpolator(new BounceInterpolator());

            AnimatorSet set = new AnimatorSet();
            // Both axes run together, so the item grows evenly.
            set.play(animatorX).with(animatorY);
            set.setDuration(300).addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Touch input is re-enabled only here, after the scale-up finishes;
                    // selectAnimating stays true until resetSelectedScale clears it.
                    enabledState = true;
                }
            });

            // selectAnimating tells resetSelectedScale that this item is enlarged and must be
            // shrunk before the next rotation.
            selectAnimating = true;
            enabledState = false;
            set.start();
        }
    }

    public void setOnSelectListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * 添加一个item
     * @param content 内容
     */
    public void addItem(String content) {
        // Empty or null strings are skipped without adding an item.
        if (!TextUtils.isEmpty(content)) {
            RouletteSelectionItemView txt = new RouletteSelectionItemView(context, content);
            // One step past the last item's current angle (0 for the first item). For example,
            // the fourth item of an unrotated wheel gets 90 when angleStep is 30.
            float angle = items.isEmpty() ? 0 : items.get(items.size() - 1).getAngle() + angleStep;
            //控件旋转角度
            txt.setAngle(angle);

            // Stored first, so layoutAllItems can attach it later if layout has not happened yet.
            items.add(txt);

            // After layout, the view is attached and placed at once.
            if (laidOut) {
                addItemView(txt);
            }
        }
    }

    /**
     * 添加多个item
     */
    public void addItems(List<String> contents) {
        if (contents != null) {
            for (int i = 0; i < contents.size(); i++) {
                addItem(contents.get(i));
            }
        }
    }

    /**
     * 恢复选择后缩放
     */
    public final void resetSelectedScale() {
        // Acts only after a scale-up has run: it snaps the scale back to 1 without animating and
        // clears the selected state.
        if (selectAnimating && selectedItem != null) {
            selectAnimating = false;
            selectedItem.setScaleX(1f);
            selectedItem.setScaleY(1f);
            selectedItem.setImageSelected(false);
        }
    }

    /**
     * 显示所有item
     */
    public final void showAllItems() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setVisibility(VISIBLE);
        }
    }

    /**
     * 隐藏选中位置前后一项以外的item
     */
    public final void hideNonVisibleItems() {
        for (int i = 0; i < items.size(); i++) {
            // Hides everything except the selected item and its direct neighbours. It never makes
            // anything visible, so showAllItems must run first whenever the selection moves.
            if (i < selectedPosition - 1 || i > selectedPosition + 1) {
                items.get(i).setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * 计算selectedPosition索引
     * 用于滑动结束后选择的位置到最中心
     * @return 当前所在中心位置的index
     */
    public final int findCenteredIndex() {
        //半个步长
        float angleHalfStep = angleStep * 0.5f;
        // Returns the first item whose angle lies strictly between minus and plus half a step.
        // With angleStep 30 the window is (-15, 15), so an item at 14.9 is chosen and an item at
        // exactly 15 is not.
        for (int i = 0; i < items.size(); i++) {
            float angle = items.get(i).getAngle();
            //若离中心位置未超过半个步长，就返回当前位置，否则返回-1
            if (angle < angleHalfStep && angle > -angleHalfStep) {
                return i;
            }
        }
        // -1 means no item is near 0; selectPosition then leaves the selection unchanged.
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //未在动画中时按下，则开始滑动
        if (event.getAction() == MotionEvent.ACTION_DOWN && enabledState) {
            dragging = true;
        }

        // Raw screen coordinates are used because events forwarded from items carry item-relative
        // coordinates.
        if (dragging) {
            float moveX = event.getRawX();
            float moveY = event.getRawY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //记录按下坐标
                    lastTouch.x = moveX;
                    lastTouch.y = moveY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    //恢复所有可见区域
                    showAllItems();
                    //恢复选择后缩放
                    resetSelectedScale();

                    PointF currentTouch = new PointF(moveX, moveY);
                    // The result of CalculateUtils.getAngle for the last touch, the anchor and the
                    // current touch is the rotation amount. The crossProduct sign below sets its
                    // direction, with the rule mirrored for RIGHT.
                    float touchMoveAngle = (float) CalculateUtils.getAngle(lastTouch, anchorPoint, currentTouch);

                    float cross = CalculateUtils.crossProduct(lastTouch, anchorPoint, currentTouch);

                    if ((direction == DIRECTION_LEFT && cross < 0) ||
                            (direction == DIRECTION_RIGHT && cross >= 0)) {
                        touchMoveAngle = -touchMoveAngle;
                    }

                    //旋转角度
                    rotateBy(touchMoveAngle);
                    // Each move rotates by the change since the previous event, not since DOWN, so
                    // lastTouch advances every time.
                    lastTouch.x = moveX;
                    lastTouch.y = moveY;
                    break;
                case MotionEvent.ACTION_UP:
                    // On release, snaps to the item within half a step of angle 0 without
                    // animating; setSelect also reapplies the highlight and the hiding.
                    int index = findCenteredIndex();
                    setSelect(index);

                    lastTouch.x = moveX;
                    lastTouch.y = moveY;

                    dragging = false;
                    break;
                default:
                    break;
            }
        }
        // Always consumes the event, even when not dragging, so the view keeps receiving the rest
        // of the gesture.
        return true;
    }

    public RouletteSelectionItemView getSelectItemView() {
        return selectedItem;
    }

    public int getSelectPositon() {
        return selectedPosition;
    }

    /**
     * Item子view
     */
    public class RouletteSelectionItemView extends FrameLayout {


        public TextView textView;
        public Context context;
        /**
         * 角度
         */
        public float angle;

        public RouletteSelectionItemView(@NonNull Context context, String content) {
            super(context);
            this.context = context;
            initView(content);
        }


        public final void initView(String content) {
            // Inflates into this frame and keeps the text view that carries the title, the
            // selected state and the background.
            textView = LayoutInflater.from(context).inflate(R.layout.view_roulette_item, this, true).findViewById(R.id.tv_roulette_item);
            if (content != null) {
                textView.setText(content);
            }
            textView.setBackgroundResource(R.drawable.ch_roulette_selection_itemview_bg_edu);
        }

        public void setImageSelected(boolean selected) {
            textView.setSelected(selected);
        }
        public void setAngle(float angle) {
            this.angle = angle;
        }
        public float getAngle() {
            return this.angle;
        }

        public void setText(String content) {
            textView.setText(content);
        }

        public String getTitle() {
            return textView.getText().toString();
        }
    }

}
