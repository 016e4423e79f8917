/*
 * Binds the verify screen on top of the account row. super.bind fills the three account-row
 * fields, then the code field, the get-code button and confirm are read. Every id is required.
 */
package com.robot.td.minirobot.ui.fragment.account;

import android.view.View;

import butterknife.ButterKnife;

import com.robot.td.minirobot.R;

// Generated code from Butter Knife. Do not modify!
public class CHPhoneVerifyFragment$$ViewBinder<T extends com.robot.td.minirobot.ui.fragment.account.CHPhoneVerifyFragment> extends com.robot.td.minirobot.ui.fragment.account.CHPhoneFormatFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Running super first means a layout without the account row fails before any verify field is
    // set.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.verifyCodeEditText, "field '_verifyCodeEditText'");
    target._verifyCodeEditText = finder.castView(view, R.id.verifyCodeEditText, "field '_verifyCodeEditText'");
    view = finder.findRequiredView(source, R.id.getVerifyBtn, "field '_getVerifyBtn'");
    target._getVerifyBtn = finder.castView(view, R.id.getVerifyBtn, "field '_getVerifyBtn'");
    view = finder.findRequiredView(source, R.id.confirmBtn, "field '_confirmBtn'");
    target._confirmBtn = finder.castView(view, R.id.confirmBtn, "field '_confirmBtn'");
  }

  @Override public void unbind(T target) {
    // Clears the account-row fields first, then the three added here.
    super.unbind(target);

    target._verifyCodeEditText = null;
    target._getVerifyBtn = null;
    target._confirmBtn = null;
  }
}
