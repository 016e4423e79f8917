/*
 * Video list screen: initWindow creates the video fragment, places it in the main frame and shows
 * the title and edit button, and initData makes the edit button toggle the fragment's select mode.
 */
package com.robot.td.minirobot.ui.activity.album;

import android.view.View;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.activity.bg.CHBGFrameLayoutActivity;
import com.robot.td.minirobot.ui.fragment.album.AlbumFragmentVideo;
import com.robot.td.minirobot.utils.ResUtils;

public class CHVideoListActivity extends CHBGFrameLayoutActivity {
    public AlbumFragmentVideo videoFragment;

    @Override
    public void initData() {
        super.initData();

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // videoFragment is assigned in initWindow, which this listener relies on having
                // run.
                videoFragment.toggleSelectMode();
            }
        });

    }

    @Override
    public void initWindow() {
        super.initWindow();
        videoFragment = AlbumFragmentVideo.newInstance(3);
        setMainFragment(videoFragment);
        titleView.setText(ResUtils.getString(R.string.scratch_video));
        editButton.setVisibility(View.VISIBLE);
    }
}
