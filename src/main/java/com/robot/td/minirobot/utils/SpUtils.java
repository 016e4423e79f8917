/*
 * Reads and writes typed values in one private preferences file opened through the application
 * context on each call. Each put opens its own editor and ends with apply, which updates the
 * in-memory values at once and writes to disk in the background, so a read right after a put sees
 * the new value.
 */
package com.robot.td.minirobot.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, one SharedPreferences file. The forms without a default read false, 0 or "".
 */
public class SpUtils {
    public static final String NAME = "config";

    public static SharedPreferences getSp() {
        return Utils.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getSp().getBoolean(key, defValue);
    }

    public static boolean getBooleanValue(String key) {
        return getBoolean(key, false);
    }

    /**
     * A key stored under another type makes the read throw ClassCastException rather than return
     * the default.
     */
    public static int getInt(String key, int defValue) {
        return getSp().getInt(key, defValue);
    }

    public static int getIntValue(String key) {
        return getInt(key, 0);
    }

    public static long getLongValue(String key) {
        return getSp().getLong(key, 0L);
    }

    public static String getString(String key, String defValue) {
        return getSp().getString(key, defValue);
    }

    /**
     * getString(key) and getStringValue(key) give the same result: the stored text, or "" when the
     * key is unset.
     */
    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getStringValue(String key) {
        return getString(key, "");
    }

    public static void putBoolean(String key, boolean value) {
        getSp().edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        getSp().edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        getSp().edit().putLong(key, value).apply();
    }

    public static void putString(String key, String value) {
        getSp().edit().putString(key, value).apply();
    }

    public static void removeKey(String key) {
        // After removal, reads of the key return their defaults again.
        getSp().edit().remove(key).apply();
    }
}
