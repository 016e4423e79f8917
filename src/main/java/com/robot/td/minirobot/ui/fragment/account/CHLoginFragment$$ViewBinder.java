/*
 * Butter Knife binder for the login fragment. bind first lets the parent binder attach its own
 * views, then finds each of this fragment's six views by resource id and casts it into the
 * matching public field of the target. findRequiredView fails when a view is absent from the
 * layout, so the ids and field types must stay in step with the layout. unbind runs the parent's
 * unbind, then nulls the same fields so the fragment no longer holds the views.
 */
package com.robot.td.minirobot.ui.fragment.account;

import android.view.View;

import butterknife.ButterKnife;

import com.robot.td.minirobot.R;

// Generated code from Butter Knife. Do not modify!
public class CHLoginFragment$$ViewBinder<T extends com.robot.td.minirobot.ui.fragment.account.CHLoginFragment> extends com.robot.td.minirobot.ui.fragment.account.CHPhoneFormatFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent binder runs first so inherited fields are set before this class's own fields.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.wechatBtn, "field 'wechatBtn'");
    target.wechatBtn = finder.castView(view, R.id.wechatBtn, "field 'wechatBtn'");
    view = finder.findRequiredView(source, R.id.qqBtn, "field 'qqBtn'");
    target.qqBtn = finder.castView(view, R.id.qqBtn, "field 'qqBtn'");
    view = finder.findRequiredView(source, R.id.loginBtn, "field 'loginBtn'");
    target.loginBtn = finder.castView(view, R.id.loginBtn, "field 'loginBtn'");
    view = finder.findRequiredView(source, R.id.regBtn, "field 'regBtn'");
    target.regBtn = finder.castView(view, R.id.regBtn, "field 'regBtn'");
    view = finder.findRequiredView(source, R.id.passwordEditText, "field '_passwordEditText'");
    target._passwordEditText = finder.castView(view, R.id.passwordEditText, "field '_passwordEditText'");
    view = finder.findRequiredView(source, R.id.forgotPassword, "field '_forgotPassword'");
    target._forgotPassword = finder.castView(view, R.id.forgotPassword, "field '_forgotPassword'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.wechatBtn = null;
    target.qqBtn = null;
    target.loginBtn = null;
    target.regBtn = null;
    target._passwordEditText = null;
    target._forgotPassword = null;
  }
}
