/*
 * Edits the mode, rotation and on/off setting of three interfaces for one side of a handle, stored
 * in the ModeBean returned by Global.getMode(). createView picks the side from the "edit_what"
 * preference, reads powerMode from that side's icon, and fills each interface's two text fields
 * and LockView from the matching left or right bean fields. initViews builds the mode picker
 * dialog, whose two choices depend on machineType. fieldClickListener opens either that picker or
 * a rotation dialog, and the confirm button runs saveSettings. saveSettings turns the shown labels
 * back into codes, writes them to the same side and finishes the activity. powerMode and
 * machineType together decide which fields are editable and which labels appear.
 */
package com.robot.td.minirobot.ui.fragment.control.edit;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseFragment;
import com.robot.td.minirobot.model.db.bean.ModeBean;
import com.robot.td.minirobot.ui.activity.control.edit.EditHandleActivity;
import com.robot.td.minirobot.ui.view.HandshankView1;
import com.robot.td.minirobot.ui.view.LockView;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.SpUtils;

/**
 * 手柄编辑 界面
 */
public class EditHandleFragment extends BaseFragment {
    // 差分模式，1--差分，2--非差分
    public int machineType;
    // 手柄模式
    public int powerMode = 1;
    // 左边手柄？右边手柄？
    public boolean isLeftSide;
    /**
     * Built once in initViews and reused for every mode field. It is not cancelable, so only
     * modeClickListener closes it.
     */
    public AlertDialog selectDialog;
    /**
     * Only leftImage and rightImage get a click listener; centerImage just shows the differential
     * or non-differential picture.
     */
    public ImageView leftImage, centerImage, rightImage;
    public TextView leftText, rightText;
    /**
     * Choice in the rotation dialog: 0 is positive and 1 is negative. It is reset to 0 on each
     * field click, matching the item that dialog pre-checks.
     */
    public int selectedIndex;
    /**
     * The mode field that opened selectDialog, which modeClickListener writes into. It is assigned
     * only when powerMode is 1 or 4.
     */
    public TextView currentEditView;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view bindings made in createView.
        ButterKnife.unbind(this);
    }

    @Override
    public void createView() {
        super.createView();
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_edit_handle, null);
        // Must come before any use of the @Bind fields below, or they are still null.
        ButterKnife.bind(this, rootView);
        // Assumes the host is an EditHandleActivity; any other host throws ClassCastException
        // here. initViews later reads machineType, so it relies on this assignment.
        machineType = ((EditHandleActivity) activity).differenceMode;

        // A stored value of 0 means the left side; any other value edits the right side's fields.
        boolean leftEdit = SpUtils.getIntValue("edit_what") == 0;
        isLeftSide = leftEdit;
        String interMode1, interMode2, interMode3;
        Boolean interSwitch1, interSwitch2, interSwitch3;
        String interOrient1, interOrient2, interOrient3;
        if (leftEdit) {
            Integer leftIcon = Global.getMode().getLeftIcon();
            // A missing icon falls back to 1, the mode in which both fields of each interface are
            // editable.
            powerMode = leftIcon != null ? leftIcon : 1;
        } else {
            Integer rightIcon = Global.getMode().getRightIcon();
            powerMode = rightIcon != null ? rightIcon : 1;
        }
        mImageViewTop.setImage(powerMode);
        ModeBean bean = Global.getMode();
        if (leftEdit) {
            interMode1 = bean.getInterMode1();
            interOrient1 = bean.getInterOrient1();
            interSwitch1 = bean.getInterSwitch1();
            interMode2 = bean.getInterMode2();
            interOrient2 = bean.getInterOrient2();
            interSwitch2 = bean.getInterSwitch2();
            interMode3 = bean.getInterMode3();
            interOrient3 = bean.getInterOrient3();
            interSwitch3 = bean.getInterSwitch3();
        } else {
            interMode1 = bean.getInterModeRight1();
            interOrient1 = bean.getInterOrientRight1();
            interSwitch1 = bean.getInterSwitchRight1();
            interMode2 = bean.getInterModeRight2();
            interOrient2 = bean.getInterOrientRight2();
            interSwitch2 = bean.getInterSwitchRight2();
            interMode3 = bean.getInterModeRight3();
            interOrient3 = bean.getInterOrientRight3();
            interSwitch3 = bean.getInterSwitchRight3();
        }
        // setInterfaceLabel reads powerMode and machineType, so both must be set before these
        // calls. For rotation, null or "true" shows the positive label and any other stored string
        // shows negative; for example, "false" shows negative.
        setInterfaceLabel(mEtInterface11, interMode1);
        mEtInterface12.setText(interOrient1 == null ? ResUtils.getString(R.string.positive) : "true".equals(interOrient1) ? ResUtils.getString(R.string.positive) : ResUtils.getString(R.string.negative));
        setInterfaceLabel(mEtInterface21, interMode2);
        mEtInterface22.setText(interOrient2 == null ? ResUtils.getString(R.string.positive) : "true".equals(interOrient2) ? ResUtils.getString(R.string.positive) : ResUtils.getString(R.string.negative));
        setInterfaceLabel(mEtInterface31, interMode3);
        mEtInterface32.setText(interOrient3 == null ? ResUtils.getString(R.string.positive) : "true".equals(interOrient3) ? ResUtils.getString(R.string.positive) : ResUtils.getString(R.string.negative));

        // One listener serves all six fields and the confirm button, dispatching on the view id.
        mEtInterface11.setOnClickListener(fieldClickListener);
        mEtInterface12.setOnClickListener(fieldClickListener);
        mEtInterface21.setOnClickListener(fieldClickListener);
        mEtInterface22.setOnClickListener(fieldClickListener);
        mEtInterface31.setOnClickListener(fieldClickListener);
        mEtInterface32.setOnClickListener(fieldClickListener);
        mTvConfirm.setOnClickListener(fieldClickListener);

        // A null stored switch counts as off, so that interface's fields start greyed and
        // unclickable.
        applySwitchState(mLvInterface1, interSwitch1 == null ? false : interSwitch1, mEtInterface11, mEtInterface12);
        applySwitchState(mLvInterface2, interSwitch2 == null ? false : interSwitch2, mEtInterface21, mEtInterface22);
        applySwitchState(mLvInterface3, interSwitch3 == null ? false : interSwitch3, mEtInterface31, mEtInterface32);
        mTvConfirm.setBackgroundResource(R.drawable.menu_unselect_edu);
    }

    @Override
    public void initViews() {
        super.initViews();
        // The title asks for a gear motor choice; the body is the custom layout inflated below.
        selectDialog = new AlertDialog.Builder(activity)
                .setCancelable(false).setTitle(ResUtils.getString(R.string.select_gear_motor)).create();
        Window dialogWindow = selectDialog.getWindow();
        View decorView = dialogWindow.getDecorView();
        // The layout is inflated straight into the window's decor view. Padding and background are
        // then cleared so only that layout shows, and the window is sized to Global's long and
        // short side values.
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_select_interface_mode, (ViewGroup) decorView);
        decorView.setPadding(0, 0, 0, 0);
        decorView.setBackgroundColor(Color.TRANSPARENT);
        WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
        attributes.width = Global.getLongSide();
        attributes.height = Global.getShortSide();
        dialogWindow.setAttributes(attributes);

        centerImage = dialogView.findViewById(R.id.iv_center);
        leftImage = dialogView.findViewById(R.id.iv_left);
        rightImage = dialogView.findViewById(R.id.iv_right);
        leftText = dialogView.findViewById(R.id.tv_left);
        rightText = dialogView.findViewById(R.id.tv_right);
        // machineType 1 offers left-power and right-power; any other value offers front-back and
        // left-right power. modeClickListener writes the label matching the tapped image.
        if (machineType == 1) {
            centerImage.setImageResource(R.drawable.iv_differential);
            leftImage.setImageResource(R.drawable.power_left);
            rightImage.setImageResource(R.drawable.power_right);
            leftText.setText(R.string.left_the_power);
            rightText.setText(R.string.right_the_power);
        } else {
            centerImage.setImageResource(R.drawable.iv_no_differential);
            leftImage.setImageResource(R.drawable.power_before_after);
            rightImage.setImageResource(R.drawable.power_about);
            leftText.setText(R.string.before_and_after_the_power);
            rightText.setText(R.string.left_and_right_the_power);
        }
        leftImage.setOnClickListener(modeClickListener);
        rightImage.setOnClickListener(modeClickListener);
    }

    public View.OnClickListener modeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The label written here is what toModeCode later maps to a code. For example, with
            // machineType 1, tapping iv_right writes right_the_power, which saves as "x-y".
            if (machineType == 1) {
                // 差分手柄
                switch (v.getId()) {
                    case R.id.iv_left:
                        currentEditView.setText(ResUtils.getString(R.string.left_the_power));
                        break;
                    case R.id.iv_right:
                        currentEditView.setText(ResUtils.getString(R.string.right_the_power));
                        break;
                }
            } else {
                // 非差分手柄
                switch (v.getId()) {
                    case R.id.iv_left:
                        currentEditView.setText(ResUtils.getString(R.string.before_and_after_the_power));
                        break;
                    case R.id.iv_right:
                        currentEditView.setText(ResUtils.getString(R.string.left_and_right_the_power));
                        break;
                }
            }
            // Dismissed after any tap, because the dialog cannot be cancelled otherwise.
            selectDialog.dismiss();
        }
    };

    @Override
    public void initData() {
        super.initData();
        // Registered after the views are bound; every lock or unlock then routes through
        // applySwitchState for that interface.
        mLvInterface1.setSwitchListener(switchListener);
        mLvInterface2.setSwitchListener(switchListener);
        mLvInterface3.setSwitchListener(switchListener);
    }

    /**
     * For interface N, mEtInterfaceN_1 shows the mode label, mEtInterfaceN_2 the rotation label,
     * and mLvInterfaceN the on/off switch.
     */
    @Bind(R.id.imageView_top)
    public HandshankView1 mImageViewTop;
    @Bind(R.id.et_interface1_1)
    public TextView mEtInterface11;
    @Bind(R.id.et_interface1_2)
    public TextView mEtInterface12;
    @Bind(R.id.et_interface2_1)
    public TextView mEtInterface21;
    @Bind(R.id.et_interface2_2)
    public TextView mEtInterface22;
    @Bind(R.id.et_interface3_1)
    public TextView mEtInterface31;
    @Bind(R.id.et_interface3_2)
    public TextView mEtInterface32;
    @Bind(R.id.lv_interface1)
    public LockView mLvInterface1;
    @Bind(R.id.lv_interface2)
    public LockView mLvInterface2;
    @Bind(R.id.lv_interface3)
    public LockView mLvInterface3;
    @Bind(R.id.tv_confirm)
    public TextView mTvConfirm;

    public View.OnClickListener fieldClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Item order fixes the index meaning used by showRotationDialog: 0 is positive and 1
            // is negative.
            final String[] items = {ResUtils.getString(R.string.positive), ResUtils.getString(R.string.negative)};
            selectedIndex = 0;
            switch (v.getId()) {
                case R.id.et_interface1_1:
                case R.id.et_interface2_1:
                case R.id.et_interface3_1: {
                    // In powerModes 2 and 3 the mode text is fixed by setInterfaceLabel, so
                    // tapping does nothing. An interface that is switched off is also unclickable,
                    // so no click arrives at all.
                    if (powerMode == 1 || powerMode == 4) {
                        currentEditView = (TextView) v;
                        selectDialog.show();
                    }
                    break;
                }
                case R.id.et_interface1_2:
                case R.id.et_interface2_2:
                case R.id.et_interface3_2: {
                    showRotationDialog((TextView) v, items);
                    break;
                }
                case R.id.tv_confirm: {
                    saveSettings();
                    break;
                }
            }

        }
    };

    // 显示方向dialog
    public final void showRotationDialog(final TextView view, final String[] items) {
        // The pre-checked item 0 matches the selectedIndex reset in fieldClickListener. For
        // example, tapping negative sets selectedIndex to 1, and confirm then writes items[1].
        // Cancel leaves the field unchanged.
        new AlertDialog.Builder(activity).setCancelable(false).setTitle(R.string.select_rotation_motor).setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedIndex = which;
            }
        }).setPositiveButton(ResUtils.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                view.setText(items[selectedIndex]);
            }
        }).setNegativeButton(ResUtils.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    // 接口开关
    public LockView.switchListener switchListener = new LockView.switchListener() {
        @Override
        public void onLocked(LockView view) {
            // Maps the LockView id to its pair of fields and enables them; onUnlocked below does
            // the same with false.
            switch (view.getId()) {
                case R.id.lv_interface1:
                    applySwitchState(mLvInterface1, true, mEtInterface11, mEtInterface12);
                    break;
                case R.id.lv_interface2:
                    applySwitchState(mLvInterface2, true, mEtInterface21, mEtInterface22);
                    break;
                case R.id.lv_interface3:
                    applySwitchState(mLvInterface3, true, mEtInterface31, mEtInterface32);
            }

        }

        @Override
        public void onUnlocked(LockView view) {
            switch (view.getId()) {
                case R.id.lv_interface1:
                    applySwitchState(mLvInterface1, false, mEtInterface11, mEtInterface12);
                    break;
                case R.id.lv_interface2:
                    applySwitchState(mLvInterface2, false, mEtInterface21, mEtInterface22);
                    break;
                case R.id.lv_interface3:
                    applySwitchState(mLvInterface3, false, mEtInterface31, mEtInterface32);
            }
        }
    };

    /**
     * lockState true means the interface is on. In powerMode 1, 4 or any other value, both fields
     * follow it. In modes 2 and 3 the mode field stays greyed and unclickable, and only the
     * rotation field follows. Example: powerMode 2 with lockState true gives a dim, unclickable
     * mode field and an active, clickable rotation field.
     */
    public final void applySwitchState(LockView lockView, boolean lockState, TextView interface_1, TextView interface_2) {
        switch (powerMode) {
            case 1:
            case 4:
            default: {
                if (lockState) {
                    interface_1.setBackgroundColor(ResUtils.getColor(R.color.textBgColor));
                    interface_2.setBackgroundColor(ResUtils.getColor(R.color.textBgColor));
                } else {
                    interface_1.setBackgroundColor(ResUtils.getColor(R.color.alphaTextBgColor));
                    interface_2.setBackgroundColor(ResUtils.getColor(R.color.alphaTextBgColor));
                }
                // Moves the slider to match the state: position 1 is on and 0 is off. This keeps
                // the slider right when called from createView rather than from a user swipe.
                lockView.setSlideLocation(lockState ? 1 : 0);
                interface_1.setClickable(lockState ? true : false);
                interface_2.setClickable(lockState ? true : false);
                break;
            }
            case 2: {
                if (lockState) {
                    interface_2.setBackgroundColor(ResUtils.getColor(R.color.textBgColor));
                } else {
                    interface_2.setBackgroundColor(ResUtils.getColor(R.color.alphaTextBgColor));
                }
                interface_1.setBackgroundColor(ResUtils.getColor(R.color.alphaTextBgColor));
                lockView.setSlideLocation(lockState ? 1 : 0);
                interface_1.setClickable(false);
                interface_2.setClickable(lockState ? true : false);
                break;
            }
            case 3: {
                if (lockState) {
                    interface_2.setBackgroundColor(ResUtils.getColor(R.color.textBgColor));
                } else {
                    interface_2.setBackgroundColor(ResUtils.getColor(R.color.alphaTextBgColor));
                }
                interface_1.setBackgroundColor(ResUtils.getColor(R.color.alphaTextBgColor));
                lockView.setSlideLocation(lockState ? 1 : 0);
                interface_1.setClickable(false);
                interface_2.setClickable(lockState ? true : false);
                break;
            }
        }
    }

    /**
     * 关闭编辑，保存配置
     */
    public final void saveSettings() {
        String interMode1, interMode2, interMode3;
        Boolean interSwitch1, interSwitch2, interSwitch3;
        String interOrient1, interOrient2, interOrient3;
        // Reads back the shown labels; toModeCode gives null for text that matches no mode label.
        interMode1 = toModeCode(mEtInterface11.getText().toString());
        interOrient1 = mEtInterface12.getText().toString().trim();
        // Empty text becomes null, the exact positive label becomes "true", and any other text
        // becomes "false". A later createView shows null and "true" as positive and "false" as
        // negative.
        interOrient1 = TextUtils.isEmpty(interOrient1) ? null : ResUtils.getString(R.string.positive).equals(interOrient1) ? "true" : "false";
        // getLockState gives the switch position and is stored as the interface's on/off flag.
        interSwitch1 = mLvInterface1.getLockState();

        interMode2 = toModeCode(mEtInterface21.getText().toString());
        interOrient2 = mEtInterface22.getText().toString().trim();
        interOrient2 = TextUtils.isEmpty(interOrient2) ? null : ResUtils.getString(R.string.positive).equals(interOrient2) ? "true" : "false";
        interSwitch2 = mLvInterface2.getLockState();

        interMode3 = toModeCode(mEtInterface31.getText().toString());
        interOrient3 = mEtInterface32.getText().toString().trim();
        interOrient3 = TextUtils.isEmpty(interOrient3) ? null : ResUtils.getString(R.string.positive).equals(interOrient3) ? "true" : "false";
        interSwitch3 = mLvInterface3.getLockState();
        // Writes to the same bean object createView read from. isLeftSide, fixed in createView,
        // picks which group of fields is overwritten.
        ModeBean bean = Global.getMode();
        if (isLeftSide) {
            bean.setInterMode1(interMode1);
            bean.setInterOrient1(interOrient1);
            bean.setInterSwitch1(interSwitch1);
            bean.setInterMode2(interMode2);
            bean.setInterOrient2(interOrient2);
            bean.setInterSwitch2(interSwitch2);
            bean.setInterMode3(interMode3);
            bean.setInterOrient3(interOrient3);
            bean.setInterSwitch3(interSwitch3);
        } else {
            bean.setInterModeRight1(interMode1);
            bean.setInterOrientRight1(interOrient1);
            bean.setInterSwitchRight1(interSwitch1);
            bean.setInterModeRight2(interMode2);
            bean.setInterOrientRight2(interOrient2);
            bean.setInterSwitchRight2(interSwitch2);
            bean.setInterModeRight3(interMode3);
            bean.setInterOrientRight3(interOrient3);
            bean.setInterSwitchRight3(interSwitch3);
        }
        // Closes the host activity after the bean is updated; nothing further happens on this
        // screen.
        activity.finish();
    }

    /**
     * powerModes 2 and 3 ignore the stored label and show a fixed text. A powerMode other than 1
     * to 4 leaves the text unchanged. For 1 and 4, machineType chooses the mapping below. A label
     * outside "x", "y", "x+y" and "x-y", or a machineType other than 1 or 2, also leaves the text
     * unchanged.
     */
    public final void setInterfaceLabel(TextView textView, String label) {
        switch (powerMode) {
            case 1:
            case 4:
                break;
            case 2:
                textView.setText(ResUtils.getString(R.string.before_and_after_the_power));
                return;
            case 3:
                textView.setText(ResUtils.getString(R.string.left_and_right_the_power));
                return;
            default:
                return;
        }
        switch (machineType) {
            // Differential: "x-y" shows right-power, and "x", "y", "x+y" or an empty label show
            // left-power. So a stored "x" shows left-power and is saved back as "x+y" by
            // toModeCode.
            case 1:
                if (TextUtils.isEmpty(label)) {
                    textView.setText(ResUtils.getString(R.string.left_the_power));
                } else {
                    switch (label) {
                        case "x":
                        case "y":
                        case "x+y": {
                            textView.setText(ResUtils.getString(R.string.left_the_power));
                            break;
                        }
                        case "x-y": {
                            textView.setText(ResUtils.getString(R.string.right_the_power));
                            break;
                        }
                    }
                }
                break;
            // Non-differential: only "y" shows front-back; "x", "x+y", "x-y" and an empty label
            // show left-right.
            case 2:
                if (TextUtils.isEmpty(label)) {
                    textView.setText(ResUtils.getString(R.string.left_and_right_the_power));
                } else {
                    switch (label) {
                        case "x": {
                            textView.setText(ResUtils.getString(R.string.left_and_right_the_power));
                            break;
                        }
                        case "y": {
                            textView.setText(ResUtils.getString(R.string.before_and_after_the_power));
                            break;
                        }
                        case "x+y":
                        case "x-y": {
                            textView.setText(ResUtils.getString(R.string.left_and_right_the_power));
                            break;
                        }
                    }
                }
                break;
        }

    }

    /**
     * Maps each of the four shown labels to its code by comparing against the current string
     * resources: front-back becomes "y", left-right "x", left-power "x+y" and right-power "x-y".
     * Any other text, including an empty field, returns null.
     */
    public final String toModeCode(String interModeString) {
        if (interModeString == null) {
            return null;
        }
        if (interModeString.equals(ResUtils.getString(R.string.before_and_after_the_power))) {
            return "y";
        } else if (interModeString.equals(ResUtils.getString(R.string.left_and_right_the_power))) {
            return "x";
        } else if (interModeString.equals(ResUtils.getString(R.string.left_the_power))) {
            return "x+y";
        } else if (interModeString.equals(ResUtils.getString(R.string.right_the_power))) {
            return "x-y";
        }
        return null;
    }
}
