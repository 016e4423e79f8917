package com.robot.td.minirobot.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.baidu.location.BDLocation;
import com.robot.td.minirobot.R;

import java.util.List;
import java.util.Locale;

/**
 * The device's location for a login (sent to the server after it).
 */
public class LocationUtils {

    public interface LocationAction {
        /**
         * On the main thread; location is null when none is known or allowed.
         */
        void onLocated(BDLocation location);
    }

    public static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    public static final int REQUEST_CODE = 1201;

    /**
     * With the location permission, locates the device and hands the fix on. Without it, first
     * asks (LocationLoginTip, cancel / ok): ok asks the system for the permission, whose answer
     * comes later, so this login goes on without a location either way and a later one carries it.
     */
    public static void showLocationLoginDialog(final Activity activity, final LocationAction action) {
        if (hasPermission(activity)) {
            locate(activity, action);
            return;
        }
        DialogUtils.showSelectDialog(activity, ResUtils.getString(R.string.LocationLoginTip),
                ResUtils.getString(R.string.cancel), ResUtils.getString(R.string.ok), new DialogUtils.onSelectCallBack() {
                    @Override
                    public void onSelected(Dialog dialog, boolean isLeft) {
                        if (!isLeft) {
                            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE);
                        }
                        action.onLocated(null);
                    }
                });
    }

    public static boolean hasPermission(Context context) {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * The newest last-known fix of the enabled providers, with its city where the Geocoder knows
     * it; found off the main thread, handed on on it.
     */
    public static void locate(Context context, final LocationAction action) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BDLocation location = lastKnownLocation(appContext);
                Utils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        action.onLocated(location);
                    }
                });
            }
        }, "LocationUtils").start();
    }

    public static BDLocation lastKnownLocation(Context context) {
        Location best = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                for (String provider : manager.getProviders(true)) {
                    Location fix = manager.getLastKnownLocation(provider);
                    if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                        best = fix;
                    }
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        if (best == null) {
            return null;
        }
        BDLocation location = new BDLocation(best);
        if (Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    location.setCity(addresses.get(0).getLocality());
                }
            } catch (Exception e) {
                LogUtils.error("Geocoder: " + e);
            }
        }
        return location;
    }
}
