/*
 * Builds a ViewPager in a bare activity with one ShowPhotoAdapter page backed by a real PNG file.
 * It then checks that the page holds a decoded bitmap and that clicking the page finishes the
 * activity.
 */
package com.robot.td.minirobot.model.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * ShowPhotoAdapter with FinishActivityClickListener joined as its page listener: the pager shows
 * the photo file, and a tap on the photo closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowPhotoAdapterJoinTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void tappingTheShownPhotoClosesTheScreen() throws Exception {
        File photo = folder.newFile("join_photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8 by 6 PNG is really written to disk, so the page's image has to come from
            // decoding the file.
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        ShowPhotoAdapter adapter = new ShowPhotoAdapter();
        // The adapter's activity field is set by hand, and it is this activity whose finishing is
        // asserted below.
        adapter.activity = activity;
        adapter.items.add(photo.getAbsolutePath());
        pager.setAdapter(adapter);
        // Lets the pager create its page before its children are counted.
        ShadowLooper.idleMainLooper();

        assertEquals(1, pager.getChildCount());
        ImageView page = (ImageView) pager.getChildAt(0);
        // The cast fails unless the page's drawable is a BitmapDrawable, and a null bitmap fails
        // the check.
        assertNotNull(((BitmapDrawable) page.getDrawable()).getBitmap());
        page.performClick();
        assertTrue(activity.isFinishing());
    }
}
