/*
 * Exercises the static DBUtils3_0 helpers against a real SQLite database under Robolectric. It
 * covers modes and shortcuts looked up by name, AI rows looked up by type, connection records, and
 * an upgrade from an older schema. Each test starts from a fresh session opened in the @Before
 * method. The helpers mode and shortcut set only a few fields, so the tests can also check that
 * unset Boolean fields come back null.
 */
package com.robot.td.minirobot.model.db;

import android.database.sqlite.SQLiteDatabase;

import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.model.db.bean.CHAIBean;
import com.robot.td.minirobot.model.db.bean.DeviceConnectBean;
import com.robot.td.minirobot.model.db.bean.ModeBean;
import com.robot.td.minirobot.model.db.bean.ShortcutBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DBUtils3_0Test {

    @Before
    public void openThisTestsDatabase() {
        // The session is static: each test opens the database of its own application.
        DBUtils3_0.session = null;
        DBUtils3_0.initSession();
    }

    /**
     * Fills only the first side's fields, so interSwitch2 stays null, and the first test expects
     * that null to survive a save.
     */
    public static ModeBean mode(String name, String leftMode) {
        ModeBean mode = new ModeBean();
        mode.name = name;
        mode.interMode1 = leftMode;
        mode.interOrient1 = "true";
        mode.interSwitch1 = true;
        return mode;
    }

    /**
     * interSwitch2 is set to false rather than left null, so a stored false can be told apart from
     * an unset field when it is read back.
     */
    public static ShortcutBean shortcut(String name, int gear) {
        ShortcutBean shortcut = new ShortcutBean();
        shortcut.name = name;
        shortcut.interGear1 = gear;
        shortcut.interSwitch2 = false;
        return shortcut;
    }

    @Test
    public void modeAndShortcutsSavedFoundUpdatedAndDeletedByName() {
        DBUtils3_0.insertMode(mode("car", "x"));
        // Two of the three shortcuts share the name "car", so a name query must return exactly
        // those two and leave "crane" alone.
        DBUtils3_0.insertShortcuts(Arrays.asList(shortcut("car", 3), shortcut("car", 5), shortcut("crane", 1)));

        ModeBean saved = DBUtils3_0.queryModeByName("car");
        assertEquals("x", saved.interMode1);
        assertEquals(Boolean.TRUE, saved.interSwitch1);
        assertNull(saved.interSwitch2);
        List<ShortcutBean> shortcuts = DBUtils3_0.queryShortcutsByName("car");
        assertEquals(2, shortcuts.size());
        assertEquals(Boolean.FALSE, shortcuts.get(0).interSwitch2);

        saved.interMode1 = "x+y";
        DBUtils3_0.updateMode(saved);
        shortcuts.get(1).interGear1 = 9;
        DBUtils3_0.updateShortcuts(shortcuts);
        // updateMode changes the saved row rather than adding another one, so exactly one mode
        // remains.
        assertEquals(1, DBUtils3_0.getAllModes().size());
        assertEquals("x+y", DBUtils3_0.queryModeByName("car").interMode1);
        // Only the second shortcut's gear was changed, and it reads back as 9 at the same index.
        assertEquals(Integer.valueOf(9), DBUtils3_0.queryShortcutsByName("car").get(1).interGear1);

        DBUtils3_0.deleteModeByName("car");
        DBUtils3_0.deleteShortcutsByName("car");
        assertNull(DBUtils3_0.queryModeByName("car"));
        assertTrue(DBUtils3_0.queryShortcutsByName("car").isEmpty());
        // Deleting the "car" shortcuts leaves the one named "crane" in place.
        assertEquals(1, DBUtils3_0.queryShortcutsByName("crane").size());
    }

    @Test
    public void deleteModeByNameRemovesOnlyTheFirstMatch() {
        DBUtils3_0.insertMode(mode("twin", "x"));
        DBUtils3_0.insertMode(mode("twin", "y"));
        DBUtils3_0.deleteModeByName("twin");
        // Two rows share one name. After one delete, the row that was inserted second, holding
        // "y", is the one the name query finds.
        assertEquals("y", DBUtils3_0.queryModeByName("twin").interMode1);
    }

    @Test
    public void aiRowsAreFoundByType() {
        DBUtils3_0.insertChai(new CHAIBean(null, 0, "icon_up", "AI_Order_Up", "p0"));
        DBUtils3_0.insertChai(new CHAIBean(null, 1, "icon_face_0", "AI_Order_Face_0", "p1"));
        List<CHAIBean> voice = DBUtils3_0.queryChaiByType(0);
        assertEquals(1, voice.size());
        assertEquals("icon_up", voice.get(0).getIcon());

        voice.get(0).setProgram("changed");
        DBUtils3_0.updateChai(voice.get(0));
        assertEquals("changed", DBUtils3_0.queryChaiByType(0).get(0).getProgram());
        // A type with no rows gives an empty list, not null.
        assertTrue(DBUtils3_0.queryChaiByType(2).isEmpty());
    }

    @Test
    public void connectRecordsKeepTheirTimes() {
        DeviceConnectBean record = new DeviceConnectBean(null, null, 1000L, 0L);
        DBUtils3_0.insertDevice(record);
        record.setEndConnectTime(5000L);
        record.setDeviceID("01-02-03");
        // The update goes through the same object that was inserted. Exactly one row comes back,
        // carrying the new end time and device id.
        DBUtils3_0.updateDevice(record);

        List<DeviceConnectBean> all = DBUtils3_0.getAllDevices();
        assertEquals(1, all.size());
        assertEquals(1000L, all.get(0).getStartConnectTime());
        assertEquals(5000L, all.get(0).getEndConnectTime());
        assertEquals("01-02-03", all.get(0).getDeviceID());
        DBUtils3_0.deleteDevice(all.get(0));
        assertTrue(DBUtils3_0.getAllDevices().isEmpty());
    }

    @Test
    public void upgradeFromVersion5KeepsTheMigratedAiRows() {
        // The open database is closed before its file is deleted and rebuilt below.
        DBUtils3_0.session.getDatabase().close();
        MyApplication app = MyApplication.getInstance();
        app.deleteDatabase("db_ralretro");
        SQLiteDatabase old = app.openOrCreateDatabase("db_ralretro", 0, null);
        // The old table has no program column, so the upgrade has to add that column while keeping
        // this row.
        old.execSQL("CREATE TABLE \"CHAIBEAN\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"TYPE\" INTEGER NOT NULL, \"NAME\" TEXT)");
        old.execSQL("INSERT INTO CHAIBEAN (TYPE, NAME) VALUES (1, 'AI_Order_Face_0')");
        // Version 5 marks the file as older, so the next session open runs the upgrade path.
        old.setVersion(5);
        old.close();

        DBUtils3_0.session = null;
        DBUtils3_0.initSession();

        List<CHAIBean> rows = DBUtils3_0.queryChaiByType(1);
        assertEquals(1, rows.size());
        assertEquals("AI_Order_Face_0", rows.get(0).getName());
        // The row kept its type and name, and the column added by the upgrade holds null.
        assertNull(rows.get(0).getProgram());
    }
}
