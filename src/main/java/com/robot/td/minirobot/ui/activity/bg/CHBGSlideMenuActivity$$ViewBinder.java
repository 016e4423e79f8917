/*
 * Looks up the three FrameLayouts of the slide-menu activity's layout by resource id and stores
 * them in its public fields in bind, then clears the same fields in unbind. findRequiredView
 * throws, naming the field, when an id is missing from the view tree, so the layout must contain
 * fg_menu, fg_menu_bg and contentFrameLayout.
 */
package com.robot.td.minirobot.ui.activity.bg;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.robot.td.minirobot.R;

public class CHBGSlideMenuActivity$$ViewBinder<T extends CHBGSlideMenuActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fg_menu, "field 'mFrameLayoutMenu'");
    target.mFrameLayoutMenu = finder.castView(view, R.id.fg_menu, "field 'mFrameLayoutMenu'");
    view = finder.findRequiredView(source, R.id.fg_menu_bg, "field 'mFrameLayoutMenuBG'");
    target.mFrameLayoutMenuBG = finder.castView(view, R.id.fg_menu_bg, "field 'mFrameLayoutMenuBG'");
    view = finder.findRequiredView(source, R.id.contentFrameLayout, "field 'contentFrameLayout'");
    target.contentFrameLayout = finder.castView(view, R.id.contentFrameLayout, "field 'contentFrameLayout'");
  }

  /**
   * After this the activity holds no references to these views, and the fields must not be used
   * until bind runs again.
   */
  @Override public void unbind(T target) {
    target.mFrameLayoutMenu = null;
    target.mFrameLayoutMenuBG = null;
    target.contentFrameLayout = null;
  }
}
