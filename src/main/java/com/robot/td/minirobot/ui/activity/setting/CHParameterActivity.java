/*
 * Parameter settings screen: while the window is set up it puts the parameter fragment in the main
 * slot and sets the title.
 */
package com.robot.td.minirobot.ui.activity.setting;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.activity.bg.CHBGFrameLayoutActivity;
import com.robot.td.minirobot.ui.fragment.setting.CHParameterFragment;
import com.robot.td.minirobot.utils.ResUtils;

public class CHParameterActivity extends CHBGFrameLayoutActivity {
    @Override
    public void initWindow() {
        super.initWindow();
        // Done in initWindow, whereas the language and settings screens add their fragments in
        // initViews.
        setMainFragment(new CHParameterFragment());
        titleView.setText(ResUtils.getString(R.string.Parameter));
    }
}
