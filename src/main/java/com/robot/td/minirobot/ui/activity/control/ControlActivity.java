/*
 * Joystick remote-control screen for a Bluetooth robot. The two joystick views report positions,
 * which are scaled by each side's gear (slow, middle or fast) and passed to
 * ControlPresenter.sendJoystick. The presenter calls back into sendData, which shows the bytes in
 * debug mode and writes them through BluetoothReciverService. Six shortcut buttons toggle switch
 * commands, the camera button shows or hides an FPV fragment, and the lock icon moves between a
 * home spot and a shrunken spot mirrored from the camera. The presenter is created in initViews
 * from the launch intent, and ButterKnife binds the views in initWindow.
 */
package com.robot.td.minirobot.ui.activity.control;

import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.presenter.ControlPresenter;
import com.robot.td.minirobot.presenter.service.BluetoothReciverService;
import com.robot.td.minirobot.ui.activity.album.AlbumActivity;
import com.robot.td.minirobot.ui.activity.bg.CHBGActivity;
import com.robot.td.minirobot.ui.fragment.fpv.CHFPVFragment;
import com.robot.td.minirobot.ui.view.HandshankView;
import com.robot.td.minirobot.ui.view.HandshankView1;
import com.robot.td.minirobot.utils.BluetoothConnectDialogUtils;
import com.robot.td.minirobot.utils.CalculateUtils;
import com.robot.td.minirobot.utils.DialogUtils;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.SpUtils;
import com.robot.td.minirobot.utils.Utils;

