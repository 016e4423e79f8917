/*
 * Runs a background loop for the block editor. While idle, the loop pushes sensor readings into
 * the editor's web view and an on-screen text view. After setProgram, it streams the program text
 * to the robot over the shared Bluetooth service. The loop thread starts in the constructor and
 * reads the volatile running, activity and uploading fields, so the UI thread can switch its mode
 * or end it. uploadChunk clears uploading after the last chunk, which returns the loop to polling;
 * stop ends the loop.
 */
package com.robot.td.minirobot.presenter;

import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BasePresenter;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.presenter.service.BluetoothReciverService;
import com.robot.td.minirobot.ui.activity.scratch.CHBlockActivity;
import com.robot.td.minirobot.utils.DialogUtils;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.Utils;

public class WebBlockPresenter extends BasePresenter {
    public volatile CHBlockActivity activity;
    public TextView receiveView;
    public TextView sensorTextView;
    public ConstraintLayout layout;
    /**
     * The loop runs only while this is true and activity is non-null.
     */
    public volatile boolean running = true;
    /**
     * The pause in ms at the end of each pass; uploadChunk sets it to 1000 after the header, 80
     * between chunks and 50 again after the last chunk.
     */
    public int delayMs = 50;
    public Thread thread;
    /**
     * The program text, with each line trimmed and ended by a newline.
     */
    public String payload = "";
    /**
     * Byte index of the next chunk in payload, advanced by 18 per chunk.
     */
    public int offset;
    public volatile boolean uploading = false;

    public WebBlockPresenter(CHBlockActivity activity, TextView receiveView, TextView sensorTextView) {
        this.activity = activity;
        this.receiveView = receiveView;
        this.sensorTextView = sensorTextView;
        startLoop();
        BluetoothReciverService.getInstance(activity).setDataListener(bleListener);
    }

    /**
     * Consulted only on device types other than 2.
     */
    public boolean headerSent;

    public void setProgram(String code, ConstraintLayout layout) {
        this.payload = "";
        // For example, "  a \n b" becomes "a\nb\n"; empty code still yields "\n", so payload is
        // never empty.
        for (String line : code.split("\n")) {
            this.payload += line.trim() + "\n";
        }
        // On device types other than 2 the next pass sends the header frame, then the chunks from
        // offset 0.
        this.offset = 0;
        this.headerSent = false;
        this.layout = layout;
        // uploading is written last, so the loop, which reads that volatile flag, sees the reset
        // offset and payload before it starts sending.
        this.uploading = true;
    }

    public void stop() {
        this.running = false;
        if (this.activity != null) {
            this.activity = null;
        }
    }

    // Polls sensors until a program upload is requested, then sends it chunk by chunk
    public final synchronized void startLoop() {
        this.thread = new Thread() {
            @Override
            public void run() {
                // Each pass ends in a sleep of delayMs, which paces the loop and bounds how soon
                // it notices stop.
                while (WebBlockPresenter.this.running && WebBlockPresenter.this.activity != null) {
                    if (!WebBlockPresenter.this.uploading) {
                        WebBlockPresenter.this.updateSensors();
                    } else {
                        WebBlockPresenter.this.uploadChunk();
                    }
                }
            }
        };
        this.thread.start();
    }

