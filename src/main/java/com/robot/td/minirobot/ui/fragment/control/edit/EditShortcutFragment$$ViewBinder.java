/*
 * Reads sixteen views of the shortcut editor from source and stores them on the fragment. For each
 * of the three ports it reads the LockView switch and then the two TextViews, then the six
 * shortcut ImageViews and the OK TextView. A view of the wrong type for its field fails the cast
 * during bind.
 */
package com.robot.td.minirobot.ui.fragment.control.edit;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.view.LockView;

/**
 * Binds fragment_edit_shortcut: each port's switch, gear and direction field, the six shortcut
 * buttons and OK. Every id is required; the fragment sets the click listeners itself.
 */
public class EditShortcutFragment$$ViewBinder<T extends EditShortcutFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Port 1's switch is read before its fields, whereas EditHandleFragment's binder reads all
    // fields before the switches. The order only decides which missing id an error reports first.
    view = finder.findRequiredView(source, R.id.lv_interface1, "field 'mLvInterface1'");
    target.mLvInterface1 = finder.<LockView>castView(view, R.id.lv_interface1, "field 'mLvInterface1'");
    // The _1 and _2 suffixes map to mEtInterfaceN1 and mEtInterfaceN2. For port 3, et_interface3_1
    // goes into mEtInterface31 and et_interface3_2 into mEtInterface32.
    view = finder.findRequiredView(source, R.id.et_interface1_1, "field 'mEtInterface11'");
    target.mEtInterface11 = finder.<TextView>castView(view, R.id.et_interface1_1, "field 'mEtInterface11'");
    view = finder.findRequiredView(source, R.id.et_interface1_2, "field 'mEtInterface12'");
    target.mEtInterface12 = finder.<TextView>castView(view, R.id.et_interface1_2, "field 'mEtInterface12'");
    view = finder.findRequiredView(source, R.id.lv_interface2, "field 'mLvInterface2'");
    target.mLvInterface2 = finder.<LockView>castView(view, R.id.lv_interface2, "field 'mLvInterface2'");
    view = finder.findRequiredView(source, R.id.et_interface2_1, "field 'mEtInterface21'");
    target.mEtInterface21 = finder.<TextView>castView(view, R.id.et_interface2_1, "field 'mEtInterface21'");
    view = finder.findRequiredView(source, R.id.et_interface2_2, "field 'mEtInterface22'");
    target.mEtInterface22 = finder.<TextView>castView(view, R.id.et_interface2_2, "field 'mEtInterface22'");
    view = finder.findRequiredView(source, R.id.lv_interface3, "field 'mLvInterface3'");
    target.mLvInterface3 = finder.<LockView>castView(view, R.id.lv_interface3, "field 'mLvInterface3'");
    view = finder.findRequiredView(source, R.id.et_interface3_1, "field 'mEtInterface31'");
    target.mEtInterface31 = finder.<TextView>castView(view, R.id.et_interface3_1, "field 'mEtInterface31'");
    view = finder.findRequiredView(source, R.id.et_interface3_2, "field 'mEtInterface32'");
    target.mEtInterface32 = finder.<TextView>castView(view, R.id.et_interface3_2, "field 'mEtInterface32'");
    // iv_bt1 to iv_bt6 are the same ids EditModelActivity's binder reads. Each binder looks them
    // up under its own source, and in both binders they get no listener.
    view = finder.findRequiredView(source, R.id.iv_bt1, "field 'mIvBt1'");
    target.mIvBt1 = finder.<ImageView>castView(view, R.id.iv_bt1, "field 'mIvBt1'");
    view = finder.findRequiredView(source, R.id.iv_bt2, "field 'mIvBt2'");
    target.mIvBt2 = finder.<ImageView>castView(view, R.id.iv_bt2, "field 'mIvBt2'");
    view = finder.findRequiredView(source, R.id.iv_bt3, "field 'mIvBt3'");
    target.mIvBt3 = finder.<ImageView>castView(view, R.id.iv_bt3, "field 'mIvBt3'");
    view = finder.findRequiredView(source, R.id.iv_bt4, "field 'mIvBt4'");
    target.mIvBt4 = finder.<ImageView>castView(view, R.id.iv_bt4, "field 'mIvBt4'");
    view = finder.findRequiredView(source, R.id.iv_bt5, "field 'mIvBt5'");
    target.mIvBt5 = finder.<ImageView>castView(view, R.id.iv_bt5, "field 'mIvBt5'");
    view = finder.findRequiredView(source, R.id.iv_bt6, "field 'mIvBt6'");
    target.mIvBt6 = finder.<ImageView>castView(view, R.id.iv_bt6, "field 'mIvBt6'");
    // Like the port views and the shortcut buttons, OK is only stored here.
    view = finder.findRequiredView(source, R.id.tv_confirm, "field 'mTvConfirm'");
    target.mTvConfirm = finder.<TextView>castView(view, R.id.tv_confirm, "field 'mTvConfirm'");
  }

  /**
   * Called through ButterKnife.unbind in onDestroyView, so the view fields are null afterwards.
   */
  @Override
  public void unbind(T target) {
    // Covers every field bind set, sixteen in all. A field added to bind needs its line here too,
    // or the fragment keeps holding that view after it is gone.
    target.mLvInterface1 = null;
    target.mEtInterface11 = null;
    target.mEtInterface12 = null;
    target.mLvInterface2 = null;
    target.mEtInterface21 = null;
    target.mEtInterface22 = null;
    target.mLvInterface3 = null;
    target.mEtInterface31 = null;
    target.mEtInterface32 = null;
    target.mIvBt1 = null;
    target.mIvBt2 = null;
    target.mIvBt3 = null;
    target.mIvBt4 = null;
    target.mIvBt5 = null;
    target.mIvBt6 = null;
    target.mTvConfirm = null;
  }
}
