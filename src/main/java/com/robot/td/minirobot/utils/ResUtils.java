package com.robot.td.minirobot.utils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * The application's resources, for code that holds no context.
 */
public class ResUtils {

    public static Resources getResources2() {
        return Utils.getContext().getResources();
    }

    public static String getString2(int resId) {
        return getResources2().getString(resId);
    }

    public static int getColor2(int resId) {
        return getResources2().getColor(resId);
    }

    public static Drawable getDrawable2(int resId) {
        return getResources2().getDrawable(resId);
    }
}
