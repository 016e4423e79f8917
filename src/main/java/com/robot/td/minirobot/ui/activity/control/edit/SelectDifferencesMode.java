/*
 * Offers two choices that each open EditHandleActivity with "edit_hand_differe" set to 1 or 2, and
 * closes this screen afterwards. The click bindings work only after ButterKnife.bind runs in
 * initWindow.
 */
package com.robot.td.minirobot.ui.activity.control.edit;

import android.content.Intent;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.activity.bg.CHBGActivity;

public class SelectDifferencesMode extends CHBGActivity {


    public SelectDifferencesMode() {
        super(R.layout.activity_differe_mode);
    }

    @OnClick({R.id.iv_differe, R.id.iv_no_differe})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.iv_differe:
                Intent intent = new Intent(this, EditHandleActivity.class);
                intent.putExtra("edit_hand_differe", 1);
                startActivity(intent);
                // Finishing here means Back from the handle editor does not come back to this
                // choice.
                finish();
                break;
            case R.id.iv_no_differe:
                Intent intent2 = new Intent(this, EditHandleActivity.class);
                intent2.putExtra("edit_hand_differe", 2);
                startActivity(intent2);
                finish();
                break;
        }
    }

    @Override
    public void initWindow() {
        super.initWindow();
        ButterKnife.bind(this);
        titleView.setText(R.string.edit);
    }
}
