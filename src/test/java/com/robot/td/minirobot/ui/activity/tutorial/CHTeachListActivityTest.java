/*
 * Tests the video tutorial screen, whose menu and player are fed by MyApplication.videoMap for the
 * kit stored under AppKitType. Before each test the class waits for MyApplication.allLoaded,
 * because the map is filled from VendorServer's start-up data; after each test every player is
 * released. open stores the kit and builds CHTeachListActivity. The tests tap menu rows, press
 * play and back, and compare the fragment's model and the fullscreen player with the map entries.
 */
package com.robot.td.minirobot.ui.activity.tutorial;

import android.os.Looper;
import android.view.View;

import com.robot.td.minirobot.Await;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.model.bean.ModelBean;
import com.robot.td.minirobot.ui.fragment.menu.CHSliderMenuFragment;
import com.robot.td.minirobot.ui.view.CHMenulItemView;
import com.robot.td.minirobot.utils.SpUtils;
import com.robot.td.minirobot.widget.player.CHJzvdStdShowShareButton;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jzvd.Jzvd;
import standin.VendorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Video tutorials: the menu of the chosen kit's videos (from the stand-in server's start-up data),
 * the chosen video in CHVideoFragment, and its fullscreen playback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class CHTeachListActivityTest {

    private static final String KIT = "f8aef149-8dd9-4c8e-84e6-1ebeb71d56e1";

    @BeforeClass
    public static void startServer() {
        VendorServer.start();
    }

    @Before
    public void loadStartUpData() throws Exception {
        final MyApplication app = MyApplication.getInstance();
        // videoMap is empty until loading finishes, so opening the screen earlier would show no
        // videos.
        Await.until(() -> app.allLoaded);
    }

    @After
    public void releasePlayer() {
        Jzvd.releaseAllVideos();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static CHTeachListActivity open(String kit) {
        SpUtils.putString("AppKitType", kit);
        CHTeachListActivity activity = Robolectric.buildActivity(CHTeachListActivity.class).setup().get();
        settle();
        return activity;
    }

    /**
     * Each menu row view is a CHMenulItemView, so its title is read directly; only rows that are
     * laid out can be found.
     */
    private static List<String> menuTitles(CHSliderMenuFragment menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.adapter.getItemCount(); i++) {
            titles.add(((CHMenulItemView) menu.layoutManager.findViewByPosition(i)).titleView.getText().toString());
        }
        return titles;
    }

    @Test
    public void choosingAVideoAndPlayingItStartsFullscreenPlaybackOfItsUrl() throws Exception {
        CHTeachListActivity activity = open(KIT);
        // The second entry of the kit's list, which the screen shows as the row at position 1.
        ModelBean second = MyApplication.getInstance().videoMap.get(KIT).get(1);

        assertEquals(Arrays.asList("Getting started", "First robot"), menuTitles(activity.sliderFragment));
        // The screen opens on the first video.
        assertSame(MyApplication.getInstance().videoMap.get(KIT).get(0), activity.videoFragment.model);

        // Both rows are on screen, so position 1 is clicked without scrolling.
        activity.sliderFragment.layoutManager.findViewByPosition(1).performClick();
        settle();
        assertSame(second, activity.videoFragment.model);

        // Playing attaches the player in fullscreen to the window's decor view, with the url taken
        // from the model's ResourceUrl and its share button visible.
        activity.videoFragment.playBtn.performClick();
        CHJzvdStdShowShareButton player = (CHJzvdStdShowShareButton) Jzvd.CURRENT_JZVD;
        assertEquals(Jzvd.SCREEN_FULLSCREEN, player.screen);
        assertSame(activity.getWindow().getDecorView(), player.getParent());
        assertEquals(second.getJson().getString("ResourceUrl"), player.jzDataSource.getCurrentUrl().toString());
        assertEquals("First robot", player.titleTextView.getText().toString());
        assertEquals(View.VISIBLE, player.shareButton.getVisibility());
    }

    @Test
    public void backClosesTheFullscreenPlayerFirstAndThenTheScreen() throws Exception {
        CHTeachListActivity activity = open(KIT);
        activity.sliderFragment.layoutManager.findViewByPosition(1).performClick();
        settle();
        activity.videoFragment.playBtn.performClick();
        Jzvd player = Jzvd.CURRENT_JZVD;

        // The first back press detaches the fullscreen player and leaves the screen open; only the
        // second back press finishes the activity.
        activity.onBackPressed();
        assertNull(player.getParent());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void kitWithoutVideosLeavesTheMenuEmpty() {
        // A kit with no entry in videoMap gives an empty menu and leaves the video fragment
        // without a model.
        CHTeachListActivity activity = open("no-such-kit");

        assertEquals(0, activity.sliderFragment.adapter.getItemCount());
        assertNull(activity.videoFragment.model);
    }
}
