/*
 * Covers casting a video to a receiver from the fullscreen player's share button through the
 * device list. Before each test the LelinkServiceManager device list is reset, and after each test
 * all players are released. Helpers settle the looper past the browse delay, grant storage
 * permission, open the list with a url extra, and read or tap rows by device name. The tests check
 * the url handed to the list and what LelinkPlayer was given, along with toasts, connection state
 * and whether the list screen finishes.
 */
package com.robot.td.minirobot.ui.activity.tutorial;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.hpplay.sdk.source.api.LelinkPlayer;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.api.LelinkServiceManager;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.widget.player.CHJzvdStdShowShareButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.jzvd.Jzvd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Casting: the fullscreen player's share button opens the device list with the video's url; the
 * list shows the Lelink stand-in's receivers, and tapping one connects and pushes the url.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class CHDevicesListActivityTest {

    private static final String URL = "http://api.beta-service.example:16321/media/first-robot.mp4";

    @Before
    public void resetReceivers() {
        // Restores the device list so that, until a test adds more, it holds only the default
        // receiver at index 0.
        LelinkServiceManager.resetDevices();
    }

    @After
    public void releasePlayer() {
        Jzvd.releaseAllVideos();
    }

    private static void settle() {
        // Waits one second beyond the browse delay so the found receivers are posted to the list
        // before rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LelinkServiceManager.BROWSE_DELAY_MS + 1000));
    }

    private static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        // With the permission already granted, the list starts browsing at once instead of asking
        // for it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static CHDevicesListActivity openList(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CHDevicesListActivity.class).putExtra("url", url);
        CHDevicesListActivity activity = Robolectric.buildActivity(CHDevicesListActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Reads only attached child views, so a row that is not laid out is missed.
     */
    private static List<String> rows(CHDevicesListActivity activity) {
        RecyclerView list = activity.devicesFragment.mRecyclerView;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.deviceName)).getText().toString());
        }
        return names;
    }

    /**
     * Clicks the first row whose device name matches and settles. If no row matches it throws, so
     * a missing receiver fails the test by name.
     */
    private static void tap(CHDevicesListActivity activity, String name) {
        RecyclerView list = activity.devicesFragment.mRecyclerView;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.deviceName)).getText().toString().equals(name)) {
                row.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void shareButtonCastsThePlayingVideoToTheTappedReceiver() {
        grantStorage();
        CHVideoActivity videoScreen = Robolectric.buildActivity(CHVideoActivity.class).setup().get();
        // Playing through the video fragment sets Jzvd.CURRENT_JZVD to the fullscreen player whose
        // share button is clicked.
        videoScreen.videoFragment.playVideo(URL, "First robot");
        ((CHJzvdStdShowShareButton) Jzvd.CURRENT_JZVD).shareButton.performClick();

        Intent started = shadowOf(videoScreen).getNextStartedActivity();
        assertEquals(CHDevicesListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(URL, started.getStringExtra("url"));

        // Robolectric records the start but does not launch the list, so it is built here from the
        // recorded extra.
        CHDevicesListActivity activity = openList(started.getStringExtra("url"));
        assertEquals(text(R.string.DeviceList), activity.titleView.getText().toString());
        assertEquals(Collections.singletonList(LelinkServiceManager.DEFAULT_RECEIVER_NAME), rows(activity));

        tap(activity, LelinkServiceManager.DEFAULT_RECEIVER_NAME);
        LelinkPlayer player = MyApplication.getInstance().lelinkPlayer;
        assertEquals(URL, player.pushedUrl);
        assertEquals(102, player.pushedType);
        assertEquals(text(R.string.Connect_succeed), ShadowToast.getTextOfLatestToast());
        // A successful push shows the connect toast and closes the list.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineReceiverIsRefused() {
        grantStorage();
        // The false flag makes this receiver offline; tapping it shows the offline toast and
        // connects nothing.
        LelinkServiceInfo offline = new LelinkServiceInfo("Living room TV", false);
        LelinkServiceManager.DEVICES.add(offline);
        CHDevicesListActivity activity = openList(URL);
        assertEquals(Arrays.asList(LelinkServiceManager.DEFAULT_RECEIVER_NAME, "Living room TV"), rows(activity));

        tap(activity, "Living room TV");
        assertEquals(text(R.string.DeviceOffline), ShadowToast.getTextOfLatestToast());
        assertFalse(offline.isConnect());
        assertNull(MyApplication.getInstance().lelinkPlayer.pushedUrl);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void tappingAnotherReceiverDropsTheRememberedOne() {
        grantStorage();
        LelinkServiceInfo first = LelinkServiceManager.DEVICES.get(0);
        LelinkServiceInfo second = new LelinkServiceInfo("Bedroom TV", true);
        LelinkServiceManager.DEVICES.add(second);
        // Connected on an earlier visit to the list.
        MyApplication app = MyApplication.getInstance();
        app.lelinkPlayer = new LelinkPlayer(app);
        app.lelinkPlayer.connect(first);
        app.lelinkServiceInfo = first;
        CHDevicesListActivity activity = openList(URL);
        View firstMark = activity.devicesFragment.mRecyclerView.getChildAt(0).findViewById(R.id.checkbox);
        assertEquals(View.VISIBLE, firstMark.getVisibility());

        // Choosing the second receiver disconnects the first, connects the second and pushes the
        // url to it.
        tap(activity, "Bedroom TV");
        assertFalse(first.isConnect());
        assertTrue(second.isConnect());
        assertEquals(URL, MyApplication.getInstance().lelinkPlayer.pushedUrl);
    }

    @Test
    public void receiversAreListedOnlyOnceStoragePermissionIsGranted() {
        // No permission is granted here, so opening the list asks for WRITE_EXTERNAL_STORAGE and
        // shows no rows.
        CHDevicesListActivity activity = openList(URL);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Collections.singletonList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked));
        assertEquals(Collections.emptyList(), rows(activity));

        // -1 and 0 are PackageManager.PERMISSION_DENIED and PERMISSION_GRANTED. A denial shows its
        // toast and leaves the list empty; a later grant starts browsing.
        activity.onRequestPermissionsResult(1, asked, new int[]{-1});
        settle();
        assertEquals("您拒绝了权限", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), rows(activity));

        activity.onRequestPermissionsResult(1, asked, new int[]{0});
        settle();
        assertEquals(Collections.singletonList(LelinkServiceManager.DEFAULT_RECEIVER_NAME), rows(activity));
    }

    @Test
    public void playerStartedWithoutShareHidesTheShareButton() {
        CHVideoActivity videoScreen = Robolectric.buildActivity(CHVideoActivity.class).setup().get();
        // Started with true as the last argument, the player shows its share button as GONE.
        CHJzvdStdShowShareButton.startFullscreen(videoScreen, CHJzvdStdShowShareButton.class, URL, "Intro", true);

        assertEquals(View.GONE, ((CHJzvdStdShowShareButton) Jzvd.CURRENT_JZVD).shareButton.getVisibility());
    }
}
