package com.robot.td.minirobot.ui.fragment.control.icon;

import android.content.Intent;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.CHBaseScanRecyclerViewFragment;
import com.robot.td.minirobot.model.adapter.CHModelAdapter;
import com.robot.td.minirobot.model.bean.ModelBean;
import com.robot.td.minirobot.ui.activity.bg.CHBGActivity;
import com.robot.td.minirobot.ui.activity.control.edit.EditModelActivity;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.ResUtils;

import java.util.ArrayList;

/**
 * The icon picker of SelectModeIconActivity: a carousel of the built-in icons followed by two
 * entries, the gallery and the camera. Tapping the centred entry picks it. The gallery and camera
 * entries do what the screen's title-bar album and camera buttons do (ask for the permission,
 * then SelectModeIconActivity.openGallery or openCamera, then the crop screen).
 */
public class CHModelIconSelectFragment extends CHBaseScanRecyclerViewFragment<CHModelAdapter> {

    /**
     * Set by SelectModeIconActivity from its "Select_Icon_Type" extra. 0: a built-in icon goes
     * into the mode being made (Global.getMode().setIcon) and the mode editor opens. 1: it goes
     * back to the caller (WebBlockActivity) as the int extra "program_icon", result code 0.
     */
    public int iconType;

    /**
     * The built-in icons, a ModeBean's icon (a drawable id), in list order.
     */
    public static final int[] ICONS = {R.drawable.edit_mode_icon_1, R.drawable.edit_mode_icon_2,
            R.drawable.edit_mode_icon_3, R.drawable.edit_mode_icon_4, R.drawable.edit_mode_icon_5,
            R.drawable.edit_mode_icon_6};
    public static final int[] ICON_NAMES = {R.string.edit_icon_1, R.string.edit_icon_2,
            R.string.edit_icon_3, R.string.edit_icon_4, R.string.edit_icon_5, R.string.edit_icon_6};
    /**
     * Positions of the two entries after the icons.
     */
    public static final int GALLERY_POSITION = ICONS.length;
    public static final int CAMERA_POSITION = ICONS.length + 1;

    public ArrayList<ModelBean> iconList = new ArrayList<>();

    @Override
    public void initViews() {
        super.initViews();
        for (int i = 0; i < ICONS.length; i++) {
            iconList.add(new ModelBean(ICONS[i], ResUtils.getString(ICON_NAMES[i])));
        }
        iconList.add(new ModelBean(R.drawable.album_edu_deep, ResUtils.getString(R.string.edit_icon_gallery)));
        iconList.add(new ModelBean(R.drawable.photo_edu_deep, ResUtils.getString(R.string.edit_icon_camera)));
        adapter = new CHModelAdapter(activity, iconList, R.layout.ch_model_itemview, layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemSelected(int position) {
        super.onItemSelected(position);
        if (position < ICONS.length) {
            selectIcon(ICONS[position]);
        } else if (position == GALLERY_POSITION) {
            // The title bar's album button (SelectModeIconActivity wires it to the gallery).
            ((CHBGActivity) activity).editButton.performClick();
        } else if (position == CAMERA_POSITION) {
            // The title bar's camera button.
            ((CHBGActivity) activity).addButton.performClick();
        }
    }

    /**
     * Hands the built-in icon on as iconType says and closes the picker.
     */
    public void selectIcon(int iconRes) {
        if (iconType == 1) {
            Intent data = new Intent();
            data.putExtra("program_icon", iconRes);
            activity.setResult(0, data);
        } else {
            // A built-in icon replaces a photo chosen before (the lists show iconStr first).
            Global.getMode().setIcon(iconRes);
            Global.getMode().setIconStr(null);
            startActivity(new Intent(activity, EditModelActivity.class));
        }
        activity.finish();
    }
}
