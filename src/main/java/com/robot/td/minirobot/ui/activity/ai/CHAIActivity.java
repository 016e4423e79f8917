/*
 * Screen that reuses the framed background activity, titles it with the AI menu string and fills
 * its menu area with CHAIFragment.
 */
package com.robot.td.minirobot.ui.activity.ai;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.activity.bg.CHBGFrameLayoutActivity;
import com.robot.td.minirobot.ui.fragment.ai.CHAIFragment;

public class CHAIActivity extends CHBGFrameLayoutActivity {

    @Override
    public void initWindow() {
        super.initWindow();
        titleView.setText(R.string.Menu_AI);
        setMenuFragment(new CHAIFragment());
    }
}
