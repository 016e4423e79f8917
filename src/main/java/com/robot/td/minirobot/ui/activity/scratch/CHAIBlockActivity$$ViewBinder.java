/*
 * Binds five views of the activity's layout into its public fields after the parent binder has
 * bound its own, and clears them again on unbind. Each view is looked up as required, so a layout
 * without one of these ids makes bind fail with the quoted field name in its message.
 */
package com.robot.td.minirobot.ui.activity.scratch;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.cameraview.CameraView;
import com.robot.td.minirobot.R;

public class CHAIBlockActivity$$ViewBinder<T extends CHAIBlockActivity> extends CHBlockActivity$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // The parent binds its views first, so fields from both classes are set before the
        // activity's init methods read them.
        super.bind(finder, target, source);
        View view;
        view = finder.findRequiredView(source, R.id.aiTip, "field 'mAiTip'");
        target.mAiTip = finder.castView(view, R.id.aiTip, "field 'mAiTip'");
        view = finder.findRequiredView(source, R.id.aiList, "field 'mAiList'");
        target.mAiList = finder.castView(view, R.id.aiList, "field 'mAiList'");
        view = finder.findRequiredView(source, R.id.unfoldVerticalBtn, "field 'mUnfoldBtn'");
        target.mUnfoldBtn = finder.castView(view, R.id.unfoldVerticalBtn, "field 'mUnfoldBtn'");
        view = finder.findRequiredView(source, R.id.operateBtn, "field 'mOperateBtn'");
        target.mOperateBtn = finder.castView(view, R.id.operateBtn, "field 'mOperateBtn'");
        view = finder.findRequiredView(source, R.id.camera, "field 'mCameraView'");
        target.mCameraView = finder.castView(view, R.id.camera, "field 'mCameraView'");
    }

    @Override
    public void unbind(T target) {
        // The parent clears its own fields first, and this class then nulls the five it added;
        // each view is released, not just the ones this class used.
        super.unbind(target);
        target.mAiTip = null;
        target.mAiList = null;
        target.mUnfoldBtn = null;
        target.mOperateBtn = null;
        target.mCameraView = null;
    }
}
