/*
 * Shows two fixed entries in a two-column grid, so they sit side by side in one row. A click on
 * position 0 opens the block programming activity, and a click on position 1 opens the practice
 * activity. The adapter is created in initViews and the click listener is attached in initData,
 * which relies on initViews having run first.
 */
package com.robot.td.minirobot.ui.fragment.menu;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.CHBaseAdapter;
import com.robot.td.minirobot.base.CHBaseScanRecyclerViewFragment;
import com.robot.td.minirobot.model.adapter.CHModelAdapter;
import com.robot.td.minirobot.model.bean.ModelBean;
import com.robot.td.minirobot.ui.activity.scratch.CHBlocklyPracticeActivity;
import com.robot.td.minirobot.ui.activity.scratch.CHBlocklyProgramActivity;
import com.robot.td.minirobot.utils.RVItemDecoration;
import com.robot.td.minirobot.utils.ResUtils;

import java.util.ArrayList;

/**
 * Scratch编程的菜单界面
 */

public class MenuFragmentScratch extends CHBaseScanRecyclerViewFragment {

    /**
     * The order matters: the click switch maps position 0 to program and position 1 to practice.
     */
    public ArrayList<ModelBean> menuList = new ArrayList<>(2);

    @Override
    public void initViews() {
        super.initViews();


        menuList.add(new ModelBean(R.drawable.icon_program, ResUtils.getString(R.string.scratch_program)));
        menuList.add(new ModelBean(R.drawable.icon_practice, ResUtils.getString(R.string.scratch_practice)));
        adapter = new CHModelAdapter(activity, menuList, R.layout.ch_model_itemview, layoutManager);
        recyclerView.setAdapter(adapter);

        // The base class's layout manager goes to the adapter, and the recycler view is given a
        // grid in its place.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        recyclerView.addItemDecoration(new RVItemDecoration());
    }

    @Override
    public void initData() {
        super.initData();
        adapter.setOnItemClickListener(new CHBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Positions other than 0 and 1 are ignored.
                switch (position) {
                    case 0:
                        Intent intent = new Intent(activity, CHBlocklyProgramActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        intent = new Intent(activity, CHBlocklyPracticeActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });
    }
}
