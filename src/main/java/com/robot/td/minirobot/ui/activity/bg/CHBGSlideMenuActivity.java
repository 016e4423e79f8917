/*
 * Adds a slide-out side menu on top of the background activity. initWindow creates the menu
 * fragment, and after layout it resizes the fg_menu container so it starts below the header, then
 * inserts the fragment there. initData connects the fragment's ready and item-selected callbacks
 * to onMenuReady and onMenuItemSelected, which subclasses override and which do nothing here.
 * initData uses sliderFragment, which only initWindow creates, so initWindow has to run first.
 * updateBackground picks the menu background from the saved theme index.
 */
package com.robot.td.minirobot.ui.activity.bg;

import android.widget.FrameLayout;

import butterknife.Bind;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.fragment.menu.CHSliderMenuFragment;
import com.robot.td.minirobot.utils.SpUtils;

/**
 * 侧边滑出菜单
 * */
public class CHBGSlideMenuActivity extends CHBGActivity {
    @Bind(R.id.fg_menu)
    public FrameLayout mFrameLayoutMenu;
    @Bind(R.id.fg_menu_bg)
    public FrameLayout mFrameLayoutMenuBG;
    @Bind(R.id.contentFrameLayout)
    public FrameLayout contentFrameLayout;
    public CHSliderMenuFragment sliderFragment;

    /**
     * Uses the default slide-menu layout; subclasses can pass their own layout through the other
     * constructor.
     */
    public CHBGSlideMenuActivity() {
        this(R.layout.ch_activity_bg_slidemenu);
    }

    public CHBGSlideMenuActivity(int layoutId) {
        super(layoutId);
    }

    @Override
    public void initData() {
        super.initData();
        sliderFragment.setSliderMenuListener(new CHSliderMenuFragment.SliderMenuListener() {

            @Override
            public void onReady() {
                onMenuReady();
            }

            @Override
            public void onItemSelected(int index) {
                onMenuItemSelected(index);
            }
        });
    }

    @Override
    public void initWindow() {
        super.initWindow();

        sliderFragment = new CHSliderMenuFragment();

        // Posting waits until the views have been laid out, so getY and getHeight return measured
        // values rather than zero.
        mFrameLayoutMenu.post(new Runnable() {
            @Override
            public void run() {
                //侧边栏fg_menu的位置及大小
                float titleHeight = backButton.getY()*2 + backButton.getHeight();//header高度
                // The header height assumes the back button is vertically centred, with the same
                // gap above and below it. For example, y 20 and height 60 give 100, so a 700-high
                // container becomes 600 high and starts at y 100.
                float menuHeight = mFrameLayoutMenu.getHeight() - titleHeight;
                mFrameLayoutMenu.getLayoutParams().height = (int) menuHeight;
                // After the container is placed, the fragment is added with
                // commitAllowingStateLoss, which does not throw if the posted runnable runs after
                // the activity has saved its state.
                mFrameLayoutMenu.setY(titleHeight);

                //加入fragment
                getSupportFragmentManager().beginTransaction().replace(R.id.fg_menu, sliderFragment).commitAllowingStateLoss();
            }
        });
    }

    @Override
    public void updateBackground() {
        super.updateBackground();
        // The stored theme index, 0 when nothing is saved, is used directly as an index into the
        // seven menu backgrounds, so it is expected to lie between 0 and 6.
        int themeIndex = SpUtils.getInt("Theme_Color",0);
        final int[] slideBgs = {R.drawable.bg_menu_0,R.drawable.bg_menu_1,R.drawable.bg_menu_2,R.drawable.bg_menu_3,R.drawable.bg_menu_4,R.drawable.bg_menu_5,R.drawable.bg_menu_6};
        mFrameLayoutMenuBG.setBackgroundResource(slideBgs[themeIndex]);
    }

    /**
     * 侧边栏准备完毕
     */
    public void onMenuReady() {

    }

    /**
     * 侧边栏选中某一项
     */
    public void onMenuItemSelected(int index) {

    }
}
