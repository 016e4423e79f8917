/*
 * Attaches a click handler to each of the two mode choices of the activity's layout. Both handlers
 * call click with the tapped view, and nothing is stored on the activity.
 */
package com.robot.td.minirobot.ui.activity.control.edit;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.robot.td.minirobot.R;

/**
 * Both choices of activity_differe_mode go to click, through listeners that ignore rapid repeat
 * clicks. No field is bound.
 */
public class SelectDifferencesMode$$ViewBinder<T extends SelectDifferencesMode> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_differe, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.click(clickedView);
      }
    });
    // From here, click gets the tapped view as its only argument, the one thing that tells the two
    // choices apart.
    view = finder.findRequiredView(source, R.id.iv_no_differe, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.click(clickedView);
      }
    });
  }

  /**
   * Empty because bind sets no field. The listeners stay on the views.
   */
  @Override
  public void unbind(T target) {
  }
}
