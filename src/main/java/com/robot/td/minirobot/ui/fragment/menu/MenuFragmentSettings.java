/*
 * Builds a settings list whose entries depend on the app variant, the language type and an intent
 * extra. Each entry is tagged with a category number. Because the set of entries varies, a
 * selection is dispatched on the item's category rather than its position. Category 7 opens a
 * website chosen by variant, but only if some app can handle it. Category 12 opens account info or
 * the login screen, depending on login state.
 */
package com.robot.td.minirobot.ui.fragment.menu;

import android.content.Intent;
import android.net.Uri;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.CHBaseScanRecyclerViewFragment;
import com.robot.td.minirobot.model.adapter.CHModelAdapter;
import com.robot.td.minirobot.model.bean.ModelBean;
import com.robot.td.minirobot.ui.activity.account.CHLoginActivity;
import com.robot.td.minirobot.ui.activity.account.CHMineInfoActivity;
import com.robot.td.minirobot.ui.activity.setting.CHLanguageActivity;
import com.robot.td.minirobot.ui.activity.setting.CHParameterActivity;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.LangUtils;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.Utils;

import java.util.ArrayList;

/**
 * Settings页面的菜单
 */

public class MenuFragmentSettings extends CHBaseScanRecyclerViewFragment<CHModelAdapter> {

    public ArrayList<ModelBean> menuList = new ArrayList<>(6);

    @Override
    public void initViews() {
        super.initViews();

        // The language entry is left out for variants 1 and 3.
        if (Global.getAppVariant() != 3 && Global.getAppVariant() != 1)
            menuList.add(new ModelBean(R.drawable.icon_lang, ResUtils.getString(R.string.language), 13));

        // This entry is always added, so the list is never empty.
        menuList.add(new ModelBean(R.drawable.icon_debug, ResUtils.getString(R.string.Parameter), 6));
        // The website entry appears only when the language type is 1.
        if (LangUtils.getLanguageType() == 1) {
            menuList.add(new ModelBean(R.drawable.icon_website, ResUtils.getString(R.string.website), 7));
        }

        // The extra is read from the hosting activity's intent. A missing value and an empty one
        // are treated the same.
        String tariffId = activity.getIntent().getStringExtra("TariffId");
        // For example, variant 2 with no extra gets no entry here, while variant 5 always gets it.
        if (Global.getAppVariant() == 5 || (tariffId != null && tariffId.length() > 0)) {
            menuList.add(new ModelBean(R.drawable.icon_mine, ResUtils.getString(R.string.mine), 12));
        }

        adapter = new CHModelAdapter(activity, menuList, R.layout.ch_model_itemview, layoutManager);
        recyclerView.setAdapter(adapter);

        // With three or four entries, the list opens scrolled to the second one. For example,
        // [language, parameter, website] starts at the parameter entry.
        if (menuList.size() > 2) {
            recyclerView.scrollToPosition(1);
        }
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void onItemSelected(int position) {
        super.onItemSelected(position);
        // The switch is on category, because a position points to different entries depending on
        // which ones were added.
        switch (menuList.get(position).getCategory()) {
            case 13:
                startActivity(new Intent(activity, CHLanguageActivity.class));
                break;
            case 6:
                startActivity(new Intent(activity, CHParameterActivity.class));
                break;
            case 7:

                // Variants 1 and 4 each have their own address, and every other variant uses the
                // default.
                String url = "";
                if (Global.getAppVariant() == 1) {
                    url = "http://www.first-brand.example";
                } else if (Global.getAppVariant() == 4) {
                    url = "http://www.second-brand.example";
                } else {
                    url = "http://www.main-brand.example";
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Checking for a matching activity first avoids starting an intent that no app can
                // handle. If none is found, a toast is shown instead.
                if (activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                    startActivity(intent);
                } else {
                    Utils.showToast(R.string.no_browser);
                }
                break;
            case 12:
                // Logged-in users go to their account info, and everyone else goes to login.
                if (Global.isLoggedIn()) {
                    startActivity(new Intent(activity, CHMineInfoActivity.class));
                } else {
                    startActivity(new Intent(activity, CHLoginActivity.class));
                }
                break;
        }
    }
}
