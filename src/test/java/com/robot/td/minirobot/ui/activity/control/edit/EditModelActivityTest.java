/*
 * Tests the mode editor flow and provides the static helpers that the other control tests import.
 * A new mode starts at the icon picker, which opens the editor. The editor opens the parts screen
 * for each stick and for the shortcut buttons, and each child screen writes its choices into the
 * mode and shortcut set held in Global. Saving stores them through DBUtils3_0 and lets go of the
 * Global mode. Robolectric does not launch started activities, so each step reads the intent the
 * last screen started and builds that screen itself (follow), then resumes the editor by hand when
 * a child closes (backTo).
 */
package com.robot.td.minirobot.ui.activity.control.edit;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.model.db.bean.ModeBean;
import com.robot.td.minirobot.model.db.bean.ShortcutBean;
import com.robot.td.minirobot.ui.fragment.control.edit.EditHandleFragment;
import com.robot.td.minirobot.ui.fragment.control.edit.EditShortcutFragment;
import com.robot.td.minirobot.ui.fragment.control.edit.SelectHandleIconFragment;
import com.robot.td.minirobot.ui.fragment.control.icon.CHModelIconSelectFragment;
import com.robot.td.minirobot.ui.view.LockView;
import com.robot.td.minirobot.utils.BitmapUtils;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.widget.headimage.ClipImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class EditModelActivityTest {

    @Before
    public void setUp() {
        // Each test starts with a new database session and an empty Global mode and shortcut set,
        // which the editor screens read and write.
        DBUtils3_0.session = null;
        DBUtils3_0.initSession();
        Global.clearMode();
        Global.clearShortcuts();
    }

    // ---- driving the screens ----

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    public static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Runs the work the screen posted while starting, so its views and fragments are in place
        // before a test touches them.
        idle();
        return controller;
    }

    /** Starts the screen the activity started last, from the intent it used. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity also takes the intent off the queue, so each follow consumes one
        // started screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent).get();
    }

    /** Butterknife's listeners stay blocked until their posted re-enable runs. */
    public static void click(View view) {
        view.performClick();
        idle();
    }

    /** A tap on a LockView's switch. */
    public static void toggle(LockView lock) {
        lock.contentView.performClick();
        idle();
    }

    /** Picks an entry of the single-choice dialog on screen and confirms it. */
    public static void choose(int index) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // performItemClick makes the entry the list's choice, the positive button applies it, and
        // idle runs whatever that posted.
        list.performItemClick(list.getChildAt(index), index, index);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
        // Returns the first attached fragment of the type; with none, it fails the test instead of
        // returning null.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Brings a carousel entry to the centre and taps it. */
    public static void tapIcon(CHModelIconSelectFragment picker, int position) {
        // Two seconds of main-looper time let the scroll finish, so findViewByPosition returns the
        // centred entry's view.
        picker.scrollToPositionAndCenter(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        click(picker.layoutManager.findViewByPosition(position));
    }

    /** The editor comes back to the front after a child screen closed. */
    public static void backTo(ActivityController<?> controller) {
        // Calling pause and then resume replays what the editor goes through when a child screen
        // closes.
        controller.pause().resume();
        idle();
    }

    public static void saveAs(EditModelActivity editor, String name) {
        // The add button opens the name dialog for a new mode; the name is submitted with the
        // positive button, and idle runs the save and its toast.
        click(editor.addButton);
        assertTrue(editor.mNameDialog.isShowing());
        editor.mNameInput.setText(name);
        editor.mNameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static String text(int res) {
        return ResUtils.getString(res);
    }

    // ---- job 1: a new mode ----

    @Test
    public void newModeIsBuiltThroughTheEditorsAndSaved() {
        // Built-in icon: the first entry of the picker.
        SelectModeIconActivity iconScreen = start(SelectModeIconActivity.class, new Intent()).get();
        tapIcon(fragment(iconScreen, CHModelIconSelectFragment.class), 0);
        // Picking a built-in icon finishes the picker and starts the editor. The editor is built
        // from that intent, so it carries whatever the picker put in it.
        assertTrue(iconScreen.isFinishing());
        Intent toEditor = shadowOf(iconScreen).getNextStartedActivity();
        assertEquals(EditModelActivity.class.getName(), toEditor.getComponent().getClassName());
        ActivityController<EditModelActivity> editorController = start(EditModelActivity.class, toEditor);
        EditModelActivity editor = editorController.get();

        // Left handle: the two-axis stick (4), differential; interface 1 right power reversed,
        // interface 2 left power, interface 3 left off.
        click(editor.mIvAdd1);
        EditPartsActivity parts = follow(editor, EditPartsActivity.class);
        SelectHandleIconFragment handles = fragment(parts, SelectHandleIconFragment.class);
        click(handles.mImageView4);
        assertEquals(text(R.string.button_name4), handles.mTvHandshanName.getText().toString());
        click(handles.mEditBtn);
        // Stick 4 goes through the differential screen before the interface editor, and iv_differe
        // picks the differential mode.
        SelectDifferencesMode differences = follow(parts, SelectDifferencesMode.class);
        click(differences.findViewById(R.id.iv_differe));
        EditHandleActivity handleScreen = follow(differences, EditHandleActivity.class);
        EditHandleFragment handle = fragment(handleScreen, EditHandleFragment.class);
        toggle(handle.mLvInterface1);
        // Interface 1's first field opens the left/right power choice, where rightImage picks
        // right power; its second field then gets entry 1, negative.
        click(handle.mEtInterface11);
        click(handle.rightImage);
        assertEquals(text(R.string.right_the_power), handle.mEtInterface11.getText().toString());
        click(handle.mEtInterface12);
        choose(1);
        assertEquals(text(R.string.negative), handle.mEtInterface12.getText().toString());
        // Interface 2 is switched on and kept at its default, left power; interface 3 is never
        // touched and stays off.
        toggle(handle.mLvInterface2);
        click(handle.mTvConfirm);
        assertTrue(handleScreen.isFinishing());
        click(handles.mConfirmBtn);
        assertTrue(parts.isFinishing());

        // Right handle: the up-down stick (2) goes straight to the interface editor.
        click(editor.mIvAdd2);
        parts = follow(editor, EditPartsActivity.class);
        handles = fragment(parts, SelectHandleIconFragment.class);
        click(handles.mImageView2);
        click(handles.mEditBtn);
        handleScreen = follow(parts, EditHandleActivity.class);
        handle = fragment(handleScreen, EditHandleFragment.class);
        // Stick 2 skips the differential screen. Interface 3 already shows before-and-after power,
        // and switching it on is the only change to this handle.
        assertEquals(text(R.string.before_and_after_the_power), handle.mEtInterface31.getText().toString());
        toggle(handle.mLvInterface3);
        click(handle.mTvConfirm);
        click(handles.mConfirmBtn);

        // Shortcuts: button 1 drives interface 1 at gear 3; button 3 interface 2 at gear 4, reversed.
        click(editor.findViewById(R.id.btnLayout));
        parts = follow(editor, EditPartsActivity.class);
        EditShortcutFragment shortcuts = fragment(parts, EditShortcutFragment.class);
        // Button 1 is selected when the shortcut editor opens.
        assertTrue(shortcuts.mIvBt1.isSelected());
        toggle(shortcuts.mLvInterface1);
        click(shortcuts.mEtInterface11);
        // Dialog entry 2 is saved as gear 9, as the row checks below show.
        choose(2);
        click(shortcuts.mIvBt3);
        assertTrue(shortcuts.mIvBt3.isSelected());
        // Button 1 keeps full alpha after another button is selected, since its interface 1 is on.
        assertEquals(1f, shortcuts.mIvBt1.getAlpha(), 0f);
        toggle(shortcuts.mLvInterface2);
        click(shortcuts.mEtInterface21);
        // Entry 3 of the gear dialog is saved as gear 12, and entry 1 of the orient dialog as
        // reversed, orient false.
        choose(3);
        click(shortcuts.mEtInterface22);
        choose(1);
        click(shortcuts.mTvConfirm);
        assertTrue(parts.isFinishing());

        backTo(editorController);
        // Back in the editor, buttons with a switch on show at 1, and button 2, with none, shows
        // at 0.5.
        assertEquals(1f, editor.mIvBt1.getAlpha(), 0f);
        assertEquals(0.5f, editor.mIvBt2.getAlpha(), 0f);
        assertEquals(1f, editor.mIvBt3.getAlpha(), 0f);

        saveAs(editor, "mycar");
        assertEquals(text(R.string.save_success), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());

        ModeBean saved = DBUtils3_0.queryModeByName("mycar");
        // Picker entry 0 is stored as edit_mode_icon_1, with no picture string.
        assertEquals(Integer.valueOf(R.drawable.edit_mode_icon_1), saved.getIcon());
        assertNull(saved.getIconStr());
        assertEquals(Integer.valueOf(4), saved.getLeftIcon());
        assertEquals(Integer.valueOf(2), saved.getRightIcon());
        // Under differential, right power reversed is stored as x-y with orient false, and left
        // power as x+y with orient true. The right handle's interface 3 lands in the Right fields
        // as y.
        assertEquals("x-y", saved.getInterMode1());
        assertEquals("false", saved.getInterOrient1());
        assertEquals(Boolean.TRUE, saved.getInterSwitch1());
        assertEquals("x+y", saved.getInterMode2());
        assertEquals("true", saved.getInterOrient2());
        assertEquals(Boolean.TRUE, saved.getInterSwitch2());
        assertEquals(Boolean.FALSE, saved.getInterSwitch3());
        assertEquals("y", saved.getInterModeRight3());
        assertEquals(Boolean.TRUE, saved.getInterSwitchRight3());
        assertEquals(Boolean.FALSE, saved.getInterSwitchRight1());

        List<ShortcutBean> rows = DBUtils3_0.queryShortcutsByName("mycar");
        // Six rows are saved however many buttons were set; row 0 belongs to button 1 and row 2 to
        // button 3.
        assertEquals(6, rows.size());
        assertEquals(Boolean.TRUE, rows.get(0).getInterSwitch1());
        assertEquals(Integer.valueOf(9), rows.get(0).getInterGear1());
        assertEquals(Boolean.TRUE, rows.get(0).getInterOrient1());
        assertEquals(Boolean.FALSE, rows.get(2).getInterSwitch1());
        assertEquals(Boolean.TRUE, rows.get(2).getInterSwitch2());
        assertEquals(Integer.valueOf(12), rows.get(2).getInterGear2());
        assertEquals(Boolean.FALSE, rows.get(2).getInterOrient2());
        // The editor lets go of the mode it saved.
        assertNull(Global.getMode().getName());
    }

    @Test
    public void galleryPictureIsCroppedIntoTheModeIcon() throws Exception {
        // A 200 × 100 JPEG in the cache directory is the picture picked from the gallery; read
        // permission is granted so the picker may open the gallery.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        SelectModeIconActivity iconScreen = start(SelectModeIconActivity.class, new Intent()).get();
        // The gallery entry is expected to start a chooser intent with request code 101.
        tapIcon(fragment(iconScreen, CHModelIconSelectFragment.class), CHModelIconSelectFragment.GALLERY_POSITION);
        ShadowActivity.IntentForResult gallery = shadowOf(iconScreen).getNextStartedActivityForResult();
        assertEquals(101, gallery.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());

        // Feeding the gallery result back makes the picker start the crop screen with the picture,
        // and the crop screen is built from that intent.
        shadowOf(iconScreen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(iconScreen).getNextStartedActivityForResult();
        assertEquals(ClipImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        ClipImageActivity clip = start(ClipImageActivity.class, crop.intent).get();
        click(clip.findViewById(R.id.clip_confirm));
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());

        // The crop result returns to the picker, which stores the icon in the Global mode as a
        // string. Decoded, the icon is a 100 × 100 square from the 200 × 100 picture, and the
        // picker then moves on to the editor.
        shadowOf(iconScreen).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(clip).getResultIntent());
        Bitmap icon = BitmapUtils.stringToBitmap(Global.getMode().getIconStr());
        assertEquals(100, icon.getWidth());
        assertEquals(100, icon.getHeight());
        assertTrue(iconScreen.isFinishing());
        assertEquals(EditModelActivity.class.getName(),
                shadowOf(iconScreen).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- job 2: editing a saved mode ----

    @Test
    public void editingASavedModeUpdatesItsRows() {
        // Seeds a saved mode with left icon 1 and right icon 2, plus the shortcut rows from
        // Global, the same way the list test does.
        ModeBean mode = new ModeBean();
        mode.setName("mycar");
        mode.setIcon(R.drawable.edit_mode_icon_2);
        mode.setLeftIcon(1);
        mode.setRightIcon(2);
        DBUtils3_0.insertMode(mode);
        List<ShortcutBean> shortcuts = Global.getShortcuts();
        for (ShortcutBean s : shortcuts) {
            s.setName("mycar");
        }
        DBUtils3_0.insertShortcuts(shortcuts);
        Global.clearShortcuts();
        // As the model list opens a saved mode for editing.
        Global.setMode(DBUtils3_0.queryModeByName("mycar"));
        Global.setShortcuts(DBUtils3_0.queryShortcutsByName("mycar"));
        ActivityController<EditModelActivity> editorController =
                start(EditModelActivity.class, new Intent().putExtra("edit_modeling", true));
        EditModelActivity editor = editorController.get();

        // The right stick changes from icon 2 to 3, and button 2 then gets interface 3 switched
        // on.
        click(editor.mIvAdd2);
        EditPartsActivity parts = follow(editor, EditPartsActivity.class);
        SelectHandleIconFragment handles = fragment(parts, SelectHandleIconFragment.class);
        click(handles.mImageView3);
        click(handles.mConfirmBtn);

        click(editor.findViewById(R.id.btnLayout));
        parts = follow(editor, EditPartsActivity.class);
        EditShortcutFragment buttons = fragment(parts, EditShortcutFragment.class);
        click(buttons.mIvBt2);
        toggle(buttons.mLvInterface3);
        click(buttons.mTvConfirm);
        backTo(editorController);

        click(editor.addButton);
        assertFalse(editor.mNameDialog.isShowing());
        assertEquals(text(R.string.save_success), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        // An edit updates the mode in place: there is still one mode, its right icon is now 3, and
        // among its six rows, row 1 (button 2) has interface 3 on.
        assertEquals(1, DBUtils3_0.getAllModes().size());
        assertEquals(Integer.valueOf(3), DBUtils3_0.queryModeByName("mycar").getRightIcon());
        List<ShortcutBean> rows = DBUtils3_0.queryShortcutsByName("mycar");
        assertEquals(6, rows.size());
        assertEquals(Boolean.TRUE, rows.get(1).getInterSwitch3());
    }

    // ---- rules ----

    /** Each pick in the interface editor, with and without differential, and a switch left off. */
    @Test
    public void interfaceModesAreSavedAsTheirCodes() {
        // Differential 1 stores the left pick as x+y and the right pick as x-y; differential 2
        // stores them as y and x.
        String[][] expected = {{"x+y", "x-y"}, {"y", "x"}};   // left / right pick, per differential mode
        for (int differential = 1; differential <= 2; differential++) {
            // Each round starts from a cleared Global mode with left icon 1, since the confirm
            // writes into that mode.
            Global.clearMode();
            Global.getMode().setLeftIcon(1);
            EditHandleActivity screen = start(EditHandleActivity.class,
                    new Intent().putExtra("edit_hand_differe", differential)).get();
            EditHandleFragment handle = fragment(screen, EditHandleFragment.class);
            toggle(handle.mLvInterface1);
            toggle(handle.mLvInterface2);
            click(handle.mEtInterface11);
            click(handle.leftImage);
            click(handle.mEtInterface21);
            click(handle.rightImage);
            // Interface 3 switched on and off again: its fields no longer take taps.
            toggle(handle.mLvInterface3);
            toggle(handle.mLvInterface3);
            // Switching interface 3 off again leaves its switch false and its fields unclickable.
            assertFalse(handle.mEtInterface31.isClickable());
            click(handle.mTvConfirm);

            ModeBean mode = Global.getMode();
            assertEquals(expected[differential - 1][0], mode.getInterMode1());
            assertEquals(expected[differential - 1][1], mode.getInterMode2());
            assertEquals(Boolean.TRUE, mode.getInterSwitch1());
            assertEquals(Boolean.TRUE, mode.getInterSwitch2());
            assertEquals(Boolean.FALSE, mode.getInterSwitch3());
        }
    }

    @Test
    public void emptyOrTakenNamesAreRefused() {
        ModeBean taken = new ModeBean();
        taken.setName("taken");
        DBUtils3_0.insertMode(taken);
        EditModelActivity editor = start(EditModelActivity.class, new Intent()).get();

        // A name of only spaces is refused with the name hint, and a name already stored is
        // refused as well. Either way the editor stays open and nothing is saved, not even
        // shortcut rows under the taken name.
        saveAs(editor, "   ");
        assertEquals(text(R.string.mode_name_hint), ShadowToast.getTextOfLatestToast());
        saveAs(editor, "taken");
        assertEquals(text(R.string.name_already_exists), ShadowToast.getTextOfLatestToast());

        assertFalse(editor.isFinishing());
        assertEquals(1, DBUtils3_0.getAllModes().size());
        assertTrue(DBUtils3_0.queryShortcutsByName("taken").isEmpty());
    }
}
