/*
 * Drives the remote-control screen under Robolectric, from a mode saved in the database or fetched
 * over HTTP, and checks what reaches the app's shared command buffer, whose three channel bytes
 * channels() reads. Touches go in through onTouchEvent and taps through click. connectRobot links
 * a RobotStandIn robot over the shadowed Bluetooth LE stack, so shortcut taps and the 50 ms sender
 * can be checked at the GATT level. State shared across calls lives in static singletons (the
 * database session, BluetoothReciverService.instance, MyApplication), so setUp resets them and
 * tearDown stops the screen and any service the test created.
 */
package com.robot.td.minirobot.ui.activity.control;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.robot.td.minirobot.Await;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.RobotStandIn;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.model.db.bean.ModeBean;
import com.robot.td.minirobot.model.db.bean.ShortcutBean;
import com.robot.td.minirobot.presenter.control.DataInteractionPresenter;
import com.robot.td.minirobot.presenter.service.BluetoothReciverService;
import com.robot.td.minirobot.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import standin.VendorServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class ControlActivityTest {
    /**
     * Set by start and destroyed in tearDown; a test that destroys the screen itself sets it to
     * null.
     */
    public ActivityController<ControlActivity> controller;
    /**
     * Set only by connectRobot; it stays null in tests without a robot, and tearDown then skips
     * it.
     */
    public BluetoothReciverService service;
    public RobotStandIn robot;

    @BeforeClass
    public static void startServer() {
        // Started once for the whole class, before any screen may load a model from its URL.
        VendorServer.start();
    }

    @Before
    public void setUp() {
        DBUtils3_0.session = null;
        DBUtils3_0.initSession();
        // Clearing the singleton makes getInstance in connectRobot build a new service rather than
        // reuse one a previous test left connected.
        BluetoothReciverService.instance = null;
    }

    @After
    public void tearDown() {
        // Destroying the screen stops the presenter's 50 ms sender thread.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (service != null) {
            service.stop();
            service.disconnect();
        }
    }

    /** A car whose left stick (two-axis) drives channel 1 by x, 2 by reversed y and 3 by x-y. */
    public static void saveCar() {
        ModeBean mode = new ModeBean();
        mode.name = "car";
        mode.leftIcon = 1;
        mode.rightIcon = 3;
        mode.interMode1 = "x";
        mode.interOrient1 = "true";
        mode.interSwitch1 = true;
        mode.interMode2 = "y";
        mode.interOrient2 = "false";
        mode.interSwitch2 = true;
        mode.interMode3 = "x-y";
        mode.interOrient3 = "true";
        mode.interSwitch3 = true;
        DBUtils3_0.insertMode(mode);
        // Shortcut 1 has interface 1 on at gear 5 forward and interface 2 on at gear 7 reversed.
        // Shortcut 2 has no switch on, so its button is dimmed. Shortcut 3 has only interface 3
        // on, at gear 2.
        List<ShortcutBean> shortcuts = Arrays.asList(
                shortcut(true, 5, true, true, 7, false, false, 9),
                shortcut(false, 3, true, false, 3, true, false, 3),
                shortcut(false, 0, true, false, 0, true, true, 2));
        for (int i = 0; i < shortcuts.size(); i++) {
            shortcuts.get(i).icon = i;   // as the shortcut editor numbers them
        }
        DBUtils3_0.insertShortcuts(shortcuts);
    }

    /**
     * Builds one row of the car mode; the arguments run switch, gear and orient per interface, and
     * interface 3 takes no orient.
     */
    public static ShortcutBean shortcut(boolean on1, int gear1, boolean orient1, boolean on2, int gear2,
                                        boolean orient2, boolean on3, int gear3) {
        ShortcutBean s = new ShortcutBean();
        s.name = "car";
        s.interSwitch1 = on1;
        s.interGear1 = gear1;
        s.interOrient1 = orient1;
        s.interSwitch2 = on2;
        s.interGear2 = gear2;
        s.interOrient2 = orient2;
        s.interSwitch3 = on3;
        s.interGear3 = gear3;
        return s;
    }

    public ControlActivity start(Intent intent) {
        // setup runs the activity through create, start, resume and visible; idling the main
        // looper then runs work the screen posted while starting.
        controller = Robolectric.buildActivity(ControlActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    public ControlActivity startCar() {
        saveCar();
        return start(new Intent().putExtra("model_name", "car"));
    }

    public static void click(View view) {
        view.performClick();
        // Butterknife's click listeners stay blocked until their posted re-enable runs.
        ShadowLooper.idleMainLooper();
    }

    /** A finger put down at x and dragged by dx, dy, through the activity's touch path. */
    public static void drag(ControlActivity activity, float x, float dx, float dy) {
        // Both events share one timestamp at y 200, so the move is a single jump of dx, dy from
        // the down point; a dx of 1000 pushes the stick to its end, where x reads 12.
        long t = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 200, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx, 200 + dy, 0));
    }

    /** An event of fingers 0, 1, … at these x (y 200); action may carry a pointer index. */
    public static MotionEvent fingers(int action, float... xs) {
        // Pointer ids equal their indexes, so finger i sits at the i-th x. Passing
        // ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT as action marks finger 1 as the
        // one that went down.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xs[i];
            at[i].y = 200;
        }
        return MotionEvent.obtain(0, 0, action, xs.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    public static byte[] channels() {
        MyApplication app = MyApplication.getInstance();
        int v = app.protocolVersion;
        // The channel bytes sit at offsets protocolVersion + 4 to + 6 of the shared buffer.
        // copyOfRange's end is exclusive, so three bytes come back, for channels 1, 2 and 3 in
        // that order.
        return Arrays.copyOfRange(app.sharedCommandBuffer, v + 4, v + 7);
    }

    public void connectRobot() {
        // The adapter must be on and the package manager must report Bluetooth LE before the
        // service starts; a throwaway activity supplies the context getInstance needs.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        service = BluetoothReciverService.getInstance(activity);
        robot = new RobotStandIn("AA:BB:CC:DD:EE:01", "RALRETRO-01");
        // The main looper is idled after each step, so callbacks that step posted run before the
        // next one. connected is expected to be true only after the robot's first status message.
        service.start();
        robot.advertise(-40);
        ShadowLooper.idleMainLooper();
        robot.accept();
        ShadowLooper.idleMainLooper();
        robot.send(RobotStandIn.status19(7600, 1, 2, 90, 180, 255, 0, 3));
        ShadowLooper.idleMainLooper();
        assertTrue(service.connected);
        // The robot stays silent from here on: its one-second watchdog must not drop the link.
        service.connectTimer.cancel();
    }

    @Test
    public void savedModelSetsUpSticksAndShortcuts() {
        ControlActivity activity = startCar();

        assertEquals("car", activity.titleView.getText().toString());
        assertEquals(1, activity.mHvControlLeft.iconType);
        assertEquals(3, activity.mHvControlRight.iconType);
        assertEquals(View.VISIBLE, activity.mTvGearLeft.getVisibility());
        assertEquals(View.VISIBLE, activity.mTvGearRight.getVisibility());
        assertEquals(View.INVISIBLE, activity.mTvSend.getVisibility());   // not in debug mode
        assertEquals(View.INVISIBLE, activity.mTvReciver.getVisibility());
        // Three saved shortcuts: the first three buttons, dimmed when no switch is on.
        View[] buttons = {activity.mIvBt1, activity.mIvBt2, activity.mIvBt3, activity.mIvBt4, activity.mIvBt5, activity.mIvBt6};
        // Shortcut 1 has a switch on (1), shortcut 2 has none (0.5) and shortcut 3 has interface 3
        // on (1); buttons 4 to 6 have no saved row and stay hidden.
        float[] alphas = {1f, 0.5f, 1f};
        for (int i = 0; i < 6; i++) {
            assertEquals(i < 3 ? View.VISIBLE : View.INVISIBLE, buttons[i].getVisibility());
            if (i < 3) {
                assertEquals(alphas[i], buttons[i].getAlpha(), 0f);
            }
        }
    }

    @Test
    public void joystickMoveWritesTheChannels() {
        ControlActivity activity = startCar();
        // Full right, half way up: the stick reports (12, 6).
        drag(activity, 100, 1000, -activity.mHvControlLeft.rangeY / 2);
        // Channel 1 is x, 12; channel 2 is y reversed, -6; channel 3 is x-y, 12 - 6 = 6.
        assertArrayEquals(new byte[]{12, -6, 6}, channels());
    }

    @Test
    public void gearLabelsCycleAndScaleTheStick() {
        ControlActivity activity = startCar();
        drag(activity, 100, 1000, 0);
        // With y at 0, channel 2 (y) is 0 and channel 3 (x-y) equals x, 12.
        assertArrayEquals(new byte[]{12, 0, 12}, channels());

        // Each tap moves the left gear one step, slow, middle, fast, and the scaled value is
        // written at once without another drag. The products are cut, not rounded: 4.2 gives 4 and
        // 7.8 gives 7.
        click(activity.mTvGearLeft);
        assertEquals(activity.getString(R.string.slow), activity.mTvGearLeft.getText().toString());
        assertEquals(4, channels()[0]);  // 12 × 0.35
        click(activity.mTvGearLeft);
        assertEquals(activity.getString(R.string.middle), activity.mTvGearLeft.getText().toString());
        assertEquals(7, channels()[0]);  // 12 × 0.65
        click(activity.mTvGearLeft);
        assertEquals(activity.getString(R.string.fast), activity.mTvGearLeft.getText().toString());
        assertEquals(12, channels()[0]);

        // The right gear label cycles on its own from the same first step, and the left gear stays
        // at fast.
        click(activity.mTvGearRight);
        assertEquals(activity.getString(R.string.slow), activity.mTvGearRight.getText().toString());
        click(activity.mTvGearRight);
        assertEquals(activity.getString(R.string.middle), activity.mTvGearRight.getText().toString());
    }

    @Test
    public void remoteModelIsFetchedFromTheServer() throws Exception {
        final ControlActivity activity = start(new Intent()
                .putExtra("DEFAULT_MODEL", "http://api.beta-service.example:16321/Control/rover-drive.json")
                .putExtra("Update_Time", "1"));
        // The model named by DEFAULT_MODEL loads off the main thread, so Await.until polls until
        // the presenter holds it and the right stick shows icon 3.
        Await.until(() -> activity.presenter.dataPresenter.model != null && activity.mHvControlRight.iconType == 3);
        assertEquals(1, activity.mHvControlLeft.iconType);
        assertEquals(View.VISIBLE, activity.mTvGearRight.getVisibility());
        // Runs the work the load posted to the main looper before the drag.
        ShadowLooper.idleMainLooper();

        // The rover's right stick drives channel 1 by x and channel 2 by reversed x.
        drag(activity, 540, 1000, 0);
        // With x at 12, channel 1 gets 12 and channel 2 gets -12; channel 3 has no mapping and
        // stays 0.
        assertArrayEquals(new byte[]{12, -12, 0}, channels());
    }

    @Test
    public void connectedShortcutTapSendsItsGearsToTheRobot() throws Exception {
        connectRobot();
        // Set before startCar, since the screen shows mTvSend only in debug mode.
        SpUtils.putBoolean("debug_model", true);
        final ControlActivity activity = startCar();
        assertEquals(View.VISIBLE, activity.mTvSend.getVisibility());

        // The robot is connected and shortcut 1 has switches on, so the tap is accepted and
        // selects the button.
        click(activity.mIvBt1);
        assertTrue(activity.mIvBt1.isSelected());
        // Channel 1 forward 5, channel 2 reversed 7, channel 3 switched off: untouched.
        assertArrayEquals(new byte[]{5, -7, 0}, channels());

        // The sender hands the buffer to the robot every 50 ms of the app's clock (Robolectric's
        // SystemClock.sleep advances that clock instead of waiting).
        final byte[] sent = MyApplication.getInstance().sharedCommandBuffer.clone();
        // The buffer is cloned, so later changes to the shared buffer don't alter the packet that
        // writes are compared against.
        final List<Long> times = recordWrites(sent);
        // Waits for six matching writes, which give five gaps to check.
        Await.until(() -> size(times) >= 6);
        synchronized (times) {
            for (int i = 1; i < 6; i++) {
                assertEquals(50, times.get(i) - times.get(i - 1));
            }
        }
        ShadowLooper.idleMainLooper();
        // The debug view shows the packet last sent, as hex bytes joined by #.
        assertEquals("FFFE#02#08#00#05#F9#00#00#00#00#00#FDFC", activity.mTvSend.getText().toString());

        byte[] status = RobotStandIn.status19(7600, 1, 2, 90, 180, 255, 0, 3);
        // The same status the robot sent to complete the link, now shown in the receive view as
        // spaced hex bytes.
        robot.send(status);
        ShadowLooper.idleMainLooper();
        assertEquals("FF FE 03 00 1D B0 01 02 5A B4 FF 00 00 00 00 00 03 FD FC", activity.mTvReciver.getText().toString());

        // A second tap releases the shortcut: all channels back to 0.
        click(activity.mIvBt1);
        assertFalse(activity.mIvBt1.isSelected());
        assertArrayEquals(new byte[]{0, 0, 0}, channels());
    }

    @Test
    public void commandHandedToTheScreenIsWrittenAsGiven() throws Exception {
        connectRobot();
        ControlActivity activity = startCar();
        // The 50 ms sender stops first: its writes share the characteristic with this one.
        activity.presenter.dataPresenter.stop();
        // join waits up to one second for the sender thread to end, so none of its writes is in
        // flight when sendData writes.
        activity.presenter.dataPresenter.sendThread.join(1000);
        byte[] cmd = {-1, -2, 2, 8, 0, 9, 0, 0, 0, 0, 0, 0, -3, -4};
        activity.sendData(cmd);
        // The robot must have received these bytes exactly as handed over.
        assertTrue(robot.got(cmd));
    }

    /** The app's clock at each write of the packet the robot receives from now on. */
    public List<Long> recordWrites(final byte[] packet) {
        // Writes arrive on the sender thread while the test reads the list, so every access locks
        // on the list itself, and size does the same.
        final List<Long> times = new ArrayList<>();
        ShadowBluetoothGatt gatt = shadowOf(robot.gatt);
        final BluetoothGattCallback standIn = gatt.getGattCallback();
        // The replacement callback records only the writes that match the packet, then forwards
        // every write to the callback installed before, so the robot still sees each one.
        gatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                if (Arrays.equals(packet, c.getValue())) {
                    synchronized (times) {
                        times.add(SystemClock.uptimeMillis());
                    }
                }
                standIn.onCharacteristicWrite(g, c, status);
            }
        });
        return times;
    }

    public static int size(List<Long> times) {
        synchronized (times) {
            return times.size();
        }
    }

    @Test
    public void shortcutTapsAreIgnoredWhenDimmedOrDisconnected() {
        ControlActivity activity = startCar();
        click(activity.mIvBt1);        // no robot
        click(activity.mIvBt2);        // dimmed (no switch on)
        assertFalse(activity.mIvBt1.isSelected());
        assertFalse(activity.mIvBt2.isSelected());
        assertArrayEquals(new byte[]{0, 0, 0}, channels());
    }

    @Test
    public void secondFingerTakesTheSideTheFirstSlidInto() {
        ControlActivity activity = startCar();
        // Finger 0 goes down at x 100 and slides to 500, then finger 1 goes down at 600. The first
        // finger keeps the left stick and the second takes the right.
        activity.onTouchEvent(fingers(MotionEvent.ACTION_DOWN, 100));
        activity.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 500));
        activity.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 500, 600));
        assertEquals(0, activity.presenter.uiPresenter.leftPointerId);
        assertEquals(1, activity.presenter.uiPresenter.rightPointerId);
    }

    @Test
    public void cancelledGestureReleasesTheStick() {
        ControlActivity activity = startCar();
        drag(activity, 100, 1000, 0);
        // A cancel with the finger still far right releases the stick: the channels go back to 0
        // and leftPointerId to -1, so no finger holds the left stick.
        activity.onTouchEvent(fingers(MotionEvent.ACTION_CANCEL, 1100));
        assertArrayEquals(new byte[]{0, 0, 0}, channels());
        assertEquals(-1, activity.presenter.uiPresenter.leftPointerId);
    }

    @Test
    public void closingTheScreenEndsItsLooperThread() throws Exception {
        // Threads alive before the screen starts are excluded, so only a control_sub thread
        // created by this screen is picked.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        startCar();
        Thread looper = null;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().equals("control_sub")) {
                looper = t;
            }
        }
        controller.pause().stop().destroy();
        // Set to null so tearDown doesn't destroy the screen a second time.
        controller = null;
        // join waits at most one second for the thread to end after destroy.
        looper.join(1000);
        assertFalse(looper.isAlive());
    }

    /** Left stick (5, 3) on channel 1, by each mode code and orient. */
    @Test
    public void modeCodesMapTheStickWithOrient() {
        String[] modes = {"x", "y", "x+y", "x-y"};
        // With x 5 and y 3, x gives 5, y gives 3, x+y gives 8 and x-y gives 2. Orient "false"
        // negates each, so x-y reversed gives -2.
        int[] expected = {5, 3, 8, 2};
        for (int i = 0; i < modes.length; i++) {
            for (String orient : new String[]{"true", "false"}) {
                ModeBean mode = new ModeBean();
                mode.interSwitch1 = true;
                mode.interMode1 = modes[i];
                mode.interOrient1 = orient;
                apply(mode, 5, 3, 0, 0);
                assertEquals(modes[i] + " " + orient, "true".equals(orient) ? expected[i] : -expected[i], channels()[0]);
            }
        }
    }

    @Test
    public void switchedOffChannelsAddNothingAndSumsClampAtTwelve() {
        ModeBean mode = new ModeBean();
        mode.interSwitch1 = true;             // left x + right x: 10 + 8
        mode.interMode1 = "x";
        mode.interSwitchRight1 = true;
        mode.interModeRight1 = "x";
        mode.interSwitch2 = true;             // reversed: -(10 + 8)
        mode.interMode2 = "x";
        mode.interOrient2 = "false";
        mode.interSwitchRight2 = true;
        mode.interModeRight2 = "x";
        mode.interOrientRight2 = "false";
        mode.interSwitch3 = false;            // off: its mode counts for nothing
        mode.interMode3 = "x";
        mode.interSwitchRight3 = true;
        mode.interModeRight3 = "y";
        // Channel 1 sums 10 + 8 = 18 and clamps it to 12, and channel 2 clamps -18 to -12. Channel
        // 3 gets only the right stick's y, 3, because its left switch is off.
        apply(mode, 10, 0, 8, 3);
        assertArrayEquals(new byte[]{12, -12, 3}, channels());
    }

    public static void apply(ModeBean mode, int lx, int ly, int rx, int ry) {
        // The presenter is built with null arguments, outside any screen; applyPositions leaves
        // its result in the app's shared buffer, which channels() then reads.
        DataInteractionPresenter presenter = new DataInteractionPresenter(null, null);
        presenter.model = mode;
        presenter.applyPositions(lx, ly, rx, ry);
    }
}
