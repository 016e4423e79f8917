/*
 * Edits the mode held in Global, a mode that is either new or already stored, together with its
 * shortcut list, and then saves it to the database. Tapping a handle slot or the button area
 * writes an "edit_what" code through SpUtils and opens EditPartsActivity, which reads that code to
 * choose its editor. On return, onResume redraws the handle icons and the shortcut button alphas
 * from the Global state. Saving either shows a name dialog or, when the modeling extra is set,
 * updates the stored rows directly. Every save path and goBack clears the Global mode and
 * shortcuts afterwards, so nothing carries over to the next edit.
 */
package com.robot.td.minirobot.ui.activity.control.edit;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.model.db.bean.ModeBean;
import com.robot.td.minirobot.model.db.bean.ShortcutBean;
import com.robot.td.minirobot.ui.activity.bg.CHBGActivity;
import com.robot.td.minirobot.utils.CalculateUtils;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.SpUtils;
import com.robot.td.minirobot.utils.Utils;

import java.util.List;

public class EditModelActivity extends CHBGActivity {


    /**
     * Inflated as the whole content view of the name dialog built in initWindow.
     */
    public EditText mNameInput;
    public AlertDialog mNameDialog;
    /**
     * Read from the "edit_modeling" extra, where false is the default. It decides whether saving
     * updates an existing mode or inserts a new one, and whether the save button skips the name
     * dialog.
     */
    public boolean modeling;
    @Bind(R.id.iv_add1)
    public ImageView mIvAdd1;
    @Bind(R.id.iv_add2)
    public ImageView mIvAdd2;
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


    public EditModelActivity() {
        super(R.layout.activity_add_model);
    }

