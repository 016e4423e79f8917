/*
 * Builds a mode end to end in the editor screens and saves it. It then opens the mode in the
 * control screen and checks that the stored model, stick icons and shortcut buttons come back as
 * chosen. The helpers from EditModelActivityTest start each child screen from the intent the
 * previous one started and run posted main-looper work after each tap. Only the control screen is
 * kept in a field, so tearDown can destroy it.
 */
package com.robot.td.minirobot.ui.activity.control;

import android.content.Intent;
import android.view.View;

import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.model.db.bean.ModeBean;
import com.robot.td.minirobot.ui.activity.control.edit.EditHandleActivity;
import com.robot.td.minirobot.ui.activity.control.edit.EditModelActivity;
import com.robot.td.minirobot.ui.activity.control.edit.EditPartsActivity;
import com.robot.td.minirobot.ui.fragment.control.edit.EditHandleFragment;
import com.robot.td.minirobot.ui.fragment.control.edit.EditShortcutFragment;
import com.robot.td.minirobot.ui.fragment.control.edit.SelectHandleIconFragment;
import com.robot.td.minirobot.utils.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static com.robot.td.minirobot.ui.activity.control.edit.EditModelActivityTest.backTo;
import static com.robot.td.minirobot.ui.activity.control.edit.EditModelActivityTest.click;
import static com.robot.td.minirobot.ui.activity.control.edit.EditModelActivityTest.follow;
import static com.robot.td.minirobot.ui.activity.control.edit.EditModelActivityTest.fragment;
import static com.robot.td.minirobot.ui.activity.control.edit.EditModelActivityTest.saveAs;
import static com.robot.td.minirobot.ui.activity.control.edit.EditModelActivityTest.start;
import static com.robot.td.minirobot.ui.activity.control.edit.EditModelActivityTest.toggle;
import static org.junit.Assert.assertEquals;

/** A mode made in the editor opens in remote control as it was saved. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class SavedModeControlTest {
    public ActivityController<ControlActivity> control;

    @Before
    public void setUp() {
        // A new database session and a cleared Global mode and shortcut set keep any earlier mode
        // from leaking into the editor.
        DBUtils3_0.session = null;
        DBUtils3_0.initSession();
        Global.clearMode();
        Global.clearShortcuts();
    }

    @After
    public void tearDown() {
        if (control != null) {
            control.pause().stop().destroy();
        }
    }

    @Test
    public void modeMadeInTheEditorOpensInRemoteControl() {
        ActivityController<EditModelActivity> editorController = start(EditModelActivity.class, new Intent());
        EditModelActivity editor = editorController.get();
        // Left: the left-right stick (3), interface 1 on.
        click(editor.mIvAdd1);
        EditPartsActivity parts = follow(editor, EditPartsActivity.class);
        SelectHandleIconFragment handles = fragment(parts, SelectHandleIconFragment.class);
        // The edit button of this stick leads straight to the interface editor, with no
        // differential screen in between.
        click(handles.mImageView3);
        click(handles.mEditBtn);
        EditHandleFragment handle = fragment(follow(parts, EditHandleActivity.class), EditHandleFragment.class);
        toggle(handle.mLvInterface1);
        // Confirming the interface editor and then the icon picker hands the choices back to the
        // mode being edited.
        click(handle.mTvConfirm);
        click(handles.mConfirmBtn);
        // Right: the two-axis stick (1), interfaces left as they are.
        click(editor.mIvAdd2);
        parts = follow(editor, EditPartsActivity.class);
        handles = fragment(parts, SelectHandleIconFragment.class);
        click(handles.mImageView1);
        click(handles.mConfirmBtn);
        // Button 2 switched on, the others off.
        click(editor.findViewById(com.robot.td.minirobot.R.id.btnLayout));
        EditShortcutFragment buttons = fragment(follow(editor, EditPartsActivity.class), EditShortcutFragment.class);
        click(buttons.mIvBt2);
        toggle(buttons.mLvInterface2);
        click(buttons.mTvConfirm);
        // backTo resumes the editor as it would be after the shortcut screen closed, and saveAs
        // then names and stores the mode.
        backTo(editorController);
        saveAs(editor, "rover");

        // model_name makes the control screen load the mode saved under that name.
        control = start(ControlActivity.class, new Intent().putExtra("model_name", "rover"));
        ControlActivity activity = control.get();
        assertEquals("rover", activity.titleView.getText().toString());
        assertEquals(3, activity.mHvControlLeft.iconType);
        assertEquals(1, activity.mHvControlRight.iconType);
        ModeBean model = activity.presenter.dataPresenter.model;
        // Interface 1 of the left-right stick, switched on with its default pick, is stored as x.
        assertEquals("x", model.getInterMode1());
        assertEquals(Boolean.TRUE, model.getInterSwitch1());
        View[] shown = {activity.mIvBt1, activity.mIvBt2, activity.mIvBt3, activity.mIvBt4, activity.mIvBt5, activity.mIvBt6};
        for (int i = 0; i < shown.length; i++) {
            assertEquals(View.VISIBLE, shown[i].getVisibility());
            // All six buttons show because the editor saves six rows. Only button 2 has a switch
            // on, so it is at full alpha and the rest are dimmed to 0.5.
            assertEquals("button " + (i + 1), i == 1 ? 1f : 0.5f, shown[i].getAlpha(), 0f);
        }
    }
}
