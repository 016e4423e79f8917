/*
 * Opens CHShowTipsDialog twice through its static showTipsDialog, clicking the left button the
 * first time and the right one the second. Each click must dismiss the dialog and reach the
 * matching listener method, in order.
 */
package com.robot.td.minirobot.ui.view;

import android.app.Activity;
import android.app.Dialog;

import com.robot.td.minirobot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CHShowTipsDialogTest {

    @Test
    public void eachButtonClosesTheDialogAndCallsItsOwnHandler() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<>();
        CHShowTipsDialog.LeftBtnOrRightBtnClickListener listener = new CHShowTipsDialog.LeftBtnOrRightBtnClickListener() {
            @Override
            public void onLeftBtnClick() {
                events.add("left");
            }

            @Override
            public void onRightBtnClick() {
                events.add("right");
            }
        };
        int[] buttons = {R.id.dialog_left, R.id.dialog_right};
        // A fresh dialog is shown for each button, since the previous click has already dismissed
        // the earlier one.
        for (int id : buttons) {
            CHShowTipsDialog.showTipsDialog(activity, "Delete?", "No", "Yes", listener);
            // getLatestDialog returns the dialog just shown in this pass, not the one dismissed
            // before.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(id).performClick();
            assertFalse(dialog.isShowing());
        }
        // The exact order shows that each button reached only its own handler, once.
        assertEquals(Arrays.asList("left", "right"), events);
    }
}
