/*
 * Links the control screen's view to two helpers. UIControlPresenter turns touches into joystick
 * and control updates on the view. DataInteractionPresenter starts sending as soon as this object
 * is built; it reads labels, handshake views and shortcut icons through the view and hands
 * outgoing bytes back to it. Incoming Bluetooth data reaches the view through a listener
 * registered on the shared BluetoothReciverService. handleIntent loads the model and sets up the
 * touch areas, and destroy tears everything down.
 */
package com.robot.td.minirobot.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.robot.td.minirobot.base.BasePresenter;
import com.robot.td.minirobot.presenter.control.DataInteractionPresenter;
import com.robot.td.minirobot.presenter.control.UIControlPresenter;
import com.robot.td.minirobot.presenter.service.BluetoothReciverService;
import com.robot.td.minirobot.ui.view.HandshankView1;

public class ControlPresenter extends BasePresenter {
    public Activity activity;
    public UIControlPresenter uiPresenter;
    public DataInteractionPresenter dataPresenter;
    public CallBackToView view;
    /**
     * A background looper thread started in the constructor and quit in destroy.
     */
    public HandlerThread thread;

    public interface CallBackToView {
        void reset();

        void updateJoystick(int action, float x, float y);

        void updateControl(int action, float x, float y);

        void onBleData(byte[] data);

        void sendData(byte[] data);

        TextView getLeftGearText();

        TextView getRightGearText();

        ImageView getShortcutIcon0();

        ImageView getShortcutIcon2();

        ImageView getShortcutIcon1();

        ImageView getShortcutIcon4();

        ImageView getShortcutIcon5();

        ImageView getShortcutIcon3();

        HandshankView1 getHandshakeView();

        HandshankView1 getHandshakeView2();
    }

    public ControlPresenter(Activity activity, CallBackToView view) {
        this.activity = activity;
        this.view = view;
        this.thread = new HandlerThread("control_sub");
        this.thread.start();
        new Handler(this.thread.getLooper());
        // The callback fields below are initialised before this constructor body runs, because
        // Java runs field initialisers first, so both helpers receive non-null callbacks.
        this.uiPresenter = new UIControlPresenter(this.activity, this.uiCallBack);
        this.dataPresenter = new DataInteractionPresenter(this.activity, this.dataCallBack);
        // Sending starts here, before handleIntent has loaded a model.
        this.dataPresenter.startSending();

        // destroy removes this same listener by setting null on the same service instance.
        BluetoothReciverService.getInstance(activity).setDataListener(this.bleListener);
    }

    public void handleIntent(Intent intent) {
        this.dataPresenter.loadModel(intent);
        this.uiPresenter.initAreas();
    }

    public void destroy() {
        // Sending and the looper thread stop and the Bluetooth listener is removed before the
        // activity and view references are cleared.
        this.dataPresenter.stop();
        this.thread.quit();
        // The service is looked up while the activity is still set, because the activity reference
        // is cleared right after.
        BluetoothReciverService.getInstance(this.activity).setDataListener(null);
        if (this.activity != null) {
            this.activity = null;
        }
        if (this.view != null) {
            this.view = null;
        }
    }

    public boolean onTouch(MotionEvent event) {
        // Touch events go only to the UI helper, which returns whether it consumed them.
        return this.uiPresenter.onTouchEvent(event);
    }

    public void sendJoystick(int leftX, int leftY, int rightX, int rightY) {
        // The four axis values are passed on in order: left X and Y, then right X and Y.
        this.dataPresenter.applyPositions(leftX, leftY, rightX, rightY);
    }

    public void sendSwitch(int index, boolean enabled) {
        this.dataPresenter.applyShortcutState(index, enabled);
    }

    public String getModelName() {
        return this.dataPresenter.getModelName();
    }

    public BluetoothReciverService.BLEDataListener bleListener = new BluetoothReciverService.BLEDataListener() {
        @Override
        public void onDataReceived(byte[] data) {
            // The null check drops packets that arrive after destroy has cleared the view.
            if (ControlPresenter.this.view != null) {
                ControlPresenter.this.view.onBleData(data);
            }
        }
    };

    public UIControlPresenter.CallBack uiCallBack = new UIControlPresenter.CallBack() {
        @Override
        public void onRightTouch(int action, float x, float y) {
            // Right-side touches drive updateJoystick and left-side touches drive updateControl,
            // so swapping these two callbacks swaps what each hand controls.
            ControlPresenter.this.view.updateJoystick(action, x, y);
        }

        @Override
        public void onLeftTouch(int action, float x, float y) {
            ControlPresenter.this.view.updateControl(action, x, y);
        }
    };

    public DataInteractionPresenter.CallBack dataCallBack = new DataInteractionPresenter.CallBack() {
        @Override
        public TextView getLeftLabel() {
            // Left maps to the left gear text and the first handshake view; right maps to the
            // right gear text and the second.
            return ControlPresenter.this.view.getLeftGearText();
        }

        @Override
        public HandshankView1 getLeftHandshake() {
            return ControlPresenter.this.view.getHandshakeView();
        }

        @Override
        public ImageView getShortcutIcon0() {
            // Each shortcut getter forwards to the view icon with the same index.
            return ControlPresenter.this.view.getShortcutIcon0();
        }

        @Override
        public ImageView getShortcutIcon1() {
            return ControlPresenter.this.view.getShortcutIcon1();
        }

        @Override
        public ImageView getShortcutIcon2() {
            return ControlPresenter.this.view.getShortcutIcon2();
        }

        @Override
        public ImageView getShortcutIcon3() {
            return ControlPresenter.this.view.getShortcutIcon3();
        }

        @Override
        public ImageView getShortcutIcon4() {
            return ControlPresenter.this.view.getShortcutIcon4();
        }

        @Override
        public ImageView getShortcutIcon5() {
            return ControlPresenter.this.view.getShortcutIcon5();
        }

        @Override
        public void resetShortcutViews() {
            // The data helper's request to reset the shortcuts becomes a full reset of the view.
            ControlPresenter.this.view.reset();
        }

        @Override
        public TextView getRightLabel() {
            return ControlPresenter.this.view.getRightGearText();
        }

        @Override
        public HandshankView1 getRightHandshake() {
            return ControlPresenter.this.view.getHandshakeView2();
        }

        // Outgoing data is handed to the view's sendData, not written to the Bluetooth
        // service here.
        @Override
        public void sendData(byte[] data) {
            // The send thread can still be in its last round after destroy() has cleared the view.
            CallBackToView view = ControlPresenter.this.view;
            if (view != null) {
                view.sendData(data);
            }
        }
    };

}
