/*
 * Reads strings, colors and drawables through the application context so callers need no Activity;
 * getColor and getDrawable use the Resources forms that take no theme.
 */
package com.robot.td.minirobot.utils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * The application's resources, for code that holds no context.
 */
public class ResUtils {

    public static Resources getResources() {
        return Utils.getContext().getResources();
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    public static int getColor(int resId) {
        return getResources().getColor(resId);
    }

    public static Drawable getDrawable(int resId) {
        return getResources().getDrawable(resId);
    }
}
