package com.robot.td.minirobot.utils;

import android.content.Context;

import java.io.File;

/**
 * Files the app keeps in its internal storage.
 */
public class DownLoadUtils {

    /**
     * The folder (or file) of that name in the app's internal files dir, e.g. "scratch_resource",
     * into which R.raw.scratch_resource is unpacked.
     */
    public static File getInternalFile(Context context, String name) {
        return new File(context.getFilesDir(), name);
    }
}
