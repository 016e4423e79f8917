package com.robot.td.minirobot.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.robot.td.minirobot.R;

import java.io.ByteArrayOutputStream;

/**
 * Bitmaps to and from the Base64 text a mode's icon is saved as, and cached file images.
 */
public class BitmapUtils {

    public static String bitmapToString(Bitmap bitmap, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Null when the text is no image.
     */
    public static Bitmap stringToBitmap(String text) {
        try {
            byte[] bytes = Base64.decode(text, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The image file at path, decoded once and then taken from the cache under key.
     */
    public static Bitmap getBitmap(String key, String path) {
        Bitmap bitmap = Global.getCache().get(key);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                Global.getCache().put(key, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * The on-screen handle's background for a handle type, 1 to 4 (HandshankView caches it).
     */
    public static Bitmap getHandshankBitmap(int type) {
        int[] ids = {R.drawable.handshank_1_edu, R.drawable.handshank_2_edu, R.drawable.handshank_3_edu, R.drawable.handshank_4_edu};
        return BitmapFactory.decodeResource(ResUtils.getResources(), ids[type - 1]);
    }
}
