/*
 * Drives CHShowPhotoFragment through the two screens that show it. In ShowPhotoActivity it is
 * opened by an Intent carrying a page list, a start index and an optional class name. In
 * CHBGActivity it is placed with a title view, a storage key and a control option. Each test opens
 * a screen with openViewer or openManual, which record its controller for tearDown. The test then
 * idles the main looper and reads the pager's RecyclerView position, the indicator text and the
 * seek bar. Taps are raw touch events, and page turns are button clicks or seek bar changes, each
 * followed by idling.
 */
package com.robot.td.minirobot.ui.fragment.showphoto;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.activity.album.ShowPhotoActivity;
import com.robot.td.minirobot.ui.activity.bg.CHBGActivity;
import com.robot.td.minirobot.ui.activity.control.ControlActivity;
import com.robot.td.minirobot.utils.SpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo pager: ShowPhotoActivity's plain viewer (what the album and the help button open), and
 * the paged manual ConstructDetailActivity builds (the fragment in a title-bar screen with its
 * title view, a per-manual key and a control option).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class CHShowPhotoFragmentTest {

    /**
     * Three drawables, so the indicator runs from 1 / 3 to 3 / 3 and the last index is 2.
     */
    public static final ArrayList<Integer> PAGES = new ArrayList<>(Arrays.asList(R.drawable.bg_0, R.drawable.bg_1, R.drawable.bg_2));

    /**
     * Holds whichever screen was opened last; a second openManual overwrites it, leaving only the
     * newer screen to tearDown.
     */
    public ActivityController<?> controller;

    @After
    public void tearDown() {
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private static void settle() {
        // Advancing the main looper clock by half a second runs posted and delayed work, such as
        // the scroll a page turn starts, before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static CHShowPhotoFragment pager(android.support.v4.app.FragmentActivity activity) {
        return (CHShowPhotoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.imageBG);
    }

    private static String indicator(android.app.Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_indicator)).getText().toString();
    }

    private static int shownPage(CHShowPhotoFragment fragment) {
        // Only a page that fills the list counts. While a scroll is under way this can return
        // RecyclerView.NO_POSITION (-1), so callers settle first.
        return ((LinearLayoutManager) fragment.mVpConstrust.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    /**
     * A single tap on the page shown (PhotoView reports it once the double-tap time has passed).
     */
    private static void tapPage(CHShowPhotoFragment fragment) {
        View page = fragment.mVpConstrust.getLayoutManager().findViewByPosition(shownPage(fragment)).findViewById(R.id.photo_view);
        long now = SystemClock.uptimeMillis();
        // Down and up land on the same point 50 ms apart, short enough to count as a tap rather
        // than a long press or drag.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        // The 400 ms wait must exceed the double-tap window, or the single tap is still pending
        // when the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private ShowPhotoActivity openViewer(int select, String className) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPhotoActivity.class);
        intent.putIntegerArrayListExtra("show_photo_data", PAGES);
        // The tutorial test passes -1 here and still opens on the first page, as its 1 / 3
        // indicator shows.
        intent.putExtra("show_photo_select", select);
        if (className != null) {
            // Only set when given; the tutorial test passes a name under which a seen flag is
            // later stored.
            intent.putExtra("ClassName", className);
        }
        ActivityController<ShowPhotoActivity> c = Robolectric.buildActivity(ShowPhotoActivity.class, intent).setup();
        controller = c;
        settle();
        return c.get();
    }

    /**
     * The manual as ConstructDetailActivity shows it: paged mode in a title-bar screen.
     */
    private CHBGActivity openManual(String controlOption) {
        ActivityController<CHBGActivity> c = Robolectric.buildActivity(CHBGActivity.class).setup();
        controller = c;
        CHBGActivity activity = c.get();
        // The title is set before the fragment is created, because the fragment is handed this
        // TextView itself.
        activity.titleView.setText("Car");
        // "Car" reaches ControlActivity as model_name, and "car_manual" prefixes the saved-page
        // key car_manual_Progress. controlOption is passed on as DEFAULT_MODEL. commit is
        // asynchronous, so settle follows.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.imageBG, CHShowPhotoFragment
                .newInstance(PAGES, 0, 0, "Car", "car_manual", activity.titleView, controlOption)).commit();
        settle();
        return activity;
    }

    @Test
    public void viewerOpensAtTheChosenPhotoAndATapClosesIt() {
        ShowPhotoActivity activity = openViewer(1, null);
        CHShowPhotoFragment fragment = pager(activity);
        // Index 1 shows as 2 / 3: the indicator is one-based, while the seek bar progress stays
        // zero-based.
        assertEquals(1, shownPage(fragment));
        assertEquals("2 / 3", indicator(activity));
        assertEquals(1, ((SeekBar) activity.findViewById(R.id.sb_indicator)).getProgress());
        // The plain viewer has no page buttons.
        assertEquals(View.GONE, activity.findViewById(R.id.preBtn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.nextBtn).getVisibility());

        tapPage(fragment);
        // Without a class name, the viewer closes on a tap even on a middle page.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tutorialClosesOnlyOnItsLastPageAndIsMarkedSeen() {
        ShowPhotoActivity activity = openViewer(-1, "CHAllMenuActivity");
        CHShowPhotoFragment fragment = pager(activity);
        assertEquals("1 / 3", indicator(activity));
        tapPage(fragment);
        // With a class name set, a tap before the last page leaves the screen open.
        assertFalse(activity.isFinishing());

        // Dragging the seek bar to its end turns to the last page.
        ((SeekBar) activity.findViewById(R.id.sb_indicator)).setProgress(2);
        settle();
        assertEquals(2, shownPage(fragment));
        assertEquals("3 / 3", indicator(activity));
        tapPage(fragment);
        assertTrue(activity.isFinishing());
        // The class name doubles as the preference key, set true by the tap on the last page.
        assertTrue(SpUtils.getBoolean("CHAllMenuActivity", false));
    }

    @Test
    public void manualPagesWithButtonsKeepsItsPageAndOffersControlAtTheEnd() {
        CHBGActivity activity = openManual("{\"buttons\":[]}");
        CHShowPhotoFragment fragment = pager(activity);
        View prev = activity.findViewById(R.id.preBtn);
        View next = activity.findViewById(R.id.nextBtn);
        SeekBar seekBar = activity.findViewById(R.id.sb_indicator);
        assertEquals(View.VISIBLE, prev.getVisibility());
        assertEquals("1 / 3", indicator(activity));
        // On the first page there is nothing before it, so the previous button is disabled.
        assertFalse(prev.isEnabled());

        next.performClick();
        settle();
        assertEquals(1, shownPage(fragment));
        assertEquals("2 / 3", indicator(activity));
        assertEquals(1, seekBar.getProgress());
        assertTrue(prev.isEnabled());
        assertNull(ShadowDialog.getLatestDialog());

        next.performClick();
        settle();
        assertEquals("3 / 3", indicator(activity));
        assertFalse(next.isEnabled());
        // Exactly one dialog has been shown, so reaching the last page raised the offer once.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs anything the click posted before the started Intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent control = shadowOf(activity).getNextStartedActivity();
        assertEquals(ControlActivity.class.getName(), control.getComponent().getClassName());
        assertEquals("Car", control.getStringExtra("model_name"));
        // The option string arrives unchanged.
        assertEquals("{\"buttons\":[]}", control.getStringExtra("DEFAULT_MODEL"));

        prev.performClick();
        settle();
        assertEquals("2 / 3", indicator(activity));

        // The page is kept under the manual's key and shown again the next time.
        controller.pause().stop().destroy();
        // Once the screen is destroyed and the looper idled, the last shown index 1 is stored
        // under car_manual_Progress.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, SpUtils.getIntValue("car_manual_Progress"));
        // Reopened with an empty option, the manual starts on the saved index 1 rather than the
        // first page.
        CHBGActivity again = openManual("");
        assertEquals(1, shownPage(pager(again)));
        assertEquals("2 / 3", indicator(again));
    }

    @Test
    public void pageButtonsStopAtTheEndsAndWithoutControlNothingIsOffered() {
        CHBGActivity activity = openManual(null);
        CHShowPhotoFragment fragment = pager(activity);
        activity.findViewById(R.id.preBtn).performClick();
        settle();
        assertEquals(0, shownPage(fragment));
        // Four clicks for only two possible steps: the extra clicks must not move past index 2.
        for (int i = 0; i < 4; i++) {
            activity.findViewById(R.id.nextBtn).performClick();
            settle();
        }
        assertEquals(2, shownPage(fragment));
        assertEquals("3 / 3", indicator(activity));
        // A null option means no control dialog, even on the last page.
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        // A tap on a page of the manual does not close its screen.
        tapPage(fragment);
        assertFalse(activity.isFinishing());
    }

}
