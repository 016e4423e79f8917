/*
 * Background activity that only passes the slide-menu frame-layout resource to its parent.
 */
package com.robot.td.minirobot.ui.activity.bg;

import com.robot.td.minirobot.R;

public class CHBGSlideMenuFrameLayoutActivity extends CHBGActivity {
    public CHBGSlideMenuFrameLayoutActivity() {
        super(R.layout.ch_activity_bg_slidemenu_framelayout);
    }
}
