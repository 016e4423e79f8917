/*
 * Shows the modes stored in the database as a list, and lets the user toggle the selection of all
 * of them or delete one after confirming. The list reloads from the database on every resume. The
 * adapter shares menuList, so each change to the list is followed by notifyDataSetChanged.
 * selectMode is one shared flag: it is written to every item on toggle and on reload, and cleared
 * when the last item is deleted.
 */
package com.robot.td.minirobot.ui.fragment.menu;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.CHBaseScanRecyclerViewFragment;
import com.robot.td.minirobot.model.adapter.CHModelAdapter;
import com.robot.td.minirobot.model.bean.ModelBean;
import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.model.db.bean.ModeBean;
import com.robot.td.minirobot.utils.BitmapUtils;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MenuFragmentControl extends CHBaseScanRecyclerViewFragment<CHModelAdapter> {

    public ArrayList<ModelBean> menuList = new ArrayList<>();
    public boolean selectMode = false;


    /**
     * 切换所有模型的选中状态
     */
    public void toggleSelectAll() {
        // With no modes, only a toast is shown and selectMode stays as it was.
        if (menuList.size() == 0) {
            Utils.showToast(R.string.Non_Default_Model);
            return;
        }

        // This flips the shared flag instead of reading the items' own states. From false, one
        // call selects all items and a second call deselects them all.
        selectMode = !selectMode;
        for (int i = 0; i < menuList.size(); i++) {
            menuList.get(i).setSelected(selectMode);
        }
        adapter.notifyDataSetChanged();

    }


    /**
     * 检索自定义过的列表
     */
    public final void loadModels() {
        // Clearing first keeps repeated resumes from adding the same modes twice.
        menuList.clear();

        List<ModeBean> modeBeans = DBUtils3_0.getAllModes();
        for (int i = 0; i < modeBeans.size(); i++) {
            ModeBean modeBean = modeBeans.get(i);
            String title = modeBean.getName();
            ModelBean item;
            if (modeBean.getIconStr() == null) {
                // 加载默认图标
                item = new ModelBean(modeBean.getIcon(), title, 3);
            } else {
                // 加载StringCode对应的图片
                item = new ModelBean(BitmapUtils.stringToBitmap(modeBean.getIconStr()), title, 3);
            }
            // Reloaded items take the current flag, so a reload while everything is selected keeps
            // them selected.
            item.setSelected(selectMode);
            menuList.add(item);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here makes the list match the database each time the fragment resumes.
        loadModels();
    }

    @Override
    public void initViews() {
        super.initViews();
        adapter = new CHModelAdapter(getActivity(), menuList, R.layout.ch_model_itemview,
                layoutManager);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void initData() {
        super.initData();
        adapter.setBtnClickListener(new CHModelAdapter.BtnOnClickListener() {
            @Override
            public void onButtonClick(final int position) {
                // The title is read when the button is pressed. It is the key for both database
                // deletions.
                final String title = menuList.get(position).getTitle();
                // The dialog can't be cancelled, so only Cancel or Confirm closes it. Cancel does
                // nothing.
                new AlertDialog.Builder(activity).setCancelable(false).setTitle(ResUtils.getString(R.string.delete_mode) +
                        title).setNegativeButton(ResUtils.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).setPositiveButton(ResUtils.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The mode and its shortcuts are deleted by the same name, then the list
                        // entry at the clicked position is removed.
                        DBUtils3_0.deleteModeByName(title);
                        DBUtils3_0.deleteShortcutsByName(title);
                        menuList.remove(position);
                        adapter.notifyDataSetChanged();
                        Utils.showToast(R.string.delete_success);
                        // Resetting the flag means modes loaded later start unselected.
                        if (menuList.size() == 0) {
                            selectMode = false;
                        }
                    }
                }).show();
            }
        });
    }

}
