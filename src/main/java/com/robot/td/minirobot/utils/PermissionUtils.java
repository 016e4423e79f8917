package com.robot.td.minirobot.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.robot.td.minirobot.R;

/**
 * Runtime permissions asked with a rationale first.
 */
public class PermissionUtils {

    public interface onDialogClickListener {
        void onAuthorize();

        void onRefuse();
    }

    /**
     * Shows the rationale with cancel and ok. Ok asks for the permissions (the answer comes to the
     * activity's onRequestPermissionsResult with requestCode) and calls onAuthorize; cancel calls
     * onRefuse. Any thread.
     */
    public static void requestPermissionsWithRationale(final Activity activity, final String[] permissions,
                                                       String rationale, final int requestCode,
                                                       final onDialogClickListener listener) {
        DialogUtils.showSelectDialog(activity, rationale, ResUtils.getString(R.string.cancel),
                ResUtils.getString(R.string.ok), new DialogUtils.onSelectCallBack() {
                    @Override
                    public void onSelected(Dialog dialog, boolean isLeft) {
                        if (isLeft) {
                            listener.onRefuse();
                        } else {
                            ActivityCompat.requestPermissions(activity, permissions, requestCode);
                            listener.onAuthorize();
                        }
                    }
                });
    }

    /**
     * True when the app holds every one of the permissions.
     */
    public static boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(Utils.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when there is at least one result and every one is granted.
     */
    public static boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return grantResults.length > 0;
    }
}
