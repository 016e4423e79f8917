/*
 * Hosts the handle editing screen: it stores the difference mode passed by the launching screen in
 * a public field, then shows an edit title and puts an EditHandleFragment in the full-width
 * container.
 */
package com.robot.td.minirobot.ui.activity.control.edit;

import android.content.Intent;
import android.os.Bundle;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.activity.bg.CHBGFrameLayoutActivity;
import com.robot.td.minirobot.ui.fragment.control.edit.EditHandleFragment;

public class EditHandleActivity extends CHBGFrameLayoutActivity {

    /**
     * Takes 1 or 2 from SelectDifferencesMode, and 2 when the extra is absent.
     */
    public int differenceMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // Assigned before super.onCreate, so the value is already set during whatever setup
            // the base onCreate performs.
            differenceMode = intent.getIntExtra("edit_hand_differe", 2);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initWindow() {
        super.initWindow();
        titleView.setText(R.string.edit);
        setFullWidthFragment(new EditHandleFragment());
    }

}
