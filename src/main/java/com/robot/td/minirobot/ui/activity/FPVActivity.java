/*
 * Hosts the FPV fragment inside the background screen and keeps the display awake only while this
 * screen is in the foreground.
 */
package com.robot.td.minirobot.ui.activity;

import android.view.WindowManager;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.activity.bg.CHBGActivity;
import com.robot.td.minirobot.ui.fragment.fpv.CHFPVFragment;

/**
 * Fpv界面
 */
public class FPVActivity extends CHBGActivity {

    public CHFPVFragment fpvFragment;


    @Override
    public void onPause() {
        super.onPause();
        // The keep-screen-on flag is cleared on pause and set again in onResume, so the screen can
        // sleep while this activity is hidden.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void initWindow() {
        super.initWindow();

        // This runs after super.initWindow, so titleView is handed to the fragment, and the
        // fragment replaces whatever is in the imageBG container.
        fpvFragment=CHFPVFragment.newInstance(titleView);
        getSupportFragmentManager().beginTransaction().replace(R.id.imageBG,fpvFragment).commit();
    }
}
