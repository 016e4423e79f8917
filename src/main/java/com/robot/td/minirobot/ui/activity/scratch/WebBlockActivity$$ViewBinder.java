/*
 * Binds WebBlockActivity's tip web view, unfold button and practice-complete image by view id,
 * after the parent binder has bound the inherited views. Unbind clears the same three fields. Each
 * lookup is required, so a layout missing one of these ids fails at bind time rather than leaving
 * a null field.
 */
package com.robot.td.minirobot.ui.activity.scratch;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.widget.tbs.X5WebView;

public class WebBlockActivity$$ViewBinder<T extends WebBlockActivity> extends CHBlockActivity$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.tipWebView, "field 'tipWebView'");
    target.tipWebView = finder.<X5WebView>castView(view, R.id.tipWebView, "field 'tipWebView'");
    view = finder.findRequiredView(source, R.id.unfoldBtn, "field 'mUnfoldBtn'");
    target.mUnfoldBtn = finder.<ImageView>castView(view, R.id.unfoldBtn, "field 'mUnfoldBtn'");
    view = finder.findRequiredView(source, R.id.practiceComplete, "field 'mPracticeComplete'");
    target.mPracticeComplete = finder.<ImageView>castView(view, R.id.practiceComplete, "field 'mPracticeComplete'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.tipWebView = null;
    target.mUnfoldBtn = null;
    target.mPracticeComplete = null;
  }
}
