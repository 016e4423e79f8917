/*
 * Drives SplashActivity under Robolectric in a 640x360 landscape configuration, against a
 * VendorServer started once for the class. Each test builds the screen with open(), reads the
 * first dialog through ShadowDialog, and checks the next started activity through opened(). Flags
 * written with SpUtils choose the splash's branch: whether the agreement was accepted, whether
 * gender and age were sent, and whether a kit is stored. MyApplication's allLoaded and
 * fallbackTriggered fields say whether the start-up data arrived or its load failed. The @Before
 * step waits for that data, so a test that needs it missing has to reset the field itself.
 */
package com.robot.td.minirobot.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.robot.td.minirobot.Await;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.ui.activity.setting.CHKitsSelectActivity;
import com.robot.td.minirobot.ui.activity.statistics.CHGenderSelectActivity;
import com.robot.td.minirobot.utils.SpUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import standin.VendorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first screen: the agreement, the wait for the start-up data (stand-in server), and where it
 * goes next for a new and a returning user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class SplashActivityTest {

    /**
     * Stored under AppKitType so that the splash finds a kit already chosen.
     */
    private static final String KIT = "f8aef149-8dd9-4c8e-84e6-1ebeb71d56e1";

    @BeforeClass
    public static void startServer() {
        // MyApplication loads its start-up data from this server. When the server is stopped, the
        // load ends with fallbackTriggered set, which the last test relies on.
        VendorServer.start();
    }

    @Before
    public void loadStartUpData() throws Exception {
        final MyApplication app = MyApplication.getInstance();
        // Polls until the data is in, so every test starts with it loaded. The first test sets
        // allLoaded back to false on purpose.
        Await.until(() -> app.allLoaded);
    }

    private static SplashActivity open() {
        // setup() runs the activity through create, start, resume and visible, so the agreement
        // dialog or the delayed step is already scheduled when it returns.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static Class<?> opened(SplashActivity splash) throws ClassNotFoundException {
        // peekNextStartedActivity leaves the intent queued, so repeated polling in Await.until
        // keeps seeing the same target. Null means nothing has started yet.
        Intent next = shadowOf(splash).peekNextStartedActivity();
        // The class is loaded from the component name so that it can be compared with assertSame.
        return next == null ? null : Class.forName(next.getComponent().getClassName());
    }

    private static String message(Dialog dialog) {
        // android.R.id.message is the TextView in which an AlertDialog shows its message text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void firstStartAgreesWaitsForTheDataAndOpensGenderSelection() throws Exception {
        MyApplication app = MyApplication.getInstance();
        // The start-up data not in yet, as at a first start before the server has answered.
        app.allLoaded = false;
        // Built with allLoaded false, so after the agreement is accepted the splash must wait for
        // loadKits before going anywhere.
        SplashActivity splash = open();

        // With no agreement flag stored, the first dialog shown is the agreement, and the loading
        // tip stays hidden until it is accepted.
        AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        assertEquals(splash.getString(R.string.ProtocolTip), message(agreement));
        assertFalse(View.VISIBLE == splash.loadTipLayout.getVisibility());

        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the click posted, so the dismissal, the stored flag and the shown
        // loading tip can all be asserted.
        ShadowLooper.idleMainLooper();
        assertFalse(agreement.isShowing());
        assertTrue(SpUtils.getBoolean("UserAgreement_PrivacyPolicy", false));
        assertEquals(View.VISIBLE, splash.loadTipLayout.getVisibility());
        // Waiting for the data: nothing opens yet.
        assertNull(opened(splash));

        // Loads the data again. The splash then starts its next screen, which is gender selection
        // because Is_Upload_Gender_Age is not set in this test.
        app.loadKits();
        Await.until(() -> opened(splash) != null);
        assertSame(CHGenderSelectActivity.class, opened(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theAgreementLinksOpenTheirPagesInOneClosableDialog() {
        SplashActivity splash = open();
        AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();

        // The user agreement link opens adDialog, with adWebView loading the agreement page.
        agreement.findViewById(R.id.userAgreement).performClick();
        assertTrue(splash.adDialog.isShowing());
        assertEquals("http://www.vendor-site.example/static/exam-app/user_agreement.html",
                shadowOf(splash.adWebView).getLastLoadedUrl());

        // Back only hides adDialog. The same object is kept so the next click can be checked for
        // reuse.
        splash.adDialog.findViewById(R.id.back).performClick();
        assertFalse(splash.adDialog.isShowing());
        Dialog pages = splash.adDialog;

        agreement.findViewById(R.id.privacyPolicy).performClick();
        // The privacy link shows the same adDialog instance again, with a different page loaded.
        assertSame(pages, splash.adDialog);
        assertTrue(pages.isShowing());
        assertEquals("http://www.vendor-site.example/static/exam-app/privacy_policy.html",
                shadowOf(splash.adWebView).getLastLoadedUrl());
        // Reading the pages neither agrees nor goes on.
        assertTrue(agreement.isShowing());
        assertFalse(SpUtils.getBoolean("UserAgreement_PrivacyPolicy", false));
    }

    @Test
    public void aReturningUserGoesStraightToTheMainMenuAfterTheWait() throws Exception {
        // All three flags are set, so the splash shows no agreement and no question screen; it
        // only waits.
        SpUtils.putBoolean("UserAgreement_PrivacyPolicy", true);
        SpUtils.putBoolean("Is_Upload_Gender_Age", true);
        SpUtils.putString("AppKitType", KIT);
        SplashActivity splash = open();

        // Right after setup nothing is shown or started, because the next step is delayed.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(opened(splash));
        assertFalse(View.VISIBLE == splash.loadTipLayout.getVisibility());

        // Moves the main looper clock on by two seconds so the delayed step runs. It shows the
        // loading tip and, with the data loaded in @Before, starts CHAllMenuActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, splash.loadTipLayout.getVisibility());
        assertSame(CHAllMenuActivity.class, opened(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void anUnsentGenderAndAgeComesBeforeTheKitAndNoKitLeadsToKitSelection() throws Exception {
        SpUtils.putBoolean("UserAgreement_PrivacyPolicy", true);
        SpUtils.putString("AppKitType", KIT);
        // Agreement and kit are stored, but gender and age are not sent, and gender selection
        // still comes first.
        SplashActivity withKit = open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertSame(CHGenderSelectActivity.class, opened(withKit));

        // The reverse case in the same preferences: gender and age are sent, the kit is removed,
        // and the result is kit selection.
        SpUtils.removeKey("AppKitType");
        SpUtils.putBoolean("Is_Upload_Gender_Age", true);
        SplashActivity noKit = open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertSame(CHKitsSelectActivity.class, opened(noKit));
        // IsHideBack is true, so kit selection is opened without a way back.
        assertTrue(shadowOf(noKit).peekNextStartedActivity().getBooleanExtra("IsHideBack", false));
    }

    @Test
    public void withTheServerDownTheCheckInternetMessageShows() throws Exception {
        MyApplication app = MyApplication.getInstance();
        SpUtils.putBoolean("UserAgreement_PrivacyPolicy", true);
        // The server is stopped so that loadKits fails and sets fallbackTriggered.
        VendorServer.stop();
        try {
            app.loadKits();
            Await.until(() -> app.fallbackTriggered);
        } finally {
            // Restarted in finally, so later tests still reach the server even if the wait throws.
            VendorServer.start();
        }
        // Opened after the failed load with the agreement already accepted. The first dialog is
        // therefore the CheckInternet message instead of the agreement.
        SplashActivity splash = open();

        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals(splash.getString(R.string.CheckInternet), message(tip));
    }
}
