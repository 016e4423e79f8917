/*
 * Edits six stored shortcuts. Each shortcut is a ShortcutBean holding a gear, a direction and an
 * on/off switch for three interfaces, shown as three rows of a LockView plus two tappable text
 * fields. initViews loads the shared list from Global and the last button index from SpUtils,
 * highlights that button and fills the rows from its bean. Tapping another button or confirm first
 * writes the rows back into the bean of the still-selected index through commitShortcut, and only
 * then switches index or closes the activity. Gear and direction values are picked from a
 * single-choice dialog.
 */
package com.robot.td.minirobot.ui.fragment.control.edit;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseFragment;
import com.robot.td.minirobot.model.db.bean.ShortcutBean;
import com.robot.td.minirobot.ui.view.LockView;
import com.robot.td.minirobot.utils.CalculateUtils;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.SpUtils;

import java.util.List;

/**
 * 快捷键编辑页面
 */

public class EditShortcutFragment extends BaseFragment {
    @Bind(R.id.lv_interface1)
    public LockView mLvInterface1;
    @Bind(R.id.et_interface1_1)
    public TextView mEtInterface11;
    @Bind(R.id.et_interface1_2)
    public TextView mEtInterface12;
    @Bind(R.id.lv_interface2)
    public LockView mLvInterface2;
    @Bind(R.id.et_interface2_1)
    public TextView mEtInterface21;
    @Bind(R.id.et_interface2_2)
    public TextView mEtInterface22;
    @Bind(R.id.lv_interface3)
    public LockView mLvInterface3;
    @Bind(R.id.et_interface3_1)
    public TextView mEtInterface31;
    @Bind(R.id.et_interface3_2)
    public TextView mEtInterface32;
    @Bind(R.id.iv_bt1)
    public ImageView mIvBt1;
    @Bind(R.id.iv_bt2)
    public ImageView mIvBt2;
    @Bind(R.id.iv_bt3)
    public ImageView mIvBt3;
    @Bind(R.id.iv_bt4)
    public ImageView mIvBt4;
    @Bind(R.id.iv_bt5)
    public ImageView mIvBt5;
    @Bind(R.id.iv_bt6)
    public ImageView mIvBt6;
    @Bind(R.id.tv_confirm)
    public TextView mTvConfirm;

