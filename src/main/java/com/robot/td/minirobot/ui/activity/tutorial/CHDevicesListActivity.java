/*
 * Lists devices for playing the video URL passed in the "url" extra. Browsing starts only once
 * write access to external storage is granted. initWindow creates the fragment and gives it the
 * URL. initViews then either browses right away or asks for the permission with request code 1.
 * onRequestPermissionsResult matches that code and browses, or shows a toast if the permission is
 * refused. initWindow must run before initViews, because initViews uses devicesFragment.
 */
package com.robot.td.minirobot.ui.activity.tutorial;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.activity.bg.CHBGFrameLayoutActivity;
import com.robot.td.minirobot.ui.fragment.tutorial.CHDevicesListFragment;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.Utils;

public class CHDevicesListActivity extends CHBGFrameLayoutActivity{

    /**
     * Created in initWindow; it is null until then.
     */
    public CHDevicesListFragment devicesFragment;

    @Override
    public void initViews() {
        super.initViews();

        Context context = getApplicationContext();
        // Only an explicit PERMISSION_DENIED triggers the request; any other result browses
        // straight away.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            // Request code 1 is the value onRequestPermissionsResult checks for.
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            devicesFragment.browseDevices();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1){
            // Any result other than PERMISSION_GRANTED counts as a denial. An empty
            // grantResults leaves this true, so browsing still starts.
            boolean hasPermission = true;
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) hasPermission = false;
            }
            if (hasPermission) {
                devicesFragment.browseDevices();
            }else {
                Utils.showToastText("您拒绝了权限");
            }
        }

        // Results for other request codes go only to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void initWindow() {
        super.initWindow();

        devicesFragment = new CHDevicesListFragment();
        // Null if the starting intent has no "url" extra.
        devicesFragment.playUrl = getIntent().getStringExtra("url");
        setMainFragment(devicesFragment);

        titleView.setText( ResUtils.getString(R.string.DeviceList) );
    }

}
