package com.robot.td.minirobot.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.WindowManager;

import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.model.db.bean.ModeBean;
import com.robot.td.minirobot.model.db.bean.ShortcutBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * App-wide values: the build variant, screen sizes and the bitmap cache.
 */
public class Global {
    /**
     * The variant of this build: 3 is the easylearn build (its AndServer register lives in
     * com.ralretro.easylearn). 1, 2, 4 and 6 are other vendors' builds.
     */
    public static final int APP_VARIANT = 3;

    private static LruCache<String, Bitmap> cache;

    public static int getAppVariant() {
        return APP_VARIANT;
    }

    /**
     * True for Base64 text (standard or URL-safe alphabet, padded to a multiple of 4).
     */
    public static boolean isBase64(String text) {
        return text.length() % 4 == 0 && text.matches("[A-Za-z0-9+/_-]+={0,2}");
    }

    public static synchronized LruCache<String, Bitmap> getCache() {
        if (cache == null) {
            int size = (int) (Runtime.getRuntime().maxMemory() / 8);
            cache = new LruCache<String, Bitmap>(size) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
        }
        return cache;
    }

    /**
     * The control mode being opened or edited, with its shortcut buttons; a new one when none is
     * held (six shortcuts, one per button, icon = button index).
     */
    private static ModeBean mode;
    private static List<ShortcutBean> shortcuts;

    public static ModeBean getMode() {
        if (mode == null) {
            mode = new ModeBean();
        }
        return mode;
    }

    public static void setMode(ModeBean modeBean) {
        mode = modeBean;
    }

    public static void clearMode() {
        mode = null;
    }

    public static List<ShortcutBean> getShortcuts() {
        if (shortcuts == null) {
            shortcuts = new ArrayList<>();
            for (int i = 0; i < 6; i++) {
                ShortcutBean shortcut = new ShortcutBean();
                shortcut.setIcon(i);
                shortcuts.add(shortcut);
            }
        }
        return shortcuts;
    }

    public static void setShortcuts(List<ShortcutBean> shortcutBeans) {
        shortcuts = shortcutBeans;
    }

    public static void clearShortcuts() {
        shortcuts = null;
    }

    /**
     * The logged-in account's id (SP UserId), "" when nobody is logged in.
     */
    public static String getUserId() {
        return SpUtils.getString("UserId", "");
    }

    public static void setUserId(int accountId) {
        SpUtils.putString("UserId", String.valueOf(accountId));
    }

    public static void clearUserId() {
        SpUtils.removeKey("UserId");
    }

    public static boolean isLoggedIn() {
        return getUserId().length() > 0;
    }

    /**
     * The chosen kit can be driven (SP IsSupportControl, written with the kit).
     */
    public static boolean isSupportControl() {
        return SpUtils.getBooleanValue("IsSupportControl");
    }

    /**
     * The screen on top is not the main menu (CHAllMenuActivity, named here so that this class
     * doesn't depend on the screens).
     */
    public static boolean isNotHomeMenu() {
        List<Activity> activities = MyApplication.getInstance().activityList;
        return activities.isEmpty() || !activities.get(activities.size() - 1).getClass().getSimpleName().equals("CHAllMenuActivity");
    }

    public static boolean isDebugMode() {
        return SpUtils.getBooleanValue("debug_model");
    }

    /**
     * The whole display, system bars included.
     */
    public static DisplayMetrics getRealMetrics() {
        WindowManager wm = (WindowManager) Utils.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    public static DisplayMetrics getMetrics() {
        return Utils.getContext().getResources().getDisplayMetrics();
    }

    public static int getRealLongSide() {
        DisplayMetrics m = getRealMetrics();
        return Math.max(m.widthPixels, m.heightPixels);
    }

    public static int getRealShortSide() {
        DisplayMetrics m = getRealMetrics();
        return Math.min(m.widthPixels, m.heightPixels);
    }

    public static int getLongSide() {
        DisplayMetrics m = getMetrics();
        return Math.max(m.widthPixels, m.heightPixels);
    }

    public static int getShortSide() {
        DisplayMetrics m = getMetrics();
        return Math.min(m.widthPixels, m.heightPixels);
    }

    public static int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getMetrics().heightPixels;
    }

    /**
     * The album's photos (*.jpg): "image" under the app's external files dir, made when missing.
     */
    public static File getImageDir() {
        File dir = new File(Utils.getContext().getExternalFilesDir(null), "image");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The album's videos (*.avi, each with a *.jpg cover of the same name): "video" under the
     * app's external files dir, made when missing.
     */
    public static File getVideoDir() {
        File dir = new File(Utils.getContext().getExternalFilesDir(null), "video");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
