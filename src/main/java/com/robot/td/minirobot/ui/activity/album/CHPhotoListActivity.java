/*
 * Photo list screen: initWindow creates the photo fragment, places it in the main frame and shows
 * the title and edit button, and initData makes the edit button toggle the fragment's select mode.
 */
package com.robot.td.minirobot.ui.activity.album;

import android.view.View;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.activity.bg.CHBGFrameLayoutActivity;
import com.robot.td.minirobot.ui.fragment.album.AlbumFragmentPhoto;
import com.robot.td.minirobot.utils.ResUtils;

public class CHPhotoListActivity extends CHBGFrameLayoutActivity {
    public AlbumFragmentPhoto photoFragment;

    @Override
    public void initData() {
        super.initData();

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // photoFragment is assigned in initWindow, which this listener relies on having
                // run.
                photoFragment.toggleSelectMode();
            }
        });

    }

    @Override
    public void initWindow() {
        super.initWindow();
        photoFragment = AlbumFragmentPhoto.newInstance(3);
        setMainFragment(photoFragment);
        titleView.setText(ResUtils.getString(R.string.scratch_photo));
        editButton.setVisibility(View.VISIBLE);
    }
}
