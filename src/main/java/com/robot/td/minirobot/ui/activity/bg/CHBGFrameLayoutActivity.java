/*
 * CHBGActivity on the frame layout, with a helper per container: each replaces whatever fragment
 * that container holds, so calling one twice swaps the first fragment out. commit() schedules the
 * transaction, so the fragment is not yet attached when the method returns.
 */
package com.robot.td.minirobot.ui.activity.bg;

import android.support.v4.app.Fragment;

import com.robot.td.minirobot.R;

public class CHBGFrameLayoutActivity extends CHBGActivity {
    public CHBGFrameLayoutActivity() {
        super(R.layout.ch_activity_bg_framelayout);
    }

    public void setMainFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).commit();
    }

    public void setFullWidthFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutWidthFull, fragment).commit();
    }

    public void setMenuFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.menuFrameLayout, fragment).commit();
    }

    public void setRecycleFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.recycleViewFrameLayout, fragment).commit();
    }
}
