/*
 * Exercises the practice flow across two activities. CHBlocklyPracticeActivity lists the levels
 * and shows a lock on those whose practice_checkpoint flag in SpUtils is unset. WebBlockActivity
 * opens the level given by the hint_program extra, loads that level's starting program and tip
 * page, and judges the program the page sends back. check presses run, confirms the page is asked
 * for window.checkCode(), and then answers through the onCheckCode bridge. setUp resets the
 * database session and the Bluetooth service instance so that no state carries over between tests.
 */
package com.robot.td.minirobot.ui.activity.scratch;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.presenter.service.BluetoothReciverService;
import com.robot.td.minirobot.utils.ProgroamUtils;
import com.robot.td.minirobot.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

import static com.robot.td.minirobot.presenter.WebBlockPresenterUploadTest.bridge;
import static com.robot.td.minirobot.presenter.WebBlockPresenterUploadTest.fromPage;
import static com.robot.td.minirobot.presenter.WebBlockPresenterUploadTest.openEditor;
import static com.robot.td.minirobot.presenter.WebBlockPresenterUploadTest.unpackEditor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class PracticeTest {
    /**
     * Kept as fields so tearDown can destroy whichever activities a test built; a test that never
     * opens one leaves it null.
     */
    public ActivityController<CHBlocklyPracticeActivity> list;
    public ActivityController<WebBlockActivity> editor;

    @Before
    public void setUp() throws Exception {
        // Clearing the static session first makes initSession open a new one rather than reuse the
        // previous test's.
        DBUtils3_0.session = null;
        DBUtils3_0.initSession();
        BluetoothReciverService.instance = null;
        unpackEditor(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (editor != null) {
            editor.pause().stop().destroy();   // stops the presenter's thread
        }
        // The list is destroyed after the editor it started.
        if (list != null) {
            list.pause().stop().destroy();
        }
    }

    public CHBlocklyPracticeActivity openList() {
        list = Robolectric.buildActivity(CHBlocklyPracticeActivity.class, new Intent()).setup();
        // Idling lets the work the list posts during setup finish before any rows are read.
        ShadowLooper.idleMainLooper();
        return list.get();
    }

    public static View row(CHBlocklyPracticeActivity activity, int position) {
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Relies on the row being laid out, since findViewHolderForAdapterPosition gives null for
        // a position with no bound holder.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    public static boolean locked(View row) {
        // A row counts as locked exactly when its iv_model_flag icon is visible.
        return row.findViewById(R.id.iv_model_flag).getVisibility() == View.VISIBLE;
    }

    /** The editor on the level the list started, as the page sends its program for checking. */
    public WebBlockActivity openLevel(Intent intent) {
        editor = openEditor(intent);
        return editor.get();
    }

    public void check(final WebBlockActivity level, String program) throws Exception {
        // Run in practice asks the page to check its code; the page answers through onCheckCode.
        // (Called on the main thread so the script is read before the presenter's queued ones run.)
        bridge(level).runBtnOnClick();
        assertEquals("window.checkCode()", shadowOf((WebView) level.tbsWebView.getView()).getLastEvaluatedJavascript());
        // The program is converted with toXml, giving the form the page's save would pass to
        // onCheckCode.
        final String saved = ProgroamUtils.toXml(program);
        fromPage(() -> ((WebBlockActivity.JsInterface) bridge(level)).onCheckCode(saved));
        // The verdict's toast and view changes are posted to the main looper, so they are read
        // only after idling.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void solvingALevelUnlocksTheNext() throws Exception {
        // Row n opens hint n and needs checkpoint n+1: with checkpoint 2 set, rows 0 and 1 are
        // open and rows 2 and 3 stay locked.
        SpUtils.putBoolean("practice_checkpoint_2", true);
        CHBlocklyPracticeActivity activity = openList();
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.program_2), ((TextView) row(activity, 1).findViewById(R.id.tv_model)).getText().toString());
        assertFalse(locked(row(activity, 0)));
        assertFalse(locked(row(activity, 1)));
        assertTrue(locked(row(activity, 2)));
        assertTrue(locked(row(activity, 3)));

        // Level 2 opens the editor on hint 1, with its starting program and its tip page.
        row(activity, 1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebBlockActivity.class.getName(), intent.getComponent().getClassName());
        // Clicking row 1 sends hint_program 1, so the row index and the hint index are the same.
        assertEquals(1, intent.getIntExtra("hint_program", -1));
        WebBlockActivity level = openLevel(intent);
        // The starting program is sent as URL-safe, unwrapped Base64 of hint 1's default XML
        // inside a FileHelper.Open call.
        String b64 = Base64.encodeToString(ProgroamUtils.getDefaultProjectXml(1).getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
        assertEquals("window.FileHelper.Open(\"" + b64 + "\")",
                shadowOf((WebView) level.tbsWebView.getView()).getLastEvaluatedJavascript());
        assertEquals(View.VISIBLE, level.tipWebView.getVisibility());
        assertEquals("file:///android_asset/ScratchPractice/simple/1.html",
                shadowOf((WebView) level.tipWebView.getView()).getLastLoadedUrl());
        // Confirms the tip page named in the URL exists in the assets and is not empty.
        try (InputStream tip = level.getAssets().open("ScratchPractice/simple/1.html")) {
            assertTrue(tip.read() >= 0);
        }

        // The level's sample, written differently (case, spacing, comments), passes.
        check(level, "# my answer\n  DISPLAY   hi \n");
        assertEquals(level.getString(R.string.unlock_a_model), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, level.mPracticeComplete.getVisibility());
        // Solving hint 1 sets checkpoint 3, the flag that opens row 2.
        assertTrue(SpUtils.getBooleanValue("practice_checkpoint_3"));

        // Back on the list, level 3 is open now.
        list.pause().resume();
        // The list reflects the new flag only after it resumes and the posted refresh has run.
        ShadowLooper.idleMainLooper();
        assertFalse(locked(row(activity, 2)));
        assertTrue(locked(row(activity, 3)));
    }

    @Test
    public void aProgramThatDoesNotMatchUnlocksNothing() throws Exception {
        // Opened directly on hint 0, without the list, since only the verdict matters here.
        WebBlockActivity level = openLevel(new Intent().putExtra("hint_program", 0));
        check(level, "say goodbye");
        assertEquals(level.getString(R.string.unlock_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, level.mPracticeComplete.getVisibility());
        // A failed check must leave hint 0's next flag, checkpoint 2, unset.
        assertFalse(SpUtils.getBooleanValue("practice_checkpoint_2"));
    }

    @Test
    public void lockedLevelShowsATipAndOpensNothing() {
        CHBlocklyPracticeActivity activity = openList();
        // No flag was set, so row 1 starts locked.
        assertTrue(locked(row(activity, 1)));
        row(activity, 1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.model_not_unlock), ShadowToast.getTextOfLatestToast());
        // Null means the click started no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void lastLevelCompletesWithoutUnlocking() throws Exception {
        WebBlockActivity level = openLevel(new Intent().putExtra("hint_program", 3));
        check(level, ProgroamUtils.SAMPLES[3]);
        assertEquals(level.getString(R.string.mission_complete), ShadowToast.getTextOfLatestToast());
        // Hint 3 is the last of the four levels, and solving it shows mission_complete rather than
        // setting checkpoint 5.
        assertFalse(SpUtils.getBooleanValue("practice_checkpoint_5"));
    }

    @Test
    public void sampleCheckNeedsTheSameStatementsInOrder() {
        String sample = ProgroamUtils.SAMPLES[2];   // motor 1 50 / wait 1000 / motor 1 0
        assertTrue(ProgroamUtils.isMatchingSample(2, ProgroamUtils.toXml(sample)));
        // Swapped statement order fails.
        assertFalse(ProgroamUtils.isMatchingSample(2, ProgroamUtils.toXml("wait 1000\nmotor 1 50\nmotor 1 0")));
        // One extra statement fails.
        assertFalse(ProgroamUtils.isMatchingSample(2, ProgroamUtils.toXml(sample + "\nsay hi")));
        // The right program under another hint's index fails.
        assertFalse(ProgroamUtils.isMatchingSample(1, ProgroamUtils.toXml(sample)));
        // Index 4 lies beyond the last level, so it matches nothing.
        assertFalse(ProgroamUtils.isMatchingSample(4, ProgroamUtils.toXml(sample)));
    }
}
