/*
 * Shows a two-state lock switch whose slider animates between positions. A click on the inflated
 * content flips lockState, slides the block out for locked or back in for unlocked over 250 ms,
 * and then tells the listener. Setting the state from code moves the slider without calling the
 * listener. When the first flag is set, the next change instead jumps the slider straight to its
 * end position.
 */
package com.robot.td.minirobot.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.utils.Utils;

public class LockView extends LinearLayout {
    public boolean first;
    public View contentView;
    public switchListener switchListener;
    public SlideView slideView;
    public boolean lockState = false;
    public OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (LockView.this.lockState) {
                LockView.this.setLockState(false);
                if (LockView.this.switchListener != null) {
                    LockView.this.switchListener.onUnlocked(LockView.this);
                }
            } else {
                LockView.this.setLockState(true);
                if (LockView.this.switchListener != null) {
                    LockView.this.switchListener.onLocked(LockView.this);
                }
            }

        }
    };

    public LockView(Context context) {
        this(context, null);
    }

    public LockView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews();
    }

    public final void initViews() {
        this.contentView = LayoutInflater.from(this.getContext()).inflate(R.layout.lock_select, this, false);
        ImageView onView = this.contentView.findViewById(R.id.iv_on);
        ImageView offView = this.contentView.findViewById(R.id.iv_off);
        this.slideView = this.contentView.findViewById(R.id.sv_block);
        // Clicks are taken on the inflated child, not on this layout.
        this.contentView.setOnClickListener(this.clickListener);
        this.addView(this.contentView);
    }

    public boolean getLockState() {
        return this.lockState;
    }

    @Override
    public void setClickable(boolean clickable) {
        // Forwards to the child because the click listener lives there; super is not called, so
        // this layout's own clickable flag is left as it is.
        this.contentView.setClickable(clickable);
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public void setLockState(boolean locked) {
        this.applyLockState(locked, 250);
    }

    public void applyLockState(boolean locked, int duration) {
        // The first change jumps to the position without animation
        if (this.first) {
            // The flag is cleared even when the state already matches, so only the very next call
            // can jump.
            this.first = false;
            if (this.lockState != locked) {
                if (locked) {
                    this.setSlideLocation(1);
                } else {
                    this.setSlideLocation(0);
                }

                // lockState changes at once here, before the posted jump runs.
                this.lockState = locked;
            }
        } else if (this.lockState != locked) {
            if (locked) {
                this.slideView.slideOut(duration);
            } else {
                this.slideView.slideIn(duration);
            }

            this.lockState = locked;
        }

    }

    public void setScale(float scale) {
        // Scales the drawn content around its pivot; the switch's layout size does not change.
        this.contentView.setScaleX(scale);
        this.contentView.setScaleY(scale);
    }

    public void setSlideLocation(final int location) {
        // Runs on a later turn of the handler and sets lockState itself; values other than 0 and 1
        // do nothing.
        Utils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                switch (location) {
                    case 0:
                        LockView.this.lockState = false;
                        LockView.this.slideView.resetScroll();
                        break;
                    case 1:
                        LockView.this.lockState = true;
                        LockView.this.slideView.slideOutImmediately();
                }

            }
        });
    }

    public void setSwitchListener(switchListener listener) {
        this.switchListener = listener;
    }

    public interface switchListener {
        void onLocked(LockView view);

        void onUnlocked(LockView view);
    }
}
