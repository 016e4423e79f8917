/*
 * Adds three titled items to RouletteSelectionView, selects one in code, then taps another. It
 * checks that item angles follow the selection, and that the listener gets one select event and
 * then one click event, each with the right index and title.
 */
package com.robot.td.minirobot.ui.view;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouletteSelectionViewTest {

    @Test
    public void selectingReportsTheIndexAndATapReportsTheTappedItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RouletteSelectionView wheel = new RouletteSelectionView(activity);
        activity.setContentView(wheel);
        // Idling after setContentView lets the wheel finish its first layout before items are
        // added.
        shadowOf(Looper.getMainLooper()).idle();
        wheel.addItems(Arrays.asList("Photos", "Videos", "Models"));
        final List<String> events = new ArrayList<>();
        wheel.setOnSelectListener(new RouletteSelectionView.Listener() {
            @Override
            public void onItemSelected(RouletteSelectionView.RouletteSelectionItemView txt, int position) {
                events.add("selected " + position + " " + txt.getTitle());
            }

            @Override
            public void onItemClick(RouletteSelectionView.RouletteSelectionItemView txt, int index) {
                events.add("click " + index + " " + txt.getTitle());
            }
        });

        // This call produces the "selected 2 Models" event, the first one recorded.
        wheel.setSelect(2);
        // The selected item has turned to angle 0, the others keep their 30 degree steps.
        assertEquals(0f, wheel.items.get(2).getAngle(), 0.01f);
        // Item 0 sits two places before the selection: 2 × -30 = -60 degrees.
        assertEquals(-60f, wheel.items.get(0).getAngle(), 0.01f);
        // Taps are ignored until the 300 ms selection scale has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        RouletteSelectionView.RouletteSelectionItemView second = wheel.items.get(1);
        long now = SystemClock.uptimeMillis();
        // Coordinates are local to the item view; down and up 50 ms apart at one point make a tap
        // on item 1.
        second.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        second.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));

        // Only one "selected" entry appears, so the tap reports a click without a second selection
        // event.
        assertEquals(Arrays.asList("selected 2 Models", "click 1 Videos"), events);
    }
}
