/*
 * Base screen for video tutorial lists: a slide menu on one side and a CHVideoFragment in the
 * content frame. Subclasses fill videoList and the menu entries in the same order. Selecting menu
 * entry n binds videoList.get(n) to the fragment. Playback follows the activity lifecycle through
 * Jzvd's static calls, and the player gets the Back press first.
 */
package com.robot.td.minirobot.ui.activity.tutorial;

import cn.jzvd.Jzvd;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.model.bean.ModelBean;
import com.robot.td.minirobot.ui.activity.bg.CHBGSlideMenuActivity;
import com.robot.td.minirobot.ui.fragment.tutorial.CHVideoFragment;

import java.util.ArrayList;

public class CHVideoActivity extends CHBGSlideMenuActivity{

    public CHVideoFragment videoFragment;

    /**
     * Index i must match menu entry i, so a subclass must rebuild both together.
     */
    public ArrayList<ModelBean> videoList = new ArrayList<>();

    @Override
    public void initViews() {
        super.initViews();

        videoFragment = new CHVideoFragment();
        // commitAllowingStateLoss lets the transaction go through even after the activity state
        // has been saved, at the cost of losing it if that state is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.contentFrameLayout,videoFragment).commitAllowingStateLoss();
    }

    @Override
    public void onMenuItemSelected(int index) {
        super.onMenuItemSelected(index);
        // The index must be within videoList, or get throws.
        videoFragment.bindModel(videoList.get(index));
    }

    @Override
    public void onResume() {
        super.onResume();
        Jzvd.goOnPlayOnResume();
        // Any views left in bleLayout are removed each time the screen returns to the foreground.
        if (bleLayout.getChildCount()>0){
            bleLayout.removeAllViews();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Jzvd.goOnPlayOnPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        if (Jzvd.backPress()) {
            return;
        }else{
            super.onBackPressed();
        }
    }

}
