/*
 * Tests the album screens under Robolectric over real files written into Global.getImageDir() and
 * Global.getVideoDir() before each test. Each test builds an activity, lets the main looper run
 * with settle, then reads the RecyclerView rows back through their holders' AlbumBean paths.
 * Checks therefore compare file names, not positions. Select mode is read from the visibility of
 * each row's iv_delete view, and deletions are checked both on screen and on disk. Each video's
 * .avi has a .jpg with the same base name, which deletingAVideoRemovesItsCover relies on.
 */
package com.robot.td.minirobot.ui.activity.album;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.model.bean.AlbumBean;
import com.robot.td.minirobot.model.holder.AlbumPhotoHolder;
import com.robot.td.minirobot.model.holder.AlbumVideoHolder;
import com.robot.td.minirobot.ui.fragment.album.AlbumFragmentPhoto;
import com.robot.td.minirobot.ui.fragment.album.AlbumFragmentVideo;
import com.robot.td.minirobot.ui.view.RouletteSelectionView;
import com.robot.td.minirobot.utils.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The album: AlbumActivity (a roulette switching a photo and a video tab) and the list screens the
 * FPV menu opens, CHPhotoListActivity and CHVideoListActivity, over the files in
 * Global.getImageDir() and Global.getVideoDir().
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class AlbumActivityTest {

    public File images;
    public File videos;

    @Before
    public void setUp() throws IOException {
        // The files are written before each test, so a file deleted by an earlier test is back.
        images = Global.getImageDir();
        videos = Global.getVideoDir();
        write(images, "IMG_1.jpg");
        write(images, "IMG_2.png");
        // notes.txt is not an image and never appears in the photo list, but it stays on disk
        // through deletions.
        write(images, "notes.txt");
        write(videos, "VID_1.avi");
        // Each video has a same-named .jpg beside it; only the .avi files are listed.
        write(videos, "VID_1.jpg");
        write(videos, "VID_2.avi");
        write(videos, "VID_2.jpg");
    }

    private static void write(File dir, String name) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // Three bytes, so each file exists and is non-empty; the content itself is never
            // checked.
            out.write(new byte[]{1, 2, 3});
        }
    }

    private static void settle() {
        // 600 virtual milliseconds of main looper time let the loading and layout the screens post
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static List<String> sorted(String... names) {
        List<String> list = new ArrayList<>(Arrays.asList(names));
        Collections.sort(list);
        return list;
    }

    private static List<String> shownNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Only rows attached as children are read, which covers every file here because the lists
        // are short.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(new File(bean(list, i).getPath()).getName());
        }
        // Sorted so the comparison does not depend on the order the screen shows the files in.
        Collections.sort(names);
        return names;
    }

    private static AlbumBean bean(RecyclerView list, int child) {
        RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(child));
        // Handles photo and video holders; any other holder type fails the cast.
        return holder instanceof AlbumPhotoHolder ? ((AlbumPhotoHolder) holder).bean : ((AlbumVideoHolder) holder).bean;
    }

    private static View deleteButton(RecyclerView list, int child) {
        return list.getChildAt(child).findViewById(R.id.iv_delete);
    }

    private static List<Integer> deleteVisibilities(RecyclerView list) {
        List<Integer> visibilities = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            visibilities.add(deleteButton(list, i).getVisibility());
        }
        return visibilities;
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The up event comes 50 ms after the down at the same point, so the view receives a real
        // short tap rather than performClick.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void albumListsPhotosAndVideosAndOpensAPhoto() {
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        settle();
        RecyclerView photos = ((AlbumFragmentPhoto) activity.presenter.currentFragment).recyclerView;
        assertEquals(sorted("IMG_1.jpg", "IMG_2.png"), shownNames(photos));
        // One delete button per photo, INVISIBLE until select mode is on.
        assertEquals(Arrays.asList(View.INVISIBLE, View.INVISIBLE), deleteVisibilities(photos));

        // The title bar's edit button (fixed id 0x7f090150) turns on select mode.
        View edit = activity.findViewById(0x7f090150);
        assertEquals(R.id.iv_edit, edit.getId());
        edit.performClick();
        settle();
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE), deleteVisibilities(photos));

        photos.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowPhotoActivity.class.getName(), started.getComponent().getClassName());
        ArrayList<String> paths = started.getStringArrayListExtra("show_photo_data");
        // Every shown photo path is passed; both sides are sorted because the list's order is the
        // screen's.
        assertEquals(sorted(new File(images, "IMG_1.jpg").getAbsolutePath(), new File(images, "IMG_2.png").getAbsolutePath()),
                sorted(paths.toArray(new String[0])));
        int select = started.getIntExtra("show_photo_select", -1);
        // show_photo_select indexes into that list and must point at the file of the tapped row,
        // child 1.
        assertEquals(bean(photos, 1).getPath(), paths.get(select));

        // The roulette's second entry shows the videos.
        RouletteSelectionView wheel = activity.mRsvSettings;
        // Tapping roulette item 1 switches presenter.currentFragment to the video fragment.
        tap(wheel.items.get(1));
        settle();
        AlbumFragmentVideo videoTab = (AlbumFragmentVideo) activity.presenter.currentFragment;
        assertEquals(sorted("VID_1.avi", "VID_2.avi"), shownNames(videoTab.recyclerView));
        assertTrue(videoTab.isVisible());
    }

    @Test
    public void deletingAVideoRemovesItsCover() {
        CHVideoListActivity activity = Robolectric.buildActivity(CHVideoListActivity.class).setup().get();
        settle();
        RecyclerView list = activity.videoFragment.recyclerView;
        assertEquals(Arrays.asList(View.INVISIBLE, View.INVISIBLE), deleteVisibilities(list));
        activity.editButton.performClick();
        settle();
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE), deleteVisibilities(list));

        String doomed = new File(bean(list, 0).getPath()).getName();
        // Which file is child 0 depends on the list's order, so the survivor's base name is worked
        // out from it.
        String kept = doomed.equals("VID_1.avi") ? "VID_2" : "VID_1";
        deleteButton(list, 0).performClick();
        settle();
        // Deleting VID_1.avi, for example, must also delete VID_1.jpg, leaving only VID_2.avi and
        // VID_2.jpg on disk.
        assertEquals(sorted(kept + ".avi", kept + ".jpg"), sorted(videos.list()));
        assertEquals(Collections.singletonList(kept + ".avi"), shownNames(list));
        // Select mode stays on for the rest.
        assertEquals(Collections.singletonList(View.VISIBLE), deleteVisibilities(list));

        // A second press of the edit button leaves select mode.
        activity.editButton.performClick();
        settle();
        assertEquals(Collections.singletonList(View.INVISIBLE), deleteVisibilities(list));
    }

    /** The photo list, with select mode turned on by the edit button. */
    private static RecyclerView photosInSelectMode() {
        CHPhotoListActivity activity = Robolectric.buildActivity(CHPhotoListActivity.class).setup().get();
        settle();
        activity.editButton.performClick();
        settle();
        return activity.photoFragment.recyclerView;
    }

    @Test
    public void deletingAPhotoRemovesOnlyThatFile() {
        RecyclerView list = photosInSelectMode();
        String doomed = new File(bean(list, 1).getPath()).getName();
        deleteButton(list, 1).performClick();
        settle();
        List<String> left = new ArrayList<>(Arrays.asList("IMG_1.jpg", "IMG_2.png", "notes.txt"));
        // The tapped file is dropped from the expected listing; notes.txt and the other image
        // remain.
        left.remove(doomed);
        assertEquals(left, sorted(images.list()));
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void secondDeleteTapDuringTheReloadIsIgnored() {
        RecyclerView list = photosInSelectMode();
        deleteButton(list, 1).performClick();
        deleteButton(list, 1).performClick();   // before the reloaded list is laid out
        // Both clicks hit the same row before the looper runs, yet only one file goes, so one row
        // is left.
        settle();
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void backLeavesTheAlbum() {
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        settle();
        // Back on the album finishes the activity instead of going anywhere else.
        activity.onBackPressed();
        settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingAVideoAsksForAPlayer() {
        CHVideoListActivity activity = Robolectric.buildActivity(CHVideoListActivity.class).setup().get();
        settle();
        RecyclerView list = activity.videoFragment.recyclerView;
        list.getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("video/*", started.getType());
        // The file itself is named (a FileProvider address would name it too).
        assertEquals(new File(bean(list, 0).getPath()).getName(), started.getData().getLastPathSegment());
    }

    @Test
    public void filesAddedElsewhereShowOnReturn() throws IOException {
        org.robolectric.android.controller.ActivityController<CHPhotoListActivity> controller =
                Robolectric.buildActivity(CHPhotoListActivity.class).setup();
        settle();
        // Stopping the screen, adding a file and then restarting it shows that the restart and
        // resume path reloads the list from disk.
        controller.pause().stop();
        write(images, "IMG_3.jpg");
        controller.restart().start().resume();
        settle();
        assertEquals(sorted("IMG_1.jpg", "IMG_2.png", "IMG_3.jpg"), shownNames(controller.get().photoFragment.recyclerView));
    }
}
