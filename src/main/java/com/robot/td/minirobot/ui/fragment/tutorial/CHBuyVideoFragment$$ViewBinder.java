/*
 * Binds the five views of the fragment's layout to its annotated fields and clears them again.
 * bind looks up each id in source, casts the view to the field's declared type and stores it on
 * target. unbind nulls the same five fields so the fragment holds no views after teardown.
 */
package com.robot.td.minirobot.ui.fragment.tutorial;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.robot.td.minirobot.R;

public class CHBuyVideoFragment$$ViewBinder<T extends CHBuyVideoFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted text names the field and is used only to describe the failure when the id is
        // missing or the view has the wrong type.
        view = finder.findRequiredView(source, R.id.videoImageView, "field '_videoImageView'");
        target._videoImageView = (SimpleDraweeView) finder.castView(view, R.id.videoImageView, "field '_videoImageView'");
        view = finder.findRequiredView(source, R.id.infoMsg, "field '_infoMsg'");
        target._infoMsg = (TextView) finder.castView(view, R.id.infoMsg, "field '_infoMsg'");
        view = finder.findRequiredView(source, R.id.payBtn, "field '_payBtn'");
        target._payBtn = (TextView) finder.castView(view, R.id.payBtn, "field '_payBtn'");
        view = finder.findRequiredView(source, R.id.codeBtn, "field '_codeBtn'");
        target._codeBtn = (TextView) finder.castView(view, R.id.codeBtn, "field '_codeBtn'");
        view = finder.findRequiredView(source, R.id.qrCodeBtn, "field '_qrCodeBtn'");
        target._qrCodeBtn = (ImageView) finder.castView(view, R.id.qrCodeBtn, "field '_qrCodeBtn'");
    }

    @Override
    public void unbind(T target) {
        target._videoImageView = null;
        target._infoMsg = null;
        target._payBtn = null;
        target._codeBtn = null;
        target._qrCodeBtn = null;
    }
}
