/*
 * Shows a vertical menu list in a recycler view and reports to one registered listener when the
 * list is ready and when an item is selected. initViews builds the adapter over menuList and only
 * then calls onReady, so a listener has to be set before initViews runs to hear it. After that,
 * updateMenus swaps the adapter's items.
 */
package com.robot.td.minirobot.ui.fragment.menu;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.CHBaseScanRecyclerViewFragment;
import com.robot.td.minirobot.model.adapter.CHMenuAdapter;
import com.robot.td.minirobot.model.bean.CHMenuBean;
import com.robot.td.minirobot.utils.CalculateUtils;

import java.util.ArrayList;

/**
 * Fragment for the side slider bar menulist
 */

public class CHSliderMenuFragment extends CHBaseScanRecyclerViewFragment<CHMenuAdapter> {

    public ArrayList<CHMenuBean> menuList = new ArrayList<>();

    public SliderMenuListener sliderMenuListener;

    @Override
    public void initViews() {
        super.initViews();
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // The item spacing is minus 10 dp, converted to pixels for the layout manager.
        layoutManager.setItemSpace(CalculateUtils.dp2px(-10));
        adapter = new CHMenuAdapter(activity, menuList, R.layout.ch_menu_item);
        recyclerView.setAdapter(adapter);

        // onReady fires only after the adapter exists, so a listener can safely call updateMenus
        // from inside it.
        if (sliderMenuListener != null) {
            sliderMenuListener.onReady();
        }
    }


    @Override
    public void setSelectedItem(View v, int position) {
        super.setSelectedItem(v, position);
        // A selection without a view still goes to the base class but is not passed on to the
        // listener.
        if (sliderMenuListener != null && v != null) {
            sliderMenuListener.onItemSelected(position);
        }
    }

    public void updateMenus(ArrayList<CHMenuBean> menuList) {
        // This uses the adapter created in initViews, so it belongs after onReady.
        adapter.replaceItems(menuList);
    }

    public void setSliderMenuListener(SliderMenuListener listener) {
        sliderMenuListener = listener;
    }

    public interface SliderMenuListener {
        void onReady();

        void onItemSelected(int position);
    }
}
