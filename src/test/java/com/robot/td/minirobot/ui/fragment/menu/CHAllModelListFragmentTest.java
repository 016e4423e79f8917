/*
 * Tests the main menu's model carousel, CHAllModelListFragment inside CHAllMenuActivity, using
 * helpers from CHAllMenuActivityTest to open the menu, switch tabs, centre an item, click and read
 * the next started activity. Before each test chooseKit selects the Rover kit, whose server forms
 * come from the VendorServer started once for the class. The build, program, control and video
 * buttons follow the centred item. For a server form, a dialog's left button takes the server's
 * content and its right button the other choice. The saved-mode tests first insert a ModeBean into
 * the local database and work on the create tab.
 */
package com.robot.td.minirobot.ui.fragment.menu;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;

import com.robot.td.minirobot.Await;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.model.db.DBUtils3_0Test;
import com.robot.td.minirobot.model.db.bean.ModeBean;
import com.robot.td.minirobot.threejs.CHThreejsActivity;
import com.robot.td.minirobot.ui.activity.CHAllMenuActivity;
import com.robot.td.minirobot.ui.activity.control.ControlActivity;
import com.robot.td.minirobot.ui.activity.control.edit.EditModelActivity;
import com.robot.td.minirobot.ui.activity.control.edit.SelectModeIconActivity;
import com.robot.td.minirobot.ui.activity.scratch.WebBlockActivity;
import com.robot.td.minirobot.ui.activity.tutorial.ConstructDetailActivity;
import com.robot.td.minirobot.ui.fragment.control.icon.CHModelIconSelectFragment;
import com.robot.td.minirobot.ui.view.CHModelItemView;
import com.robot.td.minirobot.utils.DownLoadUtils;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.SpUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.VendorServer;

