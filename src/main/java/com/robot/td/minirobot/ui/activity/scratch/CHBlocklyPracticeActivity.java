/*
 * Opens the practice-project picker: after the base setup it fills the frame with a
 * ScratchFragmentPractice and sets the quick-start title.
 */
package com.robot.td.minirobot.ui.activity.scratch;

import android.os.Bundle;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.activity.bg.CHBGFrameLayoutActivity;
import com.robot.td.minirobot.ui.fragment.scratch.ScratchFragmentPractice;
import com.robot.td.minirobot.utils.ResUtils;

/**
 *  选择练习项目
 */
public class CHBlocklyPracticeActivity extends CHBGFrameLayoutActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRecycleFragment(new ScratchFragmentPractice());
        titleView.setText(ResUtils.getString(R.string.Menu_Quick_Start));
    }
}
