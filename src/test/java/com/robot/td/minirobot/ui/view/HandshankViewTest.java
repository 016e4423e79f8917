package com.robot.td.minirobot.ui.view;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HandshankViewTest {

    /** A 1000 px square two-axis stick (type 1): full range is about 291 px either way. */
    @Test
    public void touchesReportCentreDeflectionClampAndRelease() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HandshankView stick = new HandshankView1(activity);
        stick.setImage(1);
        int size = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        stick.measure(size, size);
        stick.layout(0, 0, 1000, 1000);
        final List<String> reports = new ArrayList<>();
        stick.setDataChangedListener((x, y) -> reports.add(x + "," + y));

        stick.handleTouch(0, 500, 500);          // down at the centre
        stick.handleTouch(2, 646, 500);          // half way right: 146 / 291 * 12.9
        stick.handleTouch(2, 1000, 0);           // on to the right edge, up to the top edge
        stick.handleTouch(2, 4000, -3000);       // far beyond: clamped
        stick.handleTouch(2, -4000, 5000);       // to the other corner, beyond
        stick.handleTouch(1, -4000, 5000);       // release

        assertEquals("0,0", reports.get(0));
        assertEquals("6,0", reports.get(1));
        assertEquals("12,12", reports.get(2));
        assertEquals("12,12", reports.get(3));
        assertEquals("-12,-12", reports.get(4));
        assertEquals("0,0", reports.get(5));
        assertEquals(6, reports.size());
    }

    /** The tilt stick (type 4) hears the gravity sensor while pressed; a cancelled touch ends that. */
    @Test
    public void cancelledTiltTouchStopsTheSensor() {
        HandshankView1 stick = new HandshankView1(Robolectric.buildActivity(Activity.class).setup().get());
        stick.setImage(4);
        stick.handleTouch(0, 0, 0);
        assertTrue(shadowOf(stick.sensorManager).hasListener(stick.sensorListener));
        stick.handleTouch(3, 0, 0);
        assertFalse(shadowOf(stick.sensorManager).hasListener(stick.sensorListener));
    }
}
