/*
 * Shows a tips dialog and reports its closing through CallBack. The close button only dismisses,
 * and the dismiss listener is what calls onClose. Because of that, a button tap, the back key and
 * the caller's own dismiss() all lead to exactly one onClose.
 */
package com.robot.td.minirobot.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.robot.td.minirobot.R;

/**
 * How to scan the kit's QR code; the callback hears when the dialog closes (button or back).
 */
public class CHShowVideoTipsDialog {

    public interface CallBack {
        void onClose();
    }

    public static Dialog show(Activity activity, final CallBack callBack) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ch_show_video_tips_dialog);
        dialog.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // A cancel also dismisses, so this listener runs for a cancel too, and it is the single
        // place where closing is reported.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // callBack may be null; the dialog then just closes.
                if (callBack != null) {
                    callBack.onClose();
                }
            }
        });
        dialog.show();
        return dialog;
    }
}
