/*
 * Language settings screen: it puts the language fragment in the menu slot and sets the title to
 * the language string.
 */
package com.robot.td.minirobot.ui.activity.setting;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.activity.bg.CHBGFrameLayoutActivity;
import com.robot.td.minirobot.ui.fragment.setting.CHLanguageFragment;

public class CHLanguageActivity extends CHBGFrameLayoutActivity {
    @Override
    public void initViews() {
        super.initViews();
        // Placed in the menu slot, unlike CHParameterActivity, which fills the main slot.
        setMenuFragment(new CHLanguageFragment());
    }

    @Override
    public void initWindow() {
        super.initWindow();
        titleView.setText(R.string.language);
    }
}
