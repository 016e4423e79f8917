/*
 * Each walk builds the first screen with Robolectric, acts on it, then builds the next screen from
 * the intent the previous one started, through next. setUp waits for the application's start-up
 * data and resets the static state a walk changes: the DB session, the service singleton, the
 * Global mode and shortcuts, and the page script log. tearDown stops the robot's thread first,
 * then destroys every screen built, newest first, stops and disconnects the service, and clears
 * the shadow cameras. Menu, click and drag helpers come from CHAllMenuActivityTest and
 * ControlActivityTest.
 */
package com.robot.td.minirobot;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.presenter.service.BluetoothReciverService;
import com.robot.td.minirobot.ui.activity.CHAllMenuActivity;
import com.robot.td.minirobot.ui.activity.SplashActivity;
import com.robot.td.minirobot.ui.activity.album.AlbumActivity;
import com.robot.td.minirobot.ui.activity.control.ControlActivity;
import com.robot.td.minirobot.ui.activity.scratch.WebBlockActivity;
import com.robot.td.minirobot.ui.activity.scratch.WebBlockActivityTest;
import com.robot.td.minirobot.ui.activity.setting.CHKitsSelectActivity;
import com.robot.td.minirobot.ui.activity.statistics.CHAgeSelectActivity;
import com.robot.td.minirobot.ui.activity.statistics.CHGenderSelectActivity;
import com.robot.td.minirobot.ui.activity.tutorial.CHTeachingVideoActivity;
import com.robot.td.minirobot.ui.fragment.album.AlbumFragmentPhoto;
import com.robot.td.minirobot.ui.view.CHMenulItemView;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.VendorServer;

import static com.robot.td.minirobot.ui.activity.CHAllMenuActivityTest.BASIC_SET;
import static com.robot.td.minirobot.ui.activity.CHAllMenuActivityTest.ROVER;
import static com.robot.td.minirobot.ui.activity.CHAllMenuActivityTest.ROVER_SET;
import static com.robot.td.minirobot.ui.activity.CHAllMenuActivityTest.STARTER;
import static com.robot.td.minirobot.ui.activity.CHAllMenuActivityTest.TARIFF;
import static com.robot.td.minirobot.ui.activity.CHAllMenuActivityTest.awaitAnswers;
import static com.robot.td.minirobot.ui.activity.CHAllMenuActivityTest.carousel;
import static com.robot.td.minirobot.ui.activity.CHAllMenuActivityTest.click;
import static com.robot.td.minirobot.ui.activity.CHAllMenuActivityTest.pick;
import static com.robot.td.minirobot.ui.activity.CHAllMenuActivityTest.settle;
import static com.robot.td.minirobot.ui.activity.CHAllMenuActivityTest.tabs;
import static com.robot.td.minirobot.ui.activity.control.ControlActivityTest.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app walked as a new user walks it, screen to screen from the README's start (the splash),
 * each next screen started from the intent the previous one started, with the stand-in server
 * and the robot stand-in (status packets from its own thread).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land", shadows = {WebBlockActivityTest.LoadingPage.class, WebBlockActivityTest.DeviceClock.class})
public class WalkTest {
    // Every screen built is kept here, in build order, so tearDown can take them down.
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private RobotStandIn robot;

    @BeforeClass
    public static void startServer() {
        VendorServer.start();
    }

    @Before
    public void setUp() throws Exception {
        // Every walk relies on the kits the application loads at start-up.
        Await.until(() -> MyApplication.getInstance().allLoaded);
        // Static fields outlive a single test in this JVM, so these lines reset them before each
        // walk.
        DBUtils3_0.session = null;
        DBUtils3_0.initSession();
        // Cleared so the previous test's service is not found here.
        BluetoothReciverService.instance = null;
        Global.clearMode();
        Global.clearShortcuts();
        WebBlockActivityTest.LoadingPage.scripts.clear();
    }

