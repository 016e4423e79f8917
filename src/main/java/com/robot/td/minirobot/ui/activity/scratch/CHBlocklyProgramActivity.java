/*
 * Lists the user's own block programs inside the shared frame layout. initWindow creates the
 * ScratchFragmentProgram, shows it and reveals the edit and add buttons. initData then makes edit
 * toggle the fragment's selection and makes add open WebBlockActivity.
 */
package com.robot.td.minirobot.ui.activity.scratch;

import android.content.Intent;
import android.view.View;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.activity.bg.CHBGFrameLayoutActivity;
import com.robot.td.minirobot.ui.fragment.scratch.ScratchFragmentProgram;
import com.robot.td.minirobot.utils.ResUtils;

/**
 * 用户创建的项目列表
 */
public class CHBlocklyProgramActivity extends CHBGFrameLayoutActivity {
    /**
     * Created in initWindow; the edit listener reads it when clicked.
     */
    public ScratchFragmentProgram programFragment;

    @Override
    public void initData() {
        super.initData();
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                programFragment.toggleSelection();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras are passed, so WebBlockActivity finds no default, stored or practice
                // program and takes its blank-workspace path.
                Intent intent = new Intent(CHBlocklyProgramActivity.this, WebBlockActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initWindow() {
        super.initWindow();
        programFragment = new ScratchFragmentProgram();
        setMenuFragment(programFragment);
        titleView.setText(ResUtils.getString(R.string.scratch_program));
        editButton.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
    }
}
