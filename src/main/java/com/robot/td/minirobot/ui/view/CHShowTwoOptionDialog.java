/*
 * Shows the same two-button layout as a fixed choice, picking the title and button texts from
 * string resources by type. A button dismisses the dialog, then reports left or right to the
 * listener. The shown dialog is returned.
 */
package com.robot.td.minirobot.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.robot.td.minirobot.R;

/**
 * A choice of two: type 0 the 2D or the 3D manual, type 1 the model's own setup or the user's.
 * A choice closes the dialog first.
 */
public class CHShowTwoOptionDialog {

    /**
     * Its method names differ from CHShowTipsDialog's interface of the same name, so a listener
     * written for one can't be passed to the other.
     */
    public interface LeftBtnOrRightBtnClickListener {
        void onLeftClick();

        void onRightClick();
    }

    /**
     * Only type 0 selects the _0 strings; every other value, such as 1 or 7, selects the _1
     * strings.
     */
    public static Dialog showTwoOptionDialog(Activity activity, int type, final LeftBtnOrRightBtnClickListener listener) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ch_show_two_option_dialog);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(type == 0 ? R.string.view_dialog_two_option_title_0 : R.string.view_dialog_two_option_title_1);
        TextView left = dialog.findViewById(R.id.dialog_left);
        TextView right = dialog.findViewById(R.id.dialog_right);
        left.setText(type == 0 ? R.string.view_dialog_two_option_left_0 : R.string.view_dialog_two_option_left_1);
        right.setText(type == 0 ? R.string.view_dialog_two_option_right_0 : R.string.view_dialog_two_option_right_1);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss first, then notify; with a null listener the buttons only close the
                // dialog.
                dialog.dismiss();
                if (listener != null) {
                    listener.onLeftClick();
                }
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onRightClick();
                }
            }
        });
        // Leaving with the back key closes the dialog without calling either listener method.
        dialog.show();
        return dialog;
    }
}
