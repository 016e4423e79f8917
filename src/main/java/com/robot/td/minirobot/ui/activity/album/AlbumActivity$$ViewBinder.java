package com.robot.td.minirobot.ui.activity.album;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.view.RouletteSelectionView;

/**
 * Binds the roulette and the click on iv_edit, the title bar's edit button. Both views are
 * required, so the layout must have them.
 */
public class AlbumActivity$$ViewBinder<T extends AlbumActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rsv_menu, "field 'mRsvSettings'");
    target.mRsvSettings = finder.<RouletteSelectionView>castView(view, R.id.rsv_menu, "field 'mRsvSettings'");
    view = finder.findRequiredView(source, R.id.iv_edit, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mRsvSettings = null;
  }
}
