/*
 * Hosts the slide menu's programming and tutorial fragments, one at a time, in a plain
 * FragmentActivity under Robolectric. It checks which activity each scratch entry launches, and
 * that the tutorial list stays empty when no kit type is stored. host commits each fragment
 * synchronously and drains the main looper, so the list is built before tests read menuList or tap
 * rows. tap clicks a row, then reads the launched component back from the fragment's shadow
 * activity.
 */
package com.robot.td.minirobot.ui.fragment.menu;

import android.support.v4.app.FragmentActivity;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseFragment;
import com.robot.td.minirobot.ui.activity.scratch.CHBlocklyPracticeActivity;
import com.robot.td.minirobot.ui.activity.scratch.CHBlocklyProgramActivity;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The slide menu's block-programming and tutorial lists, each on a bare host screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class MenuFragmentsTest {

    private static <T extends BaseFragment> T host(T fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment before returning, so its views exist by the time the
        // looper is idled.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    private static String tap(MenuFragmentScratch menu, int position) {
        // findViewByPosition returns null for a row that is not laid out, so position must be a
        // row the landscape screen shows. The click leaves an Intent queued on the host, which the
        // next line reads.
        menu.recyclerView.getLayoutManager().findViewByPosition(position).performClick();
        return shadowOf(menu.activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void scratchEntriesOpenWhatTheirLabelsSay() {
        MenuFragmentScratch menu = host(new MenuFragmentScratch());
        assertEquals(ResUtils.getString(R.string.scratch_program), menu.menuList.get(0).getTitle());
        assertEquals(CHBlocklyProgramActivity.class.getName(), tap(menu, 0));
        assertEquals(ResUtils.getString(R.string.scratch_practice), menu.menuList.get(1).getTitle());
        assertEquals(CHBlocklyPracticeActivity.class.getName(), tap(menu, 1));
    }

    @Test
    public void tutorialListOpensEmptyWithoutAKitType() {
        // The stored kit type is removed first, so the tutorial fragment is built with no kit.
        SpUtils.removeKey("AppKitType");
        assertTrue(host(new MenuFragmentTutorial()).menuList.isEmpty());
    }
}
