/*
 * Settings screen: it shows the settings menu fragment in the menu slot under the settings title.
 */
package com.robot.td.minirobot.ui.activity.setting;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.activity.bg.CHBGFrameLayoutActivity;
import com.robot.td.minirobot.ui.fragment.menu.MenuFragmentSettings;

public class CHSettingActivity extends CHBGFrameLayoutActivity {

    @Override
    public void initViews() {
        super.initViews();

        // Each call creates a new menu fragment instance.
        setMenuFragment(new MenuFragmentSettings());
    }

    @Override
    public void initWindow() {
        super.initWindow();

        titleView.setText(R.string.settings);
    }
}
