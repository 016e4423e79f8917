/*
 * Full-screen photo pager built from intent extras and shown in the imageBG container of the base
 * layout. The photo list arrives under one key as either strings or integers, and
 * show_photo_select gives the page to open, with -1 meaning none was given; page changes then
 * decide when the screen closes.
 */
package com.robot.td.minirobot.ui.activity.album;

import android.content.Intent;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseActivity;
import com.robot.td.minirobot.ui.fragment.showphoto.CHShowPhotoFragment;
import com.robot.td.minirobot.utils.DialogUtils;
import com.robot.td.minirobot.utils.LogUtils;
import com.robot.td.minirobot.utils.SpUtils;

import java.util.ArrayList;

public class ShowPhotoActivity extends BaseActivity {

    public int selectedIndex;

    public ArrayList photoData = new ArrayList();

    @Override
    public void initViews() {
        super.initViews();
        Intent intent = getIntent();
        if (intent != null) {
            ArrayList stringArrayList = intent.getStringArrayListExtra("show_photo_data");
            ArrayList integerArrayList = intent.getIntegerArrayListExtra("show_photo_data");
            // A missing selection defaults to -1, which opens page 0 below and switches on the
            // last-page rule in onPageSelected.
            selectedIndex = intent.getIntExtra("show_photo_select", -1);
            photoData.addAll(stringArrayList != null ? stringArrayList : integerArrayList);
        }
        LogUtils.info(selectedIndex + "");
        CHShowPhotoFragment chShowPhotoFragment = CHShowPhotoFragment.newInstance(
                photoData, -1, selectedIndex != -1 ? selectedIndex : 0);
        chShowPhotoFragment.setUserAction(new CHShowPhotoFragment.UserAction() {
            @Override
            public void onPageSelected(int index) {
                // With a given index any page change closes the screen; without one it closes on
                // reaching the last page, such as index 3 of 4 photos, and records that in
                // preferences under the ClassName extra.
                if (selectedIndex != -1 || index >= photoData.size() - 1) {
                    if (selectedIndex == -1) {
                        SpUtils.putBoolean(intent.getStringExtra("ClassName"), true);
                    }
                    finish();
                }
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.imageBG, chShowPhotoFragment).commit();
        if (intent.getBooleanExtra("show_tip", false)) {
            DialogUtils.showGeneralDialogById(this, R.string.tutorial_tip);
        }
    }

    @Override
    public void initWindow() {
        super.initWindow();
        setContentView(R.layout.ch_activity_bg);
    }
}
