/*
 * Butter Knife binder for CHThreejsActivity that finds the tbsWebView view in the given source,
 * casts it, and stores it in the activity's field, then nulls that field on unbind.
 */
package com.robot.td.minirobot.threejs;

import android.view.View;

import butterknife.ButterKnife;

import com.robot.td.minirobot.R;

public class CHThreejsActivity$$ViewBinder<T extends CHThreejsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field in the error Butter Knife raises when the layout has
    // no view with this id.
    view = finder.findRequiredView(source, R.id.tbsWebView, "field 'tbsWebView'");
    target.tbsWebView = finder.castView(view, R.id.tbsWebView, "field 'tbsWebView'");
  }

  @Override
  public void unbind(T target) {
    target.tbsWebView = null;
  }
}