    /**
     * Index 0 to 5 of the button, and of the bean in shortcuts, being edited. commitShortcut and
     * populateShortcutViews both read it, so it may change only between those two calls.
     */
    public int selectedIndex;
    /**
     * Row chosen in the open option dialog. It is reset to 0 before each dialog so it matches the
     * dialog's preselected first row, and it is read when the dialog's confirm button is pressed.
     */
    public int selectedOption;
    /**
     * List shared through Global, with its beans changed in place. The code reads indexes 0 to 5,
     * so the list needs at least six entries.
     */
    public List<ShortcutBean> shortcuts;
    /**
     * Copied into and out of the per-button arrays below by saveLockStates and restoreLockStates;
     * nothing else in this class assigns these three fields.
     */
    public boolean lockState1;
    public boolean lockState2;
    public boolean lockState3;
    /**
     * One array per button, of which only elements 0 to 2 are read or written, one per interface
     * row.
     */
    public boolean[] slot0States = new boolean[4];
    public boolean[] slot1States = new boolean[4];
    public boolean[] slot2States = new boolean[4];
    public boolean[] slot3States = new boolean[4];
    public boolean[] slot4States = new boolean[4];
    public boolean[] slot5States = new boolean[4];
    /**
     * True until the first setLockStateViews call, which positions the slider with
     * setSlideLocation instead of setLockState.
     */
    public boolean firstSlide = true;
    @Override
    public void createView() {
        super.createView();
        // Inflated with a null parent, so layout params on the layout's root element are not
        // applied.
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_edit_shortcut, null);
        rootView = view;
        // Binds the @Bind fields to views of this layout; they stay bound until onDestroyView
        // unbinds them.
        ButterKnife.bind(this, view);
    }

    @Override
    public void initViews() {
        super.initViews();

        // Every text field and button shares one listener, which dispatches on the view id.
        mEtInterface11.setOnClickListener(clickListener);
        mEtInterface12.setOnClickListener(clickListener);
        mEtInterface21.setOnClickListener(clickListener);
        mEtInterface22.setOnClickListener(clickListener);
        mEtInterface31.setOnClickListener(clickListener);
        mEtInterface32.setOnClickListener(clickListener);

        mIvBt1.setOnClickListener(clickListener);
        mIvBt2.setOnClickListener(clickListener);
        mIvBt3.setOnClickListener(clickListener);
        mIvBt4.setOnClickListener(clickListener);
        mIvBt5.setOnClickListener(clickListener);
        mIvBt6.setOnClickListener(clickListener);
        mTvConfirm.setOnClickListener(clickListener);

        // The SpUtils value under editing_bt picks the starting button, and populateShortcutViews
        // calls shortcuts.get with it, so it must be 0 to 5.
        shortcuts = Global.getShortcuts();
        selectedIndex = SpUtils.getIntValue("editing_bt");
        // selectButton runs before the rows are filled, so each button's dimming comes from the
        // switches already stored in its bean.
        selectButton(selectedIndex);
        populateShortcutViews();

    }

    @Override
    public void initData() {
        super.initData();

        // Slider changes only restyle the row; the bean takes the new switch later, from
        // getLockState in commitShortcut.
        mLvInterface1.setSwitchListener(switchListener);
        mLvInterface2.setSwitchListener(switchListener);
        mLvInterface3.setSwitchListener(switchListener);

    }

    /**
     * Maps each LockView to its own pair of text fields. Locking makes the pair clickable on a
     * solid background, and unlocking greys it out and blocks taps.
     */
    public LockView.switchListener switchListener = new LockView.switchListener() {
        @Override
        public void onLocked(LockView view) {
            switch (view.getId()) {
                case R.id.lv_interface1:
                    setLockStateViews(mLvInterface1, true, mEtInterface11, mEtInterface12);
                    break;
                case R.id.lv_interface2:
                    setLockStateViews(mLvInterface2, true, mEtInterface21, mEtInterface22);
                    break;
                case R.id.lv_interface3:
                    setLockStateViews(mLvInterface3, true, mEtInterface31, mEtInterface32);
                    break;
            }
        }

        @Override
        public void onUnlocked(LockView view) {
            switch (view.getId()) {
                case R.id.lv_interface1:
                    setLockStateViews(mLvInterface1, false, mEtInterface11, mEtInterface12);
                    break;
                case R.id.lv_interface2:
                    setLockStateViews(mLvInterface2, false, mEtInterface21, mEtInterface22);
                    break;
                case R.id.lv_interface3:
                    setLockStateViews(mLvInterface3, false, mEtInterface31, mEtInterface32);
                    break;
            }
        }
    };

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Matches the dialog's default checked item 0, so confirming without tapping a row
            // picks the first option.
            selectedOption = 0;
            switch (v.getId()) {
                case R.id.et_interface1_1:
                case R.id.et_interface2_1:
                case R.id.et_interface3_1:
                    // Type 1 offers gears 1 to 4, and type 2 offers the positive and negative
                    // direction strings.
                    showOptionDialog((TextView) v, 1);
                    break;
                case R.id.et_interface1_2:
                case R.id.et_interface2_2:
                case R.id.et_interface3_2:
                    showOptionDialog((TextView) v, 2);
                    break;
                case R.id.iv_bt1:
                    // The commit must run while selectedIndex still names the old button;
                    // otherwise the edits would be written into the newly chosen bean.
                    commitShortcut();
                    selectedIndex = 0;
                    // Redrawn after the commit, so the button being left is dimmed or lit from the
                    // switches just saved.
                    selectButton(selectedIndex);
                    populateShortcutViews();
                    break;
                case R.id.iv_bt2:
                    commitShortcut();
                    selectedIndex = 1;
                    selectButton(selectedIndex);
                    populateShortcutViews();
                    break;
                case R.id.iv_bt3:
                    commitShortcut();
                    selectedIndex = 2;
                    selectButton(selectedIndex);
                    populateShortcutViews();
                    break;
                case R.id.iv_bt4:
                    commitShortcut();
                    selectedIndex = 3;
                    selectButton(selectedIndex);
                    populateShortcutViews();
                    break;
                case R.id.iv_bt5:
                    commitShortcut();
                    selectedIndex = 4;
                    selectButton(selectedIndex);
                    populateShortcutViews();
                    break;
                case R.id.iv_bt6:
                    commitShortcut();
                    selectedIndex = 5;
                    selectButton(selectedIndex);
                    populateShortcutViews();
                    break;
                case R.id.tv_confirm:
                    // Saves the current button's rows before closing; the other buttons were
                    // already saved when they were left.
                    commitShortcut();
                    activity.finish();
                    break;
            }
        }
    };

    /**
     * The chosen button is fully opaque and selected. Every other button is opaque if
     * CalculateUtils.hasInterSwitchOn reports a switch on in its bean, and half transparent
     * otherwise. An index outside 0 to 5 leaves all six unselected.
     */
    public void selectButton(int index) {
        ImageView[] buttons = new ImageView[]{mIvBt1, mIvBt2, mIvBt3, mIvBt4, mIvBt5, mIvBt6};
        for (int i = 0; i < 6; i++) {
            if (i == index) {
                buttons[index].setAlpha(1.0f);
                buttons[index].setSelected(true);
            } else {
                buttons[i].setSelected(false);
                if (CalculateUtils.hasInterSwitchOn(shortcuts.get(i))) {
                    buttons[i].setAlpha(1.0f);
                } else {
                    buttons[i].setAlpha(0.5f);
                }
            }
        }


    }

    /**
     * Locked rows get the textBgColor background and clickable text, while unlocked rows get
     * alphaTextBgColor and ignore taps. Only the first call on this fragment moves the slider with
     * setSlideLocation, using 1 for locked and 0 for unlocked; later calls use setLockState.
     */
    public final void setLockStateViews(LockView lockView, boolean locked,
                                   TextView textView1, TextView textView2) {
        if (locked) {
            textView1.setBackgroundColor(ResUtils.getColor(R.color.textBgColor));
            textView2.setBackgroundColor(ResUtils.getColor(R.color.textBgColor));
        } else {
            textView1.setBackgroundColor(ResUtils.getColor(R.color.alphaTextBgColor));
            textView2.setBackgroundColor(ResUtils.getColor(R.color.alphaTextBgColor));
        }
        if (firstSlide) {
            lockView.setSlideLocation(locked ? 1 : 0);
            firstSlide = false;
        } else {
            lockView.setLockState(locked);
        }
        textView1.setClickable(locked);
        textView2.setClickable(locked);
    }

    /**
     * Fills the three rows from the bean at selectedIndex, then restores that button's saved
     * lockState fields.
     */
    public final void populateShortcutViews() {
        ShortcutBean shortcut = shortcuts.get(selectedIndex);
        Integer gear1 = shortcut.getInterGear1();
        Boolean orientation1 = shortcut.getInterOrient1();
        Integer gear2 = shortcut.getInterGear2();
        Boolean orientation2 = shortcut.getInterOrient2();
        Integer gear3 = shortcut.getInterGear3();
        Boolean orientation3 = shortcut.getInterOrient3();
        bindSlotText(mEtInterface11, gear1, mEtInterface12, orientation1);
        bindSlotText(mEtInterface21, gear2, mEtInterface22, orientation2);
        bindSlotText(mEtInterface31, gear3, mEtInterface32, orientation3);
        Boolean interSwitch1 = shortcut.getInterSwitch1();
        Boolean interSwitch2 = shortcut.getInterSwitch2();
        Boolean interSwitch3 = shortcut.getInterSwitch3();
        // A null switch in the bean is shown as unlocked.
        setLockStateViews(mLvInterface1, interSwitch1 != null ? interSwitch1 : false, mEtInterface11, mEtInterface12);
        setLockStateViews(mLvInterface2, interSwitch2 != null ? interSwitch2 : false, mEtInterface21, mEtInterface22);
        setLockStateViews(mLvInterface3, interSwitch3 != null ? interSwitch3 : false, mEtInterface31, mEtInterface32);
        switch (selectedIndex) {
            case 0:
                restoreLockStates(slot0States);
                break;
            case 1:
                restoreLockStates(slot1States);
                break;
            case 2:
                restoreLockStates(slot2States);
                break;
            case 3:
                restoreLockStates(slot3States);
                break;
            case 4:
                restoreLockStates(slot4States);
                break;
            case 5:
                restoreLockStates(slot5States);
                break;
        }
    }

    /**
     * Reads the three rows back into the bean at selectedIndex, then saves the lockState fields
     * into that button's array.
     */
    public final void commitShortcut() {
        String gear1 = mEtInterface11.getText().toString();
        String orientationStr1 = mEtInterface12.getText().toString().trim();
        boolean interSwitch1 = mLvInterface1.getLockState();
        String gear2 = mEtInterface21.getText().toString();
        String orientationStr2 = mEtInterface22.getText().toString().trim();
        boolean interSwitch2 = mLvInterface2.getLockState();
        String gear3 = mEtInterface31.getText().toString();
        String orientationStr3 = mEtInterface32.getText().toString().trim();
        boolean interSwitch3 = mLvInterface3.getLockState();
        ShortcutBean shortcut = shortcuts.get(selectedIndex);
        // the displayed gear is stored multiplied by 3
        shortcut.setInterGear1(TextUtils.isEmpty(gear1) ? null : Integer.valueOf(gear1) * 3);
        // Direction becomes true only when the trimmed text equals the positive string. Any other
        // text gives false, and empty text gives null.
        shortcut.setInterOrient1(TextUtils.isEmpty(orientationStr1) ? null :
                ResUtils.getString(R.string.positive).equals(orientationStr1));
        shortcut.setInterSwitch1(interSwitch1);
        // Same as row one: a displayed 2 is stored as 6, and bindSlotText maps 6 back to 2. The
        // gear text is not trimmed before Integer.valueOf.
        shortcut.setInterGear2(TextUtils.isEmpty(gear2) ? null : Integer.valueOf(gear2) * 3);
        shortcut.setInterOrient2(TextUtils.isEmpty(orientationStr2) ? null :
                ResUtils.getString(R.string.positive).equals(orientationStr2));
        shortcut.setInterSwitch2(interSwitch2);
        shortcut.setInterGear3(TextUtils.isEmpty(gear3) ? null : Integer.valueOf(gear3) * 3);
        shortcut.setInterOrient3(TextUtils.isEmpty(orientationStr3) ? null :
                ResUtils.getString(R.string.positive).equals(orientationStr3));
        shortcut.setInterSwitch3(interSwitch3);

        switch (selectedIndex) {
            case 0:
                saveLockStates(slot0States);
                break;
            case 1:
                saveLockStates(slot1States);
                break;
            case 2:
                saveLockStates(slot2States);
                break;
            case 3:
                saveLockStates(slot3States);
                break;
            case 4:
                saveLockStates(slot4States);
                break;
            case 5:
                saveLockStates(slot5States);
                break;
        }
    }

    public final void saveLockStates(boolean[] states) {
        states[0] = lockState1;
        states[1] = lockState2;
        states[2] = lockState3;
    }

    /**
     * Inverse of saveLockStates; it loads the three fields from a button's array.
     */
    public final void restoreLockStates(boolean[] states) {
        lockState1 = states[0];
        lockState2 = states[1];
        lockState3 = states[2];
    }

    /**
     * Turns a stored gear back into its displayed value. 3, 6, 9 and 12 show as 1 to 4, and null,
     * 0 or any other value shows as 1. A null direction shows as positive, the same as true.
     */
    public final void bindSlotText(TextView gearView, Integer gear, TextView orientationView, Boolean orient) {
        int g = gear != null ? gear : 0;
        switch (g) {
            case 3:
                gearView.setText("1");
                break;
            case 6:
                gearView.setText("2");
                break;
            case 9:
                gearView.setText("3");
                break;
            case 12:
                gearView.setText("4");
                break;
            default:
                gearView.setText("1");
                break;
        }
        orientationView.setText(orient == null || orient ? ResUtils.getString(R.string.positive) : ResUtils.getString(R.string.negative));
    }

    /**
     * Builds a single-choice dialog that cannot be dismissed by tapping outside or pressing back.
     * Confirm writes the chosen option's text into textView, and cancel leaves the text unchanged.
     * Type 3 lists durations from 0S to 5S plus ∞.
     */
    public final void showOptionDialog(final TextView textView, int type) {
        String title = null;
        String[] options = null;
        switch (type) {
            case 1:
                title = ResUtils.getString(R.string.select_gear_motor);
                options = new String[]{"1", "2", "3", "4"};
                break;
            case 2:
                title = ResUtils.getString(R.string.select_rotation_motor);
                options = new String[]{ResUtils.getString(R.string.positive), ResUtils.getString(R.string.negative)};
                break;
            case 3:
                title = ResUtils.getString(R.string.select_duration_motor);
                options = new String[]{"0S", "1S", "2S", "3S", "4S", "5S", "∞"};
                break;
        }
        // Final copy so the confirm callback can index the option array.
        final String[] choices = options;
        new AlertDialog.Builder(activity).setCancelable(false).setTitle(title).setSingleChoiceItems(options, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                selectedOption = which;

            }
        }).setPositiveButton(ResUtils.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // selectedOption indexes choices, so it must come from this dialog's rows.
                textView.setText(choices[selectedOption]);

            }
        }).setNegativeButton(ResUtils.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views, so the bound fields must not be used after this point.
        ButterKnife.unbind(this);
    }

}
