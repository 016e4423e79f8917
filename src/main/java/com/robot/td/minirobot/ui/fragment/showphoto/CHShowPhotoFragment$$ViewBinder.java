/*
 * Hooks CHShowPhotoFragment's five view fields up to the views of its inflated layout in bind, and
 * sets all five back to null in unbind.
 */
package com.robot.td.minirobot.ui.fragment.showphoto;

import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.robot.td.minirobot.R;

/**
 * Binds the pager, the prev/next buttons, the seek bar and the page label of
 * ch_fragment_showphoto. Each is required, so binding fails naming the field the layout lacks.
 */
public class CHShowPhotoFragment$$ViewBinder<T extends CHShowPhotoFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each field takes two steps: findRequiredView looks the id up in source, then castView gives
    // the view the field's type; the quoted text is the name an error reports.
    view = finder.findRequiredView(source, R.id.vp_construst, "field 'mVpConstrust'");
    // CHScaleRecyclerView has no import, so it resolves within this package.
    target.mVpConstrust = finder.<CHScaleRecyclerView>castView(view, R.id.vp_construst, "field 'mVpConstrust'");
    view = finder.findRequiredView(source, R.id.preBtn, "field 'mPreBtn'");
    target.mPreBtn = finder.<SimpleDraweeView>castView(view, R.id.preBtn, "field 'mPreBtn'");
    view = finder.findRequiredView(source, R.id.nextBtn, "field 'mNextBtn'");
    target.mNextBtn = finder.<SimpleDraweeView>castView(view, R.id.nextBtn, "field 'mNextBtn'");
    view = finder.findRequiredView(source, R.id.sb_indicator, "field 'mSbIndicator'");
    target.mSbIndicator = finder.<AppCompatSeekBar>castView(view, R.id.sb_indicator, "field 'mSbIndicator'");
    view = finder.findRequiredView(source, R.id.tv_indicator, "field 'mTvIndicator'");
    target.mTvIndicator = finder.<TextView>castView(view, R.id.tv_indicator, "field 'mTvIndicator'");
  }

  @Override
  public void unbind(T target) {
    // Clearing every field set in bind keeps the fragment from holding views once unbound.
    target.mVpConstrust = null;
    target.mPreBtn = null;
    target.mNextBtn = null;
    target.mSbIndicator = null;
    target.mTvIndicator = null;
  }
}
