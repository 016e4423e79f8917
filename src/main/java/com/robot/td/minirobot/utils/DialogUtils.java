package com.robot.td.minirobot.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The app's common dialogs. Each may be called from any thread: the dialog is built on the main
 * thread, at once when called there. Nothing is shown for an activity that is finishing.
 */
public class DialogUtils {

    public interface CallBack {
        /**
         * The full-screen dialog is built but not shown: inflate the content into parent, then
         * call dialog.show().
         */
        void onDialogCreated(Dialog dialog, ViewGroup parent);
    }

    public interface onSelectCallBack {
        /**
         * The dialog has been dismissed; isLeft tells whether the left button was pressed, else
         * the right one.
         */
        void onSelected(Dialog dialog, boolean isLeft);
    }

    /**
     * A message with an OK button.
     */
    public static void showMessageDialog(final Context context, final String message) {
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing(context)) {
                    return;
                }
                new AlertDialog.Builder(context)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }

    /**
     * showMessageDialog with the text of a string resource.
     */
    public static void showGeneralDialogById(Context context, int resId) {
        showMessageDialog(context, context.getString(resId));
    }

    /**
     * A question (message) with a left and a right button. It can only be closed by a button, so
     * the callback always runs.
     */
    public static void showSelectDialog(final Context context, final String message, final String leftText,
                                        final String rightText, final onSelectCallBack callBack) {
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing(context)) {
                    return;
                }
                final AlertDialog dialog = new AlertDialog.Builder(context)
                        .setMessage(message)
                        .setCancelable(false)
                        .create();
                // The negative button is drawn on the left of the positive one.
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, leftText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (callBack != null) {
                            callBack.onSelected(dialog, true);
                        }
                    }
                });
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, rightText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (callBack != null) {
                            callBack.onSelected(dialog, false);
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Builds a dialog covering the whole screen, with a transparent background and an empty
     * parent for its content, and hands both to the callback (synchronously on the main thread).
     */
    public static void showFullScreenDialog(final Activity activity, final CallBack callBack) {
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                FrameLayout parent = new FrameLayout(activity);
                dialog.setContentView(parent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                callBack.onDialogCreated(dialog, parent);
            }
        });
    }

    private static boolean isFinishing(Context context) {
        return context instanceof Activity && ((Activity) context).isFinishing();
    }
}
