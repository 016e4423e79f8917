/*
 * Writes messages to Android's log at debug, info or error level under the shared tag minirobot,
 * or under a caller's tag for errors; a null message is logged as the text "null".
 */
package com.robot.td.minirobot.utils;

import android.util.Log;

/**
 * Log output under the app's tag.
 */
public class LogUtils {
    public static final String TAG = "minirobot";

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void errorWithTag(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
