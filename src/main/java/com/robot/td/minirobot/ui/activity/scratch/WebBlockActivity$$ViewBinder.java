package com.robot.td.minirobot.ui.activity.scratch;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.widget.tbs.X5WebView;

public class WebBlockActivity$$ViewBinder<T extends com.robot.td.minirobot.ui.activity.scratch.WebBlockActivity> extends com.robot.td.minirobot.ui.activity.scratch.CHBlockActivity$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Base class fields are bound first. findRequiredView throws if a view is missing, and
    // castView checks its type.
    super.bind(finder, target, source);

    View view;
    view = (View) finder.findRequiredView(source, R.id.tipWebView, "field 'tipWebView'");
    target.tipWebView = (X5WebView) finder.castView(view, R.id.tipWebView, "field 'tipWebView'");
    view = (View) finder.findRequiredView(source, R.id.unfoldBtn, "field 'mUnfoldBtn'");
    target.mUnfoldBtn = (ImageView) finder.castView(view, R.id.unfoldBtn, "field 'mUnfoldBtn'");
    view = (View) finder.findRequiredView(source, R.id.practiceComplete, "field 'mPracticeComplete'");
    target.mPracticeComplete = (ImageView) finder.castView(view, R.id.practiceComplete, "field 'mPracticeComplete'");
  }

  @Override
  public void unbind(T target) {
    // Clears the fields bound here after the base class clears its own.
    super.unbind(target);

    target.tipWebView = null;
    target.mUnfoldBtn = null;
    target.mPracticeComplete = null;
  }
}