    /**
     * Each branch stores its code (0, 1 or 2) before starting EditPartsActivity, because that
     * activity reads the stored code in initWindow; the preference has to be written first.
     */
    @OnClick({R.id.btnLayout, R.id.iv_add1, R.id.iv_add2})
    public void logoClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add1:
                SpUtils.putInt("edit_what", 0);
                startActivityForResult(new Intent(EditModelActivity.this, EditPartsActivity.class), 100);
                break;
            case R.id.iv_add2:
                SpUtils.putInt("edit_what", 1);
                startActivityForResult(new Intent(EditModelActivity.this, EditPartsActivity.class), 200);
                break;
            case R.id.btnLayout:
                SpUtils.putInt("edit_what", 2);
                // The shortcut editor path also resets "editing_bt" to 0 each time it is opened
                // from here.
                SpUtils.putInt("editing_bt", 0);
                startActivityForResult(new Intent(EditModelActivity.this, EditPartsActivity.class), 300);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through goBack, which also clears the Global mode and shortcuts;
        // returning true consumes the event so the superclass does not handle it a second time.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goBack();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onResume() {
        super.onResume();
        // A null icon is treated as 0, the first entry of the table in setHandshankIcon, and that
        // entry holds resource id 0.
        Integer leftIcon = Global.getMode().getLeftIcon();
        setHandshankIcon(leftIcon == null ? 0 : leftIcon, mIvAdd1);
        Integer rightIcon = Global.getMode().getRightIcon();
        setHandshankIcon(rightIcon == null ? 0 : rightIcon, mIvAdd2);
        // Runs on every resume, so changes made in EditPartsActivity show as soon as the user
        // comes back.
        refreshButtonAlpha();
    }

    @Override
    public void initViews() {
        super.initViews();
        Intent intent = getIntent();
        if (intent != null) {
            modeling = intent.getBooleanExtra("edit_modeling", false);
        }
    }

    /**
     * Only the first six shortcuts have buttons; indexes from 6 upward are ignored. If the list is
     * shorter, the remaining buttons keep their previous alpha. A button is fully opaque when
     * CalculateUtils reports a switch on for its shortcut, and half transparent otherwise.
     */
    public final void refreshButtonAlpha() {
        List<ShortcutBean> shortcutBeans = Global.getShortcuts();
        for (int i = 0; i < shortcutBeans.size(); i++) {
            boolean switchOn = CalculateUtils.hasInterSwitchOn(shortcutBeans.get(i));
            switch (i) {
                case 0:
                    mIvBt1.setAlpha(switchOn ? 1f : 0.5f);
                    break;
                case 1:
                    mIvBt2.setAlpha(switchOn ? 1f : 0.5f);
                    break;
                case 2:
                    mIvBt3.setAlpha(switchOn ? 1f : 0.5f);
                    break;
                case 3:
                    mIvBt4.setAlpha(switchOn ? 1f : 0.5f);
                    break;
                case 4:
                    mIvBt5.setAlpha(switchOn ? 1f : 0.5f);
                    break;
                case 5:
                    mIvBt6.setAlpha(switchOn ? 1f : 0.5f);
                    break;
            }
        }
    }

    @Override
    public void initData() {
        super.initData();
        // For an existing mode, the mode and shortcuts are written and the Global state is cleared
        // without asking for a name. finish() only schedules the close, so the database calls
        // after it still run. For a new mode the name dialog handles saving.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modeling) {
                    finish();
                    DBUtils3_0.updateMode(Global.getMode());
                    DBUtils3_0.updateShortcuts(Global.getShortcuts());
                    Global.clearMode();
                    Global.clearShortcuts();
                    Utils.showToast(R.string.save_success);
                } else {
                    mNameDialog.show();
                }
            }
        });
    }

    @Override
    public void initWindow() {
        super.initWindow();
        titleView.setText(R.string.edit);
        ButterKnife.bind(this);
        // The dialog is not cancelable, so only its two buttons close it and run their handlers.
        mNameInput = (EditText) LayoutInflater.from(this).inflate(R.layout.dialog_mode_name, null);
        mNameDialog = new AlertDialog.Builder(this).setCancelable(false).setView(mNameInput)
                .setPositiveButton(ResUtils.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty or whitespace-only name shows a hint and returns without saving
                        // anything.
                        String name = mNameInput.getText().toString().trim();
                        if (name.length() == 0) {
                            Utils.showToast(R.string.mode_name_hint);
                            return;
                        }
                        ModeBean modeBean = DBUtils3_0.queryModeByName(name);
                        // A name is accepted when no stored mode has it, or when modeling and the
                        // match is the mode being edited. Example: editing mode id 5 named "A" and
                        // confirming "A" finds id 5 and saves; confirming the name of mode id 7
                        // shows name_already_exists.
                        if (modeBean == null || (modeling && modeBean.getId() == Global.getMode().getId())) {
                            Global.getMode().setName(name);
                            List<ShortcutBean> shortcutBeanList = Global.getShortcuts();
                            // Every shortcut gets the same name as the mode.
                            for (int i = 0; i < shortcutBeanList.size(); i++) {
                                shortcutBeanList.get(i).setName(name);
                            }
                            mNameDialog.dismiss();
                            finish();
                            // When modeling, this path updates only the mode row; a new mode
                            // inserts both the mode and its shortcuts.
                            if (modeling) {
                                DBUtils3_0.updateMode(Global.getMode());
                            } else {
                                DBUtils3_0.insertMode(Global.getMode());
                                DBUtils3_0.insertShortcuts(Global.getShortcuts());
                            }
                            // Cleared only after the database calls have read the Global objects.
                            Global.clearMode();
                            Global.clearShortcuts();
                            Utils.showToast(R.string.save_success);
                        } else {
                            Utils.showToast(R.string.name_already_exists);
                        }
                    }
                })
                .setNegativeButton(ResUtils.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the text means the next time the dialog opens it starts empty.
                        mNameInput.setText(null);
                        mNameDialog.dismiss();
                    }
                })
                .create();
        addButton.setVisibility(View.VISIBLE);
        addButton.setActualImageResource(R.drawable.btn_save_edu);
    }

    @Override
    public void goBack() {
        // The Global mode and shortcuts are dropped after the base back handling, which discards
        // unsaved edits.
        super.goBack();
        Global.clearMode();
        Global.clearShortcuts();
    }

    /**
     * Maps an icon code from 0 to 4 to a drawable, for example 3 to handshank_3_edu. A code
     * outside that range throws ArrayIndexOutOfBoundsException.
     */
    public final void setHandshankIcon(int icon, ImageView button) {
        int[] resIds = new int[]{0, R.drawable.handshank_1_edu, R.drawable.handshank_2_edu, R.drawable.handshank_3_edu, R.drawable.handshank_4_edu};
        button.setImageResource(resIds[icon]);
    }
}
