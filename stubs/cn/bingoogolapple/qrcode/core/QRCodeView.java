// Stands in for BGAQRCode's QRCodeView (cn.bingoogolapple:bga-qrcode-core; no registry serves it):
// the back camera's preview under a scan box; frames are decoded on a background thread and the
// delegate hears on the main thread.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class QRCodeView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    /** A frame whose mean luma is below this counts as dark. */
    public static final int DARK_LUMA = 60;

    protected Camera mCamera;
    private final SurfaceView mPreview;
    private final ScanBoxView mScanBoxView;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final AtomicBoolean mDecoding = new AtomicBoolean();
    private HandlerThread mDecodeThread;
    private Handler mDecodeHandler;
    private Camera.Size mPreviewSize;
    private boolean mSurfaceReady;
    private volatile boolean mSpotAble;
    private Boolean mDark;
    private Delegate mDelegate;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPreview = new SurfaceView(context);
        mPreview.getHolder().addCallback(this);
        addView(mPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mScanBoxView = new ScanBoxView(context);
        addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The decoded text of one NV21 frame, or null. */
    protected abstract String processData(byte[] nv21, int width, int height);

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return mScanBoxView;
    }

    /** Opens the first back-facing camera; the delegate hears onScanQRCodeOpenCameraError if that fails. */
    public void startCamera() {
        if (mCamera != null) {
            return;
        }
        int cameraId = 0;
        int sensorOrientation = 90;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                sensorOrientation = info.orientation;
                break;
            }
        }
        try {
            mCamera = Camera.open(cameraId);
            mPreviewSize = mCamera.getParameters().getPreviewSize();
            int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getRotation();
            mCamera.setDisplayOrientation((sensorOrientation - rotation * 90 + 360) % 360);
            mCamera.setPreviewCallback(this);
        } catch (RuntimeException e) {
            stopCamera();
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        mDecodeThread = new HandlerThread("qrcode-decode");
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper());
        startPreview();
    }

    public void stopCamera() {
        if (mDecodeThread != null) {
            mDecodeThread.quit();
            mDecodeThread = null;
            mDecodeHandler = null;
        }
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * This stub's startSpot only raises the spotting flag, so frames are decoded only once
     * startCamera has opened the camera. The library's startSpot opens the camera and starts its
     * preview itself.
     */
    public void startSpot() {
        mSpotAble = true;
    }

    public void stopSpot() {
        mSpotAble = false;
    }

    public void startSpotAndShowRect() {
        startSpot();
        mScanBoxView.setVisibility(VISIBLE);
    }

    public void openFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    private void setFlashMode(String mode) {
        if (mCamera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
        } catch (RuntimeException e) {
            // no flash on this camera
        }
    }

    private void startPreview() {
        if (mCamera == null || !mSurfaceReady) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mPreview.getHolder());
            mCamera.startPreview();
        } catch (Exception e) {
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
        }
    }

    /** A frame from the camera: decoded on the background thread, dropped while one is decoding. */
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        final Handler handler = mDecodeHandler;
        final Camera.Size size = mPreviewSize;
        if (handler == null || size == null || !mDecoding.compareAndSet(false, true)) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    onPreviewFrame(data, size.width, size.height);
                } finally {
                    mDecoding.set(false);
                }
            }
        });
    }

    /**
     * Takes one NV21 frame (the camera's, or one a caller hands in) on the calling thread: reports
     * a change of ambient brightness (mean luma below DARK_LUMA is dark) and, while spotting, the
     * QR code found in it, which stops spotting. The delegate hears on the main thread. Returns
     * the decoded text or null.
     */
    public String onPreviewFrame(byte[] nv21, int width, int height) {
        long sum = 0;
        int count = 0;
        for (int i = 0; i < width * height; i += 8, count++) {
            sum += nv21[i] & 0xff;
        }
        final boolean dark = count > 0 && sum / count < DARK_LUMA;
        if (mDark == null || mDark != dark) {
            mDark = dark;
            deliver(new Runnable() {
                @Override
                public void run() {
                    mDelegate.onCameraAmbientBrightnessChanged(dark);
                }
            });
        }
        if (!mSpotAble) {
            return null;
        }
        final String result = processData(nv21, width, height);
        if (result != null) {
            mSpotAble = false;
            deliver(new Runnable() {
                @Override
                public void run() {
                    mDelegate.onScanQRCodeSuccess(result);
                }
            });
        }
        return result;
    }

    private void deliver(final Runnable call) {
        Runnable guarded = new Runnable() {
            @Override
            public void run() {
                if (mDelegate != null) {
                    call.run();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            guarded.run();
        } else {
            mMainHandler.post(guarded);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }
}
