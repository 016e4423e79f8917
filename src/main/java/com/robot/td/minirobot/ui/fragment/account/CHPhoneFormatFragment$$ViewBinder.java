/*
 * Binds the account row of the login, register and verify screens. The verify and register binders
 * extend this one and call its bind and unbind before their own.
 */
package com.robot.td.minirobot.ui.fragment.account;

import android.view.View;

import butterknife.ButterKnife;

import com.robot.td.minirobot.R;

// Generated code from Butter Knife. Do not modify!
public class CHPhoneFormatFragment$$ViewBinder<T extends com.robot.td.minirobot.ui.fragment.account.CHPhoneFormatFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.accountEditText, "field '_accountEditText'");
    target._accountEditText = finder.castView(view, R.id.accountEditText, "field '_accountEditText'");
    view = finder.findRequiredView(source, R.id.zoneBtn, "field 'mZoneBtn'");
    target.mZoneBtn = finder.castView(view, R.id.zoneBtn, "field 'mZoneBtn'");
    view = finder.findRequiredView(source, R.id.changeBtn, "field 'mChangeBtn'");
    // There is no cast because the field is a plain View. updateFormat sets its text only when it
    // is a TextView.
    target.mChangeBtn = view;
  }

  @Override public void unbind(T target) {
    target._accountEditText = null;
    target.mZoneBtn = null;
    target.mChangeBtn = null;
  }
}
