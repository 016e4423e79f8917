/*
 * Runs FPVActivity and its CHFPVFragment against Robolectric's camera shadow, then checks what
 * lands in Global's image and video folders. setUp registers one back-facing camera and empties
 * both folders. open can grant the camera permission, then builds the activity and idles the main
 * looper so the camera is opened. frame pushes a grey preview frame through the shadow's preview
 * callback, the fragment's only image data in these tests. tearDown takes down any activity a test
 * opened and clears the camera info, so each test starts with one registered camera.
 */
package com.robot.td.minirobot.ui.fragment.fpv;

import android.Manifest;
import android.hardware.Camera;
import android.os.Looper;

import com.robot.td.minirobot.Await;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.activity.FPVActivity;
import com.robot.td.minirobot.utils.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live view (FPVActivity with CHFPVFragment) on the phone's camera, as Robolectric's camera
 * shadow plays it: photos go to the album's image folder, recordings to its video folder with a
 * cover of the same name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class CHFPVFragmentTest {

    /**
     * Set by open; tearDown uses it to pause, stop and destroy the activity.
     */
    public ActivityController<FPVActivity> controller;

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers the back camera under id 0 as the shadow's only camera.
        ShadowCamera.addCameraInfo(0, back);
        empty(Global.getImageDir());
        empty(Global.getVideoDir());
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ShadowCamera.clearCameraInfo();
    }

    private static void empty(File dir) {
        // Deletes the folder's direct files so each test counts only what it wrote itself.
        for (File f : dir.listFiles()) {
            f.delete();
        }
    }

    private static List<String> names(File dir) {
        String[] names = dir.list();
        // Sorted so that the .avi recording comes before its .jpg cover with the same base name.
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    private FPVActivity open(boolean cameraAllowed) {
        if (cameraAllowed) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        // The permission must be granted before this, so the fragment sees it while it starts.
        controller = Robolectric.buildActivity(FPVActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * A preview frame from the camera (NV21, grey).
     */
    private static void frame(CHFPVFragment fragment) {
        // NV21 has one luma byte per pixel plus half as many chroma bytes, so it takes
        // width*height*3/2 bytes; for example, 640x480 gives 460800. Filling every byte with 0x80
        // makes a mid-grey frame with neutral colour.
        byte[] nv21 = new byte[fragment.previewWidth * fragment.previewHeight * 3 / 2];
        Arrays.fill(nv21, (byte) 0x80);
        shadowOf(fragment.camera).invokePreviewCallback(nv21);
    }

    private static byte[] head(File file, int n) throws IOException {
        byte[] b = new byte[n];
        try (FileInputStream in = new FileInputStream(file)) {
            // A short read fails this assertion, so the file must hold at least n bytes.
            assertEquals(n, in.read(b));
        }
        return b;
    }

    @Test
    public void photoAndRecordingLandInTheAlbumFolders() throws Exception {
        FPVActivity activity = open(true);
        CHFPVFragment fragment = activity.fpvFragment;
        assertTrue(shadowOf(fragment.camera).isPreviewing());
        frame(fragment);
        // Kept to check that the normal title comes back once recording stops.
        CharSequence title = activity.titleView.getText().toString();

        activity.findViewById(R.id.fpv_photo).performClick();
        final File images = Global.getImageDir();
        // The file can exist before it holds data, so the length check is part of the wait.
        Await.until(() -> images.list().length == 1 && images.listFiles()[0].length() > 0);
        // IMG_, eight digits, an underscore, six digits, an underscore, three digits, then .jpg.
        assertTrue(images.list()[0].matches("IMG_\\d{8}_\\d{6}_\\d{3}\\.jpg"));
        // Taking the picture stops the camera's preview; the app starts it again.
        assertTrue(shadowOf(fragment.camera).isPreviewing());

        activity.findViewById(R.id.fpv_record).performClick();
        assertTrue(activity.findViewById(R.id.fpv_record).isSelected());
        // While recording, the title shows a dot and the elapsed time, starting at 00:00.
        assertEquals("\u25CF 00:00", activity.titleView.getText().toString());
        frame(fragment);
        frame(fragment);
        // A second press stops recording and restores the button state and the title.
        activity.findViewById(R.id.fpv_record).performClick();
        assertFalse(activity.findViewById(R.id.fpv_record).isSelected());
        assertEquals(title, activity.titleView.getText().toString());

        final File videos = Global.getVideoDir();
        // Two files are expected: the recording and its cover.
        Await.until(() -> videos.list().length == 2);
        List<String> names = names(videos);
        // Drops the four-character extension from the first sorted name to get the base name both
        // files share.
        String base = names.get(0).substring(0, names.get(0).length() - 4);
        assertTrue(base.matches("VID_\\d{8}_\\d{6}_\\d{3}"));
        assertEquals(Arrays.asList(base + ".avi", base + ".jpg"), names);
        byte[] riff = head(new File(videos, base + ".avi"), 12);
        // An AVI file starts with RIFF, then a four-byte size, then the form type "AVI " with a
        // trailing space, so bytes 0 to 3 and 8 to 11 are checked.
        assertEquals("RIFF", new String(riff, 0, 4, "US-ASCII"));
        assertEquals("AVI ", new String(riff, 8, 4, "US-ASCII"));
        assertTrue(new File(videos, base + ".jpg").length() > 0);
        // The photo folder holds the photo only.
        assertEquals(1, images.list().length);
    }

    @Test
    public void leavingTheScreenWhileRecordingStillSavesTheVideo() throws Exception {
        FPVActivity activity = open(true);
        Camera camera = activity.fpvFragment.camera;
        activity.findViewById(R.id.fpv_record).performClick();
        frame(activity.fpvFragment);

        // Pausing while recording releases the camera, and the recording is still saved as a video
        // and a cover.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        final File videos = Global.getVideoDir();
        Await.until(() -> videos.list().length == 2);
        assertTrue(names(videos).get(0).endsWith(".avi"));
        assertTrue(names(videos).get(1).endsWith(".jpg"));
    }

    @Test
    public void withoutCameraPermissionNothingIsTaken() throws Exception {
        FPVActivity activity = open(false);
        // Without the permission no camera is opened, so the fragment's camera stays null.
        assertNull(activity.fpvFragment.camera);
        // The permission is asked for once.
        assertEquals(Collections.singletonList(Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        activity.findViewById(R.id.fpv_photo).performClick();
        activity.findViewById(R.id.fpv_record).performClick();
        activity.findViewById(R.id.fpv_record).performClick();
        // The real sleep and the idle give any late saving a chance to run, so empty folders show
        // that nothing was written, not just that it was not written yet.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Global.getImageDir().list().length);
        assertEquals(0, Global.getVideoDir().list().length);
        // After two presses without a camera, the record button is still not selected.
        assertFalse(activity.findViewById(R.id.fpv_record).isSelected());
    }
}
