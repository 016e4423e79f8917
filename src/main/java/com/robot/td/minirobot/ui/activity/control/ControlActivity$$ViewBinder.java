/*
 * Connects a ControlActivity to its inflated layout in one bind pass: seventeen view fields are
 * looked up and cast, and eleven of the views get click listeners. Lookups run in a fixed order,
 * so the first missing or wrongly typed view stops the pass and leaves later fields unset. Fields
 * must not be used before bind runs or after unbind clears them.
 */
package com.robot.td.minirobot.ui.activity.control;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.view.HandshankView1;

/**
 * Binds each view by id. A missing required view throws, naming the field. The six shortcut
 * buttons go to onBtTouch; the gear labels, camera, lock and edit button go to btClick, each
 * through a listener that ignores rapid repeat clicks.
 */
public class ControlActivity$$ViewBinder<T extends ControlActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is fetched once into the local variable and reused for both its field and its
   * listener. source is whatever the finder searches, and target is the activity that receives the
   * fields and clicks.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description names both the field and the method, so the error for a missing view says
    // which binding needed it.
    view = finder.findRequiredView(source, R.id.tv_gear_left, "field 'mTvGearLeft' and method 'btClick'");
    // castView checks the view's type and fails with the id and field name if it is not a
    // TextView.
    target.mTvGearLeft = finder.<TextView>castView(view, R.id.tv_gear_left, "field 'mTvGearLeft'");
    // ButterKnife's debounce flag is shared by all such listeners until the next frame, so a click
    // here also drops a near-simultaneous click on any other bound button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // btClick gets the clicked view itself, so it has to tell the gear labels, camera, lock
        // and edit button apart by that view.
        target.btClick(clickedView);
      }
    });
    // The joystick views get only a field here, with no click listener.
    view = finder.findRequiredView(source, R.id.hv_control_left, "field 'mHvControlLeft'");
    target.mHvControlLeft = finder.<HandshankView1>castView(view, R.id.hv_control_left, "field 'mHvControlLeft'");
    view = finder.findRequiredView(source, R.id.tv_gear_right, "field 'mTvGearRight' and method 'btClick'");
    target.mTvGearRight = finder.<TextView>castView(view, R.id.tv_gear_right, "field 'mTvGearRight'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.btClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.hv_control_right, "field 'mHvControlRight'");
    target.mHvControlRight = finder.<HandshankView1>castView(view, R.id.hv_control_right, "field 'mHvControlRight'");
    // Despite the method name, onBtTouch is registered as a click listener, not a touch listener,
    // and it runs through the same debounce.
    view = finder.findRequiredView(source, R.id.iv_bt1, "field 'mIvBt1' and method 'onBtTouch'");
    target.mIvBt1 = finder.<ImageView>castView(view, R.id.iv_bt1, "field 'mIvBt1'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBtTouch(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_bt2, "field 'mIvBt2' and method 'onBtTouch'");
    target.mIvBt2 = finder.<ImageView>castView(view, R.id.iv_bt2, "field 'mIvBt2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBtTouch(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_bt3, "field 'mIvBt3' and method 'onBtTouch'");
    target.mIvBt3 = finder.<ImageView>castView(view, R.id.iv_bt3, "field 'mIvBt3'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBtTouch(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_bt4, "field 'mIvBt4' and method 'onBtTouch'");
    target.mIvBt4 = finder.<ImageView>castView(view, R.id.iv_bt4, "field 'mIvBt4'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBtTouch(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_bt5, "field 'mIvBt5' and method 'onBtTouch'");
    target.mIvBt5 = finder.<ImageView>castView(view, R.id.iv_bt5, "field 'mIvBt5'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBtTouch(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_bt6, "field 'mIvBt6' and method 'onBtTouch'");
    target.mIvBt6 = finder.<ImageView>castView(view, R.id.iv_bt6, "field 'mIvBt6'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBtTouch(clickedView);
      }
    });
    // The receive and send labels get only fields, with no listener.
    view = finder.findRequiredView(source, R.id.tv_reciver, "field 'mTvReciver'");
    target.mTvReciver = finder.<TextView>castView(view, R.id.tv_reciver, "field 'mTvReciver'");
    view = finder.findRequiredView(source, R.id.tv_send, "field 'mTvSend'");
    target.mTvSend = finder.<TextView>castView(view, R.id.tv_send, "field 'mTvSend'");
    view = finder.findRequiredView(source, R.id.iv_camera, "field 'mCamera' and method 'btClick'");
    target.mCamera = finder.<ImageView>castView(view, R.id.iv_camera, "field 'mCamera'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.btClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_lock, "field 'mIvLock' and method 'btClick'");
    target.mIvLock = finder.<ImageView>castView(view, R.id.iv_lock, "field 'mIvLock'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.btClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_mask, "field 'mBtnMask'");
    // Stored as a plain View without a cast, so any view type at rl_mask is accepted.
    target.mBtnMask = view;
    view = finder.findRequiredView(source, R.id.rootView, "field 'rootView'");
    // Both containers must be ConstraintLayout or the cast fails.
    target.rootView = finder.<ConstraintLayout>castView(view, R.id.rootView, "field 'rootView'");
    view = finder.findRequiredView(source, R.id.ly_shortcut, "field 'mLyShortcut'");
    target.mLyShortcut = finder.<ConstraintLayout>castView(view, R.id.ly_shortcut, "field 'mLyShortcut'");
    // The edit button is bound only for its click and kept in no field, so unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.iv_edit, "method 'btClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.btClick(clickedView);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Called through ButterKnife.unbind in CHBGActivity.onDestroy, so the view fields are null
    // afterwards. The click listeners are left on the views.
    target.mTvGearLeft = null;
    // The nulled fields mirror those set in bind; a field added to bind needs a matching line
    // here.
    target.mHvControlLeft = null;
    target.mTvGearRight = null;
    target.mHvControlRight = null;
    target.mIvBt1 = null;
    target.mIvBt2 = null;
    target.mIvBt3 = null;
    target.mIvBt4 = null;
    target.mIvBt5 = null;
    target.mIvBt6 = null;
    target.mTvReciver = null;
    target.mTvSend = null;
    target.mCamera = null;
    target.mIvLock = null;
    target.mBtnMask = null;
    target.rootView = null;
    target.mLyShortcut = null;
  }
}
