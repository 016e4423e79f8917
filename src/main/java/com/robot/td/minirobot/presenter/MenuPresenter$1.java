package com.robot.td.minirobot.presenter;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.view.RouletteSelectionView;
import com.robot.td.minirobot.utils.DialogUtils;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.Utils;

/**
 * Roulette listener for MenuPresenter. No constructor sets presenter, so it must be assigned
 * before any callback arrives.
 */
public class MenuPresenter$1 implements RouletteSelectionView.Listener {
    public MenuPresenter presenter;

    @Override
    public void onItemClick(RouletteSelectionView.RouletteSelectionItemView itemView, int position) {
        if (position != MenuPresenter.getCallBack(presenter).getRouletteView().getSelectPositon()) {
            MenuPresenter.getCallBack(presenter).getRouletteView().selectPosition(position, true);
        } else if (position == MenuPresenter.getItems(presenter).size() - 1) {
            DialogUtils.showMessageDialog(MenuPresenter.getActivity(presenter), ResUtils.getString(R.string.Version) + ": " + Utils.getVersionName());
        }
    }

    @Override
    public void onItemSelected(RouletteSelectionView.RouletteSelectionItemView itemView, int position) {
        // showMenu gets the real position, but every position other than 0 reports 4 to the
        // callback.
        MenuPresenter.selectMenu(presenter, position);
        if (position == 0) {
            MenuPresenter.getCallBack(presenter).onMenuSelected(0);
            MenuPresenter.getCallBack(presenter).onItemChanged(0);
            return;
        }
        MenuPresenter.getCallBack(presenter).onMenuSelected(4);
        MenuPresenter.getCallBack(presenter).onItemChanged(4);
    }
}