import static com.robot.td.minirobot.ui.activity.CHAllMenuActivityTest.ROVER;
import static com.robot.td.minirobot.ui.activity.CHAllMenuActivityTest.ROVER_SET;
import static com.robot.td.minirobot.ui.activity.CHAllMenuActivityTest.app;
import static com.robot.td.minirobot.ui.activity.CHAllMenuActivityTest.carousel;
import static com.robot.td.minirobot.ui.activity.CHAllMenuActivityTest.chooseKit;
import static com.robot.td.minirobot.ui.activity.CHAllMenuActivityTest.click;
import static com.robot.td.minirobot.ui.activity.CHAllMenuActivityTest.nextScreen;
import static com.robot.td.minirobot.ui.activity.CHAllMenuActivityTest.nextStarted;
import static com.robot.td.minirobot.ui.activity.CHAllMenuActivityTest.open;
import static com.robot.td.minirobot.ui.activity.CHAllMenuActivityTest.pick;
import static com.robot.td.minirobot.ui.activity.CHAllMenuActivityTest.settle;
import static com.robot.td.minirobot.ui.activity.CHAllMenuActivityTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main menu's model actions (build, program, control, share) for the Rover kit's server forms
 * and for a mode saved on the create tab, with edit mode and deleting a saved mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class CHAllModelListFragmentTest {
    /**
     * The Four-wheel rover form's id: the name of its download folder, and the prefix of its
     * version key in SpUtils.
     */
    static final String FOUR_WHEEL = "914a3dc4-6231-4bf0-99c4-2dcfb3881d0c";
    /**
     * The update time the server gives this form; it travels as Update_Time and is stored as the
     * downloaded version.
     */
    static final String UPDATE_TIME = "2024-05-01 10:00:00";
    /**
     * The control layout and program URLs the server lists for the Four-wheel rover.
     */
    static final String CONTROL_URL = "http://api.beta-service.example:16321/Control/rover-drive.json";
    static final String SCRATCH_URL = "http://api.beta-service.example:16321/Program/rover-dance.xml";

    @BeforeClass
    public static void startServer() {
        VendorServer.start();
    }

    @Before
    public void setUp() throws Exception {
        chooseKit(ROVER, ROVER_SET);
    }

    private static View left() {
        // Left and right buttons of the most recent dialog; in these tests left opens the server's
        // content, and right opens the editor, a blank program or the 3D model.
        return ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left);
    }

    private static View right() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right);
    }

    /** Opens the menu on the create tab with one mode saved (with its chosen icon), centred. */
    private static CHAllMenuActivity createTabWithSavedMode() throws Exception {
        // The saved mode gets the first selectable icon before it is inserted into the database.
        ModeBean saved = DBUtils3_0Test.mode("my rover", "x");
        saved.setIcon(CHModelIconSelectFragment.ICONS[0]);
        DBUtils3_0.insertMode(saved);
        CHAllMenuActivity menu = open();
        tab(menu, 0);
        // The create tab numbers its entries, with the new-build entry first and then the saved
        // mode.
        assertEquals(Arrays.asList("1." + ResUtils.getString(R.string.new_built), "2.my rover"), carousel(menu.modelListFragment));
        // Centres the saved mode, so the action buttons act on it.
        pick(menu.modelListFragment, 1);
        return menu;
    }

    // ---- a server form ----

    @Test
    public void serverFormControlAndProgramOpenItsLayoutAndItsProgram() throws Exception {
        CHAllMenuActivity menu = open();
        // Entry 0 of the default tab is the Four-wheel rover.
        pick(menu.modelListFragment, 0);
        // Four-wheel rover: manuals, a control layout and a program, no video to share.
        assertEquals(View.VISIBLE, menu.buildBtn.getVisibility());
        assertEquals(View.VISIBLE, menu.programBtn.getVisibility());
        assertEquals(View.VISIBLE, menu.controlBtn.getVisibility());
        assertEquals(View.INVISIBLE, menu.videoBtn.getVisibility());

        // For a server form, control first asks which layout to use; left starts ControlActivity
        // with the form's name, its control URL and its update time.
        click(menu.controlBtn);
        click(left());
        Intent control = nextStarted();
        assertEquals(ControlActivity.class.getName(), control.getComponent().getClassName());
        assertEquals("Four-wheel rover", control.getStringExtra("model_name"));
        assertEquals(CONTROL_URL, control.getStringExtra("DEFAULT_MODEL"));
        assertEquals(UPDATE_TIME, control.getStringExtra("Update_Time"));

        click(menu.programBtn);
        click(left());
        Intent program = nextStarted();
        assertEquals(WebBlockActivity.class.getName(), program.getComponent().getClassName());
        assertEquals("Four-wheel rover", program.getStringExtra("program_name"));
        assertEquals(SCRATCH_URL, program.getStringExtra("DEFAULT_PROGRAM"));
        assertEquals(UPDATE_TIME, program.getStringExtra("Update_Time"));

        // Tracked rover has neither: only its manual.
        pick(menu.modelListFragment, 1);
        assertEquals(View.VISIBLE, menu.buildBtn.getVisibility());
        assertEquals(View.INVISIBLE, menu.programBtn.getVisibility());
        assertEquals(View.INVISIBLE, menu.controlBtn.getVisibility());
    }

    @Test
    public void tappingTheCentredModelOffersItsActions() throws Exception {
        CHAllMenuActivity menu = open();
        pick(menu.modelListFragment, 0);
        // Tapping the centred item opens an action dialog; its control entry leads to the same
        // left/right choice.
        click(menu.modelListFragment.layoutManager.findViewByPosition(0));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_control));
        click(left());
        assertEquals(ControlActivity.class.getName(), nextScreen());
    }

    @Test
    public void otherChoiceOpensTheEditorOrABlankProgramAndGoesToTheCreateTab() throws Exception {
        CHAllMenuActivity menu = open();
        pick(menu.modelListFragment, 0);

        click(menu.controlBtn);
        // The right button opens the layout editor and moves the carousel to group 0, the create
        // tab.
        click(right());
        assertEquals(EditModelActivity.class.getName(), nextScreen());
        assertEquals(0, menu.modelListFragment.currentGroup);

        // Switches back to tab 1 so the program button acts on a server form again.
        tab(menu, 1);
        pick(menu.modelListFragment, 0);
        click(menu.programBtn);
        click(right());
        Intent program = nextStarted();
        assertEquals(WebBlockActivity.class.getName(), program.getComponent().getClassName());
        // The blank program carries an icon but no name.
        assertFalse(program.hasExtra("program_name"));
        assertTrue(program.hasExtra("program_icon"));
        assertEquals(0, menu.modelListFragment.currentGroup);
    }

    @Test
    public void buildDownloadsTheChosenManualOnceThenOpensIt() throws Exception {
        // With the 2D files and the stored version removed, the form counts as not downloaded, so
        // the first build asks to download it.
        DownLoadUtils.deleteResource(FOUR_WHEEL, false);
        SpUtils.removeKey(FOUR_WHEEL + "_Version");
        onValidatedWifi();
        CHAllMenuActivity menu = open();
        pick(menu.modelListFragment, 0);

        click(menu.buildBtn);
        click(left());
        AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ResUtils.getString(R.string.download_construct), shadowOf(download).getTitle().toString());
        // Confirming starts the download; awaitStarted polls until the manual screen has been
        // started.
        click(download.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent manual = awaitStarted();
        assertEquals(ConstructDetailActivity.class.getName(), manual.getComponent().getClassName());
        // construct_detail is 0 here, the list position of the chosen form.
        assertEquals(0, manual.getIntExtra("construct_detail", -1));
        assertEquals(FOUR_WHEEL, manual.getStringExtra("FileName"));
        assertEquals("Four-wheel rover", manual.getStringExtra("ModelName"));
        assertEquals(CONTROL_URL, manual.getStringExtra("ControlOption"));
        // After the download, the form's update time is stored as its version, which is what lets
        // the second build skip the dialog.
        assertEquals(UPDATE_TIME, SpUtils.getStringValue(FOUR_WHEEL + "_Version"));

        // Downloaded and up to date: the manual opens at once.
        ShadowAlertDialog.reset();
        click(menu.buildBtn);
        click(left());
        assertEquals(ConstructDetailActivity.class.getName(), nextScreen());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void build3dDownloadsTheModelForTheViewer() throws Exception {
        // true selects the 3D resource, which is what the right button downloads.
        DownLoadUtils.deleteResource(FOUR_WHEEL, true);
        onValidatedWifi();
        CHAllMenuActivity menu = open();
        pick(menu.modelListFragment, 0);

        click(menu.buildBtn);
        click(right());
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Intent viewer = awaitStarted();
        assertEquals(CHThreejsActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer is given a zip named after the form id, served from localhost.
        assertEquals("http://localhost:8080/" + FOUR_WHEEL + ".zip", viewer.getStringExtra("ModelUrl"));
        assertTrue(DownLoadUtils.isResourceReady(FOUR_WHEEL, true));
    }

    /**
     * Grants storage read and write, and marks the active network as validated Wi-Fi through
     * Robolectric's network-capability shadow.
     */
    private static void onValidatedWifi() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ConnectivityManager manager = app().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    private static Intent awaitStarted() throws Exception {
        // A one-element array lets the lambda hand the intent back; each poll takes the next
        // started intent, so the first non-null one is kept.
        final Intent[] started = new Intent[1];
        Await.until(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    // ---- a saved mode on the create tab ----

    @Test
    public void savedModeOpensInControlAndInTheBlockEditor() throws Exception {
        CHAllMenuActivity menu = createTabWithSavedMode();
        // A saved mode has neither a manual nor a video, so build and video are hidden.
        assertEquals(View.INVISIBLE, menu.buildBtn.getVisibility());
        assertEquals(View.INVISIBLE, menu.videoBtn.getVisibility());

        // For a saved mode, control and program open at once without a dialog and without the
        // server's extras.
        click(menu.controlBtn);
        Intent control = nextStarted();
        assertEquals(ControlActivity.class.getName(), control.getComponent().getClassName());
        assertEquals("my rover", control.getStringExtra("model_name"));
        assertFalse(control.hasExtra("DEFAULT_MODEL"));

        click(menu.programBtn);
        Intent program = nextStarted();
        assertEquals(WebBlockActivity.class.getName(), program.getComponent().getClassName());
        assertEquals("my rover", program.getStringExtra("program_name"));
        assertFalse(program.hasExtra("DEFAULT_PROGRAM"));
        // The program action leaves the saved mode as Global's current mode.
        assertEquals("my rover", Global.getMode().getName());

        // The new-build entry: a new layout, a blank program.
        pick(menu.modelListFragment, 0);
        click(menu.controlBtn);
        assertEquals(SelectModeIconActivity.class.getName(), nextScreen());
        click(menu.programBtn);
        Intent blank = nextStarted();
        assertEquals(WebBlockActivity.class.getName(), blank.getComponent().getClassName());
        // The blank program intent carries no extras at all.
        assertNull(blank.getExtras());
    }

    @Test
    public void editModeEditsASavedModeAndDeletesIt() throws Exception {
        CHAllMenuActivity menu = createTabWithSavedMode();
        CHAllModelListFragment list = menu.modelListFragment;

        // In edit mode, saved entries show a delete button, and control opens the editor with
        // edit_modeling set.
        click(menu.editButton);
        CHModelItemView saved = (CHModelItemView) list.layoutManager.findViewByPosition(1);
        assertEquals(View.VISIBLE, saved.deleteButton.getVisibility());
        click(menu.controlBtn);
        Intent edit = nextStarted();
        assertEquals(EditModelActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("edit_modeling", false));
        assertEquals("my rover", Global.getMode().getName());

        click(saved.deleteButton);
        // The delete confirmation is a support-library AlertDialog, unlike the framework dialogs
        // elsewhere, so it is cast to that type.
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming removes the mode from the database and from the carousel, leaving only the
        // new-build entry, and shows a success toast.
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        assertNull(DBUtils3_0.queryModeByName("my rover"));
        assertEquals(Arrays.asList("1." + ResUtils.getString(R.string.new_built)), carousel(list));
        assertEquals(ResUtils.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editModeWithoutSavedModesSaysThereAreNone() throws Exception {
        CHAllMenuActivity menu = open();
        tab(menu, 0);
        click(menu.editButton);
        // With no saved modes, the edit button answers with the Non_Default_Model toast.
        assertEquals(ResUtils.getString(R.string.Non_Default_Model), ShadowToast.getTextOfLatestToast());
    }
}
