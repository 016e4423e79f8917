/*
 * Copies the menu screen's views from a layout source onto the activity's public fields, and
 * clears them again later. bind runs the superclass binder first, then looks up each view by id as
 * a required view and casts it to the field's declared type. unbind calls the superclass and then
 * nulls the same fields, so the activity keeps no view references once its views are gone.
 */
package com.robot.td.minirobot.ui.activity;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.activity.bg.CHBGSlideMenuActivity$$ViewBinder;
import com.robot.td.minirobot.ui.view.FontTextView;

/**
 * The type parameter T limits the target to the menu activity or a subclass, so each field
 * assignment is checked against that activity's declared field types.
 */
public class CHAllMenuActivity$$ViewBinder<T extends CHAllMenuActivity> extends CHBGSlideMenuActivity$$ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // The superclass binds the inherited slide-menu views first, so those fields are set
        // before this class's own lookups run.
        super.bind(finder, target, source);

        View view;
        // findRequiredView fails when the id is absent from source, and the quoted field name is
        // the text used in that failure message. castView uses the same description if the found
        // view does not match the field type.
        view = finder.findRequiredView(source, R.id.qrCodeBtn, "field 'mQRCodeBtn'");
        target.mQRCodeBtn = finder.castView(view, R.id.qrCodeBtn, "field 'mQRCodeBtn'");
        view = finder.findRequiredView(source, R.id.courseBtn, "field 'mCourseBtn'");
        target.mCourseBtn = finder.castView(view, R.id.courseBtn, "field 'mCourseBtn'");
        view = finder.findRequiredView(source, R.id.teachBtn, "field 'mTeachBtn'");
        target.mTeachBtn = finder.castView(view, R.id.teachBtn, "field 'mTeachBtn'");
        view = finder.findRequiredView(source, R.id.teachBtnIcon, "field 'teachBtnIcon'");
        target.teachBtnIcon = finder.castView(view, R.id.teachBtnIcon, "field 'teachBtnIcon'");
        view = finder.findRequiredView(source, R.id.problemText, "field 'problemText'");
        target.problemText = finder.castView(view, R.id.problemText, "field 'problemText'");
        view = finder.findRequiredView(source, R.id.quickStartBtn, "field 'mQuickStartBtn'");
        target.mQuickStartBtn = finder.castView(view, R.id.quickStartBtn, "field 'mQuickStartBtn'");
        view = finder.findRequiredView(source, R.id.aiBtn, "field 'mAIBtn'");
        target.mAIBtn = finder.castView(view, R.id.aiBtn, "field 'mAIBtn'");
        view = finder.findRequiredView(source, R.id.switchingkitBtn, "field 'mSwitchingkitBtn'");
        target.mSwitchingkitBtn = finder.castView(view, R.id.switchingkitBtn, "field 'mSwitchingkitBtn'");
        view = finder.findRequiredView(source, R.id.menuBG, "field 'menuBG'");
        target.menuBG = finder.castView(view, R.id.menuBG, "field 'menuBG'");
        view = finder.findRequiredView(source, R.id.operationBG, "field 'operationBG'");
        target.operationBG = finder.castView(view, R.id.operationBG, "field 'operationBG'");
        view = finder.findRequiredView(source, R.id.buildBtn, "field 'buildBtn'");
        target.buildBtn = finder.castView(view, R.id.buildBtn, "field 'buildBtn'");
        view = finder.findRequiredView(source, R.id.programBtn, "field 'programBtn'");
        target.programBtn = finder.castView(view, R.id.programBtn, "field 'programBtn'");
        view = finder.findRequiredView(source, R.id.controlBtn, "field 'controlBtn'");
        target.controlBtn = finder.castView(view, R.id.controlBtn, "field 'controlBtn'");
        view = finder.findRequiredView(source, R.id.videoBtn, "field 'videoBtn'");
        target.videoBtn = finder.castView(view, R.id.videoBtn, "field 'videoBtn'");
      }

  @Override public void unbind(T target) {
    super.unbind(target);

    // This list matches the fields set in bind. A field added there needs a null here too, or the
    // activity keeps a stale view after unbind.
    target.mQRCodeBtn = null;
    target.mCourseBtn = null;
    target.mTeachBtn = null;
    target.teachBtnIcon = null;
    target.problemText = null;
    target.mQuickStartBtn = null;
    target.mAIBtn = null;
    target.mSwitchingkitBtn = null;
    target.menuBG = null;
    target.operationBG = null;
    target.buildBtn = null;
    target.programBtn = null;
    target.controlBtn = null;
    target.videoBtn = null;
  }
}
