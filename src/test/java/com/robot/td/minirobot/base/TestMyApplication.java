package com.robot.td.minirobot.base;

/**
 * The application as Robolectric hosts it: Robolectric's ApplicationInfo has no native library
 * folder, which Fresco's SoLoader needs at start, so a device's one is named here.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getDir("lib", MODE_PRIVATE).getPath();
        super.onCreate();
    }
}
