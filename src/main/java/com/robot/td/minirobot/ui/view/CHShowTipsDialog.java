/*
 * Shows a message dialog with two buttons on the ch_show_two_option_dialog layout, filling the
 * title and both buttons with caller strings. Each button dismisses the dialog and then calls its
 * own listener method, when a listener was given. The shown dialog is returned.
 */
package com.robot.td.minirobot.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.robot.td.minirobot.R;

/**
 * A message with a left and a right button, texts given by the caller. A tap closes the dialog
 * first.
 */
public class CHShowTipsDialog {

    public interface LeftBtnOrRightBtnClickListener {
        void onLeftBtnClick();

        void onRightBtnClick();
    }

    /**
     * listener may be null; then both buttons only close the dialog.
     */
    public static Dialog showTipsDialog(Activity activity, String message, String leftText, String rightText, final LeftBtnOrRightBtnClickListener listener) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ch_show_two_option_dialog);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(message);
        TextView left = dialog.findViewById(R.id.dialog_left);
        TextView right = dialog.findViewById(R.id.dialog_right);
        left.setText(leftText);
        right.setText(rightText);
        // No cancel listener is set, so closing with the back key or an outside touch reaches
        // neither callback.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so a dialog the listener opens
                // appears after this one has closed.
                dialog.dismiss();
                if (listener != null) {
                    listener.onLeftBtnClick();
                }
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onRightBtnClick();
                }
            }
        });
        dialog.show();
        return dialog;
    }
}
