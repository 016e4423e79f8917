/*
 * Drives the settings screens in Robolectric and checks what each menu entry does. Small helpers
 * advance the main looper, find a fragment by type, read the menu's row titles and tap a row after
 * centring it. Each test builds CHSettingActivity, CHLanguageActivity or CHParameterActivity, acts
 * through views or listeners, and then checks started intents, toasts, SpUtils values and
 * background drawables. The user id is cleared before every test, so Mine starts logged out. The
 * language test installs a SecurityManager to catch the restart's System.exit, and the After
 * method puts back whatever manager was there before.
 */
package com.robot.td.minirobot.ui.activity.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.CHBaseScanRecyclerViewFragment;
import com.robot.td.minirobot.ui.activity.SplashActivity;
import com.robot.td.minirobot.ui.activity.account.CHLoginActivity;
import com.robot.td.minirobot.ui.activity.account.CHMineInfoActivity;
import com.robot.td.minirobot.ui.fragment.menu.MenuFragmentSettings;
import com.robot.td.minirobot.ui.fragment.setting.CHLanguageFragment;
import com.robot.td.minirobot.ui.fragment.setting.CHParameterFragment;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.LangUtils;
import com.robot.td.minirobot.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSeekBar;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings menu and the screens it leads to: language (stored, then the app restarts in it),
 * parameters (debug switch, BLE range, theme colour, agreement pages), the website and Mine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class SettingsTest {

    /**
     * Sent as the "TariffId" extra by openSettings. With it the menu gains Mine, as
     * mineIsOfferedOnlyWithACourseTariff shows by opening settings without the extra and getting
     * only Parameters.
     */
    private static final String TARIFF = "6a669a9b-e984-417e-b743-256bb183484e";

    /**
     * Set only by the language test, to the manager that was installed before it replaced it; it
     * stays null in every other test.
     */
    private SecurityManager previous;

    @Before
    public void loggedOut() {
        // Makes tapping Mine lead to CHLoginActivity unless a test sets an id itself, as
        // settingsMenuLeadsToParametersAndToLoginOrMyInfo does with 4242.
        Global.clearUserId();
    }

    @After
    public void restoreSecurityManager() {
        // When no test touched the manager, both sides are null and nothing is set. In the
        // language test previous may be null while the custom manager is still installed, so
        // setting null is what removes it.
        if (previous != null || System.getSecurityManager() != null) {
            System.setSecurityManager(previous);
        }
    }

    private static void settle() {
        // Moves the paused main looper's clock forward two seconds and runs every task that falls
        // due, so delayed work such as scroll animations, posted clicks and toasts has finished
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Returns the first support fragment that is an instance of type. If there is none it throws
     * an AssertionError naming the type, so a missing screen fails with a readable message rather
     * than a NullPointerException later. The activity must be a support FragmentActivity or the
     * cast fails.
     */
    private static <F> F fragment(Activity activity, Class<F> type) {
        for (Object f : ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Reads the tv_model text of the laid-out view at each adapter position. findViewByPosition
     * returns null for rows that are not laid out, so this relies on every item fitting on the
     * 640x360 dp landscape screen.
     */
    private static List<String> titles(CHBaseScanRecyclerViewFragment<?> menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.adapter.getItemCount(); i++) {
            titles.add(((TextView) menu.layoutManager.findViewByPosition(i).findViewById(R.id.tv_model)).getText().toString());
        }
        return titles;
    }

    /** Brings the item to the centre and taps it, as the user does. */
    private static void choose(CHBaseScanRecyclerViewFragment<?> menu, int position) {
        // The row view may not exist at that position until the scroll has been laid out, so the
        // looper is settled before the lookup. The second settle lets the click's posted work and
        // started activity happen.
        menu.scrollToPositionAndCenter(position);
        settle();
        menu.layoutManager.findViewByPosition(position).performClick();
        settle();
    }

    private static CHSettingActivity openSettings() {
        // A fresh ActivityController per call, with setup() running create, start and resume
        // before the looper is settled.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CHSettingActivity.class).putExtra("TariffId", TARIFF);
        CHSettingActivity activity = Robolectric.buildActivity(CHSettingActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    @Test
    public void settingsMenuLeadsToParametersAndToLoginOrMyInfo() {
        CHSettingActivity settings = openSettings();
        MenuFragmentSettings menu = fragment(settings, MenuFragmentSettings.class);
        assertEquals("Settings", settings.titleView.getText().toString());
        // This variant (3) has no language entry; English has no website entry.
        assertEquals(Arrays.asList("1.Parameters", "2.Mine"), titles(menu));

        // Each getNextStartedActivity call removes the intent it returns, so every assertion here
        // sees only the start caused by the tap just before it.
        choose(menu, 0);
        assertEquals(CHParameterActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        choose(menu, 1);
        assertEquals(CHLoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        Global.setUserId(4242);
        // Row 1 is already centred from the previous choose, so a plain click is enough; with a
        // user id set, the same entry now opens the info screen.
        menu.layoutManager.findViewByPosition(1).performClick();
        assertEquals(CHMineInfoActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mineIsOfferedOnlyWithACourseTariff() {
        CHSettingActivity settings = Robolectric.buildActivity(CHSettingActivity.class).setup().get();
        settle();
        assertEquals(Arrays.asList("1.Parameters"), titles(fragment(settings, MenuFragmentSettings.class)));
    }

    @Test
    public void websiteOpensTheBrandSiteInABrowserOrSaysThereIsNone() {
        // Storing language 1 before the menu is built yields three entries, with the website entry
        // at position 1.
        SpUtils.putInt("SuperBot_language", 1);
        CHSettingActivity settings = openSettings();
        MenuFragmentSettings menu = fragment(settings, MenuFragmentSettings.class);
        assertEquals(3, menu.adapter.getItemCount());

        // No browser installed: the code checks and says so instead of crashing.
        choose(menu, 1);
        // The package manager resolves no activity for the view intent yet, so nothing starts and
        // a toast is shown instead.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals("No browser is installed.", ShadowToast.getTextOfLatestToast());

        // The intent registered here must match the action and data the app builds, or the lookup
        // still finds no browser.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.main-brand.example"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, browser);
        menu.layoutManager.findViewByPosition(1).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://www.main-brand.example", started.getDataString());
    }

    @Test
    public void choosingALanguageStoresItAndRestartsTheAppInIt() {
        // Set so the test can check afterwards that a language change empties it.
        SpUtils.putString("AppKitType", "f8aef149-8dd9-4c8e-84e6-1ebeb71d56e1");
        previous = System.getSecurityManager();
        final boolean[] exited = new boolean[1];
        // checkExit records the call and throws so the JVM keeps running. The empty
        // checkPermission lets every other check pass, including the After method's own call to
        // setSecurityManager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exited[0] = true;
                throw new SecurityException("exit blocked");
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });

        CHLanguageActivity activity = Robolectric.buildActivity(CHLanguageActivity.class).setup().get();
        settle();
        CHLanguageFragment languages = fragment(activity, CHLanguageFragment.class);
        assertEquals("Language", activity.titleView.getText().toString());
        assertEquals(Arrays.asList("1.English", "2.简体中文", "3.繁體中文"), titles(languages));

        // Position 2 is the third row; its index is what ends up stored under SuperBot_language
        // and gives the zh-TW language checked at the end.
        languages.scrollToPositionAndCenter(2);
        settle();
        languages.layoutManager.findViewByPosition(2).performClick();
        assertEquals(2, SpUtils.getInt("SuperBot_language", 0));
        assertEquals("", SpUtils.getString("AppKitType", ""));
        // The switching mask covers the screen until the restart.
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        // The mask is read as the last child of the content view, because it is added on top of
        // the existing screen.
        TextView mask = (TextView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("Switching language…", mask.getText().toString());

        // The exit comes from work still pending. The loop settles up to 50 times with 20 ms
        // sleeps, about one second in all, until the flag is set. If exit runs on the main looper,
        // its SecurityException surfaces from settle and is caught here.
        try {
            settle();
            for (int i = 0; i < 50 && !exited[0]; i++) {
                Thread.sleep(20);
                settle();
            }
        } catch (SecurityException | InterruptedException expected) {
            // System.exit, blocked
        }
        assertTrue(exited[0]);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // Compared with equals, so the restart intent must carry exactly these two flags and no
        // others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertTrue(SpUtils.getBoolean("CHANGE_LANG_TIP", false));
        assertEquals("zh-TW", LangUtils.getLanguage());
    }

    @Test
    public void parametersStoreDebugModeBleRangeAndThemeAndShowTheAgreement() {
        // A title-bar screen open underneath receives the theme broadcast.
        CHSettingActivity settings = openSettings();
        // Settings is opened first and stays alive, so it can receive the theme broadcast and
        // change its own background as well.
        CHParameterActivity activity = Robolectric.buildActivity(CHParameterActivity.class).setup().get();
        settle();
        CHParameterFragment parameters = fragment(activity, CHParameterFragment.class);
        assertEquals("Parameters", activity.titleView.getText().toString());
        // Defaults with empty preferences: the label reads -45dBm and the debug switch is off.
        assertEquals("-45dBm", parameters.bleRange.getText().toString());
        assertFalse(parameters.debugBtn.isChecked());

        parameters.debugBtn.performClick();
        settle();
        assertTrue(Global.isDebugMode());
        assertEquals("Debug mode is on", ShadowToast.getTextOfLatestToast());

        // Dragging the slider to -55 dBm: the label follows, the value is stored on release.
        ShadowSeekBar slider = shadowOf(parameters.slider);
        // The change listener is called by hand to imitate a drag. setProgress(20) makes the label
        // read -55dBm, but the value is stored only in onStopTrackingTouch, so between the two
        // calls only the label changes.
        SeekBar.OnSeekBarChangeListener drag = slider.getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(parameters.slider);
        parameters.slider.setProgress(20);
        assertEquals("-55dBm", parameters.bleRange.getText().toString());
        drag.onStopTrackingTouch(parameters.slider);
        assertEquals(-55, SpUtils.getInt("BLE_SCAN_RANGE", 0));

        assertEquals(R.drawable.bg_0, shadowOf(settings.backgroundImage.getDrawable()).getCreatedFromResId());
        parameters.theme3.performClick();
        // The settle lets the local broadcast reach both activities, so each background switches
        // from bg_0 to bg_3.
        settle();
        assertEquals(3, SpUtils.getInt("Theme_Color", 0));
        assertEquals(R.drawable.bg_3, shadowOf(settings.backgroundImage.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.bg_3, shadowOf(activity.backgroundImage.getDrawable()).getCreatedFromResId());

        parameters.mUserAgreement.performClick();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The agreement dialog hosts a WebView with id webView; its back button dismisses the
        // dialog.
        WebView page = dialog.findViewById(R.id.webView);
        assertNotNull(page);
        assertEquals("http://docs.example/static/variant-three/user_agreement.html", shadowOf(page).getLastLoadedUrl());
        dialog.findViewById(R.id.back).performClick();
        assertFalse(dialog.isShowing());
        parameters.mPrivacyPolicy.performClick();
        // The assertion is made on the same WebView instance, so the privacy page loads into the
        // view of the dialog created for the agreement.
        assertEquals("http://docs.example/static/variant-three/privacy_policy.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void tappingTheCurrentThemeSendsNoBroadcast() {
        CHParameterActivity activity = Robolectric.buildActivity(CHParameterActivity.class).setup().get();
        settle();
        CHParameterFragment parameters = fragment(activity, CHParameterFragment.class);
        List<Intent> received = new ArrayList<>();
        // Listens on the same "Theme_Color" action the parameter screen broadcasts, collecting
        // every intent received.
        android.support.v4.content.LocalBroadcastManager.getInstance(activity).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                received.add(intent);
            }
        }, new android.content.IntentFilter("Theme_Color"));

        // Theme 0 is the current theme on a fresh start, so tapping it must send nothing, while
        // switching to theme 1 sends exactly one broadcast.
        parameters.theme0.performClick();
        settle();
        assertTrue(received.isEmpty());
        parameters.theme1.performClick();
        settle();
        assertEquals(1, received.size());
    }
}
