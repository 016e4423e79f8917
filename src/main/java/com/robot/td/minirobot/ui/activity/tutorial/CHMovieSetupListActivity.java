/*
 * Hosts the video tutorial list fragment and forwards lifecycle events to the Jzvd player.
 * Playback pauses and resumes with the activity, and all videos are released on destroy. The
 * player gets the Back press first. The toolbar home button closes the screen.
 */
package com.robot.td.minirobot.ui.activity.tutorial;

import android.view.MenuItem;

import cn.jzvd.Jzvd;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.activity.bg.CHBGFrameLayoutActivity;
import com.robot.td.minirobot.ui.fragment.tutorial.CHMovieSetupListFragment;
import com.robot.td.minirobot.utils.ResUtils;

public class CHMovieSetupListActivity extends CHBGFrameLayoutActivity{

    @Override
    public void initWindow() {
        super.initWindow();

        setMainFragment(new CHMovieSetupListFragment());

        titleView.setText( ResUtils.getString(R.string.VideoTutorial) );
    }

    @Override
    public void onBackPressed() {
        // Back is consumed whenever Jzvd.backPress() returns true; only otherwise does the activity
        // handle it.
        if (Jzvd.backPress()) {
            return;
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Jzvd works through static calls, so this acts on whichever player is currently active
        // rather than on one owned by this screen.
        Jzvd.goOnPlayOnPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Jzvd.goOnPlayOnResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Jzvd.releaseAllVideos();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuID = item.getItemId();
        if (menuID == android.R.id.home) {
            // finish() only schedules the close, so the superclass still receives the item
            // afterwards.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
