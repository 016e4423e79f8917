/*
 * Connects CHVideoFragment's three @Bind fields to views in an inflated layout and clears them
 * again afterwards. CHVideoFragment reaches it through ButterKnife.bind in createView and
 * ButterKnife.unbind in onDestroy.
 */
package com.robot.td.minirobot.ui.fragment.tutorial;

import android.view.View;

import butterknife.ButterKnife;

import com.robot.td.minirobot.R;

public class CHVideoFragment$$ViewBinder<T extends com.robot.td.minirobot.ui.fragment.tutorial.CHVideoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from source, so the layout must contain all
    // three ids.
    view = finder.findRequiredView(source, R.id.videoImageView, "field 'videoImageView'");
    target.videoImageView = finder.castView(view, R.id.videoImageView, "field 'videoImageView'");
    view = finder.findRequiredView(source, R.id.playBtn, "field 'playBtn'");
    target.playBtn = finder.castView(view, R.id.playBtn, "field 'playBtn'");
    view = finder.findRequiredView(source, R.id.playBtnImage, "field 'playBtnImage'");
    target.playBtnImage = finder.castView(view, R.id.playBtnImage, "field 'playBtnImage'");
  }

  @Override public void unbind(T target) {
    target.videoImageView = null;
    target.playBtn = null;
    target.playBtnImage = null;
  }
}