    @After
    public void tearDown() throws InterruptedException {
        // The robot's thread is stopped before the screens go, so no status packet arrives at a
        // destroyed screen.
        if (robot != null) {
            robot.stopTalking();
        }
        // Taken down newest first, in reverse of how they were started.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        if (BluetoothReciverService.instance != null) {
            BluetoothReciverService.instance.stop();
            BluetoothReciverService.instance.disconnect();
        }
        // Camera infos added in the photo walk are static in ShadowCamera.
        ShadowCamera.clearCameraInfo();
    }

    // ---- helpers ----

    /** The screen the previous one started, built from that very intent. */
    private <T extends Activity> T next(Activity prev, Class<T> cls) {
        Intent intent = shadowOf(prev).getNextStartedActivity();
        // Intents with no component are skipped. If none with a component is left, intent is null
        // and the assert fails, naming the expected class.
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(prev).getNextStartedActivity();   // the system's own intents
        }
        assertEquals(cls.getName(), intent == null ? null : intent.getComponent().getClassName());
        // The screen is built from the started intent itself, so its extras reach the new screen.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        screens.add(controller);
        settle();
        return controller.get();
    }

    private SplashActivity splash() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        screens.add(controller);
        return controller.get();
    }

    /** A returning user of a chosen kit (the SP values CHKitsSelectActivity.openKit leaves): splash to main menu. */
    private CHAllMenuActivity mainMenu(String kit, String subKit) throws Exception {
        // The agreement and the upload mark are set, so the splash goes straight to the main menu.
        SpUtils.putBoolean("UserAgreement_PrivacyPolicy", true);
        SpUtils.putBoolean("Is_Upload_Gender_Age", true);   // uploadKitInfo's mark once sent
        SpUtils.putString("AppKitType", kit);
        SpUtils.putString(kit, subKit);
        SpUtils.putBoolean("IsSupportControl", true);
        SpUtils.putString("BackgroundUrl", "");
        SplashActivity splash = splash();
        // Advances the main looper's clock by 2 s, so the splash's delayed work runs before its
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        CHAllMenuActivity menu = next(splash, CHAllMenuActivity.class);
        awaitAnswers();
        return menu;
    }

    /** The menu's choice dialog for a form: its left button (the form's own layout or program). */
    private static void chooseTheFormsOwn() {
        // The newest dialog is taken, which is the one the menu button just opened.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left));
    }

    /** The robot joins and keeps sending status packets every 100 ms from its own thread. */
    private void connectRobot(Activity screen) {
        robot = RobotStandIn.join(screen);
        assertTrue(BluetoothReciverService.getInstance(screen).connected);
        // The robot talks only after the connection has been asserted.
        robot.keepTalking(100);
    }

    private boolean robotGot(byte[] packet) {
        return robot.got(packet);
    }

    // ---- the walks ----

    @Test
    public void splashAgreementGenderAgeKitsThenTheMainMenuOfAChosenKit() throws Exception {
        SplashActivity splash = splash();
        AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the agreement, then 2 s of looper time, lets the splash start the gender
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        CHGenderSelectActivity gender = next(splash, CHGenderSelectActivity.class);
        gender.mBoyBtn.performClick();
        CHAgeSelectActivity age = next(gender, CHAgeSelectActivity.class);
        age.mAgeBtn2.performClick();
        CHKitsSelectActivity kits = next(age, CHKitsSelectActivity.class);

        // Behind the kit licence: every kit listed, every one locked.
        assertEquals(Arrays.asList("Basic set", "Extension set", "Rover set", "Crane set"), kitTitles(kits));
        RecyclerView list = kits.mRecyclerView;
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(View.VISIBLE, list.getChildAt(i).findViewById(R.id.lockIcon).getVisibility());
        }
        // No kit has been chosen at this point, so no kit type is stored.
        assertEquals("", SpUtils.getString("AppKitType", ""));

        // The same walk goes on as a returning user: a new splash with the chosen kit already
        // stored.
        CHAllMenuActivity menu = mainMenu(ROVER, ROVER_SET);
        assertEquals(Arrays.asList("Create", "Vehicles", "Sensors"), tabs(menu));
        assertEquals(Arrays.asList("1.Four-wheel rover", "2.Tracked rover"), carousel(menu.modelListFragment));
    }

    private static List<String> kitTitles(CHKitsSelectActivity kits) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < kits.adapter.getItemCount(); i++) {
            titles.add(kits.adapter.getItems().get(i).getTitle());
        }
        return titles;
    }

    /** Main menu → the Four-wheel rover's control button → its layout, driving the robot. */
    private ControlActivity remoteControl() throws Exception {
        CHAllMenuActivity menu = mainMenu(ROVER, ROVER_SET);
        // The robot joins before the form is picked, so the control screen opens with the link
        // already up.
        connectRobot(menu);
        pick(menu.modelListFragment, 0);
        click(menu.controlBtn);
        chooseTheFormsOwn();
        final ControlActivity control = next(menu, ControlActivity.class);
        // Driving waits until the presenter has its model and the right control's iconType is 3.
        Await.until(() -> control.presenter.dataPresenter.model != null && control.mHvControlRight.iconType == 3);
        settle();
        return control;
    }

    @Test
    public void remoteControlMoveReachesTheRobot() throws Exception {
        ControlActivity control = remoteControl();
        // The rover's right stick: channel 1 by x, channel 2 by reversed x.
        drag(control, 540, 1000, 0);
        // Copied at once: the buffer is shared and can change before the robot's record is
        // checked.
        final byte[] sent = MyApplication.getInstance().sharedCommandBuffer.clone();
        int v = MyApplication.getInstance().protocolVersion;
        // The channel bytes start at protocolVersion + 4, so the index shifts with the protocol in
        // use.
        assertEquals(Arrays.asList((byte) 12, (byte) -12, (byte) 0), Arrays.asList(sent[v + 4], sent[v + 5], sent[v + 6]));
        // The copy must appear among the robot's recorded writes, which arrive from other threads.
        Await.until(() -> robotGot(sent));
    }

    @Test
    public void blockProgramRunsAndUploadsToTheRobot() throws Exception {
        CHAllMenuActivity menu = mainMenu(ROVER, ROVER_SET);
        connectRobot(menu);
        pick(menu.modelListFragment, 0);
        click(menu.programBtn);
        chooseTheFormsOwn();
        WebBlockActivity editor = next(menu, WebBlockActivity.class);
        // Gives the editor 1.5 s of looper time to load its page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Await.until(() -> WebBlockActivityTest.opened() != null);
        // The bridge object the page registered as "jsCallJavaInterface", read from the shadow of
        // the wrapped system WebView.
        final WebBlockActivity.JsInterface page = (WebBlockActivity.JsInterface)
                shadowOf((WebView) editor.tbsWebView.getView()).getJavascriptInterface("jsCallJavaInterface");

        // Run, then the page's motor command (protocol 1: motor 1 at 50).
        final byte[] motors = {-1, -2, 2, 8, 0, 50, 0, 0, 0, 0, 0, 0, -3, -4};
        // Both calls come from one "JavaBridge" thread, off the main thread, as page calls arrive.
        fromPage(() -> {
            page.runBtnOnClick();
            page.onControlDataUpdate(motors);
        });
        Await.until(() -> robotGot(motors));

        // Upload: the page hands over its program text; it goes to the robot line by line.
        fromPage(() -> page.onUploadBlockCode("say hi"));
        // The uploaded line reaches the robot with a trailing newline.
        Await.until(() -> robotGot("say hi\n".getBytes()));
    }

    private static void fromPage(Runnable calls) throws InterruptedException {
        // The caller waits at most 5 s for the bridge thread, then idles the main looper so work
        // it posted runs.
        Thread bridge = new Thread(calls, "JavaBridge");
        bridge.start();
        bridge.join(5000);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void photoTakenInTheLiveViewIsInTheAlbum() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // One back camera and the camera permission let the live view open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final File images = Global.getImageDir();
        // The image folder is emptied first, so one file afterwards is the new photo.
        for (File f : images.listFiles()) {
            f.delete();
        }
        ControlActivity control = remoteControl();

        // The camera button opens the live view; the lock button turns into the album.
        click(control.mCamera);
        control.findViewById(R.id.fpv_photo).performClick();
        // The file is awaited until it exists and also holds data, since it can exist before it is
        // written.
        Await.until(() -> images.list().length == 1 && images.listFiles()[0].length() > 0);
        click(control.mIvLock);
        AlbumActivity album = next(control, AlbumActivity.class);

        RecyclerView photos = ((AlbumFragmentPhoto) album.presenter.currentFragment).recyclerView;
        // The album's photo list shows exactly the one photo.
        assertEquals(1, photos.getChildCount());
    }

    @Test
    public void courseButtonOfTheBasicSetListsItsCourses() throws Exception {
        CHAllMenuActivity menu = mainMenu(STARTER, BASIC_SET);
        click(menu.mCourseBtn);
        final CHTeachingVideoActivity courses = next(menu, CHTeachingVideoActivity.class);
        // The course screen receives the basic set's tariff id from the menu.
        assertEquals(TARIFF, courses.getIntent().getStringExtra("TariffId"));
        // The course list loads from the server, so the test waits for both videos.
        Await.until(() -> courses.videoList.size() == 2);
        settle();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < courses.sliderFragment.adapter.getItemCount(); i++) {
            // Titles are read from the slider's views, one at each adapter position.
            titles.add(((CHMenulItemView) courses.sliderFragment.layoutManager.findViewByPosition(i)).titleView.getText().toString());
        }
        assertEquals(Arrays.asList("First steps", "Driving the rover"), titles);
    }
}
