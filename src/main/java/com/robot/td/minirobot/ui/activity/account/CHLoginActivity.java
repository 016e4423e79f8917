/*
 * Login screen: puts the login fragment in the main area and sets the title to the login string.
 */
package com.robot.td.minirobot.ui.activity.account;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.activity.bg.CHBGFrameLayoutActivity;
import com.robot.td.minirobot.ui.fragment.account.CHLoginFragment;
import com.robot.td.minirobot.utils.ResUtils;

public class CHLoginActivity extends CHBGFrameLayoutActivity {
    /**
     * Request code for starting this screen for a result; it is public and not final.
     */
    public static int loginRequestCode = 10000;

    @Override
    public void initWindow() {
        super.initWindow();
        setMainFragment(new CHLoginFragment());
        titleView.setText(ResUtils.getString(R.string.Login));
    }
}
