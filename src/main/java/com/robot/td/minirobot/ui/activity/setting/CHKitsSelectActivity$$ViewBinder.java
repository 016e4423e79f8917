/*
 * Finds the four views this activity needs by id, casts each one to its field's type and assigns
 * it; findRequiredView fails when an id is missing from the layout. unbind nulls the same four
 * fields so the activity stops holding views once the binding is released.
 */
package com.robot.td.minirobot.ui.activity.setting;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.robot.td.minirobot.R;

public class CHKitsSelectActivity$$ViewBinder<T extends CHKitsSelectActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.mRecyclerView = finder.castView(finder.findRequiredView(source, R.id.kitsRecyclerView, "field 'mRecyclerView'"), R.id.kitsRecyclerView, "field 'mRecyclerView'");
        target.mActiveEditText = finder.castView(finder.findRequiredView(source, R.id.activeEditText, "field 'mActiveEditText'"), R.id.activeEditText, "field 'mActiveEditText'");
        target.mScanBtn = finder.castView(finder.findRequiredView(source, R.id.scanBtn, "field 'mScanBtn'"), R.id.scanBtn, "field 'mScanBtn'");
        target.mHandImage = finder.castView(finder.findRequiredView(source, R.id.handImage, "field 'mHandImage'"), R.id.handImage, "field 'mHandImage'");
    }

    @Override
    public void unbind(T target) {
        // Must clear the same fields bind sets; a field left out here would keep its view
        // referenced.
        target.mRecyclerView = null;
        target.mActiveEditText = null;
        target.mScanBtn = null;
        target.mHandImage = null;
    }
}
