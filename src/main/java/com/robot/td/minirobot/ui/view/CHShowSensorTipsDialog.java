/*
 * Shows a tips dialog with no title bar from its layout and returns it already showing. Its close
 * button is the only control wired here, and it just dismisses the dialog.
 */
package com.robot.td.minirobot.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.robot.td.minirobot.R;

/**
 * The tip on sensor blocks shown when a program page opens.
 */
public class CHShowSensorTipsDialog {

    public static Dialog showTips(Activity activity) {
        // final so that the click listener below can capture the dialog and dismiss it.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ch_show_sensor_tips_dialog);
        dialog.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }
}
