/*
 * Binds the new-password screen: the password field, its confirmation and the confirm button. It
 * implements ViewBinder directly instead of extending the account-row binder, so this layout needs
 * no account field, zone button or switch.
 */
package com.robot.td.minirobot.ui.fragment.account;

import android.view.View;

import butterknife.ButterKnife;

import com.robot.td.minirobot.R;

// Generated code from Butter Knife. Do not modify!
public class CHUpdatePasswordFragment$$ViewBinder<T extends com.robot.td.minirobot.ui.fragment.account.CHUpdatePasswordFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.passwordEditText, "field '_passwordEditText'");
    target._passwordEditText = finder.castView(view, R.id.passwordEditText, "field '_passwordEditText'");
    view = finder.findRequiredView(source, R.id.confirmEditText, "field '_confirmEditText'");
    target._confirmEditText = finder.castView(view, R.id.confirmEditText, "field '_confirmEditText'");
    view = finder.findRequiredView(source, R.id.confirmBtn, "field '_confirmBtn'");
    target._confirmBtn = finder.castView(view, R.id.confirmBtn, "field '_confirmBtn'");
  }

  /**
   * Each field is nulled. bind set no listener, so there is nothing else to undo.
   */
  @Override public void unbind(T target) {
    target._passwordEditText = null;
    target._confirmEditText = null;
    target._confirmBtn = null;
  }
}
