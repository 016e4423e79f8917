/*
 * Copies the five views of the my-info layout into the fragment's underscore fields and clears
 * them again in unbind. A missing id stops bind with an exception and leaves the later fields
 * unset. No listener is attached here. The fragment's initViews writes the user id into
 * _userIdText and its initData sets plain click listeners on the four buttons, and both rely on
 * these fields being bound.
 */
package com.robot.td.minirobot.ui.fragment.account;

import android.view.View;

import butterknife.ButterKnife;

import com.robot.td.minirobot.R;

// Generated code from Butter Knife. Do not modify!
public class CHMineInfoFragment$$ViewBinder<T extends com.robot.td.minirobot.ui.fragment.account.CHMineInfoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.userIdText, "field '_userIdText'");
    target._userIdText = finder.castView(view, R.id.userIdText, "field '_userIdText'");
    view = finder.findRequiredView(source, R.id.bindPhoneBtn, "field '_bindPhoneBtn'");
    target._bindPhoneBtn = finder.castView(view, R.id.bindPhoneBtn, "field '_bindPhoneBtn'");
    view = finder.findRequiredView(source, R.id.bindEmailBtn, "field '_bindEmailBtn'");
    target._bindEmailBtn = finder.castView(view, R.id.bindEmailBtn, "field '_bindEmailBtn'");
    view = finder.findRequiredView(source, R.id.changePasswordBtn, "field '_changePasswordBtn'");
    target._changePasswordBtn = finder.castView(view, R.id.changePasswordBtn, "field '_changePasswordBtn'");
    view = finder.findRequiredView(source, R.id.logoutBtn, "field '_logoutBtn'");
    target._logoutBtn = finder.castView(view, R.id.logoutBtn, "field '_logoutBtn'");
  }

  /**
   * After this, any call from initViews or initData on these fields would hit null.
   */
  @Override public void unbind(T target) {
    target._userIdText = null;
    target._bindPhoneBtn = null;
    target._bindEmailBtn = null;
    target._changePasswordBtn = null;
    target._logoutBtn = null;
  }
}
