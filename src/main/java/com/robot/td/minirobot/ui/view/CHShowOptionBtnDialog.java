/*
 * Builds a dialog with no title bar, titled with the model's title, and shows or hides its option
 * buttons from the support flag and the model's data. It shows the dialog and returns it, so the
 * caller can still dismiss it. One click handler serves the four options and the close button: it
 * always dismisses first and then dispatches by view id to the listener.
 */
package com.robot.td.minirobot.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.model.bean.ModelBean;

/**
 * What to do with a model: control (when the robot supports it), program, build (models with a
 * manual, not local ones) and share (models with a video link). A choice closes the dialog first.
 */
public class CHShowOptionBtnDialog {

    public interface OptionBtnClickListener {
        void onControlClick();

        void onProgramClick();

        void onBuildClick();

        void onShareClick();
    }

    /**
     * model must not be null, because its title and fields are read at once; listener may be null.
     */
    public static Dialog showOptionBtnDialog(Activity activity, ModelBean model, boolean supportControl, final OptionBtnClickListener listener) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ch_show_option_btn_dialog);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(model.getTitle());
        View control = dialog.findViewById(R.id.dialog_control);
        View program = dialog.findViewById(R.id.dialog_program);
        View build = dialog.findViewById(R.id.dialog_build);
        View share = dialog.findViewById(R.id.dialog_share);
        // Only control, build and share get a visibility here, so program always keeps its layout
        // visibility.
        control.setVisibility(supportControl ? View.VISIBLE : View.GONE);
        // Build is hidden when hasNoJson() is true.
        build.setVisibility(model.hasNoJson() ? View.GONE : View.VISIBLE);
        // Share depends only on null: an empty subtitle still shows the button.
        share.setVisibility(model.getSubtitle() != null ? View.VISIBLE : View.GONE);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the null check means every button closes the dialog, even
                // without a listener.
                dialog.dismiss();
                if (listener == null) {
                    return;
                }
                // The close button's id matches none of the branches, so it only dismisses.
                int id = v.getId();
                if (id == R.id.dialog_control) {
                    listener.onControlClick();
                } else if (id == R.id.dialog_program) {
                    listener.onProgramClick();
                } else if (id == R.id.dialog_build) {
                    listener.onBuildClick();
                } else if (id == R.id.dialog_share) {
                    listener.onShareClick();
                }
            }
        };
        control.setOnClickListener(click);
        program.setOnClickListener(click);
        build.setOnClickListener(click);
        share.setOnClickListener(click);
        dialog.findViewById(R.id.dialog_close).setOnClickListener(click);
        dialog.show();
        return dialog;
    }
}
