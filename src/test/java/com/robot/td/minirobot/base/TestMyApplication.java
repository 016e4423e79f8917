package com.robot.td.minirobot.base;

import standin.VendorServer;

/**
 * The application as Robolectric hosts it: Robolectric's ApplicationInfo has no native library
 * folder, which Fresco's SoLoader needs at start, so a device's one is named here. The stand-in
 * crm's certificate is made before the app builds its HTTP client, which trusts it.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getDir("lib", MODE_PRIVATE).getPath();
        VendorServer.keystore();
        super.onCreate();
    }
}
