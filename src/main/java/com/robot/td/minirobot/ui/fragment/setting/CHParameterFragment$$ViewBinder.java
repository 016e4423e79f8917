/*
 * Copies fourteen views from an inflated layout into the matching public fields of a
 * CHParameterFragment, and later sets those same fields back to null. bind looks up each id in the
 * source through the Finder, then casts the found view to the field's declared type before
 * assigning it. unbind clears the same fields in the same order. bind must run before the fragment
 * touches any of these fields. When a view is added or removed, the field lists in both methods
 * have to change together.
 */
package com.robot.td.minirobot.ui.fragment.setting;

import android.view.View;

import butterknife.ButterKnife;

import com.robot.td.minirobot.R;

public class CHParameterFragment$$ViewBinder<T extends CHParameterFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The third argument of each call only labels the target field in the error raised when an id is
   * missing from the layout or its view cannot be cast. That is why the userAgreement id carries
   * the label mUserAgreement.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One scratch variable is reused for every lookup, and each value is consumed by the cast on
    // the next line.
    View view;
    view = finder.findRequiredView(source, R.id.debugBtn, "field 'debugBtn'");
    target.debugBtn = finder.castView(view, R.id.debugBtn, "field 'debugBtn'");
    view = finder.findRequiredView(source, R.id.slider, "field 'slider'");
    target.slider = finder.castView(view, R.id.slider, "field 'slider'");
    view = finder.findRequiredView(source, R.id.version, "field 'version'");
    target.version = finder.castView(view, R.id.version, "field 'version'");
    view = finder.findRequiredView(source, R.id.bleRange, "field 'bleRange'");
    target.bleRange = finder.castView(view, R.id.bleRange, "field 'bleRange'");
    view = finder.findRequiredView(source, R.id.educationOption, "field 'educationOption'");
    target.educationOption = finder.castView(view, R.id.educationOption, "field 'educationOption'");
    view = finder.findRequiredView(source, R.id.theme0, "field 'theme0'");
    target.theme0 = finder.castView(view, R.id.theme0, "field 'theme0'");
    view = finder.findRequiredView(source, R.id.theme1, "field 'theme1'");
    target.theme1 = finder.castView(view, R.id.theme1, "field 'theme1'");
    view = finder.findRequiredView(source, R.id.theme2, "field 'theme2'");
    target.theme2 = finder.castView(view, R.id.theme2, "field 'theme2'");
    view = finder.findRequiredView(source, R.id.theme3, "field 'theme3'");
    target.theme3 = finder.castView(view, R.id.theme3, "field 'theme3'");
    view = finder.findRequiredView(source, R.id.theme4, "field 'theme4'");
    target.theme4 = finder.castView(view, R.id.theme4, "field 'theme4'");
    view = finder.findRequiredView(source, R.id.theme5, "field 'theme5'");
    target.theme5 = finder.castView(view, R.id.theme5, "field 'theme5'");
    view = finder.findRequiredView(source, R.id.theme6, "field 'theme6'");
    target.theme6 = finder.castView(view, R.id.theme6, "field 'theme6'");
    view = finder.findRequiredView(source, R.id.userAgreement, "field 'mUserAgreement'");
    target.mUserAgreement = finder.castView(view, R.id.userAgreement, "field 'mUserAgreement'");
    view = finder.findRequiredView(source, R.id.privacyPolicy, "field 'mPrivacyPolicy'");
    target.mPrivacyPolicy = finder.castView(view, R.id.privacyPolicy, "field 'mPrivacyPolicy'");
  }

  /**
   * Reached through ButterKnife.unbind in the fragment's onDestroy, so the fragment stops holding
   * views from the destroyed layout.
   */
  @Override
  public void unbind(T target) {
    target.debugBtn = null;
    target.slider = null;
    target.version = null;
    target.bleRange = null;
    target.educationOption = null;
    target.theme0 = null;
    target.theme1 = null;
    target.theme2 = null;
    target.theme3 = null;
    target.theme4 = null;
    target.theme5 = null;
    target.theme6 = null;
    target.mUserAgreement = null;
    target.mPrivacyPolicy = null;
  }
}