    public final void updateSensors() {
        // stop() may clear activity while this pass runs, so the pass keeps the one it started
        // with.
        CHBlockActivity activity = this.activity;
        if (activity == null) {
            return;
        }
        // The service reference is fetched through the local activity, which stays non-null for
        // this whole pass.
        BluetoothReciverService service = BluetoothReciverService.getInstance(activity);
        MyApplication application = MyApplication.getInstance();
        // The values are sent in this fixed order: mic, sensor1, sensor2, gyroX, gyroY, gyroA,
        // aux, separated by commas; the robot's status packets give them as the primary and
        // secondary status, the left, right and tail angles and the clip value.
        String setSensorValue = application.micValue
                + "," + application.primaryStatus
                + "," + application.secondaryStatus
                + "," + application.leftAngle
                + "," + application.rightAngle
                + "," + application.tailAngle
                + "," + application.clipValue;
        // The comma-separated string is handed to the editor's JavaScript on every pass, whether
        // or not anything is connected.
        activity.tbsWebView.callJsFunction("window.BlockDefinition.setSensorValue", setSensorValue);
        // The mic line shows a number only while recording and the other five only while
        // connected, otherwise "-"; the clip value is sent to the editor but not shown here.
        final String sensorText = ResUtils.getString(R.string.Mic) + "："
                + (activity.isRecording ? Integer.valueOf(application.micValue) : "-")
                + "\n"
                + ResUtils.getString(R.string.Sensor1) + "："
                + (service.connected ? Integer.valueOf(application.primaryStatus) : "-")
                + "\n"
                + ResUtils.getString(R.string.Sensor2) + "："
                + (service.connected ? Integer.valueOf(application.secondaryStatus) : "-")
                + "\n"
                + ResUtils.getString(R.string.GyroX) + "："
                + (service.connected ? Integer.valueOf(application.leftAngle) : "-")
                + "\n"
                + ResUtils.getString(R.string.GyroY) + "："
                + (service.connected ? Integer.valueOf(application.rightAngle) : "-")
                + "\n"
                + ResUtils.getString(R.string.GyroA) + "："
                + (service.connected ? Integer.valueOf(application.tailAngle) : "-");
        // The text view is updated on the UI thread, since this method runs on the loop thread.
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebBlockPresenter.this.sensorTextView.setText(sensorText);
            }
        });
        service.writeData(null);
        // With no upload pending this is normally 50 ms.
        SystemClock.sleep(this.delayMs);
    }

    public final void uploadChunk() {
        byte[] chunk;
        // On device type 2 the header is skipped and the first pass already sends payload bytes.
        if (MyApplication.getInstance().deviceType != 2 && !this.headerSent) {
            this.headerSent = true;
            this.delayMs = 1000;
            // Header frame carrying the program length in bytes 4 and 5
            byte[] init = {-1, -2, 9, 2, 0, 0, 0, 0, 0, 0, 0, 0, -3, -4};
            // The length is split into a high and a low byte: 300 bytes gives 1 and 44. Lengths
            // above 65535 keep only their low 16 bits.
            init[4] = (byte) (this.payload.getBytes().length >> 8);
            init[5] = (byte) this.payload.getBytes().length;
            BluetoothReciverService.getInstance(this.activity).writeData(init);
        } else {
            this.delayMs = 80;
            // Chunks are 18 bytes: a 40-byte payload goes out as 18, 18 and 4. A 36-byte payload
            // goes out as 18 and 18, and the second chunk ends the upload.
            if (this.payload.getBytes().length - this.offset > 18) {
                chunk = new byte[18];
            } else {
                chunk = new byte[this.payload.getBytes().length - this.offset];
                this.uploading = false;
                this.delayMs = 50;
            }
            System.arraycopy(this.payload.getBytes(), this.offset, chunk, 0, chunk.length);
            // offset also moves past the end on the last chunk; setProgram resets it before the
            // next upload.
            this.offset += 18;
            BluetoothReciverService.getInstance(this.activity).writeData(chunk);
            if (!this.uploading) {
                // After the last chunk, the terminator follows 80 ms later. The 2-second wait runs
                // before the dialog, and the loop then sleeps its 50 ms.
                SystemClock.sleep(80);
                BluetoothReciverService.getInstance(this.activity).writeData("\n\n\n\n\n".getBytes());
                SystemClock.sleep(2000);
                Utils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The editor may have closed (stop) during the wait: then there is no one to tell.
                        if (WebBlockPresenter.this.activity == null) {
                            return;
                        }
                        // Which message appears depends only on the service's connected flag at
                        // that moment.
                        if (BluetoothReciverService.getInstance(WebBlockPresenter.this.activity).connected) {
                            DialogUtils.showMessageDialog(WebBlockPresenter.this.activity, ResUtils
                                    .getString(R.string.the_program_upload_failed));
                        } else {
                            DialogUtils.showMessageDialog(WebBlockPresenter.this.activity, ResUtils.getString(R.string.the_program_was_uploaded));
                        }
                        // The upload overlay is hidden after either message.
                        WebBlockPresenter.this.layout.setVisibility(View.GONE);
                    }
                });
            }
        }
        SystemClock.sleep(this.delayMs);
    }

    public BluetoothReciverService.BLEDataListener bleListener = new BluetoothReciverService.BLEDataListener() {
        @Override
        public void onDataReceived(byte[] value) {
            if (Global.isDebugMode()) {
                // Received packets are shown only in debug mode, formatted by
                // MyApplication.formatStatus.
                WebBlockPresenter.this.receiveView.setText(MyApplication.getInstance().formatStatus(value));
            }
        }
    };

}
