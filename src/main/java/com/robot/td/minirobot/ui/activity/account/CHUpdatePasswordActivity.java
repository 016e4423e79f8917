/*
 * Change-password screen: puts the password fragment in the main area and titles it with the
 * change password string.
 */
package com.robot.td.minirobot.ui.activity.account;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.activity.bg.CHBGFrameLayoutActivity;
import com.robot.td.minirobot.ui.fragment.account.CHUpdatePasswordFragment;
import com.robot.td.minirobot.utils.ResUtils;

public class CHUpdatePasswordActivity extends CHBGFrameLayoutActivity {

    @Override
    public void initWindow() {
        super.initWindow();
        setMainFragment(new CHUpdatePasswordFragment());
        titleView.setText(ResUtils.getString(R.string.ChangePassword));
    }
}
