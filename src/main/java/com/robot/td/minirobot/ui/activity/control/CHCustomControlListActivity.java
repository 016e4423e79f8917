/*
 * Shows the list of custom control setups. initWindow creates the menu fragment, sets the title
 * and reveals the edit and add buttons. initData wires those buttons: edit toggles select-all in
 * the fragment, and add opens the mode icon picker.
 */
package com.robot.td.minirobot.ui.activity.control;

import android.content.Intent;
import android.view.View;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.activity.bg.CHBGFrameLayoutActivity;
import com.robot.td.minirobot.ui.activity.control.edit.SelectModeIconActivity;
import com.robot.td.minirobot.ui.fragment.menu.MenuFragmentControl;
import com.robot.td.minirobot.utils.ResUtils;

public class CHCustomControlListActivity extends CHBGFrameLayoutActivity {

    public MenuFragmentControl menuFragment;

    @Override
    public void initData() {
        super.initData();
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // menuFragment is created in initWindow, so initWindow must have run before this
                // listener fires.
                menuFragment.toggleSelectAll();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {//添加
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CHCustomControlListActivity.this, SelectModeIconActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initWindow() {
        super.initWindow();
        menuFragment = new MenuFragmentControl();
        setMenuFragment(menuFragment);

        titleView.setText(ResUtils.getString(R.string.itemBtn_control));

        editButton.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
    }
}
