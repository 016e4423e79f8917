/*
 * Clicks LockView's inner content view three times and records each listener call, together with
 * the lock state read inside it. Clicks alternate locked and unlocked, starting with locked. The
 * state is already updated when the listener runs.
 */
package com.robot.td.minirobot.ui.view;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LockViewTest {

    @Test
    public void clicksToggleTheLockAndTellTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final LockView lock = new LockView(activity);
        // Set as content so the view is attached before its content view is clicked.
        activity.setContentView(lock);
        final List<String> events = new ArrayList<>();
        lock.setSwitchListener(new LockView.switchListener() {
            @Override
            public void onLocked(LockView view) {
                events.add("locked " + view.getLockState());
            }

            @Override
            public void onUnlocked(LockView view) {
                events.add("unlocked " + view.getLockState());
            }
        });

        lock.contentView.performClick();
        lock.contentView.performClick();
        lock.contentView.performClick();

        assertEquals(Arrays.asList("locked true", "unlocked false", "locked true"), events);
    }
}
