/*
 * Looks up views of the add-model screen under source, stores eight as ImageView fields on the
 * activity and hooks three to logoClick, one id at a time in a fixed order. findRequiredView stops
 * bind with an exception at the first missing id. The fields bound before it stay set and the
 * later ones stay null.
 */
package com.robot.td.minirobot.ui.activity.control.edit;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.robot.td.minirobot.R;

/**
 * Binds the two handle slots and the six shortcut buttons of activity_add_model. The slots and
 * the shortcut panel (btnLayout) go to logoClick, each through a listener that ignores rapid
 * repeat clicks.
 */
public class EditModelActivity$$ViewBinder<T extends EditModelActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is used only in the error raised when the view is missing. It names
    // both the field and the handler, so the message points at both uses.
    view = finder.findRequiredView(source, R.id.iv_add1, "field 'mIvAdd1' and method 'logoClick'");
    target.mIvAdd1 = finder.<ImageView>castView(view, R.id.iv_add1, "field 'mIvAdd1'");
    // A DebouncingOnClickListener shares one gate with every other such listener. A tap on iv_add2
    // or btnLayout right after iv_add1 is dropped until the main thread runs the re-enable step
    // posted to the view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.logoClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_add2, "field 'mIvAdd2' and method 'logoClick'");
    target.mIvAdd2 = finder.<ImageView>castView(view, R.id.iv_add2, "field 'mIvAdd2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.logoClick(clickedView);
      }
    });
    // The six shortcut buttons are only stored. This binder attaches no listener to them.
    view = finder.findRequiredView(source, R.id.iv_bt1, "field 'mIvBt1'");
    target.mIvBt1 = finder.<ImageView>castView(view, R.id.iv_bt1, "field 'mIvBt1'");
    view = finder.findRequiredView(source, R.id.iv_bt2, "field 'mIvBt2'");
    target.mIvBt2 = finder.<ImageView>castView(view, R.id.iv_bt2, "field 'mIvBt2'");
    view = finder.findRequiredView(source, R.id.iv_bt3, "field 'mIvBt3'");
    target.mIvBt3 = finder.<ImageView>castView(view, R.id.iv_bt3, "field 'mIvBt3'");
    view = finder.findRequiredView(source, R.id.iv_bt4, "field 'mIvBt4'");
    target.mIvBt4 = finder.<ImageView>castView(view, R.id.iv_bt4, "field 'mIvBt4'");
    view = finder.findRequiredView(source, R.id.iv_bt5, "field 'mIvBt5'");
    target.mIvBt5 = finder.<ImageView>castView(view, R.id.iv_bt5, "field 'mIvBt5'");
    view = finder.findRequiredView(source, R.id.iv_bt6, "field 'mIvBt6'");
    target.mIvBt6 = finder.<ImageView>castView(view, R.id.iv_bt6, "field 'mIvBt6'");
    // btnLayout gets a click handler but no field, which is why unbind does not touch it.
    view = finder.findRequiredView(source, R.id.btnLayout, "method 'logoClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.logoClick(clickedView);
      }
    });
  }

  /**
   * Called through ButterKnife.unbind (CHBGActivity.onDestroy and EditModelActivity.onDestroy),
   * so the view fields are null afterwards. The click listeners are left on the views.
   */
  @Override
  public void unbind(T target) {
    target.mIvAdd1 = null;
    target.mIvAdd2 = null;
    target.mIvBt1 = null;
    target.mIvBt2 = null;
    target.mIvBt3 = null;
    target.mIvBt4 = null;
    target.mIvBt5 = null;
    target.mIvBt6 = null;
  }
}
