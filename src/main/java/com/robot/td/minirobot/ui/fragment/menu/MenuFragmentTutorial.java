/*
 * Fills the list with the videos that MyApplication's videoMap holds under the kit type saved in
 * preferences. The adapter is created only when that list is non-empty. initData attaches a button
 * listener only if initViews produced an adapter.
 */
package com.robot.td.minirobot.ui.fragment.menu;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.CHBaseScanRecyclerViewFragment;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.model.adapter.CHModelAdapter;
import com.robot.td.minirobot.model.bean.ModelBean;
import com.robot.td.minirobot.utils.SpUtils;

import java.util.ArrayList;

/**
 * Tutorial栏的菜单
 */

public class MenuFragmentTutorial extends CHBaseScanRecyclerViewFragment<CHModelAdapter> {

    public ArrayList<ModelBean> menuList = new ArrayList<>();

    @Override
    public void initViews() {
        super.initViews();

        MyApplication myApplication = MyApplication.getInstance();
        // If nothing is saved under "AppKitType", the default empty string is used as the lookup
        // key.
        String type = SpUtils.getString("AppKitType", "");
        ArrayList<ModelBean> videoList = myApplication.videoMap.get(type);
        // If the list is null or empty, no adapter is created and the recycler view has none.
        if (videoList !=null && videoList.size()>0) {
            // The entries are copied into menuList, so the adapter holds its own list, while the
            // items themselves are shared with the map.
            menuList.addAll(videoList);
            adapter = new CHModelAdapter(activity, menuList, R.layout.ch_model_itemview, layoutManager);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Item button clicks are accepted and ignored. Without videos there is no adapter.
        if (adapter != null) {
            adapter.setBtnClickListener(new CHModelAdapter.BtnOnClickListener() {
                @Override
                public void onButtonClick(int position) {

                }
            });
        }
    }

}
