/*
 * Fills the video menu with the videos for the kit type saved under "AppKitType". It looks the
 * list up in the application's videoMap and adds one menu entry per video title. It then selects
 * the first entry.
 */
package com.robot.td.minirobot.ui.activity.tutorial;

import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.model.bean.CHMenuBean;
import com.robot.td.minirobot.model.bean.ModelBean;
import com.robot.td.minirobot.utils.SpUtils;

import java.util.ArrayList;

public class CHTeachListActivity extends CHVideoActivity{

    @Override
    public void onMenuReady() {
        super.onMenuReady();

        MyApplication app = MyApplication.getInstance();
        String kitType = SpUtils.getString("AppKitType","");

        // This assigns the map's own list, so videoList and videoMap share one list rather than
        // holding a copy.
        videoList = app.videoMap.get(kitType);

        // If no list is stored for this kit type, the menu is left as it was.
        if (videoList != null) {
            ArrayList<CHMenuBean> menuItems = new ArrayList<>();
            for (ModelBean model : videoList) {
                CHMenuBean menuBean = new CHMenuBean(model.getTitle());
                menuItems.add(menuBean);
            }
            sliderFragment.updateMenus(menuItems);
            // The menu opens on its first entry.
            if (!videoList.isEmpty()) {
                onMenuItemSelected(0);
            }
        }
    }

}
