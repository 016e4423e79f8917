/*
 * Tests the QR scanning screen under Robolectric by feeding NV21 preview frames built here
 * straight into the activity's zbarView and checking how the activity reacts. A frame that carries
 * an encoded code finishes the activity, returning the text as the QR_CODE extra. Plain frames
 * switch the scan box tip between the low-light text and the scan text. The flash button toggles
 * the camera's flash mode. setUp registers a back camera before the activity is built, and every
 * frame uses the fixed W by H size that is also passed to onPreviewFrame.
 */
package com.robot.td.minirobot.ui.activity.qrcode;

import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.robot.td.minirobot.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The QR screen: the camera's frames go to its ZBarView, which hands back what it reads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class CHQRCodeScanActivityTest {
    /**
     * Shared by the frame builders and every onPreviewFrame call; the builders index the luma
     * plane by W, so a different size at the call would misplace the code.
     */
    private static final int W = 320, H = 240;

    private CHQRCodeScanActivity activity;

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Registered before the activity is built, so the camera lookup during setup finds a back
        // camera at index 0.
        ShadowCamera.addCameraInfo(0, back);
        activity = Robolectric.buildActivity(CHQRCodeScanActivity.class).setup().get();
    }

    @Test
    public void aCodeInTheFrameIsReturnedAsQrCode() throws Exception {
        activity.zbarView.onPreviewFrame(nv21WithCode("RobotMakeStart127.0.0.1"), W, H);

        assertTrue(activity.isFinishing());
        // The result code expected is the activity's own scanRequestCode constant.
        assertEquals(CHQRCodeScanActivity.scanRequestCode, shadowOf(activity).getResultCode());
        assertEquals("RobotMakeStart127.0.0.1", shadowOf(activity).getResultIntent().getStringExtra("QR_CODE"));
    }

    @Test
    public void theTorchButtonTurnsTheFlashOnAndOff() {
        // Read by reflection so the assertions check the parameters of the same Camera object the
        // view drives.
        Camera camera = ReflectionHelpers.getField(activity.zbarView, "mCamera");

        activity.flashBtn.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(activity.flashBtn.isSelected());

        activity.flashBtn.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertFalse(activity.flashBtn.isSelected());
    }

    @Test
    public void aDarkFrameShowsTheLowLightTipAndABrightOneTheScanTip() {
        // Uniform luma 20 is the dark case and 200 the bright one; neither frame holds a code, so
        // only the tip text changes.
        activity.zbarView.onPreviewFrame(plainFrame(20), W, H);
        assertEquals(activity.getString(R.string.lightTipText), activity.zbarView.getScanBoxView().getTipText());

        activity.zbarView.onPreviewFrame(plainFrame(200), W, H);
        assertEquals(activity.getString(R.string.qrCodeTipText), activity.zbarView.getScanBoxView().getTipText());
        // a frame with no code in it leaves the screen scanning
        assertFalse(activity.isFinishing());
    }

    /** A W x H NV21 frame: the code black on white in the middle, no colour. */
    private static byte[] nv21WithCode(String text) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        byte[] nv21 = plainFrame(235);
        // With W 320 and H 240 this gives left 60 and top 20, so the 200 by 200 code covers
        // columns 60 to 259 and rows 20 to 219.
        int left = (W - 200) / 2, top = (H - 200) / 2;
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                if (code.get(x, y)) {
                    // Dark modules are written into the luma plane only; the chroma plane keeps
                    // the neutral value set by plainFrame.
                    nv21[(top + y) * W + left + x] = 16;
                }
            }
        }
        return nv21;
    }

    private static byte[] plainFrame(int luma) {
        // NV21 is a full luma plane followed by half as many interleaved chroma bytes: 320 x 240 =
        // 76800 luma bytes plus 38400, so 115200 in all.
        byte[] nv21 = new byte[W * H * 3 / 2];
        Arrays.fill(nv21, 0, W * H, (byte) luma);
        // Chroma at 128 is neutral, so the frame is grey with no colour.
        Arrays.fill(nv21, W * H, nv21.length, (byte) 128);
        return nv21;
    }
}
