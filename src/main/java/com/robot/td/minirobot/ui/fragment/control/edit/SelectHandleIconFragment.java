/*
 * Lets the user pick one of four handle icons for the left or right handle of the shared mode from
 * Global, with a preview, name and description for the current pick. An SpUtils edit_what value of
 * 0 means the left side is being edited. onResume loads that side's stored icon, and tapping an
 * image only changes the preview. The edit and confirm buttons write the pick into the mode, then
 * either open a follow-up screen or close the activity.
 */
package com.robot.td.minirobot.ui.fragment.control.edit;

import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseFragment;
import com.robot.td.minirobot.model.db.bean.ModeBean;
import com.robot.td.minirobot.ui.activity.control.edit.EditHandleActivity;
import com.robot.td.minirobot.ui.activity.control.edit.SelectDifferencesMode;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.SpUtils;
import com.robot.td.minirobot.utils.Utils;

/**
 * 选择手杖图标的页面
 */
public class SelectHandleIconFragment extends BaseFragment {
    @Bind(R.id.tv_edit)
    public TextView mEditBtn;
    @Bind(R.id.tv_confirm)
    public TextView mConfirmBtn;
    @Bind(R.id.imageView_below)
    public ImageView mImageViewBelow;
    @Bind(R.id.tv_handshan_name)
    public TextView mTvHandshanName;
    @Bind(R.id.tv_des)
    public TextView mTvDes;
    // 当前编辑的是否是左边手杖
    public boolean editingLeft;
    /**
     * Icon number from 1 to 4. It indexes the arrays in updateIconViews, so 0 or values above 4
     * are not valid picks.
     */
    public int selectedIcon = 1;

    @Bind(R.id.imageView1)
    public ImageView mImageView1;
    @Bind(R.id.imageView2)
    public ImageView mImageView2;
    @Bind(R.id.imageView3)
    public ImageView mImageView3;
    @Bind(R.id.imageView4)
    public ImageView mImageView4;


    @Override
    public void initViews() {
        super.initViews();
        // Any edit_what value other than 0 means the right handle.
        editingLeft = SpUtils.getIntValue("edit_what") == 0;
    }

    @Override
    public void createView() {
        super.createView();
        View view = Utils.inflate(R.layout.fragment_edit_parts);
        rootView = view;
        ButterKnife.bind(this, view);
        mImageView1.setImageResource(R.drawable.handshank_1_edu);
        mImageView2.setImageResource(R.drawable.handshank_2_edu);
        mImageView3.setImageResource(R.drawable.handshank_3_edu);
        mImageView4.setImageResource(R.drawable.handshank_4_edu);
        mEditBtn.setBackgroundResource(R.drawable.menu_unselect_edu);
        mConfirmBtn.setBackgroundResource(R.drawable.menu_unselect_edu);

    }


    public void updateIconViews() {
        // Element 0 of each array is a placeholder so icon numbers 1 to 4 index directly; for
        // example, icon 3 picks handshank_3_edu, button_describe3 and button_name3.
        mImageViewBelow.setImageResource(new int[]{0, R.drawable.handshank_1_edu, R.drawable.handshank_2_edu, R.drawable.handshank_3_edu, R.drawable.handshank_4_edu}[selectedIcon]);
        mTvDes.setText(new int[]{0, R.string.button_describe1, R.string.button_describe2, R.string.button_describe3, R.string.button_describe4}[selectedIcon]);
        mTvHandshanName.setText(new int[]{0, R.string.button_name1, R.string.button_name2, R.string.button_name3, R.string.button_name4}[selectedIcon]);
    }

    @OnClick({R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4, R.id.tv_edit, R.id.tv_confirm})
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_edit:
                // The pick is stored in the mode before the next screen opens.
                if (editingLeft) {
                    Global.getMode().setLeftIcon(selectedIcon);
                } else {
                    Global.getMode().setRightIcon(selectedIcon);
                }
                // Icons 1 and 4 continue to SelectDifferencesMode, and icons 2 and 3 continue to
                // EditHandleActivity. This activity is not finished here.
                switch (selectedIcon) {
                    case 1:
                    case 4:
                        startActivity(new Intent(activity, SelectDifferencesMode.class));
                        break;
                    case 2:
                    case 3:
                        startActivity(new Intent(activity, EditHandleActivity.class));
                        break;
                }
                break;
            case R.id.tv_confirm:
                if (editingLeft) {
                    Global.getMode().setLeftIcon(selectedIcon);
                } else {
                    Global.getMode().setRightIcon(selectedIcon);
                }

                // Confirm stores the pick the same way and closes without opening another screen.
                activity.finish();
                break;
            case R.id.imageView1:
                // Image taps change only the preview; the mode is not written until edit or
                // confirm is tapped.
                selectedIcon = 1;
                updateIconViews();
                break;
            case R.id.imageView2:
                selectedIcon = 2;
                updateIconViews();
                break;
            case R.id.imageView3:
                selectedIcon = 3;
                updateIconViews();
                break;
            case R.id.imageView4:
                selectedIcon = 4;
                updateIconViews();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so a pick that was never stored is replaced by the stored icon,
        // or by 1 if that side has none.
        ModeBean mode = Global.getMode();
        if (editingLeft) {
            Integer leftIcon = mode.getLeftIcon();
            selectedIcon = leftIcon != null ? leftIcon : 1;
        } else {
            Integer rightIcon = mode.getRightIcon();
            selectedIcon = rightIcon != null ? rightIcon : 1;
        }
        updateIconViews();
    }
}
