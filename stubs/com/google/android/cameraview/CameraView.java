// Stand-in for Google's cameraview CameraView (com.google.android.cameraview, served by no Maven registry the build uses).
// A FrameLayout usable from XML. start() opens the host's android.hardware.Camera of the chosen
// facing, when there is one, and shows its preview on a TextureView child. takePicture() hands
// every Callback a JPEG: the one the host camera's JPEG callback gives, or, when the host gives
// none (no camera, capture failed, empty data), a JPEG of the frame handed in through setFrame.
// All Callback methods run on the main thread.
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {

    private static final String TAG = "CameraView";

    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;

    public static final int FLASH_OFF = 0;
    public static final int FLASH_ON = 1;
    public static final int FLASH_TORCH = 2;
    public static final int FLASH_AUTO = 3;

    /** Receives the camera's events; override the ones needed. */
    public abstract static class Callback {
        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }

    private final List<Callback> callbacks = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TextureView textureView;

    private int facing = FACING_BACK;
    private int flash = FLASH_AUTO;
    private boolean started;
    private Camera camera;
    private boolean previewing;
    private volatile Bitmap frame;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout's XML attributes, such as facing and flash, are not read here. The view
        // starts at FACING_BACK and FLASH_AUTO whatever the layout sets. The library's CameraView
        // reads these attributes from the layout.
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                startPreview();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                stopPreview();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addCallback(Callback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /** The test's way in: the frame takePicture encodes when the host camera gives no picture. */
    public void setFrame(Bitmap bitmap) {
        frame = bitmap;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        openCamera();
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        closeCamera();
    }

    /** True while a host camera is open. */
    public boolean isCameraOpened() {
        return camera != null;
    }

    public void setFacing(int facing) {
        if (this.facing == facing) {
            return;
        }
        this.facing = facing;
        if (started) {
            closeCamera();
            openCamera();
        }
    }

    public int getFacing() {
        return facing;
    }

    public void setFlash(int flash) {
        this.flash = flash;
        applyFlash();
    }

    public int getFlash() {
        return flash;
    }

    /** Takes a picture while started; the Callbacks get its JPEG on the main thread. */
    public void takePicture() {
        // In the library, calling takePicture before the camera is open throws
        // IllegalStateException. This stub only logs a warning and returns when not started. When
        // started with no host camera open, it still delivers the frame set through setFrame.
        if (!started) {
            Log.w(TAG, "takePicture: camera not started");
            return;
        }
        if (camera != null) {
            try {
                camera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera cam) {
                        previewing = false;
                        startPreview();
                        // The library passes the JPEG callback's data on as it is. Here, null or
                        // empty data is replaced by the frame set through setFrame, and nothing is
                        // delivered when no frame is set.
                        if (data != null && data.length > 0) {
                            dispatchPicture(data);
                        } else {
                            deliverFrame();
                        }
                    }
                });
                return;
            } catch (RuntimeException e) {
                Log.w(TAG, "takePicture: host camera failed", e);
            }
        }
        deliverFrame();
    }

    private void deliverFrame() {
        Bitmap bitmap = frame;
        if (bitmap == null) {
            Log.w(TAG, "takePicture: no camera frame and no frame set");
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        dispatchPicture(out.toByteArray());
    }

    private void dispatchPicture(final byte[] data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Callback callback : new ArrayList<>(callbacks)) {
                    callback.onPictureTaken(CameraView.this, data);
                }
            }
        });
    }

    private void openCamera() {
        int wanted = facing == FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT
                : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int count;
        try {
            count = Camera.getNumberOfCameras();
        } catch (RuntimeException e) {
            count = 0;
        }
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing != wanted) {
                continue;
            }
            try {
                camera = Camera.open(i);
            } catch (RuntimeException e) {
                Log.w(TAG, "start: cannot open camera " + i, e);
                camera = null;
            }
            break;
        }
        if (camera == null) {
            return;
        }
        try {
            camera.setDisplayOrientation(displayOrientation(info));
        } catch (RuntimeException e) {
            Log.w(TAG, "start: cannot set display orientation", e);
        }
        applyFlash();
        startPreview();
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onCameraOpened(this);
        }
    }

    private void closeCamera() {
        if (camera == null) {
            return;
        }
        stopPreview();
        camera.release();
        camera = null;
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onCameraClosed(this);
        }
    }

    private void startPreview() {
        SurfaceTexture surface = textureView.getSurfaceTexture();
        if (camera == null || previewing || surface == null) {
            return;
        }
        try {
            camera.setPreviewTexture(surface);
            camera.startPreview();
            previewing = true;
        } catch (Exception e) {
            Log.w(TAG, "cannot start preview", e);
        }
    }

    private void stopPreview() {
        if (camera != null && previewing) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                Log.w(TAG, "cannot stop preview", e);
            }
        }
        previewing = false;
    }

    private void applyFlash() {
        if (camera == null) {
            return;
        }
        String mode;
        switch (flash) {
            case FLASH_OFF:
                mode = Camera.Parameters.FLASH_MODE_OFF;
                break;
            case FLASH_ON:
                mode = Camera.Parameters.FLASH_MODE_ON;
                break;
            case FLASH_TORCH:
                mode = Camera.Parameters.FLASH_MODE_TORCH;
                break;
            // Any other value gives auto flash here. In the library, the red-eye flash value (4)
            // asks for red-eye mode instead.
            default:
                mode = Camera.Parameters.FLASH_MODE_AUTO;
                break;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> supported = parameters.getSupportedFlashModes();
            if (supported != null && supported.contains(mode)) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot set flash mode " + mode, e);
        }
    }

    private int displayOrientation(Camera.CameraInfo info) {
        int degrees = 0;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            switch (wm.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    break;
            }
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
