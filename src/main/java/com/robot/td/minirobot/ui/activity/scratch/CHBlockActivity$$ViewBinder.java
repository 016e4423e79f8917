/*
 * Binds the activity's layout views to its public fields by resource id and wires two click
 * handlers. bind looks up each required view, casts it to the field's type and stores it; the
 * showText and bv_np_confirm views also get debounced listeners that forward to onViewClick.
 * unbind clears the same nine fields, so bind must run before the fields are used and unbind after
 * the last use.
 */
package com.robot.td.minirobot.ui.activity.scratch;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.view.NumberPicker;
import com.robot.td.minirobot.widget.tbs.X5WebView;

public class CHBlockActivity$$ViewBinder<T extends CHBlockActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is absent, so a layout lacking
    // any of these views stops binding at that point.
    view = finder.findRequiredView(source, R.id.tbsWebView, "field 'tbsWebView'");
    target.tbsWebView = finder.<X5WebView>castView(view, R.id.tbsWebView, "field 'tbsWebView'");
    view = finder.findRequiredView(source, R.id.uploadTip, "field 'uploadTipView'");
    target.uploadTipView = finder.<ConstraintLayout>castView(view, R.id.uploadTip, "field 'uploadTipView'");
    view = finder.findRequiredView(source, R.id.uploadTipText, "field 'uploadTipText'");
    target.uploadTipText = finder.<TextView>castView(view, R.id.uploadTipText, "field 'uploadTipText'");
    // showText is both stored and clickable, so the same view is reused for the listener below.
    view = finder.findRequiredView(source, R.id.showText, "field 'showText' and method 'onViewClick'");
    target.showText = finder.<TextView>castView(view, R.id.showText, "field 'showText'");
    // The debounced listener drops a click that follows another too closely, so a double tap
    // reaches onViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.showSensorText, "field 'showSensorText'");
    target.showSensorText = finder.<TextView>castView(view, R.id.showSensorText, "field 'showSensorText'");
    view = finder.findRequiredView(source, R.id.mask_layout, "field 'mMaskLayout'");
    target.mMaskLayout = finder.<RelativeLayout>castView(view, R.id.mask_layout, "field 'mMaskLayout'");
    view = finder.findRequiredView(source, R.id.np_web, "field 'mNumberPicker'");
    target.mNumberPicker = finder.<NumberPicker>castView(view, R.id.np_web, "field 'mNumberPicker'");
    view = finder.findRequiredView(source, R.id.number_picker_layout, "field 'mNumberPickerLayout'");
    target.mNumberPickerLayout = finder.<ConstraintLayout>castView(view, R.id.number_picker_layout, "field 'mNumberPickerLayout'");
    view = finder.findRequiredView(source, R.id.tv_reciver, "field 'mTvReciver'");
    target.mTvReciver = finder.<TextView>castView(view, R.id.tv_reciver, "field 'mTvReciver'");
    // bv_np_confirm is only given a listener and never stored, so unbind has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.bv_np_confirm, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the stored fields are cleared; the listeners stay on their views.
    target.tbsWebView = null;
    target.uploadTipView = null;
    target.uploadTipText = null;
    target.showText = null;
    target.showSensorText = null;
    target.mMaskLayout = null;
    target.mNumberPicker = null;
    target.mNumberPickerLayout = null;
    target.mTvReciver = null;
  }
}
