/*
 * Registration screen: puts the register fragment in the main area and titles it with the register
 * string.
 */
package com.robot.td.minirobot.ui.activity.account;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.activity.bg.CHBGFrameLayoutActivity;
import com.robot.td.minirobot.ui.fragment.account.CHRegisterFragment;
import com.robot.td.minirobot.utils.ResUtils;

public class CHRegisterActivity extends CHBGFrameLayoutActivity {

    @Override
    public void initWindow() {
        super.initWindow();
        setMainFragment(new CHRegisterFragment());
        titleView.setText(ResUtils.getString(R.string.Register));
    }
}
