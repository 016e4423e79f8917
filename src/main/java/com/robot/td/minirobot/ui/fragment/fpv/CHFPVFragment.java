package com.robot.td.minirobot.ui.fragment.fpv;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseFragment;
import com.robot.td.minirobot.ui.view.FontTextView;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Live camera view (FPV), shown full size in FPVActivity and behind the controls in
 * ControlActivity (imageBG). The phone's camera (android.hardware.Camera) stands in for the
 * robot's: its preview fills a TextureView.
 * <ul>
 * <li>Photo: the camera's picture (or, while recording, the current preview frame) is saved as
 * IMG_&lt;time&gt;.jpg in Global.getImageDir().</li>
 * <li>Record: preview frames are written as Motion JPEG into VID_&lt;time&gt;.avi in
 * Global.getVideoDir(); on stop the first frame is saved beside it as VID_&lt;time&gt;.jpg, the
 * cover the album shows. While recording, the title view given to newInstance shows the time;
 * its own text comes back on stop.</li>
 * </ul>
 * The camera is opened on resume and when the fragment is shown, and released (finishing any
 * recording) on pause and when it is hidden. Files are written on a worker thread.
 */
public class CHFPVFragment extends BaseFragment
        implements TextureView.SurfaceTextureListener, Camera.PreviewCallback {

    public static final int REQUEST_CAMERA = 7001;
    /**
     * Preview sizes wider than this are skipped, so each frame compresses quickly.
     */
    public static final int MAX_PREVIEW_WIDTH = 960;
    public static final int JPEG_QUALITY = 80;

    public static CHFPVFragment newInstance(FontTextView titleView) {
        CHFPVFragment fragment = new CHFPVFragment();
        fragment.titleView = titleView;
        return fragment;
    }

    public FontTextView titleView;
    public TextureView previewView;
    public TextView photoButton;
    public TextView recordButton;

    public Camera camera;
    public boolean previewing;
    public SurfaceTexture surfaceTexture;
    public int previewWidth = 640;
    public int previewHeight = 480;
    public int displayOrientation;
    /**
     * The newest preview frame (NV21), for photos taken while recording and for covers.
     */
    public byte[] lastFrame;
    public boolean permissionAsked;

    public boolean recording;
    public long recordStart;
    public CharSequence savedTitle;
    /**
     * Used only on the worker thread.
     */
    public MjpegAviWriter writer;
    public final AtomicBoolean encoding = new AtomicBoolean(false);

    public HandlerThread workerThread;
    public Handler worker;
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public CHFPVFragment() {
        layoutId = R.layout.ch_fragment_fpv;
    }

    @Override
    public void prepare() {
        super.prepare();
        workerThread = new HandlerThread("fpv_save");
        workerThread.start();
        worker = new Handler(workerThread.getLooper());
    }

    @Override
    public void initViews() {
        super.initViews();
        previewView = rootView.findViewById(R.id.fpv_preview);
        photoButton = rootView.findViewById(R.id.fpv_photo);
        recordButton = rootView.findViewById(R.id.fpv_record);
    }

    @Override
    public void initData() {
        super.initData();
        previewView.setSurfaceTextureListener(this);
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording) {
                    stopRecording();
                } else {
                    startRecording();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            startCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopCamera();
    }

    /**
     * ControlActivity shows and hides the fragment instead of removing it.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            stopCamera();
        } else if (isResumed()) {
            startCamera();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopCamera();
        // Lets the files already queued be written, then ends the thread.
        workerThread.quitSafely();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && isResumed() && !isHidden()) {
            startCamera();
        }
    }

    /**
     * Opens the back camera (else the first one) and starts its preview. The preview reaches the
     * screen once the TextureView's surface exists; the camera takes the surface then. Asks for
     * the camera permission once; without it, or without a camera, the view stays black.
     */
    public void startCamera() {
        if (camera != null || activity == null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!permissionAsked) {
                permissionAsked = true;
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            }
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = -1;
        int count = Camera.getNumberOfCameras();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        if (cameraId < 0 && count > 0) {
            cameraId = 0;
        }
        try {
            // Camera.open() is the default (back) camera, or null when there is none.
            camera = cameraId >= 0 ? Camera.open(cameraId) : Camera.open();
        } catch (RuntimeException e) {
            LogUtils.error("FPV camera: " + e);
            camera = null;
        }
        if (camera == null) {
            return;
        }
        if (cameraId >= 0) {
            Camera.getCameraInfo(cameraId, info);
        }
        setUpCamera(info);
        camera.setPreviewCallback(this);
        if (surfaceTexture != null) {
            attachSurface();
        }
        try {
            camera.startPreview();
            previewing = true;
        } catch (RuntimeException e) {
            LogUtils.error("FPV preview: " + e);
        }
    }

    /**
     * NV21 preview of at most MAX_PREVIEW_WIDTH, continuous focus when offered, and a display
     * orientation that makes the picture upright on this screen.
     */
    public final void setUpCamera(Camera.CameraInfo info) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            Camera.Size best = null;
            if (sizes != null) {
                for (Camera.Size size : sizes) {
                    if (size.width <= MAX_PREVIEW_WIDTH
                            && (best == null || size.width * size.height > best.width * best.height)) {
                        best = size;
                    }
                }
                if (best == null && !sizes.isEmpty()) {
                    best = sizes.get(0);
                }
            }
            if (best != null) {
                parameters.setPreviewSize(best.width, best.height);
            }
            parameters.setPreviewFormat(ImageFormat.NV21);
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            camera.setParameters(parameters);
            Camera.Size size = camera.getParameters().getPreviewSize();
            if (size != null) {
                previewWidth = size.width;
                previewHeight = size.height;
            }
        } catch (RuntimeException e) {
            LogUtils.error("FPV parameters: " + e);
        }

        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            displayOrientation = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            displayOrientation = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(displayOrientation);
    }

    public final void attachSurface() {
        try {
            camera.setPreviewTexture(surfaceTexture);
        } catch (IOException | RuntimeException e) {
            LogUtils.error("FPV surface: " + e);
        }
        fitPreview(previewView.getWidth(), previewView.getHeight());
    }

    /**
     * The TextureView stretches the picture to its own size; this scales it back so the picture
     * keeps its proportions and fills the view (the overflow is cut off evenly).
     */
    public final void fitPreview(int viewWidth, int viewHeight) {
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        boolean turned = displayOrientation == 90 || displayOrientation == 270;
        float pictureWidth = turned ? previewHeight : previewWidth;
        float pictureHeight = turned ? previewWidth : previewHeight;
        float scale = Math.max(viewWidth / pictureWidth, viewHeight / pictureHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(pictureWidth * scale / viewWidth, pictureHeight * scale / viewHeight,
                viewWidth / 2f, viewHeight / 2f);
        previewView.setTransform(matrix);
    }

    /**
     * Ends a recording first, then releases the camera for other apps.
     */
    public void stopCamera() {
        stopRecording();
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        previewing = false;
        lastFrame = null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceTexture = surface;
        if (camera != null) {
            attachSurface();
        } else if (isResumed() && !isHidden()) {
            startCamera();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        fitPreview(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The camera must not draw into a released surface.
        surfaceTexture = null;
        stopCamera();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Keeps the newest frame; while recording, hands it to the worker unless the previous frame
     * is still being compressed (that frame is skipped).
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (data == null) {
            return;
        }
        lastFrame = data;
        if (recording && encoding.compareAndSet(false, true)) {
            final int width = previewWidth;
            final int height = previewHeight;
            worker.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        byte[] jpeg = frameToJpeg(data, width, height);
                        if (jpeg != null && writer != null) {
                            writer.addFrame(jpeg);
                        }
                    } catch (IOException e) {
                        LogUtils.error("FPV video frame: " + e);
                    } finally {
                        encoding.set(false);
                    }
                }
            });
        }
    }

    /**
     * The camera's own picture when the preview is running and nothing is being recorded;
     * otherwise (or when the camera gives no JPEG) the newest preview frame, or a black picture
     * when there has been none. Without a camera nothing is taken.
     */
    public void takePhoto() {
        if (camera == null) {
            return;
        }
        final File file = new File(Global.getImageDir(), "IMG_" + timeStamp() + ".jpg");
        flash();
        if (recording || !previewing) {
            saveFrame(lastFrame, file);
            return;
        }
        try {
            previewing = false;
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera shot) {
                    // Taking a picture stops the preview.
                    if (camera != null) {
                        try {
                            camera.startPreview();
                            previewing = true;
                        } catch (RuntimeException e) {
                            LogUtils.error("FPV preview: " + e);
                        }
                    }
                    if (data != null && data.length > 0) {
                        saveBytes(data, file);
                    } else {
                        saveFrame(lastFrame, file);
                    }
                }
            });
        } catch (RuntimeException e) {
            LogUtils.error("FPV picture: " + e);
            previewing = true;
            saveFrame(lastFrame, file);
        }
    }

    public final void flash() {
        previewView.setAlpha(0.3f);
        previewView.animate().alpha(1f).setDuration(200);
    }

    public void startRecording() {
        if (camera == null || recording) {
            return;
        }
        final File video = new File(Global.getVideoDir(), "VID_" + timeStamp() + ".avi");
        final int width = previewWidth;
        final int height = previewHeight;
        worker.post(new Runnable() {
            @Override
            public void run() {
                try {
                    writer = new MjpegAviWriter(video, width, height);
                } catch (IOException e) {
                    LogUtils.error("FPV video: " + e);
                    writer = null;
                }
            }
        });
        recording = true;
        recordStart = SystemClock.elapsedRealtime();
        recordButton.setSelected(true);
        if (titleView != null) {
            savedTitle = titleView.getText();
        }
        clockTick.run();
    }

    /**
     * Finishes the .avi (a recording without frames gets one black frame) and writes the first
     * frame as the cover next to it.
     */
    public void stopRecording() {
        if (!recording) {
            return;
        }
        recording = false;
        final long duration = SystemClock.elapsedRealtime() - recordStart;
        final int width = previewWidth;
        final int height = previewHeight;
        mainHandler.removeCallbacks(clockTick);
        if (recordButton != null) {
            recordButton.setSelected(false);
        }
        if (titleView != null) {
            titleView.setText(savedTitle);
        }
        worker.post(new Runnable() {
            @Override
            public void run() {
                MjpegAviWriter finished = writer;
                writer = null;
                if (finished == null) {
                    return;
                }
                try {
                    if (finished.frames == 0) {
                        finished.addFrame(blankJpeg(width, height));
                    }
                    finished.finish(duration);
                    String path = finished.path.getPath();
                    File cover = new File(path.substring(0, path.length() - ".avi".length()) + ".jpg");
                    writeFile(finished.firstFrame, cover);
                } catch (IOException e) {
                    LogUtils.error("FPV video: " + e);
                }
            }
        });
    }

    /**
     * Shows the recording time (● mm:ss) in the title once a second.
     */
    public final Runnable clockTick = new Runnable() {
        @Override
        public void run() {
            if (!recording) {
                return;
            }
            long seconds = (SystemClock.elapsedRealtime() - recordStart) / 1000;
            if (titleView != null) {
                titleView.setText(String.format(Locale.US, "\u25CF %02d:%02d", seconds / 60, seconds % 60));
            }
            mainHandler.postDelayed(this, 1000);
        }
    };

    public final void saveBytes(final byte[] jpeg, final File file) {
        worker.post(new Runnable() {
            @Override
            public void run() {
                writeFile(jpeg, file);
            }
        });
    }

    public final void saveFrame(final byte[] frame, final File file) {
        final int width = previewWidth;
        final int height = previewHeight;
        worker.post(new Runnable() {
            @Override
            public void run() {
                byte[] jpeg = frame == null ? null : frameToJpeg(frame, width, height);
                writeFile(jpeg != null ? jpeg : blankJpeg(width, height), file);
            }
        });
    }

    public static void writeFile(byte[] data, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
        } catch (IOException e) {
            LogUtils.error("FPV file " + file + ": " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * An NV21 preview frame as JPEG, or null when it cannot be compressed.
     */
    public static byte[] frameToJpeg(byte[] nv21, int width, int height) {
        try {
            YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (!image.compressToJpeg(new Rect(0, 0, width, height), JPEG_QUALITY, out) || out.size() == 0) {
                return null;
            }
            return out.toByteArray();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static byte[] blankJpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    public static String timeStamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    /**
     * A Motion JPEG AVI (RIFF) file: one video stream of JPEG frames ('00dc' chunks) with an
     * 'idx1' index. The header is written with the real counts and frame rate by finish().
     */
    public static class MjpegAviWriter {
        /**
         * RIFF header (12) + 'hdrl' list (200) + 'movi' list header (12).
         */
        public static final int HEADER_SIZE = 224;
        /**
         * File offset of the 'movi' four-cc, from which the index offsets count.
         */
        public static final int MOVI_OFFSET = 220;

        public final File path;
        public final RandomAccessFile file;
        public final int width;
        public final int height;
        public final ByteArrayOutputStream index = new ByteArrayOutputStream();
        public int frames;
        public int maxFrameSize;
        public byte[] firstFrame;
        /**
         * Size of the 'movi' list's data (its four-cc and the frames); 4 until finish().
         */
        public int moviSize = 4;

        public MjpegAviWriter(File path, int width, int height) throws IOException {
            this.path = path;
            this.width = width;
            this.height = height;
            file = new RandomAccessFile(path, "rw");
            file.setLength(0);
            file.write(header(100000));
        }

        public void addFrame(byte[] jpeg) throws IOException {
            if (firstFrame == null) {
                firstFrame = jpeg;
            }
            long position = file.length();
            file.seek(position);
            ByteBuffer chunk = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
            fourCC(chunk, "00dc");
            chunk.putInt(jpeg.length);
            file.write(chunk.array());
            file.write(jpeg);
            if ((jpeg.length & 1) != 0) {
                file.write(0);
            }
            ByteBuffer entry = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
            fourCC(entry, "00dc");
            entry.putInt(0x10); // AVIIF_KEYFRAME
            entry.putInt((int) (position - MOVI_OFFSET));
            entry.putInt(jpeg.length);
            index.write(entry.array());
            frames++;
            maxFrameSize = Math.max(maxFrameSize, jpeg.length);
        }

        /**
         * Appends the index and rewrites the header; the frame rate is the frames over the
         * recorded time.
         */
        public void finish(long durationMs) throws IOException {
            int microsPerFrame = 100000;
            if (frames > 1 && durationMs > 0) {
                microsPerFrame = (int) Math.max(1, durationMs * 1000 / frames);
            }
            long moviEnd = file.length();
            file.seek(moviEnd);
            ByteBuffer indexHeader = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
            fourCC(indexHeader, "idx1");
            indexHeader.putInt(index.size());
            file.write(indexHeader.array());
            file.write(index.toByteArray());
            moviSize = (int) (moviEnd - MOVI_OFFSET);
            file.seek(0);
            file.write(header(microsPerFrame));
            file.close();
        }

        public final byte[] header(int microsPerFrame) throws IOException {
            ByteBuffer b = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
            int maxBytesPerSecond = (int) Math.min(Integer.MAX_VALUE, (long) maxFrameSize * 1000000L / microsPerFrame);
            fourCC(b, "RIFF");
            b.putInt((int) Math.max(file.length(), HEADER_SIZE) - 8);
            fourCC(b, "AVI ");
            fourCC(b, "LIST");
            b.putInt(192);
            fourCC(b, "hdrl");
            // Main header
            fourCC(b, "avih");
            b.putInt(56);
            b.putInt(microsPerFrame);
            b.putInt(maxBytesPerSecond);
            b.putInt(0);
            b.putInt(0x10); // AVIF_HASINDEX
            b.putInt(frames);
            b.putInt(0);
            b.putInt(1);
            b.putInt(maxFrameSize + 8);
            b.putInt(width);
            b.putInt(height);
            b.putInt(0).putInt(0).putInt(0).putInt(0);
            // Stream list: header and format
            fourCC(b, "LIST");
            b.putInt(116);
            fourCC(b, "strl");
            fourCC(b, "strh");
            b.putInt(56);
            fourCC(b, "vids");
            fourCC(b, "MJPG");
            b.putInt(0);
            b.putShort((short) 0).putShort((short) 0);
            b.putInt(0);
            b.putInt(microsPerFrame); // scale: rate / scale = frames per second
            b.putInt(1000000);
            b.putInt(0);
            b.putInt(frames);
            b.putInt(maxFrameSize + 8);
            b.putInt(-1);
            b.putInt(0);
            b.putShort((short) 0).putShort((short) 0).putShort((short) width).putShort((short) height);
            fourCC(b, "strf");
            b.putInt(40);
            b.putInt(40);
            b.putInt(width);
            b.putInt(height);
            b.putShort((short) 1).putShort((short) 24);
            fourCC(b, "MJPG");
            b.putInt(width * height * 3);
            b.putInt(0).putInt(0).putInt(0).putInt(0);
            // Frames follow the 'movi' list header.
            fourCC(b, "LIST");
            b.putInt(moviSize);
            fourCC(b, "movi");
            return b.array();
        }

        public static void fourCC(ByteBuffer buffer, String code) {
            for (int i = 0; i < 4; i++) {
                buffer.put((byte) code.charAt(i));
            }
        }
    }
}
