/*
 * Switches the main menu between five fragments, driven by a roulette selector the view supplies
 * through CallBack. showMenu looks up a fragment by the tag "menu<position>", creates it when it
 * is missing and swaps it into R.id.fg_menu. RouletteListener turns roulette taps into selections,
 * and turns selections into showMenu plus two callback notifications. Unlike the album tabs, a
 * newly created menu fragment is added to the back stack.
 */
package com.robot.td.minirobot.presenter;

import android.support.v4.app.Fragment;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseActivity;
import com.robot.td.minirobot.base.BasePresenter;
import com.robot.td.minirobot.ui.fragment.menu.MenuFragmentControl;
import com.robot.td.minirobot.ui.fragment.menu.MenuFragmentFPV;
import com.robot.td.minirobot.ui.fragment.menu.MenuFragmentScratch;
import com.robot.td.minirobot.ui.fragment.menu.MenuFragmentSettings;
import com.robot.td.minirobot.ui.fragment.menu.MenuFragmentTutorial;
import com.robot.td.minirobot.ui.view.RouletteSelectionView;
import com.robot.td.minirobot.utils.DialogUtils;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.Utils;

import java.util.ArrayList;

/**
 * Menu screen presenter. The static accessors give RouletteListener access to its fields.
 */
public class MenuPresenter extends BasePresenter {
    public CallBack callBack;
    public BaseActivity activity;
    /**
     * Read by RouletteListener only for its size, to find the last entry.
     */
    public ArrayList<String> items;

    public interface CallBack {
        void onMenuSelected(int position);

        void onItemChanged(int position);

        RouletteSelectionView getRouletteView();
    }

    public static void selectMenu(MenuPresenter presenter, int position) {
        presenter.showMenu(position);
    }

    public static ArrayList getItems(MenuPresenter presenter) {
        return presenter.items;
    }

    public static BaseActivity getActivity(MenuPresenter presenter) {
        return presenter.activity;
    }

    public static CallBack getCallBack(MenuPresenter presenter) {
        return presenter.callBack;
    }

    // Reuses the fragment tagged "menu<position>" or creates and registers it first
    public final void showMenu(int position) {
        Fragment fragment = this.activity.getSupportFragmentManager().findFragmentByTag("menu" + position);
        if (fragment == null) {
            // Position 0 and any value outside 1 to 4 fall through to the control fragment; for
            // example, 7 gives MenuFragmentControl under the tag "menu7".
            switch (position) {
                case 1:
                    fragment = new MenuFragmentScratch();
                    break;
                case 2:
                    fragment = new MenuFragmentTutorial();
                    break;
                case 3:
                    fragment = new MenuFragmentFPV();
                    break;
                case 4:
                    fragment = new MenuFragmentSettings();
                    break;
                default:
                    fragment = new MenuFragmentControl();
                    break;
            }
            // Each newly created fragment gets a back stack entry named after its tag.
            this.activity.getSupportFragmentManager().beginTransaction().add(fragment, "menu" + position).addToBackStack("menu" + position).commit();
        }
        // The replace reuses the same tag, so the next lookup for this position finds the fragment
        // again.
        this.activity.getSupportFragmentManager().beginTransaction().replace(R.id.fg_menu, fragment, "menu" + position).commit();
    }

    /**
     * The presenter field must be set before the roulette delivers any event, or each handler
     * throws NullPointerException.
     */
    public static class RouletteListener implements RouletteSelectionView.Listener {
        public MenuPresenter presenter;

        @Override
        public void onItemClick(RouletteSelectionView.RouletteSelectionItemView itemView, int position) {
            // A tap on another item moves the selection with animation. A tap on the already
            // selected item does nothing unless it is the last entry: with five items, tapping the
            // selected position 4 shows the version dialog.
            if (position != MenuPresenter.getCallBack(presenter).getRouletteView().getSelectPositon()) {
                MenuPresenter.getCallBack(presenter).getRouletteView().selectPosition(position, true);
            } else if (position == MenuPresenter.getItems(presenter).size() - 1) {
                DialogUtils.showMessageDialog(MenuPresenter.getActivity(presenter), ResUtils.getString(R.string.Version) + ": " + Utils.getVersionName());
            }
        }

        @Override
        public void onItemSelected(RouletteSelectionView.RouletteSelectionItemView itemView, int position) {
            // The fragment is shown first, and the callbacks are told afterwards.
            MenuPresenter.selectMenu(presenter, position);
            // The callbacks only tell 0 apart from the rest: selecting 2 still reports 4 to both
            // onMenuSelected and onItemChanged.
            if (position == 0) {
                MenuPresenter.getCallBack(presenter).onMenuSelected(0);
                MenuPresenter.getCallBack(presenter).onItemChanged(0);
                return;
            }
            MenuPresenter.getCallBack(presenter).onMenuSelected(4);
            MenuPresenter.getCallBack(presenter).onItemChanged(4);
        }
    }
}
