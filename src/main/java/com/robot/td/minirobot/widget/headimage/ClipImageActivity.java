package com.robot.td.minirobot.widget.headimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseActivity;
import com.robot.td.minirobot.utils.CalculateUtils;
import com.robot.td.minirobot.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen. Started with a data Uri (a file or content uri of a picture) and the int extra
 * "type": 1 frames the part kept with a circle, anything else with a square. It shows the picture
 * and, on Crop, keeps its centred square (the whole shorter side, at most MAX_SIDE pixels), writes
 * it as a JPEG into the app's cache dir and returns RESULT_OK with the file's Uri as data. Cancel
 * or Back returns RESULT_CANCELED; a picture that cannot be read closes the screen the same way.
 */
public class ClipImageActivity extends BaseActivity {
    public static final int TYPE_CIRCLE = 1;
    public static final int TYPE_SQUARE = 2;
    /**
     * Longest side of the written picture; larger squares are scaled down.
     */
    public static final int MAX_SIDE = 300;
    /**
     * Longest side a picture is decoded at.
     */
    public static final int MAX_DECODE_SIDE = 1024;
    /**
     * The written picture, in getCacheDir(); each crop replaces the one before.
     */
    public static final String CLIP_FILE_NAME = "clip_image.jpg";

    public int type = TYPE_SQUARE;
    public Bitmap bitmap;
    public ImageView imageView;
    public View frameView;

    @Override
    public void initWindow() {
        super.initWindow();
        setContentView(R.layout.activity_clip_image);
        imageView = findViewById(R.id.clip_image);
        frameView = findViewById(R.id.clip_frame);
    }

    @Override
    public void initViews() {
        super.initViews();
        type = getIntent().getIntExtra("type", TYPE_SQUARE);
        bitmap = loadBitmap(getIntent().getData());
        if (bitmap == null) {
            Utils.showToast(R.string.edit_clip_failed);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        imageView.setImageBitmap(bitmap);
        GradientDrawable frame = new GradientDrawable();
        frame.setShape(type == TYPE_CIRCLE ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        frame.setStroke(CalculateUtils.dp2px(2), getResources().getColor(R.color.edit_clip_frame));
        frameView.setBackground(frame);
        imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                placeFrame();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        findViewById(R.id.clip_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.clip_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = clip();
                if (uri == null) {
                    Utils.showToast(R.string.edit_clip_failed);
                    setResult(RESULT_CANCELED);
                } else {
                    setResult(RESULT_OK, new Intent().setData(uri));
                }
                finish();
            }
        });
    }

    /**
     * Sizes the frame to the centred square of the picture as fitCenter shows it.
     */
    public void placeFrame() {
        int viewWidth = imageView.getWidth();
        int viewHeight = imageView.getHeight();
        if (bitmap == null || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        float scale = Math.min((float) viewWidth / bitmap.getWidth(), (float) viewHeight / bitmap.getHeight());
        int side = Math.round(Math.min(bitmap.getWidth(), bitmap.getHeight()) * scale);
        ViewGroup.LayoutParams params = frameView.getLayoutParams();
        if (params.width != side || params.height != side) {
            params.width = side;
            params.height = side;
            frameView.setLayoutParams(params);
        }
    }

    /**
     * Writes the centred square and returns its file Uri, or null when it cannot be written.
     */
    public Uri clip() {
        if (bitmap == null) {
            return null;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        if (side > MAX_SIDE) {
            square = Bitmap.createScaledBitmap(square, MAX_SIDE, MAX_SIDE, true);
        }
        File file = new File(getCacheDir(), CLIP_FILE_NAME);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!square.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return Uri.fromFile(file);
    }

    /**
     * The picture behind uri, decoded at most MAX_DECODE_SIDE pixels on its longer side and, for
     * a file, turned upright as its EXIF orientation says; null when it cannot be read.
     */
    public Bitmap loadBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decode(uri, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_DECODE_SIDE) {
                options.inSampleSize *= 2;
            }
            Bitmap decoded = decode(uri, options);
            if (decoded == null || !"file".equals(uri.getScheme())) {
                return decoded;
            }
            int degrees;
            switch (new ExifInterface(uri.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    return decoded;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    public Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