public class ControlActivity extends CHBGActivity
        implements ControlPresenter.CallBackToView{

    public ControlPresenter presenter;

    @Bind(R.id.tv_gear_left)
    public TextView mTvGearLeft;
    @Bind(R.id.hv_control_left)
    public HandshankView1 mHvControlLeft;
    @Bind(R.id.tv_gear_right)
    public TextView mTvGearRight;
    @Bind(R.id.hv_control_right)
    public HandshankView1 mHvControlRight;
    @Bind(R.id.iv_bt1)
    public ImageView mIvBt1;
    @Bind(R.id.iv_bt2)
    public ImageView mIvBt2;
    @Bind(R.id.iv_bt3)
    public ImageView mIvBt3;
    @Bind(R.id.iv_bt4)
    public ImageView mIvBt4;
    @Bind(R.id.iv_bt5)
    public ImageView mIvBt5;
    @Bind(R.id.iv_bt6)
    public ImageView mIvBt6;
    @Bind(R.id.tv_reciver)
    public TextView mTvReciver;
    @Bind(R.id.tv_send)
    public TextView mTvSend;
    @Bind(R.id.iv_camera)
    public ImageView mCamera;
    @Bind(R.id.iv_lock)
    public ImageView mIvLock;
    @Bind(R.id.rl_mask)
    public View mBtnMask;
    @Bind(R.id.rootView)
    public ConstraintLayout rootView;
    @Bind(R.id.ly_shortcut)
    public ConstraintLayout mLyShortcut;

    /**
     * Last raw coordinates from each joystick listener. They are kept so that a gear change can
     * resend both sides without a new touch.
     */
    public int leftX, leftY, rightX, rightY;
    /**
     * Read from the debug_model preference in initWindow. It decides whether the sent and received
     * hex views are shown and filled.
     */
    public boolean debugMode;
    /**
     * True while the lock icon sits at its home spot, false while it is shrunk beside the camera.
     * The posted runnable in initViews shrinks the icon and sets this false.
     */
    public boolean lockExtended = true;
    /**
     * Target positions for the lock animations. They are computed once the layout has been
     * measured.
     */
    public float homeX, homeY, lockX, lockY;
    public CHFPVFragment fpvFragment;
    /**
     * Cycles through 0 to 7 on each edit tap and is copied into the shared command buffer.
     */
    public int editIndex = 0;

    public ControlActivity() {
        super(R.layout.activity_control);
    }

    @Override
    public void initViews() {

        // Posted so that every position below uses laid-out sizes.
        mCamera.post(new Runnable() {
            @Override
            public void run() {
                // Screen width is rebuilt from the Bluetooth layout's right edge plus the back
                // button's left offset, which assumes equal margins on both sides.
                float screenWidth = bleLayout.getX() + backButton.getX() + bleLayout.getWidth();
                float camX = mCamera.getX() + mCamera.getWidth() / 2;//中心点
                // The shrunk spot mirrors the camera centre across the screen. With width 1000 and
                // camera centre 150, the lock centre lands at 850, so lockX is 850 minus half the
                // lock width.
                lockX = screenWidth - camX - mIvLock.getWidth() / 2;
                lockY = mCamera.getY() + mCamera.getHeight() / 2 - mIvLock.getHeight() / 2;
                // Home is 40% across the width and vertically centred for a box 20% of the width
                // tall, using the real short side as the height. For example, width 1000 and short
                // side 600 give (400, 200).
                homeX = screenWidth * 0.4f;
                homeY = (Global.getRealShortSide() - screenWidth * 0.2f) / 2;
                // A duration of 0 snaps the lock to its shrunk spot and hides the button mask
                // without animating, which matches setting lockExtended to false.
                animateLock(0);
                lockExtended = false;
            }
        });

        presenter = new ControlPresenter(this, this);
        presenter.handleIntent(getIntent());

        titleView.setText(presenter.getModelName());

        MyApplication.getInstance().reservedA = 1;
        MyApplication.getInstance().reservedB = 1;
    }

    @Override
    public void initData() {
        super.initData();

        mHvControlLeft.setDataChangedListener(leftListener);
        mHvControlRight.setDataChangedListener(rightListener);

        // If no device is connected when the screen opens, the Bluetooth permission and connect
        // request starts right away.
        if (!BluetoothReciverService.getInstance(this).connected) {
            BluetoothConnectDialogUtils.requestBlePermissions(this);
        }
    }

    @Override
    public void initWindow() {
        super.initWindow();
        ButterKnife.bind(this);

        setButtonMaskVisibility(View.VISIBLE);

        debugMode = SpUtils.getBooleanValue("debug_model");
        if (debugMode) {
            Utils.setVisibility(View.VISIBLE, mTvReciver, mTvSend);
        } else {
            Utils.setVisibility(View.INVISIBLE, mTvReciver, mTvSend);
        }
        backgroundImage.setImageResource(R.drawable.control_bg);
        backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);

        editButton.setVisibility(View.VISIBLE);
        editButton.setActualImageResource(R.drawable.light_edu);

        mCamera.setBackgroundResource(R.drawable.camera_edu);
        mCamera.setVisibility(View.INVISIBLE);

        mIvLock.setImageResource(R.drawable.lock_edu);
        mIvLock.setVisibility(View.INVISIBLE);

        backButton.setActualImageResource(R.drawable.back);

        // Starts the shared Bluetooth icon animation, passing whether the device is disconnected.
        // onDestroy repeats this call with its first argument set to true.
        MyApplication
                .getInstance()
                .getBleImageView()
                .initAnimation(false, !BluetoothReciverService.getInstance(this).connected);
    }

    @Override
    public TextView getLeftGearText() {
        return mTvGearLeft;
    }

    @Override
    public TextView getRightGearText() {
        return mTvGearRight;
    }

    @Override
    public void reset() {
        mLyShortcut.setVisibility(View.VISIBLE);
    }

    /**
     * 摇杆①handler
     */
    @Override
    public HandshankView1 getHandshakeView() {
        return mHvControlLeft;
    }

    /**
     * 摇杆②handler
     */
    @Override
    public HandshankView1 getHandshakeView2() {
        return mHvControlRight;
    }

    @Override
    public ImageView getShortcutIcon4() {
        // Each shortcut getter also makes its button visible, so only the buttons the presenter
        // asks for appear. Note that getter numbering is one lower than the view ids; for example,
        // icon 4 is iv_bt5.
        mIvBt5.setVisibility(View.VISIBLE);
        return mIvBt5;
    }

    @Override
    public ImageView getShortcutIcon0() {
        mIvBt1.setVisibility(View.VISIBLE);
        return mIvBt1;
    }

    @Override
    public ImageView getShortcutIcon1() {
        mIvBt2.setVisibility(View.VISIBLE);
        return mIvBt2;
    }

    @Override
    public ImageView getShortcutIcon2() {
        mIvBt3.setVisibility(View.VISIBLE);
        return mIvBt3;
    }

    @Override
    public ImageView getShortcutIcon3() {
        mIvBt4.setVisibility(View.VISIBLE);
        return mIvBt4;
    }

    @Override
    public ImageView getShortcutIcon5() {
        mIvBt6.setVisibility(View.VISIBLE);
        return mIvBt6;
    }

    @OnClick({R.id.iv_bt1, R.id.iv_bt2, R.id.iv_bt3, R.id.iv_bt4, R.id.iv_bt5, R.id.iv_bt6})
    public void onBtTouch(View view) {
        // A button drawn at any alpha other than full counts as disabled and ignores taps.
        if (view.getAlpha() != 1.0f) {
            return;
        }

        if (!BluetoothReciverService.getInstance(this).connected) {
            BluetoothConnectDialogUtils.requestBlePermissions(this);
            return;
        }

        // The selected state is the switch state. It is flipped first and then sent, so buttons 1
        // to 6 map to switch indexes 0 to 5.
        view.setSelected(!view.isSelected());

        switch (view.getId()) {
            case R.id.iv_bt1:
                presenter.sendSwitch(0, view.isSelected());
                break;
            case R.id.iv_bt2:
                presenter.sendSwitch(1, view.isSelected());
                break;
            case R.id.iv_bt3:
                presenter.sendSwitch(2, view.isSelected());
                break;
            case R.id.iv_bt4:
                presenter.sendSwitch(3, view.isSelected());
                break;
            case R.id.iv_bt5:
                presenter.sendSwitch(4, view.isSelected());
                break;
            case R.id.iv_bt6:
                presenter.sendSwitch(5, view.isSelected());
                break;

            default:
                break;
        }

        // A selected button is raised above the mask, which is shown over the rest of the screen.
        // Deselecting brings the mask to the front and hides it. The button layout and lock are
        // raised afterwards so they stay on top in both cases.
        if (view.isSelected()) {
            view.bringToFront();
            mBtnMask.setVisibility(View.VISIBLE);
        } else {
            mBtnMask.bringToFront();
            mBtnMask.setVisibility(View.GONE);
        }
        buttonLayout.bringToFront();
        mIvLock.bringToFront();

    }

    public void setButtonMaskVisibility(int visibility) {
        buttonMask.setVisibility(visibility);
    }

    @OnClick({R.id.iv_camera, R.id.iv_lock, R.id.tv_gear_left, R.id.tv_gear_right, R.id.iv_edit})
    public void btClick(View view) {
        switch (view.getId()) {
            case R.id.iv_camera: //视频
                // The camera state is flipped first and flipped back on each refusal. It therefore
                // stays selected only when a device is connected and displayLevel is above 1.
                mCamera.setSelected(!mCamera.isSelected());
                if (mCamera.isSelected()) {
                    if (!BluetoothReciverService.getInstance(this).connected) {
                        BluetoothConnectDialogUtils.requestBlePermissions(this);
                        mCamera.setSelected(!mCamera.isSelected());
                        return;
                    }
                    if (MyApplication.getInstance().displayLevel <= 1) {
                        DialogUtils.showGeneralDialogById(this, R.string.low_power);
                        mCamera.setSelected(!mCamera.isSelected());
                        return;
                    }
                    // The FPV fragment is created once in the imageBG container and after that is
                    // only shown or hidden. While it is visible, the lock icon becomes an album
                    // shortcut.
                    if (fpvFragment == null) {
                        fpvFragment = CHFPVFragment.newInstance(titleView);
                        getSupportFragmentManager().beginTransaction().replace(R.id.imageBG, fpvFragment).commit();
                    } else {
                        getSupportFragmentManager().beginTransaction().show(fpvFragment).commit();
                    }
                    mIvLock.setImageResource(R.drawable.album_edu);
                } else {
                    getSupportFragmentManager().beginTransaction().hide(fpvFragment).commit();
                    mIvLock.setImageResource(R.drawable.lock_edu);
                }
                break;
            case R.id.iv_lock:
                // While the camera is on, the lock button opens the album instead of moving.
                if (mCamera.isSelected()) {
                    startActivity(new Intent(this, AlbumActivity.class));
                    break;
                }
                // Moving the lock to its shrunk spot needs a connection, but returning home does
                // not. The flag flips only when the lock actually moved.
                if (lockExtended) {
                    if (!BluetoothReciverService.getInstance(this).connected) {
                        BluetoothConnectDialogUtils.requestBlePermissions(this);
                        return;
                    }
                    animateLock(300);
                } else {
                    resetLockPosition();
                }
                lockExtended = !lockExtended;
                break;
            case R.id.tv_gear_left:
                // The gear cycles slow to middle to fast to slow, and any other text becomes
                // middle. The new factor is sent at once using the stored joystick values.
                String text = mTvGearLeft.getText().toString();
                if (text.equals(ResUtils.getString(R.string.fast))) {
                    mTvGearLeft.setText(R.string.slow);
                } else if (text.equals(ResUtils.getString(R.string.middle))) {
                    mTvGearLeft.setText(R.string.fast);
                } else {
                    mTvGearLeft.setText(R.string.middle);
                }
                sendJoystickValues();
                break;
            case R.id.tv_gear_right:
                // Same gear cycle as the left side, applied to the right gear.
                String text2 = mTvGearRight.getText().toString();
                if (text2.equals(ResUtils.getString(R.string.fast))) {
                    mTvGearRight.setText(R.string.slow);
                } else if (text2.equals(ResUtils.getString(R.string.middle))) {
                    mTvGearRight.setText(R.string.fast);
                } else {
                    mTvGearRight.setText(R.string.middle);
                }
                sendJoystickValues();
                break;
            case R.id.iv_edit:
                // The pre-increment yields 1 to 7, and reaching 8 wraps to 0. The value is then
                // written as one byte into the four slots from protocolVersion + 7 to
                // protocolVersion + 10, the same shift by protocol version that updateSendText
                // uses.
                if (++editIndex > 7) {
                    editIndex = 0;
                }
                MyApplication application = MyApplication.getInstance();
                application.sharedCommandBuffer[application.protocolVersion + 8] = (byte) editIndex;
                application.sharedCommandBuffer[application.protocolVersion + 7] = (byte) editIndex;
                application.sharedCommandBuffer[application.protocolVersion + 9] = (byte) editIndex;
                application.sharedCommandBuffer[application.protocolVersion + 10] = (byte) editIndex;
                break;
        }
    }

    /**
     * Maps a gear label to a speed multiplier: slow gives 0.35, middle gives 0.65, and any other
     * text gives 1.0. For example, a raw x of 100 in slow is sent as 35.
     */
    public final float getGearFactor(String gearText) {
        boolean isSlow = gearText
                .equals(ResUtils.getString(R.string.slow));
        float k;
        if (isSlow) {
            k = 0.35f;
        } else if (gearText
                .equals(ResUtils.getString(R.string.middle))) {
            k = 0.65f;
        } else {
            k = 1.00f;
        }
        return k;
    }

    /**
     * Moves the lock to its spot beside the camera, shrinks it to 35% and hides the button mask.
     * resetLockPosition does the reverse, always over 300 ms.
     */
    public final void animateLock(int duration) {
        mIvLock.animate().x(lockX).y(lockY).scaleX(0.35f).scaleY(0.35f).setDuration(duration);
        setButtonMaskVisibility(View.INVISIBLE);
    }

    public final void resetLockPosition() {
        mIvLock.animate().scaleX(1f).scaleY(1f).x(homeX).y(homeY).setDuration(300);
        setButtonMaskVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // presenter is created in initViews, so this relies on initViews having run.
        presenter.destroy();
        MyApplication.getInstance().getBleImageView().initAnimation(true, !BluetoothReciverService.getInstance(this).connected);

    }

    /**
     * Touches that child views do not consume go to the presenter, which decides whether the event
     * is handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return presenter.onTouch(event);
    }

    @Override
    public void sendData(byte[] cmd) {
        // Every outgoing command passes through here: it is first echoed to the debug view, then
        // written over Bluetooth.
        updateSendText(cmd);
        BluetoothReciverService.getInstance(this).writeData(cmd);
    }

    @Override
    public void updateJoystick(int action, float x, float y) {
        // Passes a touch given by the presenter to the right stick; updateControl below does the
        // same for the left stick.
        mHvControlRight.handleTouch(action, x, y);
    }

    @Override
    public void updateControl(int action, float x, float y) {
        mHvControlLeft.handleTouch(action, x, y);
    }

    /**
     * Casting after scaling truncates toward zero. For example, x 99 in middle gives 64.35, which
     * is sent as 64.
     */
    public final void sendJoystickValues() {
        float leftfactor = getGearFactor(mTvGearLeft.getText().toString());
        float rightfactor = getGearFactor(mTvGearRight.getText().toString());
        presenter.sendJoystick(
                (int) (leftX * leftfactor),
                (int) (leftY * leftfactor),
                (int) (rightX * rightfactor),
                (int) (rightY * rightfactor));
    }

    /**
     * Each listener stores only its own side but resends both, so the other stick's last position
     * is repeated in every command.
     */
    public HandshankView.DataChangedListener leftListener = new HandshankView.DataChangedListener() {
        @Override
        public void onDataChanged(int x, int y) {
            leftX = x;
            leftY = y;
            sendJoystickValues();
        }
    };

    public HandshankView.DataChangedListener rightListener = new HandshankView.DataChangedListener() {
        @Override
        public void onDataChanged(int x, int y) {
            rightX = x;
            rightY = y;
            sendJoystickValues();
        }
    };

    @Override
    public void onBleData(final byte[] data) {
        // Received bytes are shown only in debug mode, and null data is ignored.
        if (data != null && debugMode) {
            mTvReciver.setText(MyApplication.getInstance().formatStatus(data));
        }
    }

    public void updateSendText(final byte[] cmd) {
        // Bytes 0 and 1 are printed together, then byte 2, and protocol 1 adds byte 3. The
        // following ten fields shift by protocolVersion, so cmd must hold at least 13 +
        // protocolVersion bytes.
        if (debugMode && BluetoothReciverService.getInstance(this).connected) {
            final int protocol = MyApplication.getInstance().protocolVersion;
            final String text = CalculateUtils.byteToHex(cmd[0]) + CalculateUtils.byteToHex(cmd[1]) + "#" + CalculateUtils.byteToHex(cmd[2])+ (protocol==1?"#"+CalculateUtils.byteToHex(cmd[3]):"")+"#" + CalculateUtils.byteToHex(cmd[3+protocol]) + "#"
                    + CalculateUtils.byteToHex(cmd[4+protocol]) + "#" + CalculateUtils.byteToHex(cmd[5+protocol]) + "#" + CalculateUtils.byteToHex(cmd[6+protocol]) + "#" + CalculateUtils.byteToHex(cmd[7+protocol]) + "#"
                    + CalculateUtils.byteToHex(cmd[8+protocol]) + "#" + CalculateUtils.byteToHex(cmd[9+protocol]) + "#" + CalculateUtils.byteToHex(cmd[10+protocol]) + "#"
                    + CalculateUtils.byteToHex(cmd[11+protocol]) + CalculateUtils.byteToHex(cmd[12+protocol]);
            // The text is built on the calling thread, and runOnUiThread keeps the TextView update
            // on the UI thread whichever thread sendData was called from.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTvSend.setText(text);
                }
            });

        }
    }
}
