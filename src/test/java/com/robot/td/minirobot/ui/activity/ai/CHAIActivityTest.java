/*
 * Exercises three AI screens under Robolectric: the CHAIActivity menu hosting CHAIFragment, the
 * voice screen CHAIVoiceActivity and the face screen CHAIFaceActivity. Menu tests grant or
 * withhold permissions through the shadow application, move the centred entry with choose, and
 * read launched intents with nextStarted. Voice tests set the transcript that
 * QCloudOneSentenceRecognizer returns and drive the button with raw touch events. Face tests give
 * the CameraView a fixed grey bitmap, click the photo button and wait for the text that
 * VendorServer's server sends back.
 */
package com.robot.td.minirobot.ui.activity.ai;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.cameraview.CameraView;
import com.robot.td.minirobot.Await;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.activity.scratch.CHAIBlockActivity;
import com.robot.td.minirobot.ui.fragment.ai.CHAIFragment;
import com.robot.td.minirobot.utils.ResUtils;
import com.tencent.cloud.qcloudasrsdk.recognizer.QCloudOneSentenceRecognizer;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import standin.VendorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The AI screens: the menu (CHAIActivity with CHAIFragment) behind its permissions, the voice test
 * (CHAIVoiceActivity, the recogniser stand-in answering with the transcript set here) and the face
 * test (CHAIFaceActivity, the camera stand-in handing over the frame set here, analysed by the
 * stand-in server).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class CHAIActivityTest {

    /**
     * The three permissions the voice entries request; refusedPermissionsOpenNothing compares them
     * as sets, so their order does not matter.
     */
    private static final String[] VOICE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    @BeforeClass
    public static void startServer() {
        VendorServer.start();
    }

    @After
    public void clearTranscript() {
        // Resetting to null keeps one test's transcript from leaking into the next; with no
        // transcript the recognizer answers with its "no speech" error, as
        // nothingHeardShowsTheRecognisersError expects.
        QCloudOneSentenceRecognizer.setTranscript(null);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void settle() {
        // Advances the main looper two virtual seconds, so posted animations and delayed callbacks
        // such as the menu's scrolling finish before assertions run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static CHAIFragment openMenu() {
        CHAIActivity menu = Robolectric.buildActivity(CHAIActivity.class).setup().get();
        // Settling first attaches and lays out the fragment, so its layout manager has views to
        // find.
        settle();
        return (CHAIFragment) menu.getSupportFragmentManager().findFragmentById(R.id.menuFrameLayout);
    }

    /** A tap brings a neighbour to the centre, step by step; a tap on the centred entry chooses it. */
    private static void choose(CHAIFragment menu, int position) {
        // Each pass clicks the neighbour one step toward the target. From 3 to 0, signum(-3) is
        // -1, so it clicks 2, then 1, then 0, settling after each click; the loop stops once the
        // target is current.
        for (int current; (current = menu.layoutManager.getCurrentPosition()) != position; ) {
            menu.layoutManager.findViewByPosition(current + Integer.signum(position - current)).performClick();
            settle();
        }
        // Clicking the centred entry is what selects it, so this final click is needed even when
        // no step was taken.
        menu.layoutManager.findViewByPosition(position).performClick();
        settle();
    }

    /** The next screen of the app or of the permission library started (the system's permission request skipped). */
    private static Intent nextStarted() {
        // Pops started intents in order and discards any without a component, such as the system
        // permission request; null means the queue is empty.
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) {
                return next;
            }
        }
        return null;
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down and event time are both now, and (5,5) lies inside the view; the event is recycled
        // once dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, 5, 5, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // Runs what the touch posted to the main looper, such as the recognizer's result, without
        // advancing virtual time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog was dismissed, so an earlier closed dialog cannot satisfy a
        // message check.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    // ---- job 1: the AI menu ----

    @Test
    public void entriesOpenVoiceBlocksFaceBlocksVoiceTestAndFaceTest() {
        shadowOf(app()).grantPermissions(VOICE_PERMISSIONS);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        CHAIFragment menu = openMenu();
        // There are four entries: 0 and 1 open CHAIBlockActivity with AI_TYPE 0 and 1, while 2 and
        // 3 open the voice and face tests.
        assertEquals(4, menu.adapter.getItemCount());

        choose(menu, 0);
        Intent voiceBlocks = nextStarted();
        assertEquals(CHAIBlockActivity.class.getName(), voiceBlocks.getComponent().getClassName());
        assertEquals(0, voiceBlocks.getIntExtra("AI_TYPE", -1));

        choose(menu, 1);
        Intent faceBlocks = nextStarted();
        assertEquals(CHAIBlockActivity.class.getName(), faceBlocks.getComponent().getClassName());
        assertEquals(1, faceBlocks.getIntExtra("AI_TYPE", -1));

        choose(menu, 2);
        assertEquals(CHAIVoiceActivity.class.getName(), nextStarted().getComponent().getClassName());
        choose(menu, 3);
        assertEquals(CHAIFaceActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Every launch was consumed above, so nothing else was started.
        assertNull(nextStarted());
    }

    @Test
    public void refusedPermissionsOpenNothing() {
        CHAIFragment menu = openMenu();

        // Voice entries ask for storage and the microphone; refused, the user is told so.
        choose(menu, 2);
        Intent ask = nextStarted();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        // The permission library's activity is built from the intent it was started with, so it
        // issues the runtime request the shadow records.
        PermissionActivity dialog = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        String[] asked = shadowOf(dialog).getLastRequestedPermission().requestedPermissions;
        assertEquals(new HashSet<>(Arrays.asList(VOICE_PERMISSIONS)), new HashSet<>(Arrays.asList(asked)));
        int[] refused = new int[asked.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // Answering DENIED for every asked permission, under the recorded request code, acts as
        // the user refusing them all.
        dialog.onRequestPermissionsResult(shadowOf(dialog).getLastRequestedPermission().requestCode, asked, refused);
        settle();
        // After the refusal nothing is started, and a toast reports the missing permission.
        assertNull(nextStarted());
        assertEquals(ResUtils.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());

        // Face entries need the camera only: with it, they open at once while voice still asks.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        choose(menu, 3);
        assertEquals(CHAIFaceActivity.class.getName(), nextStarted().getComponent().getClassName());
        choose(menu, 0);
        // Entry 0 is a voice entry, and storage and the microphone are still not granted, so it
        // goes to PermissionActivity again.
        assertEquals(PermissionActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // ---- job 2: the voice test ----

    @Test
    public void pressToTalkShowsTheRecognisedText() {
        QCloudOneSentenceRecognizer.setTranscript("hello little robot");
        CHAIVoiceActivity screen = Robolectric.buildActivity(CHAIVoiceActivity.class).setup().get();

        touch(screen.voiceInputButton, MotionEvent.ACTION_DOWN);
        // ACTION_DOWN starts recording and shows the spinner; ACTION_UP stops both, and the result
        // arrives as a dialog.
        assertTrue(screen.recording);
        assertEquals(View.VISIBLE, screen.spinKitView.getVisibility());

        touch(screen.voiceInputButton, MotionEvent.ACTION_UP);
        assertFalse(screen.recording);
        assertEquals(View.GONE, screen.spinKitView.getVisibility());
        assertEquals("hello little robot", dialogMessage());
    }

    @Test
    public void nothingHeardShowsTheRecognisersError() {
        CHAIVoiceActivity screen = Robolectric.buildActivity(CHAIVoiceActivity.class).setup().get();
        touch(screen.voiceInputButton, MotionEvent.ACTION_DOWN);
        touch(screen.voiceInputButton, MotionEvent.ACTION_UP);
        assertEquals(View.GONE, screen.spinKitView.getVisibility());
        // With no transcript set, the recognizer's error text is shown unchanged in the dialog.
        assertEquals("no speech", dialogMessage());
    }

    // ---- job 3: the face test ----

    /** A plain grey picture: luma 100, no contrast, red equal to blue. */
    private static Bitmap grey() {
        // 400x300 in ARGB_8888, every pixel (100,100,100); the expected face values below follow
        // from this colour alone.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(100, 100, 100));
        return bitmap;
    }

    private static String snap(CHAIFaceActivity screen) throws Exception {
        screen.photoBtn.performClick();
        // Tips is still empty right after the click because the result arrives asynchronously; the
        // wait ends at the first non-empty text.
        assertEquals("", screen.tips.getText().toString());
        Await.until(() -> screen.tips.getText().length() > 0);
        return screen.tips.getText().toString();
    }

    private static View find(View root, Class<?> type) {
        // A depth-first search that returns the first view in child order that is an instance of
        // type, root included, or null when none matches.
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks the picker's entry at index and confirms with OK. */
    private static void pick(CHAIFaceActivity screen, int index) {
        screen.interfaceType.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The dialog's decor view is searched because the picker and its buttons are reached by
        // type here, not by id.
        View root = picker.getWindow().getDecorView();
        ((NumberPicker) find(root, NumberPicker.class)).setValue(index);
        // The first Button's parent is taken as the button bar, and its last child is clicked as
        // OK.
        ViewGroup bar = (ViewGroup) find(root, Button.class).getParent();
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming closes the dialog; if it were still showing, the clicked button was not OK.
        assertFalse(picker.isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureIsAnalysedAtTheChosenEndpoint() throws Exception {
        CHAIFaceActivity screen = Robolectric.buildActivity(CHAIFaceActivity.class).setup().get();
        // setFrame makes the camera hand this bitmap to the activity when a photo is taken.
        screen.cameraView.setFrame(grey());

        // DetectFace (the default): Gender 50, Age 5+floor(155/256*60), Expression 0, Beauty
        // floor(100/256*101), hair length floor(155/256*5), hair colour floor(100/256*4).
        assertEquals("DetectFace", screen.interfaceType.getText().toString());
        String face = snap(screen);
        // Worked values: 155*60/256 is 36.3, so age is 5+36=41; 100*101/256 is 39.45, so beauty is
        // 39.
        assertTrue(face, face.contains("性别：男\n年龄：41\n表情：0（0：正常 ~ 100：大笑）\n"
                + "上下偏移：0°\n左右偏移：0°\n平面旋转：0°\n魅力值：39\n"));
        assertTrue(face, face.contains("双眼是否睁开：没有\n头发长度：长发\n"));
        assertTrue(face, face.contains("头发颜色：金色\n"));

        // DetectFaceAttributes: the same picture in its categories (red not above blue: female).
        pick(screen, 1);
        // Index 1 is DetectFaceAttributes; the button text follows the choice, and snap then posts
        // to that endpoint.
        assertEquals("DetectFaceAttributes", screen.interfaceType.getText().toString());
        String attributes = snap(screen);
        assertTrue(attributes, attributes.contains("年龄：41\n魅力值：39\n表情：自然\n"));
        assertTrue(attributes, attributes.contains("性别：女性\n头发区域：长发、"));
        assertTrue(attributes, attributes.endsWith("肤色：棕色皮肤\n微笑程度：0（0 ~ 100）"));
    }

    /** From now on the photo file takes no byte, as on a full storage; it keeps the last capture. */
    public static void photoWritesFail(Context context) {
        File photo = new File(Environment.getExternalStorageDirectory(), "face_picture.jpeg");
        // Only streams opened through the content resolver for this file's Uri are affected: each
        // write to them throws, so no byte reaches the file.
        shadowOf(context.getContentResolver()).registerOutputStream(Uri.fromFile(photo), new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("no space left");
            }
        });
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoThatCannotBeWrittenIsNotSent() throws Exception {
        CHAIFaceActivity screen = Robolectric.buildActivity(CHAIFaceActivity.class).setup().get();
        screen.cameraView.setFrame(grey());
        // A first successful capture leaves a file and a shown result behind, so the next steps
        // can check that neither is reused.
        snap(screen);

        // The last capture's file is still there: its result is not shown again, the failure is.
        photoWritesFail(screen);
        screen.photoBtn.performClick();
        // Waits for either outcome, so the assertions below tell which one happened instead of
        // timing out.
        Await.until(() -> ShadowDialog.getLatestDialog() != null || screen.tips.getText().length() > 0);
        assertEquals("", screen.tips.getText().toString());
        assertEquals(ResUtils.getString(R.string.base_request_failed), dialogMessage());
    }

    @Test
    public void switchingCameraAndFlash() {
        CHAIFaceActivity screen = Robolectric.buildActivity(CHAIFaceActivity.class).setup().get();
        CameraView camera = screen.cameraView;
        // The screen starts on the back camera, with flash on auto as checked further down.
        assertEquals(CameraView.FACING_BACK, camera.getFacing());

        // The front camera has no flash: its button goes, and comes back with the back camera.
        screen.changeBtn.performClick();
        assertEquals(CameraView.FACING_FRONT, camera.getFacing());
        assertEquals(View.GONE, screen.flashBtn.getVisibility());
        screen.changeBtn.performClick();
        assertEquals(CameraView.FACING_BACK, camera.getFacing());
        assertEquals(View.VISIBLE, screen.flashBtn.getVisibility());

        // Auto, off, on, and round to auto, the icon following.
        assertEquals(CameraView.FLASH_AUTO, camera.getFlash());
        int[] modes = {CameraView.FLASH_OFF, CameraView.FLASH_ON, CameraView.FLASH_AUTO};
        int[] icons = {R.drawable.icon_flash_off, R.drawable.icon_flash_on, R.drawable.icon_flash_auto};
        // Each click moves one mode along off, on, auto, starting from auto, and the drawable's
        // resource id is checked after each click.
        for (int i = 0; i < modes.length; i++) {
            screen.flashBtn.performClick();
            assertEquals(modes[i], camera.getFlash());
            assertEquals(icons[i], shadowOf(screen.flashBtn.getDrawable()).getCreatedFromResId());
        }
    }
}
