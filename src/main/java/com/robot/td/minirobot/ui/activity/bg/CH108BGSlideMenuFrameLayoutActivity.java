/*
 * The 108 base screen inflated with the slide-menu frame layout; all behaviour is inherited.
 */
package com.robot.td.minirobot.ui.activity.bg;

import com.robot.td.minirobot.R;

public class CH108BGSlideMenuFrameLayoutActivity extends CH108BGActivity {
    public CH108BGSlideMenuFrameLayoutActivity() {
        super(R.layout.ch_108_activity_bg_slidemenu_framelayout);
    }
}
