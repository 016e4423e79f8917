/*
 * Runs the receiving side of code sharing. showTipDialog shows a full-screen dialog that cannot be
 * cancelled and starts a ConnectionThread, which keeps calling ConnectionManager.connect on port
 * 8066 of the given host. It stops when a connection succeeds or when the static connectionThread
 * no longer points to it. When a complete framed message arrives, the listener calls stopSharing,
 * which closes the manager and dismisses the dialog. The static fields are shared by the UI
 * thread, the retry thread and the network callbacks.
 */
package com.robot.td.minirobot.utils.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.utils.DialogUtils;
import com.robot.td.minirobot.utils.Utils;

public class CHCodeShareClientUtil {

    /**
     * Stored only after the dialog is shown. stopSharing dismisses it whenever it is non-null.
     */
    public static Dialog dialog;
    public static TextView tipText;
    /**
     * The retry loop compares this field with its own thread, so setting it to null or replacing
     * it ends retrying after the current attempt.
     */
    public static ConnectionThread connectionThread;

    public static void connect(Activity activity,String host){
        // Each call overwrites the field, so an earlier thread still looping sees that it is no
        // longer current and stops.
        connectionThread = new ConnectionThread("mina",activity.getApplicationContext(),host);
        connectionThread.start();
    }

    public static class ConnectionThread extends HandlerThread {
        public ConnectionManager manager;
        public boolean connected;
        public Context context;
        public ConnectionThread(String name, Context context,String host) {
            super(name);
            this.context = context;
            // Port 8066 is the port CHCodeShareServerUtil binds. Timeout and read buffer size keep
            // the Builder defaults of 10000 and 10240.
            final ConnectionConfig config = new ConnectionConfig.Builder(context)
                    .setHost(host)
                    .setPort(8066)
                    .build();
            manager = new ConnectionManager(config);
            // The listener goes into a static field of ConnectionManager, so only the most
            // recently created thread's listener is called. The message text is ignored here
            // because ConnectionManager already broadcasts it.
            manager.setListener(new ConnectionManager.ReciverListener() {
                @Override
                public void onMessage(String message) {
                    stopSharing();
                }
            });
        }



        public void disconnect() {
            manager.close();
        }

        /**
         * Runs on this thread before its looper starts, so the blocking connect loop never touches
         * the UI thread.
         */
        @Override
        public void onLooperPrepared() {
            super.onLooperPrepared();
            // retry every 3 seconds until the server accepts the connection or sharing stops
            do {
                connected = manager.connect();
                if (!connected) {
                    try {
                        sleep(3000);
                    } catch (Exception e) {

                    }
                }
            } while (!connected && connectionThread == this);
            // quit is called before looping begins, so the thread ends when this method returns.
            // Session events continue on the connector's own threads.
            quit();
            // When stopSharing ended the loop, the dialog is already gone, so the tip text is left
            // alone.
            if (!connected) {
                return;
            }
            // View updates must run on the main thread, and this code runs on the retry thread.
            Utils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getTipText().setText(R.string.Program_receiving);
                }
            });

        }

    }

    public static void startConnection(Activity activity,String host){
        connect(activity,host);
    }

    /**
     * Called from the close button on the UI thread and from the listener on a network thread.
     * Clearing connectionThread also stops any pending retries.
     */
    public static void  stopSharing(){
        if(connectionThread!=null){
            connectionThread.disconnect();
            connectionThread = null ;
        }
        if(dialog!=null){
            dialog.dismiss();
        }
    }
    public static TextView setTipText(TextView tipText) {
        CHCodeShareClientUtil.tipText = tipText;
        return tipText;
    }

    public static TextView getTipText() {
        return tipText;
    }

    public static Dialog setDialog(Dialog dialog) {
        CHCodeShareClientUtil.dialog = dialog;
        return dialog;
    }

    /**
     * The tip view is stored before startConnection so that the background thread finds it when it
     * later sets the receiving text.
     */
    public static void showTipDialog(final Activity activity, final String host){
        DialogUtils.showFullScreenDialog(activity, new DialogUtils.CallBack() {
            @Override
            public void onDialogCreated(Dialog dialog, ViewGroup viewGroup) {
                LayoutInflater mInflater = LayoutInflater.from(activity);
                View layout = mInflater.inflate(R.layout .ch_dialog_code_share_tip, viewGroup);
                layout.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopSharing();
                    }
                });
                setTipText(layout.findViewById(R.id.tipTextView));
                getTipText().setText(R.string.Establishing_TCP_connection);
                startConnection(activity,host);
                dialog.setCancelable(false);
                dialog.show();
                setDialog(dialog);
            }
        });
    }
}
