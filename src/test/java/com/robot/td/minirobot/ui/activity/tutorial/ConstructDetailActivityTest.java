/*
 * Opens ConstructDetailActivity under Robolectric with the extras the model menu sends, then
 * checks which pages its CHShowPhotoFragment pager loads and in what order. The manual comes from
 * the VendorServer started once for the class. setUp deletes the resource for
 * DownLoadUtilsTest.FORM before each test, so one test's files never reach the next. open builds
 * the activity, and settle runs its main-looper work before the assertions read the title,
 * imageList, the indicator text and the centre pixel of the visible page. tearDown takes the last
 * opened activity through pause, stop and destroy.
 */
package com.robot.td.minirobot.ui.activity.tutorial;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.fragment.showphoto.CHShowPhotoFragment;
import com.robot.td.minirobot.utils.DownLoadUtils;
import com.robot.td.minirobot.utils.DownLoadUtilsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.VendorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The build manual screen as the main menu opens it after the download
 * (CHAllModelListFragment.openConstructDetail): the downloaded pages, in order, in the pager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConstructDetailActivityTest {
    /** The page colours of the stand-in's 2D manual (stubs/standin/Manuals.java). */
    public static final int[] PAGE_COLOURS = {0xFFE57373, 0xFF81C784, 0xFF64B5F6};

    /**
     * Set by open and read by tearDown; it stays null in a test that never opens the screen, and
     * tearDown then does nothing.
     */
    public ActivityController<ConstructDetailActivity> controller;

    @BeforeClass
    public static void startServer() {
        VendorServer.start();
    }

    @Before
    public void setUp() {
        // The false flag selects the 2D manual, the same flag the tests pass to download and
        // getResourceFile; deleting it first means each test starts with no pages on disk.
        DownLoadUtils.deleteResource(DownLoadUtilsTest.FORM, false);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** The extras openConstructDetail gives: list position, form id, form name, control note. */
    public ConstructDetailActivity open(String fileName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConstructDetailActivity.class);
        intent.putExtra("construct_detail", 1);
        intent.putExtra("FileName", fileName);
        intent.putExtra("ModelName", "Walking robot");
        intent.putExtra("ControlOption", "");
        // setup drives the activity to resumed, so the pager fragment exists before settle runs
        // the posted work.
        controller = Robolectric.buildActivity(ConstructDetailActivity.class, intent).setup();
        settle();
        return controller.get();
    }

    /**
     * Advances the main looper's clock by half a second and runs every task due by then, which
     * gives posted page loads and scrolls time to finish; it is a fixed allowance, not a wait on a
     * condition.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static CHShowPhotoFragment pager(ConstructDetailActivity activity) {
        return (CHShowPhotoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.imageBG);
    }

    private static String indicator(ConstructDetailActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_indicator)).getText().toString();
    }

    /** The centre pixel of the page the pager shows. */
    private static int shownColour(CHShowPhotoFragment fragment) {
        // Only a page that is fully on screen counts, so a page still mid-scroll is never the one
        // sampled.
        int position = ((LinearLayoutManager) fragment.mVpConstrust.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        ImageView page = fragment.mVpConstrust.getLayoutManager().findViewByPosition(position).findViewById(R.id.photo_view);
        Drawable drawable = page.getDrawable();
        // The cast expects the page to be decoded into a BitmapDrawable; the class's NATIVE
        // graphics mode makes Robolectric decode real pixels, so getPixel returns the file's
        // colour.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void theDownloadedManualIsShownPageByPage() throws Exception {
        // Fetches the 2D manual for FORM through the shared download helper; its three pages are
        // the ones PAGE_COLOURS lists.
        DownLoadUtilsTest.Result download = DownLoadUtilsTest.download(DownLoadUtilsTest.MANUAL_2D, DownLoadUtilsTest.FORM, false);
        assertTrue(download.success);

        ConstructDetailActivity activity = open(DownLoadUtilsTest.FORM);
        CHShowPhotoFragment fragment = pager(activity);

        assertEquals("Walking robot", activity.titleView.getText().toString());
        File dir = DownLoadUtils.getResourceFile(DownLoadUtilsTest.FORM, false);
        // imageList holds absolute paths in page order, so the expected list is built from the
        // directory getResourceFile returns.
        assertEquals(Arrays.asList(new File(dir, "1.png").getAbsolutePath(), new File(dir, "2.png").getAbsolutePath(),
                new File(dir, "3.png").getAbsolutePath()), fragment.imageList);
        // The indicator reads current page over page count, counting from one.
        assertEquals("1 / 3", indicator(activity));
        assertEquals(PAGE_COLOURS[0], shownColour(fragment));

        // Each press of nextBtn moves one page; settle lets the scroll finish before the indicator
        // and the pixel are read.
        activity.findViewById(R.id.nextBtn).performClick();
        settle();
        assertEquals("2 / 3", indicator(activity));
        assertEquals(PAGE_COLOURS[1], shownColour(fragment));
        activity.findViewById(R.id.nextBtn).performClick();
        settle();
        assertEquals("3 / 3", indicator(activity));
        assertEquals(PAGE_COLOURS[2], shownColour(fragment));
    }

    @Test
    public void pagesAreOrderedByNumberNotByText() throws IOException {
        File dir = DownLoadUtils.getResourceFile(DownLoadUtilsTest.FORM, false);
        // The files are created empty; only their names matter, because the check reads imageList
        // and never decodes a page.
        dir.mkdirs();
        for (String name : new String[]{"10.png", "2.png", "1.png", "9.png"}) {
            assertTrue(new File(dir, name).createNewFile());
        }

        CHShowPhotoFragment fragment = pager(open(DownLoadUtilsTest.FORM));

        List<String> names = new ArrayList<>();
        for (Object path : fragment.imageList) {
            names.add(new File((String) path).getName());
        }
        // A plain text sort would give 1, 10, 2, 9; the expected 1, 2, 9, 10 shows that the number
        // in each name sets the order.
        assertEquals(Arrays.asList("1.png", "2.png", "9.png", "10.png"), names);
    }
}
