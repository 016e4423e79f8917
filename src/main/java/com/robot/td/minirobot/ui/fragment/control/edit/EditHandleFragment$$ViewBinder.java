/*
 * Reads eleven views of the handle editor from source in a fixed order and stores each one on the
 * fragment under its own type: HandshankView1, TextView or LockView. A view whose type differs
 * from its field fails the cast during bind, not at first use. No listener is attached here.
 */
package com.robot.td.minirobot.ui.fragment.control.edit;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.view.HandshankView1;
import com.robot.td.minirobot.ui.view.LockView;

/**
 * Binds fragment_edit_handle: the handle view, the mode and direction field of each of the
 * three ports, their switches and OK. Every id is required.
 */
public class EditHandleFragment$$ViewBinder<T extends EditHandleFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // imageView_top must be a HandshankView1 in the layout. The explicit type argument is the type
    // the view is cast to.
    view = finder.findRequiredView(source, R.id.imageView_top, "field 'mImageViewTop'");
    target.mImageViewTop = finder.<HandshankView1>castView(view, R.id.imageView_top, "field 'mImageViewTop'");
    // Ports run 1 to 3. The ids ending _1 and _2 are the two text fields of one port and land in
    // mEtInterfaceN1 and mEtInterfaceN2. For example, et_interface2_1 becomes mEtInterface21, port
    // 2's first field.
    view = finder.findRequiredView(source, R.id.et_interface1_1, "field 'mEtInterface11'");
    target.mEtInterface11 = finder.<TextView>castView(view, R.id.et_interface1_1, "field 'mEtInterface11'");
    view = finder.findRequiredView(source, R.id.et_interface1_2, "field 'mEtInterface12'");
    target.mEtInterface12 = finder.<TextView>castView(view, R.id.et_interface1_2, "field 'mEtInterface12'");
    view = finder.findRequiredView(source, R.id.et_interface2_1, "field 'mEtInterface21'");
    target.mEtInterface21 = finder.<TextView>castView(view, R.id.et_interface2_1, "field 'mEtInterface21'");
    view = finder.findRequiredView(source, R.id.et_interface2_2, "field 'mEtInterface22'");
    target.mEtInterface22 = finder.<TextView>castView(view, R.id.et_interface2_2, "field 'mEtInterface22'");
    view = finder.findRequiredView(source, R.id.et_interface3_1, "field 'mEtInterface31'");
    target.mEtInterface31 = finder.<TextView>castView(view, R.id.et_interface3_1, "field 'mEtInterface31'");
    view = finder.findRequiredView(source, R.id.et_interface3_2, "field 'mEtInterface32'");
    target.mEtInterface32 = finder.<TextView>castView(view, R.id.et_interface3_2, "field 'mEtInterface32'");
    // Here the switches come after all six text fields. EditShortcutFragment's binder instead
    // reads each port's switch before its fields.
    view = finder.findRequiredView(source, R.id.lv_interface1, "field 'mLvInterface1'");
    target.mLvInterface1 = finder.<LockView>castView(view, R.id.lv_interface1, "field 'mLvInterface1'");
    view = finder.findRequiredView(source, R.id.lv_interface2, "field 'mLvInterface2'");
    target.mLvInterface2 = finder.<LockView>castView(view, R.id.lv_interface2, "field 'mLvInterface2'");
    view = finder.findRequiredView(source, R.id.lv_interface3, "field 'mLvInterface3'");
    target.mLvInterface3 = finder.<LockView>castView(view, R.id.lv_interface3, "field 'mLvInterface3'");
    // OK is only stored. This binder attaches no click handler to it.
    view = finder.findRequiredView(source, R.id.tv_confirm, "field 'mTvConfirm'");
    target.mTvConfirm = finder.<TextView>castView(view, R.id.tv_confirm, "field 'mTvConfirm'");
  }

  /**
   * Called through ButterKnife.unbind in onDestroyView, so the view fields are null afterwards.
   */
  @Override
  public void unbind(T target) {
    target.mImageViewTop = null;
    target.mEtInterface11 = null;
    target.mEtInterface12 = null;
    target.mEtInterface21 = null;
    target.mEtInterface22 = null;
    target.mEtInterface31 = null;
    target.mEtInterface32 = null;
    target.mLvInterface1 = null;
    target.mLvInterface2 = null;
    target.mLvInterface3 = null;
    target.mTvConfirm = null;
  }
}
