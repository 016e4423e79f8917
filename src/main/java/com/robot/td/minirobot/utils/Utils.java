/*
 * Gives static access to the application instance as a Context and to a Handler on the main
 * looper, and builds small helpers on them: running code on the main thread, inflating layouts,
 * reading the version name, setting visibility on several views and showing short toasts.
 */
package com.robot.td.minirobot.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.robot.td.minirobot.base.MyApplication;

/**
 * The application context and the main thread, for code that holds neither.
 */
public class Utils {
    private static Handler handler;

    public static Context getContext() {
        return MyApplication.getInstance();
    }

    public static Handler getHandler() {
        // Created on first use without locking, so two threads arriving together may each build
        // one; both post to the same main looper.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * Runs at once when called on the main thread, else posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getHandler().post(runnable);
        }
    }

    public static View inflate(int layoutId) {
        // Inflated with the application context and no parent, so the layout's root layout_
        // attributes are not applied.
        return View.inflate(getContext(), layoutId, null);
    }

    public static String getVersionName() {
        try {
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }

    public static void showToast(final int resId) {
        showToastText(ResUtils.getString(resId));
    }

    public static void showToastText(final String text) {
        // Going through runOnUiThread lets a toast be requested from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
