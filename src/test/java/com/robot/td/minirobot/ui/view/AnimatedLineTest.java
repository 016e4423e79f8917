/*
 * Checks that AnimatedLine works out its x and y steps from the first measured size and the point
 * and height counts set before it.
 */
package com.robot.td.minirobot.ui.view;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AnimatedLineTest {

    /** 4 points over 300 px, 3 height units over 100 px: the steps come from the first measure. */
    @Test
    public void stepsComeFromTheFirstMeasure() {
        AnimatedLine line = new SimpleAnimatedLine(Robolectric.buildActivity(Activity.class).setup().get(), null);
        line.setHeightCount(3);
        line.setPointCount(4);
        line.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        assertEquals(100f, line.xStep, 0.01f);
        // 300 / (4 - 1) = 100 and 100 / 3 = 33.33. The expected 33, with a 0.01 tolerance, means
        // the y step comes out as a whole number.
        assertEquals(33f, line.yStep, 0.01f);
    }
}
