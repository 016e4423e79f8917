/*
 * Stores nine views of the handle-type picker on the fragment. They are the edit and confirm
 * TextViews, the large preview ImageView with its name and description TextViews, and the four
 * type ImageViews. Each of the six clickable views gets a listener that passes the tapped view to
 * onViewClicked. That one method handles all six and can tell them apart only by the view it
 * receives.
 */
package com.robot.td.minirobot.ui.fragment.control.edit;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.robot.td.minirobot.R;

/**
 * Binds fragment_edit_parts. The four handle types and both buttons go to onViewClicked, each
 * through a listener that ignores rapid repeat clicks.
 */
public class SelectHandleIconFragment$$ViewBinder<T extends SelectHandleIconFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description names both the field and the method, so both appear in the error if tv_edit
    // is missing.
    view = finder.findRequiredView(source, R.id.tv_edit, "field 'mEditBtn' and method 'onViewClicked'");
    target.mEditBtn = finder.<TextView>castView(view, R.id.tv_edit, "field 'mEditBtn'");
    // The debounce gate is shared with every other DebouncingOnClickListener. A tap on a type
    // image right after Edit is dropped until the main thread runs the re-enable step posted to
    // the view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_confirm, "field 'mConfirmBtn' and method 'onViewClicked'");
    target.mConfirmBtn = finder.<TextView>castView(view, R.id.tv_confirm, "field 'mConfirmBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // The preview, the name and the description are only stored. They have no click handler.
    view = finder.findRequiredView(source, R.id.imageView_below, "field 'mImageViewBelow'");
    target.mImageViewBelow = finder.<ImageView>castView(view, R.id.imageView_below, "field 'mImageViewBelow'");
    view = finder.findRequiredView(source, R.id.tv_handshan_name, "field 'mTvHandshanName'");
    target.mTvHandshanName = finder.<TextView>castView(view, R.id.tv_handshan_name, "field 'mTvHandshanName'");
    view = finder.findRequiredView(source, R.id.tv_des, "field 'mTvDes'");
    target.mTvDes = finder.<TextView>castView(view, R.id.tv_des, "field 'mTvDes'");
    // Each type image is both stored and clickable, so it takes part in both bind steps and in
    // unbind.
    view = finder.findRequiredView(source, R.id.imageView1, "field 'mImageView1' and method 'onViewClicked'");
    target.mImageView1 = finder.<ImageView>castView(view, R.id.imageView1, "field 'mImageView1'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.imageView2, "field 'mImageView2' and method 'onViewClicked'");
    target.mImageView2 = finder.<ImageView>castView(view, R.id.imageView2, "field 'mImageView2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.imageView3, "field 'mImageView3' and method 'onViewClicked'");
    target.mImageView3 = finder.<ImageView>castView(view, R.id.imageView3, "field 'mImageView3'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.imageView4, "field 'mImageView4' and method 'onViewClicked'");
    target.mImageView4 = finder.<ImageView>castView(view, R.id.imageView4, "field 'mImageView4'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  /**
   * Called through ButterKnife.unbind in onDestroyView, so the view fields are null afterwards.
   */
  @Override
  public void unbind(T target) {
    // All nine fields are nulled, including the three with no click handler. The listeners
    // themselves stay on the views.
    target.mEditBtn = null;
    target.mConfirmBtn = null;
    target.mImageViewBelow = null;
    target.mTvHandshanName = null;
    target.mTvDes = null;
    target.mImageView1 = null;
    target.mImageView2 = null;
    target.mImageView3 = null;
    target.mImageView4 = null;
  }
}
