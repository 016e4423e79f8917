/*
 * Exercises CHAllMenuActivity with kit choices stored in SP and answers from VendorServer. The
 * static helpers are shared by the tests: chooseKit resets the database, modes, shortcuts and SP
 * to a chosen kit; open builds the screen and runs the looper until its HTTP requests have been
 * answered; click and settle advance virtual time; and nextStarted and nextScreen consume the
 * queue of started activities one intent at a time. The tests read tabs, carousel and grid titles
 * from laid-out views and drive buttons, dialogs, activity results, permission results and key
 * events directly.
 */
package com.robot.td.minirobot.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.robot.td.minirobot.Await;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.ui.activity.ai.CHAIActivity;
import com.robot.td.minirobot.ui.activity.qrcode.CHQRCodeScanActivity;
import com.robot.td.minirobot.ui.activity.scratch.CHBlocklyPracticeActivity;
import com.robot.td.minirobot.ui.activity.setting.CHKitsSelectActivity;
import com.robot.td.minirobot.ui.activity.tutorial.CHTeachListActivity;
import com.robot.td.minirobot.ui.activity.tutorial.CHTeachingVideoActivity;
import com.robot.td.minirobot.ui.fragment.menu.CHAllModelListFragment;
import com.robot.td.minirobot.ui.view.CHMenulItemView;
import com.robot.td.minirobot.ui.view.CHModelItemView;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.SpUtils;
import com.robot.td.minirobot.utils.http.CHOkHttpHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.VendorServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main menu of a chosen kit (Rover, behind the kit licence: the SP values a chosen kit leaves),
 * with the start-up data from the stand-in server: tabs, carousel and grid, the screen's own
 * buttons, the update check, the QR shortcut, the permission sequence and double back to exit.
 * The model actions are in CHAllModelListFragmentTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class CHAllMenuActivityTest {
    /**
     * ROVER and STARTER are the kit keys written to AppKitType; ROVER_SET and BASIC_SET are the
     * sub-kits stored under those keys; TARIFF is the TariffId expected for the STARTER and
     * BASIC_SET courses.
     */
    public static final String ROVER = "f263f65f-3398-4442-84f8-24f10e74b179";
    public static final String ROVER_SET = "3896cdc9-d67d-40f6-9609-572b672a5e39";
    public static final String STARTER = "f8aef149-8dd9-4c8e-84e6-1ebeb71d56e1";
    public static final String BASIC_SET = "391f6772-aed6-462e-9427-0f9b55e53673";
    public static final String TARIFF = "6a669a9b-e984-417e-b743-256bb183484e";

    @BeforeClass
    public static void startServer() {
        // Started once for the class, before any menu opens, because open() waits for the requests
        // it answers.
        VendorServer.start();
    }

    @Before
    public void setUp() throws Exception {
        chooseKit(ROVER, ROVER_SET);
    }

    /** Start-up data loaded, agreement, gender and age done, and the kit a chosen kit leaves in SP. */
    public static void chooseKit(String kit, String subKit) throws Exception {
        // The resets below run only after the application reports its start-up data loaded.
        Await.until(() -> MyApplication.getInstance().allLoaded);
        DBUtils3_0.session = null;
        DBUtils3_0.initSession();
        // Modes and shortcuts are cleared, so the create tab shows only the new-build entry.
        Global.clearMode();
        Global.clearShortcuts();
        SpUtils.putBoolean("UserAgreement_PrivacyPolicy", true);
        SpUtils.putBoolean("Is_Upload_Gender_Age", true);
        SpUtils.putString("AppKitType", kit);
        // The kit's own key is the SP key under which its sub-kit is stored.
        SpUtils.putString(kit, subKit);
        SpUtils.putBoolean("IsSupportControl", true);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void settle() {
        // Advancing 2 s of virtual time also runs main-looper tasks posted with delays up to 2 s,
        // not just the ones due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Runs the main looper until the app's requests have been answered. */
    public static void awaitAnswers() throws Exception {
        // Calls run on OkHttp's dispatcher threads; once none are running, settle lets the
        // callbacks posted back to the main looper run. A call not yet enqueued counts as none,
        // which is why open() settles before calling this.
        Await.until(() -> CHOkHttpHelper.httpClient.dispatcher().runningCallsCount() == 0);
        settle();
    }

    public static CHAllMenuActivity open() throws Exception {
        CHAllMenuActivity menu = Robolectric.buildActivity(CHAllMenuActivity.class).setup().get();
        settle();
        awaitAnswers();
        return menu;
    }

    /** The next screen of the app started (the system's own intents skipped). */
    public static Intent nextStarted() {
        // Each getNextStartedActivity call removes the intent from the queue. Intents without a
        // component, which are implicit system ones, are dropped here, and a screen that has been
        // returned once is gone for later calls. The result is null when the queue is empty.
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) {
                return next;
            }
        }
        return null;
    }

    public static String nextScreen() {
        Intent next = nextStarted();
        return next == null ? null : next.getComponent().getClassName();
    }

    public static void click(View view) {
        view.performClick();
        settle();
    }

    public static List<String> tabs(CHAllMenuActivity menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.sliderFragment.adapter.getItemCount(); i++) {
            // Every position must have a laid-out view; an unlaid one gives null here and a
            // NullPointerException on titleView.
            titles.add(((CHMenulItemView) menu.sliderFragment.layoutManager.findViewByPosition(i)).titleView.getText().toString());
        }
        return titles;
    }

    public static void tab(CHAllMenuActivity menu, int position) {
        click(menu.sliderFragment.layoutManager.findViewByPosition(position));
    }

    public static List<String> carousel(CHAllModelListFragment list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.adapter.getItemCount(); i++) {
            titles.add(((CHModelItemView) list.layoutManager.findViewByPosition(i)).titleView.getText().toString());
        }
        return titles;
    }

    public static List<String> grid(CHAllModelListFragment list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.listAdapter.getItemCount(); i++) {
            // The grid is a separate RecyclerView with its own layout manager, read the same way
            // as the carousel.
            titles.add(((CHModelItemView) list.listRecyclerView.getLayoutManager().findViewByPosition(i)).titleView.getText().toString());
        }
        return titles;
    }

    /** Picks a form as the user does: the grid, then the form, which centres it in the carousel. */
    public static void pick(CHAllModelListFragment list, int position) {
        // The form views are only clickable in the grid, so changeBtn opens it first.
        click(list.changeBtn);
        click(list.listRecyclerView.getLayoutManager().findViewByPosition(position));
    }

    // ---- the kit's types and forms ----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void kitTypesAreTabsAndTheirFormsFillCarouselAndGrid() throws Exception {
        CHAllMenuActivity menu = open();
        CHAllModelListFragment list = menu.modelListFragment;

        assertEquals(Arrays.asList("Create", "Vehicles", "Sensors"), tabs(menu));
        assertEquals(Arrays.asList("1.Four-wheel rover", "2.Tracked rover"), carousel(list));
        // Fresco's pipeline decodes (as on a device, with real bitmaps): the settings button has its image.
        Await.until(() -> menu.backButton.getHierarchy().hasImage());

        // The create tab: the new-build entry (no saved modes yet) and the edit-mode button.
        tab(menu, 0);
        // With no saved modes, the create tab holds only the numbered new-build entry, and the
        // edit button shows.
        assertEquals(Arrays.asList("1." + ResUtils.getString(R.string.new_built)), carousel(list));
        assertEquals(View.VISIBLE, menu.editButton.getVisibility());

        tab(menu, 2);
        assertEquals(Arrays.asList("1.Line follower", "2.Obstacle avoider"), carousel(list));
        // Outside the create tab the edit button is INVISIBLE, so it still keeps its space.
        assertEquals(View.INVISIBLE, menu.editButton.getVisibility());

        click(list.changeBtn);
        // The grid replaces the carousel and hides the operation background.
        assertEquals(View.GONE, list.recyclerView.getVisibility());
        assertEquals(View.GONE, menu.operationBG.getVisibility());
        assertEquals(Arrays.asList("1.Line follower", "2.Obstacle avoider"), grid(list));
        click(list.listRecyclerView.getLayoutManager().findViewByPosition(1));
        // Picking the second form returns to the carousel, with both its current position and the
        // selected index at 1.
        assertEquals(View.VISIBLE, list.recyclerView.getVisibility());
        assertEquals(View.VISIBLE, menu.operationBG.getVisibility());
        assertEquals(1, list.layoutManager.getCurrentPosition());
        assertEquals(1, list.selectedIndex);
    }

    // ---- the screen's own buttons ----

    @Test
    public void tutorialQuickStartAiAndSwitchKitOpenTheirScreens() throws Exception {
        // With language 1 the quick-start button shows; with 3 it is hidden, as the test below
        // checks.
        SpUtils.putInt("SuperBot_language", 1);
        CHAllMenuActivity menu = open();

        // Rover's sub-kit has no tariff: no course button.
        assertEquals(View.GONE, menu.mCourseBtn.getVisibility());
        assertEquals(View.VISIBLE, menu.mTeachBtn.getVisibility());
        click(menu.mTeachBtn);
        // nextScreen consumes the started intent, so each click is checked against its own screen.
        assertEquals(CHTeachListActivity.class.getName(), nextScreen());
        assertEquals(View.VISIBLE, menu.mQuickStartBtn.getVisibility());
        click(menu.mQuickStartBtn);
        assertEquals(CHBlocklyPracticeActivity.class.getName(), nextScreen());
        click(menu.mAIBtn);
        assertEquals(CHAIActivity.class.getName(), nextScreen());
        click(menu.mSwitchingkitBtn);
        assertEquals(CHKitsSelectActivity.class.getName(), nextScreen());
    }

    @Test
    public void courseButtonOfAKitWithATariffOpensItsCourses() throws Exception {
        chooseKit(STARTER, BASIC_SET);
        CHAllMenuActivity menu = open();

        // The STARTER kit with BASIC_SET has a tariff, so the course button shows and passes
        // TARIFF as TariffId.
        assertEquals(View.VISIBLE, menu.mCourseBtn.getVisibility());
        click(menu.mCourseBtn);
        Intent course = nextStarted();
        assertEquals(CHTeachingVideoActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(TARIFF, course.getStringExtra("TariffId"));
    }

    @Test
    public void quickStartIsHiddenOutsideSimplifiedChinese() throws Exception {
        SpUtils.putInt("SuperBot_language", 3);
        assertEquals(View.GONE, open().mQuickStartBtn.getVisibility());
    }

    // ---- the update check ----

    @Test
    public void sameVersionOnTheServerShowsNoUpdateDialog() throws Exception {
        open();
        // The only dialog is the stand-in's published news article (a plain full-screen dialog).
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // No shown dialog may be an AlertDialog, the type the update offer uses.
            assertFalse(dialog instanceof AlertDialog);
        }
    }

    @Test
    public void newerVersionOffersTheStorePage() throws Exception {
        CHAllMenuActivity menu = open();
        // The server's answer is passed in directly: 1.1 against the installed 1.0.
        menu.checkForUpdate("{\"rows\":[{\"Version\":\"1.1\"}]}");
        settle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message is the app_update text, a newline and then "installed ==> server".
        assertEquals(ResUtils.getString(R.string.app_update) + "\n1.0 ==> 1.1",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No browser in the test's device: ok tells so.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(ResUtils.getString(R.string.no_browser), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionPartsAreComparedAsNumbers() throws Exception {
        CHAllMenuActivity menu = open();
        // The installed versionName is changed after open. Compared part by part as numbers, 1.10
        // is newer than 1.9 because 10 > 9, so no offer is made; as text, "1.9" would rank higher.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.10";
        menu.checkForUpdate("{\"rows\":[{\"Version\":\"1.9\"}]}");
        settle();
        // The latest dialog may be the news dialog, so only the absence of an AlertDialog is
        // asserted.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    // ---- the QR shortcut ----

    /** Opens the main menu, scans with its QR button and hands the code back as the scan screen does. */
    public static void scanShortcut(String code) throws Exception {
        // CAMERA is granted first, and the assertion below expects the QR button to start the scan
        // screen at once.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        CHAllMenuActivity menu = open();

        click(menu.messageButton);
        Intent scan = nextStarted();
        assertEquals(CHQRCodeScanActivity.class.getName(), scan.getComponent().getClassName());
        // The result comes back under scanRequestCode with the code in the QR_CODE extra.
        shadowOf(menu).receiveResult(scan, CHQRCodeScanActivity.scanRequestCode, new Intent().putExtra("QR_CODE", code));
        // The scanned code is answered by a server request, which has to finish before the tests
        // check the outcome.
        awaitAnswers();
    }

    @Test
    public void scannedShortcutOfAnotherKitIsStoredAndOpensTheKitSwitcher() throws Exception {
        scanShortcut("kit-course-1");

        // The path is stored as "course,sub-kit,B-001", with BASIC_SET as the sub-kit.
        assertEquals("course," + BASIC_SET + ",B-001", SpUtils.getStringValue("AppPath"));
        // The path names the Starter kit's sub-kit, not Rover's.
        assertEquals(CHKitsSelectActivity.class.getName(), nextScreen());
    }

    @Test
    public void scannedShortcutOfTheChosenKitOpensItsCourses() throws Exception {
        chooseKit(STARTER, BASIC_SET);
        scanShortcut("kit-course-1");

        // When the chosen kit matches the shortcut's kit, the same code opens the course screen
        // directly with TARIFF.
        Intent course = nextStarted();
        assertEquals(CHTeachingVideoActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(TARIFF, course.getStringExtra("TariffId"));
    }

    @Test
    public void shortcutTheServerDoesNotKnowShowsItsMessage() throws Exception {
        scanShortcut("no-such-key");

        // An unknown key shows the Error_5001 text and starts no screen.
        assertEquals(ResUtils.getString(R.string.Error_5001), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    // ---- permissions ----

    @Test
    public void permissionsAreAskedOneAfterTheOther() throws Exception {
        CHAllMenuActivity menu = open();

        // Audio is requested first, on its own, with request code 2.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, shadowOf(menu).getLastRequestedPermission().requestedPermissions);
        assertEquals(2, shadowOf(menu).getLastRequestedPermission().requestCode);
        // A denial still moves on: the two storage permissions are requested together with code 3.
        menu.onRequestPermissionsResult(2, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(menu).getLastRequestedPermission().requestedPermissions);
        assertEquals(3, shadowOf(menu).getLastRequestedPermission().requestCode);
        Object storage = shadowOf(menu).getLastRequestedPermission();
        menu.onRequestPermissionsResult(3, new String[0], new int[0]);
        // An empty result for code 3 leads to no further request, so the last request is still the
        // same object.
        assertSame(storage, shadowOf(menu).getLastRequestedPermission());
    }

    @Test
    public void grantedPermissionsAreNotAskedAgain() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // When all three permissions are already granted, open() requests none.
        assertNull(shadowOf(open()).getLastRequestedPermission());
    }

    // ---- back ----

    @Test
    public void secondBackExits() throws Exception {
        CHAllMenuActivity menu = open();

        // The first back press only shows the press-again toast.
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ResUtils.getString(R.string.press_the_exit_again), ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());

        menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The second press finishes the screen, and the last broadcast sent carries the
        // FinishUnityActivity action.
        assertTrue(menu.isFinishing());
        List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
        assertEquals("FinishUnityActivity", broadcasts.get(broadcasts.size() - 1).getAction());
    }
}
