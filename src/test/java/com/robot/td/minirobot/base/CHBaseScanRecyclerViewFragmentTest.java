/*
 * Checks that the scanning fragment centres a requested item and tells a tap on the centred item
 * apart from a tap on a neighbour. HostActivity gives the fragment a container. NamesAdapter
 * supplies eight text items of fixed width, and NamesFragment records each centring and each
 * choice as a string in events. The test adds the fragment and lets the main looper run, then
 * compares events and the item's on-screen centre after each step.
 */
package com.robot.td.minirobot.base;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.robot.td.minirobot.R;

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
public class CHBaseScanRecyclerViewFragmentTest {

    public static class HostActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            // The frame takes this generated id only so that the transaction in the test has a
            // container to add the fragment to.
            frame.setId(R.id.imageView);
            setContentView(frame);
        }
    }

    public static class NamesAdapter extends CHBaseAdapter<String> {
        public NamesAdapter(List<String> items) {
            super(null, items, android.R.layout.simple_list_item_1);
        }

        @Override
        public void initItemView(View view) {
            // Every item is 100 wide and as tall as the list, so the centring check works with
            // item widths that never change.
            view.setLayoutParams(new RecyclerView.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        public void bindItem(CHBaseViewHolder holder, String item, int position) {
            ((TextView) holder.getItemView()).setText(item);
        }
    }

    public static class NamesFragment extends CHBaseScanRecyclerViewFragment<NamesAdapter> {
        public final List<String> events = new ArrayList<>();

        @Override
        public void initViews() {
            super.initViews();
            // The names are copied into an ArrayList because Arrays.asList is fixed in size.
            // Positions 0 to 7 hold "a" to "h", so position 5 shows "f".
            adapter = new NamesAdapter(new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e", "f", "g", "h")));
            recyclerView.setAdapter(adapter);
        }

        @Override
        public void setSelectedItem(View view, int position) {
            // The base method runs first so its own selection handling still happens. The record
            // then reads the item's text, giving for example "centred 5 f".
            super.setSelectedItem(view, position);
            events.add("centred " + position + " " + ((TextView) view).getText());
        }

        @Override
        public void onItemSelected(int position) {
            events.add("chosen " + position);
        }
    }

    private static void settle() {
        // Advances the paused main looper by two seconds of virtual time, so scrolls and posted
        // work finish before anything is asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void centresTheRequestedItemAndReportsTapsOnIt() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        NamesFragment fragment = new NamesFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.imageView, fragment).commitNow();
        settle();

        // Drops whatever the first layout recorded, so only events from the call below are
        // compared.
        fragment.events.clear();
        fragment.scrollToPositionAndCenter(5);
        settle();
        assertEquals(Arrays.asList("centred 5 f"), fragment.events);
        View centred = fragment.layoutManager.findViewByPosition(5);
        RecyclerView list = fragment.recyclerView;
        // The item's centre must equal the list's centre in integer pixels. With a 640-wide list
        // the item spans 270 to 370, and its midpoint 320 equals 640 / 2.
        assertEquals(list.getWidth() / 2, (centred.getLeft() + centred.getRight()) / 2);

        // A tap on the centred item chooses it; a tap on its neighbour brings that to the centre.
        centred.performClick();
        // Position 6 is found right after the first tap and before settling, so the neighbour must
        // still be laid out beside the centred item.
        fragment.layoutManager.findViewByPosition(6).performClick();
        settle();
        // The first tap adds only "chosen 5" and no new centring. The second tap adds a centring
        // of 6 and no choice.
        assertEquals(Arrays.asList("centred 5 f", "chosen 5", "centred 6 g"), fragment.events);
    }
}
