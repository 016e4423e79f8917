/*
 * Binds the register screen: the account row through the inherited binder, then the password, its
 * confirmation, the nickname and the register and login buttons. The account-row fields are the
 * ones updateFormat and isInputValid read. A register layout without them fails at bind rather
 * than when those run.
 */
package com.robot.td.minirobot.ui.fragment.account;

import android.view.View;

import butterknife.ButterKnife;

import com.robot.td.minirobot.R;

// Generated code from Butter Knife. Do not modify!
public class CHRegisterFragment$$ViewBinder<T extends com.robot.td.minirobot.ui.fragment.account.CHRegisterFragment> extends com.robot.td.minirobot.ui.fragment.account.CHPhoneFormatFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The inherited bind runs before the register fields. An error about a missing account-row id
    // therefore comes before any about a register id.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.passwordEditText, "field '_passwordEditText'");
    target._passwordEditText = finder.castView(view, R.id.passwordEditText, "field '_passwordEditText'");
    view = finder.findRequiredView(source, R.id.confirmEditText, "field '_confirmEditText'");
    target._confirmEditText = finder.castView(view, R.id.confirmEditText, "field '_confirmEditText'");
    view = finder.findRequiredView(source, R.id.nickNameEditText, "field '_nickNameEditText'");
    target._nickNameEditText = finder.castView(view, R.id.nickNameEditText, "field '_nickNameEditText'");
    view = finder.findRequiredView(source, R.id.regBtn, "field '_regBtn'");
    target._regBtn = finder.castView(view, R.id.regBtn, "field '_regBtn'");
    view = finder.findRequiredView(source, R.id.loginBtn, "field '_loginBtn'");
    target._loginBtn = finder.castView(view, R.id.loginBtn, "field '_loginBtn'");
  }

  @Override public void unbind(T target) {
    // Mirrors bind: the parent's fields are cleared first, then the five added here.
    super.unbind(target);

    target._passwordEditText = null;
    target._confirmEditText = null;
    target._nickNameEditText = null;
    target._regBtn = null;
    target._loginBtn = null;
  }
}
