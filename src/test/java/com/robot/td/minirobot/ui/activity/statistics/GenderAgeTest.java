/*
 * Runs the gender and age screens against VendorServer and reads what the server printed to learn
 * which requests were sent. Each test waits for MyApplication to finish loading and opens a fresh
 * ServerLog. chooseGender builds the gender screen, taps a button and builds the age screen from
 * the intent that tap started; chooseKit writes the preferences a chosen kit leaves behind. The
 * tests then check the next started screen, the Is_Upload_Gender_Age flag and how many FirstSplash
 * posts reached the server.
 */
package com.robot.td.minirobot.ui.activity.statistics;

import android.content.Intent;
import android.os.Looper;

import com.robot.td.minirobot.Await;
import com.robot.td.minirobot.ServerLog;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.ui.activity.CHAllMenuActivity;
import com.robot.td.minirobot.ui.activity.SplashActivity;
import com.robot.td.minirobot.ui.activity.setting.CHKitsSelectActivity;
import com.robot.td.minirobot.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jzvd.Jzvd;
import standin.VendorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Gender then age, as the splash opens them for a user whose choices were never sent: without a
 * kit they go on to kit selection; with a kit chosen they are sent (firstSplashUrl of the stand-in
 * server) and the main menu opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class GenderAgeTest {

    /**
     * KIT is stored under AppKitType and is also used as the preference key under which SUB_KIT is
     * saved.
     */
    private static final String KIT = "f8aef149-8dd9-4c8e-84e6-1ebeb71d56e1";
    private static final String SUB_KIT = "c9741844-3e35-4b5c-a42a-4a76d1418205";

    /** What the stand-in server prints for each request. */
    private ServerLog log;

    @BeforeClass
    public static void startServer() {
        // Started once for the class; the failure test stops it and starts it again, so later
        // tests still find it running.
        VendorServer.start();
    }

    @Before
    public void setUp() throws Exception {
        final MyApplication app = MyApplication.getInstance();
        // Blocks until the application reports that its start-up data has loaded, so the screens
        // see the same state they would after a real launch.
        Await.until(() -> app.allLoaded);
        log = new ServerLog();
    }

    @After
    public void tearDown() {
        // Closing the log and releasing all players keeps output and video state from leaking into
        // the next test.
        log.close();
        Jzvd.releaseAllVideos();
    }

    /** The bodies of the requests to firstSplashUrl so far. */
    private List<String> sentChoices() {
        List<String> bodies = new ArrayList<>();
        // Keeps only log lines for the FirstSplash post and returns the text after "body: " (6
        // characters), trimmed; for example a line ending "body: Gender=1&Age=8%2B " yields
        // "Gender=1&Age=8%2B".
        for (String line : log.text().split("\n")) {
            if (line.contains("POST :16888 /Questionnaire/FirstSplash body: ")) {
                bodies.add(line.substring(line.indexOf("body: ") + 6).trim());
            }
        }
        return bodies;
    }

    private static Intent next() {
        // Peeks without removing, so Await.until can call it repeatedly and still find the same
        // intent afterwards.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    private static CHAgeSelectActivity chooseGender(boolean boy) throws Exception {
        CHGenderSelectActivity gender = Robolectric.buildActivity(CHGenderSelectActivity.class).setup().get();
        // Runs the work queued during setup before the button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        (boy ? gender.mBoyBtn : gender.mGirlBtn).performClick();
        Intent toAge = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CHAgeSelectActivity.class.getName(), toAge.getComponent().getClassName());
        // The gender screen stays below the age screen.
        assertFalse(gender.isFinishing());
        // Built from the intent the gender screen started, so the age screen gets exactly the
        // extras passed to it.
        return Robolectric.buildActivity(CHAgeSelectActivity.class, toAge).setup().get();
    }

    /** The SP values a chosen kit leaves (CHKitsSelectActivity.openKit). */
    private static void chooseKit() {
        SpUtils.putString("AppKitType", KIT);
        SpUtils.putString(KIT, SUB_KIT);
        SpUtils.putBoolean("IsSupportControl", true);
        SpUtils.putString("BackgroundUrl", "");
    }

    @Test
    public void withoutAKitTheChoicesGoOnToKitSelection() throws Exception {
        CHAgeSelectActivity age = chooseGender(false);
        // A girl with the second age button: the kit screen receives gender 0 and age "4~7", and
        // is told to hide its back button.
        age.mAgeBtn2.performClick();

        Intent toKits = next();
        assertEquals(CHKitsSelectActivity.class.getName(), toKits.getComponent().getClassName());
        assertEquals(0, toKits.getIntExtra("gender", -1));
        assertEquals("4~7", toKits.getStringExtra("age"));
        assertTrue(toKits.getBooleanExtra("IsHideBack", false));
        assertTrue(age.isFinishing());
        // Sent later, with the kit.
        Thread.sleep(300);
        assertEquals(new ArrayList<String>(), sentChoices());
        assertFalse(SpUtils.getBoolean("Is_Upload_Gender_Age", false));
    }

    @Test
    public void withAKitTheChoicesAreSentOnceAndTheMainMenuOpens() throws Exception {
        chooseKit();
        CHAgeSelectActivity age = chooseGender(true);
        age.mAgeBtn3.performClick();

        // The send is asynchronous and the main menu opens after it, so the test waits instead of
        // checking at once.
        Await.until(() -> next() != null && next().getComponent().getClassName().equals(CHAllMenuActivity.class.getName()));
        // Masking checks that both flags are set without caring about any others on the intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next().getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(SpUtils.getBoolean("Is_Upload_Gender_Age", false));
        assertEquals(1, sentChoices().size());
        List<String> fields = Arrays.asList(sentChoices().get(0).split("&"));
        assertTrue(fields.toString(), fields.contains("Gender=1"));
        // Both percent-encoding and form-encoding are accepted for '+' and for the space in the
        // kit name.
        assertTrue(fields.toString(), fields.contains("Age=8%2B") || fields.contains("Age=8+"));
        assertTrue(fields.toString(), fields.contains("KitName=Extension+set") || fields.contains("KitName=Extension%20set"));

        // The next start goes straight to the main menu and sends nothing.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        SpUtils.putBoolean("UserAgreement_PrivacyPolicy", true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(CHAllMenuActivity.class.getName(), next().getComponent().getClassName());
        Thread.sleep(300);
        assertEquals(1, sentChoices().size());
    }

    @Test
    public void aFailedSendStillOpensTheMainMenuButLeavesTheChoicesUnsent() throws Exception {
        chooseKit();
        CHAgeSelectActivity age = chooseGender(true);
        // With the server stopped the send fails; the finally block starts it again even if the
        // wait times out.
        VendorServer.stop();
        try {
            age.mAgeBtn1.performClick();
            Await.until(() -> next() != null && next().getComponent().getClassName().equals(CHAllMenuActivity.class.getName()));
        } finally {
            VendorServer.start();
        }
        assertFalse(SpUtils.getBoolean("Is_Upload_Gender_Age", false));
    }
}
