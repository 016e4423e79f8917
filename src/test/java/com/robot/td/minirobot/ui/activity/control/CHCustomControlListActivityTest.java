/*
 * Checks the saved-mode list screen. Two modes are stored through the database helpers and the
 * list activity is started. The edit button then selects every entry and shows the delete icons.
 * Confirming the dialog on the first entry removes that mode and its shortcut rows, and the other
 * mode survives. The helpers imported from EditModelActivityTest start screens and run posted
 * main-looper work after each click, and saveMode is public static so other tests can seed modes
 * the same way.
 */
package com.robot.td.minirobot.ui.activity.control;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.model.db.bean.ModeBean;
import com.robot.td.minirobot.model.db.bean.ShortcutBean;
import com.robot.td.minirobot.ui.activity.control.edit.SelectModeIconActivity;
import com.robot.td.minirobot.ui.fragment.menu.MenuFragmentControl;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.ResUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.robot.td.minirobot.ui.activity.control.edit.EditModelActivityTest.click;
import static com.robot.td.minirobot.ui.activity.control.edit.EditModelActivityTest.idle;
import static com.robot.td.minirobot.ui.activity.control.edit.EditModelActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class CHCustomControlListActivityTest {

    @Before
    public void setUp() {
        // Dropping the session before initSession gives each test a new database session, so modes
        // saved by an earlier test are not seen. The Global clears empty the in-memory mode and
        // shortcut set that saveMode reads.
        DBUtils3_0.session = null;
        DBUtils3_0.initSession();
        Global.clearMode();
        Global.clearShortcuts();
    }

    public static void saveMode(String name) {
        ModeBean mode = new ModeBean();
        mode.setName(name);
        mode.setIcon(R.drawable.edit_mode_icon_2);
        DBUtils3_0.insertMode(mode);
        // Takes the shortcut set held in Global and names every row after the mode, so
        // queryShortcutsByName finds them. Clearing Global afterwards makes the next call get a
        // fresh set rather than the rows just inserted; the test expects six rows per mode.
        List<ShortcutBean> shortcuts = Global.getShortcuts();
        for (ShortcutBean s : shortcuts) {
            s.setName(name);
        }
        DBUtils3_0.insertShortcuts(shortcuts);
        Global.clearShortcuts();
    }

    @Test
    public void selectAllThenDeleteAModeWithItsShortcuts() {
        saveMode("truck");
        saveMode("crane");
        CHCustomControlListActivity list = start(CHCustomControlListActivity.class, new Intent()).get();
        MenuFragmentControl menu = list.menuFragment;
        // Entries follow the order the modes were saved in: truck first, then crane.
        assertEquals(2, menu.menuList.size());
        assertEquals("truck", menu.menuList.get(0).getTitle());

        click(list.editButton);
        assertTrue(menu.menuList.get(0).isSelected());
        assertTrue(menu.menuList.get(1).isSelected());
        // Position 0 must be laid out for findViewByPosition to return its view; the delete icon
        // on it belongs to truck.
        View delete = menu.layoutManager.findViewByPosition(0).findViewById(R.id.iv_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());

        click(delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button runs the deletion, and idle lets the posted toast and list refresh
        // run before the checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ResUtils.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertNull(DBUtils3_0.queryModeByName("truck"));
        assertTrue(DBUtils3_0.queryShortcutsByName("truck").isEmpty());
        assertNotNull(DBUtils3_0.queryModeByName("crane"));
        // Only the confirmed entry is removed: crane keeps its mode row and all six shortcut rows.
        assertEquals(6, DBUtils3_0.queryShortcutsByName("crane").size());
        assertEquals(1, menu.menuList.size());
        assertEquals("crane", menu.menuList.get(0).getTitle());

        // The add button starts a new mode at the icon picker.
        click(list.addButton);
        assertEquals(SelectModeIconActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
