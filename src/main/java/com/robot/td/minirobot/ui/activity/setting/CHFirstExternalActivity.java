/*
 * Hosts the kit content fragment beside a slide menu and keeps the two selections in step. The
 * fragment is built only after the content frame has been laid out, because it needs that frame's
 * width. Once the fragment reports its data loaded, the menu gets one entry per application model.
 * A kit chosen in the fragment moves the menu, and a menu choice is passed back to the fragment. A
 * one-time language-change tip is shown when its flag is set.
 */
package com.robot.td.minirobot.ui.activity.setting;

import android.view.View;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.model.bean.CHMenuBean;
import com.robot.td.minirobot.model.bean.ModelBean;
import com.robot.td.minirobot.ui.activity.bg.CHBGSlideMenuActivity;
import com.robot.td.minirobot.ui.fragment.setting.CHFirstExternalFragment;
import com.robot.td.minirobot.utils.DialogUtils;
import com.robot.td.minirobot.utils.SpUtils;

import java.util.ArrayList;

public class CHFirstExternalActivity extends CHBGSlideMenuActivity {

    /**
     * Null until the posted runnable in initViews runs, so onMenuItemSelected depends on that
     * having happened first.
     */
    public CHFirstExternalFragment fragment;

    public CHFirstExternalActivity() {
        super(R.layout.ch_activity_bg_slidemenu);
    }

    @Override
    public void initWindow() {
        super.initWindow();

        //提示语言改变
        if (SpUtils.getBoolean("CHANGE_LANG_TIP", false)) {
            DialogUtils.showGeneralDialogById(this, R.string.CHANGE_LANG_TIP);
        }
        // Cleared on every start, whether or not the tip was shown, so the tip appears once per
        // time the flag is set.
        SpUtils.putBoolean("CHANGE_LANG_TIP", false);
    }

    @Override
    public void initViews() {
        super.initViews();

        // Posting waits until the frame has been measured, so getWidth returns the laid-out width
        // and not 0.
        contentFrameLayout.post(new Runnable() {
            @Override
            public void run() {
                fragment = CHFirstExternalFragment.newInstance(contentFrameLayout.getWidth());
                fragment.setDataListener(new CHFirstExternalFragment.DataListener() {
                    @Override
                    public void onLoaded() {
                        // One menu entry per model title, in model order, so a menu index and a
                        // kit index refer to the same model.
                        ArrayList<CHMenuBean> list = new ArrayList<>();
                        for (ModelBean bean : MyApplication.getInstance().models) {
                            list.add(new CHMenuBean(bean.getTitle()));
                        }
                        // Before the slider's initViews, its menuList is what that builds the adapter over.
                        if (sliderFragment.adapter != null) {
                            sliderFragment.updateMenus(list);
                        } else {
                            sliderFragment.menuList.addAll(list);
                        }
                    }

                    @Override
                    public void onKitSelected(int index, boolean centred) {
                        // The menu follows the kit list. A menu already on index is left alone:
                        // centring it again would report back through onMenuItemSelected.
                        if (sliderFragment.layoutManager != null && sliderFragment.layoutManager.getCurrentPosition() != index) {
                            sliderFragment.selectItem(index);
                        }
                    }
                });
                // replace swaps out any fragment already in the frame, so only the newest instance
                // stays attached.
                getSupportFragmentManager().beginTransaction().replace(R.id.contentFrameLayout, fragment).commit();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The BLE area is hidden on every resume, not only on the first one.
        bleLayout.setVisibility(View.GONE);

        if (getIntent() != null) {
            // INVISIBLE keeps the back button's layout space, so the surrounding views do not
            // shift.
            if (getIntent().getBooleanExtra("IsHideBack", false)) {
                backButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onMenuItemSelected(int index) {
        super.onMenuItemSelected(index);
        // This is the menu-to-fragment half of the sync; onKitSelected does the reverse and skips
        // an index the menu already shows.
        fragment.selectItem(index);
    }
}
