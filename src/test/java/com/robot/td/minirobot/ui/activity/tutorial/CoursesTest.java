/*
 * Exercises the course screens of one tariff against the VendorServer: CHTeachingVideoActivity,
 * which lists the tariff's lessons in a slide menu and plays or locks them in its video fragment,
 * and CHBuyVideoActivity, the order screen for a locked lesson. Each test starts logged out
 * because loggedOut clears the user id, and sets an id where an account is needed. openCourses and
 * openOrder build the screens and wait for the server's answers with Await.until and settle.
 * releasePlayer releases the Jzvd player after every test, so CURRENT_JZVD does not carry over
 * from one test to the next.
 */
package com.robot.td.minirobot.ui.activity.tutorial;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.robot.td.minirobot.Await;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.activity.account.CHLoginActivity;
import com.robot.td.minirobot.ui.activity.qrcode.CHQRCodeScanActivity;
import com.robot.td.minirobot.ui.fragment.tutorial.CHBuyVideoFragment;
import com.robot.td.minirobot.ui.view.CHMenulItemView;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.SpUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jzvd.Jzvd;
import standin.VendorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Courses of a kit's tariff: the list with free and locked lessons, playing a free one, the order
 * screen of a locked one, lessons the account owns, paying with WeChat and redeeming coupons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class CoursesTest {

    /**
     * Sent as the TariffId extra when the course screen opens, and expected back on the order
     * intent.
     */
    private static final String TARIFF = "6a669a9b-e984-417e-b743-256bb183484e";

    @BeforeClass
    public static void startServer() {
        VendorServer.start();
    }

    @Before
    public void loggedOut() {
        Global.clearUserId();
    }

    @After
    public void releasePlayer() {
        Jzvd.releaseAllVideos();
    }

    private static void settle() {
        // Runs every main-looper task due within two simulated seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Opens the course screen. Its first answer from the server can come before the slide menu is
     * added (a posted runnable, CHBGSlideMenuActivity:61-73); the list is then not shown (see the
     * report). So, once the menu is there, the list is loaded again as the screen does after a
     * login or a payment.
     */
    private static CHTeachingVideoActivity openCourses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CHTeachingVideoActivity.class).putExtra("TariffId", TARIFF);
        final CHTeachingVideoActivity activity = Robolectric.buildActivity(CHTeachingVideoActivity.class, intent).setup().get();
        // Polls in real time until the slide menu's adapter exists and both lessons have arrived
        // from the server.
        Await.until(() -> activity.sliderFragment.adapter != null && activity.videoList.size() == 2);
        settle();
        // The first entry is kept so the second wait can tell the reloaded list from the first
        // one: the size stays two, so only a new object at index 0 shows the reload has finished.
        final Object first = activity.videoList.get(0);
        activity.loadTariffVideos();
        Await.until(() -> activity.videoList.size() == 2 && activity.videoList.get(0) != first);
        settle();
        return activity;
    }

    private static List<String> menuTitles(CHTeachingVideoActivity activity) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < activity.sliderFragment.adapter.getItemCount(); i++) {
            // Reads each title from its laid-out item view; an item that is not laid out gives
            // null, and reading its title then throws.
            titles.add(((CHMenulItemView) activity.sliderFragment.layoutManager.findViewByPosition(i)).titleView.getText().toString());
        }
        return titles;
    }

    private static int playIcon(CHTeachingVideoActivity activity) {
        // getCreatedFromResId gives the drawable resource the icon was made from, which tells the
        // open video_play icon from the locked video_play_lock one.
        return shadowOf(activity.videoFragment.playBtnImage.getDrawable()).getCreatedFromResId();
    }

    private static String playingUrl() {
        // CURRENT_JZVD is the player Jzvd registers when playback starts; the logged-out test
        // expects it to be null when nothing has played.
        return Jzvd.CURRENT_JZVD.jzDataSource.getCurrentUrl().toString();
    }

    /**
     * Calls markOwned on the server side by reflection, with an account id and a lesson's InvCode;
     * the logged-out test later expects that lesson to report the same category as the free one.
     */
    private static void markOwned(String accountId, String invCode) throws Exception {
        Method mark = Class.forName("standin.CrmService").getDeclaredMethod("markOwned", String.class, String.class);
        mark.setAccessible(true);
        mark.invoke(null, accountId, invCode);
    }

    @Test
    public void freeLessonPlaysAndLockedOneOpensItsOrder() throws Exception {
        // Logged in, so the free lesson plays rather than asking for a login.
        Global.setUserId(91901);
        CHTeachingVideoActivity activity = openCourses();

        assertEquals(Arrays.asList("First steps", "Driving the rover"), menuTitles(activity));
        assertEquals("C-001", activity.videoFragment.model.getJson().getString("InvCode"));
        assertEquals(R.drawable.video_play, playIcon(activity));

        // The free lesson, InvCode C-001, starts the player with its media URL.
        activity.videoFragment.playBtn.performClick();
        assertEquals("http://api.beta-service.example:16321/media/first-steps.mp4", playingUrl());
        activity.onBackPressed();

        // Tapping the second menu item selects the locked lesson, and its play icon switches to
        // the lock.
        activity.sliderFragment.layoutManager.findViewByPosition(1).performClick();
        settle();
        assertEquals("C-002", activity.videoFragment.model.getJson().getString("InvCode"));
        assertEquals(R.drawable.video_play_lock, playIcon(activity));
        activity.videoFragment.playBtn.performClick();
        // A locked lesson starts the order screen instead of playing; the intent carries the
        // lesson as JSON in OrderInfo, together with the tariff id.
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(CHBuyVideoActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("C-002", new JSONObject(order.getStringExtra("OrderInfo")).getString("InvCode"));
        assertEquals(TARIFF, order.getStringExtra("TariffId"));
    }

    @Test
    public void loggedOutEvenAFreeLessonAsksToLogInAndAnOwnedLessonIsUnlockedAfterwards() throws Exception {
        final CHTeachingVideoActivity activity = openCourses();
        // The two categories are compared as raw values; after the login the wait below expects
        // the second lesson to report 24, the value of the free first lesson.
        assertEquals(24, activity.videoList.get(0).getCategory());
        assertEquals(25, activity.videoList.get(1).getCategory());

        // Logged out, the play button starts the login screen for a result, and no player is
        // created.
        activity.videoFragment.playBtn.performClick();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CHLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertNull(Jzvd.CURRENT_JZVD);

        // The login screen leaves the account id and answers with its request code.
        Global.setUserId(91902);
        markOwned("91902", "C-002");
        // Delivers the login result with loginRequestCode, which makes the screen load the lessons
        // again; the wait ends once the second lesson reports the free lesson's category.
        shadowOf(activity).receiveResult(login.intent, CHLoginActivity.loginRequestCode, null);
        Await.until(() -> activity.videoList.size() == 2 && activity.videoList.get(1).getCategory() == 24);
        settle();

        activity.sliderFragment.layoutManager.findViewByPosition(1).performClick();
        settle();
        assertEquals(R.drawable.video_play, playIcon(activity));
        activity.videoFragment.playBtn.performClick();
        assertEquals("http://api.beta-service.example:16321/media/driving.mp4", playingUrl());
    }

    @Test
    public void scannedPathOpensItsLessonOnceTheListHasLoaded() throws Exception {
        Global.setUserId(91905);
        // AppPath holds a comma-separated path; after the list loads, the first lesson's media is
        // expected to play and the key to be reset to an empty string, so the path is used only
        // once.
        SpUtils.putString("AppPath", "course,kit,B-001");
        openCourses();
        assertEquals("http://api.beta-service.example:16321/media/first-steps.mp4", playingUrl());
        assertEquals("", SpUtils.getStringValue("AppPath"));
    }

    private static CHBuyVideoActivity openOrder() throws Exception {
        // nprice0 of 990 shows on the pay button as ¥9.90, so the price is counted in hundredths
        // of a yuan.
        JSONObject course = new JSONObject()
                .put("InvCode", "C-002").put("InvName", "Driving the rover").put("nprice0", 990).put("UrlPic", "")
                .put("InvSpec", "Lesson 2 of the course");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CHBuyVideoActivity.class)
                .putExtra("OrderInfo", course.toString()).putExtra("TariffId", TARIFF);
        CHBuyVideoActivity activity = Robolectric.buildActivity(CHBuyVideoActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private static CHBuyVideoFragment orderFragment(CHBuyVideoActivity activity) {
        // The order fragment sits in the full-width frame layout.
        return (CHBuyVideoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frameLayoutWidthFull);
    }

    @Test
    public void orderShowsTheLessonAndPayingWithoutWeChatSaysItIsNotInstalled() throws Exception {
        Global.setUserId(91903);
        CHBuyVideoActivity activity = openOrder();
        CHBuyVideoFragment order = orderFragment(activity);
        assertEquals("Order details", activity.titleView.getText().toString());
        assertEquals("Driving the rover\n\nLesson 2 of the course", order._infoMsg.getText().toString());
        assertEquals("Pay:  ¥9.90", order._payBtn.getText().toString());

        // With no WeChat app present, paying shows a dialog with that message, and MyApplication's
        // pendingString stays null.
        order._payBtn.performClick();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("WeChat is not installed", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(com.robot.td.minirobot.base.MyApplication.getInstance().pendingString);
    }

    @Test
    public void couponsTypedOrScannedAreRefused() throws Exception {
        Global.setUserId(91904);
        CHBuyVideoActivity activity = openOrder();
        CHBuyVideoFragment order = orderFragment(activity);

        // _codeBtn opens the exchange dialog whose fields are the fragment's cardNumEdit and
        // passwordEdit; the positive button sends both to the server.
        order._codeBtn.performClick();
        AlertDialog exchange = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        order.cardNumEdit.setText("CARD-1");
        order.passwordEdit.setText("123456");
        exchange.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls until the server's refusal has appeared as a toast.
        Await.until(() -> "The coupon is not valid".equals(ShadowToast.getTextOfLatestToast()));

        // Reset so that the next wait can only see a toast raised by the scanned code.
        ShadowToast.reset();
        // The camera permission is granted first, so the QR button goes straight to the scan
        // screen that the next assertion expects.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        order._qrCodeBtn.performClick();
        settle();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CHQRCodeScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scan result carries code and password in QR_CODE, split by a bar: here CARD-2 and
        // 654321.
        shadowOf(activity).receiveResult(scan.intent, CHQRCodeScanActivity.scanRequestCode,
                new Intent().putExtra("QR_CODE", "CARD-2|654321"));
        Await.until(() -> "The coupon is not valid".equals(ShadowToast.getTextOfLatestToast()));

        // A scanned text that is not "code|password" is refused before asking the server.
        ShadowToast.reset();
        order._qrCodeBtn.performClick();
        settle();
        scan = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(scan.intent, CHQRCodeScanActivity.scanRequestCode,
                new Intent().putExtra("QR_CODE", "CARD-3"));
        settle();
        assertEquals("The coupon is not valid", ShadowToast.getTextOfLatestToast());
    }
}
