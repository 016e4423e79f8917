// Stand-in for MobSDK's ResHelper (com.mob:MobTools is served by no registry): the resource
// look-up by name that the app calls, done for real through Android's Resources.
package com.mob.tools.utils;

import android.content.Context;

public class ResHelper {

    /**
     * The id of the app's string resource of that name, or 0 when there is none.
     */
    public static int getStringRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /**
     * The id of the app's drawable of that name, or 0 when there is none.
     */
    public static int getBitmapRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
