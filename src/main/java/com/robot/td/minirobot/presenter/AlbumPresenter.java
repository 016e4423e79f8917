/*
 * Drives the album screen's two tabs, photos and videos, from a roulette selector that the view
 * supplies through CallBack. setupItems fills the selector with the two titles, selects index 0
 * and shows the photo tab. setListener then turns taps into selections and selections into
 * showTab. showTab records the shown fragment in currentFragment, and toggleSelectMode forwards to
 * that fragment. showTab reads the activity, so it must not run after detach has cleared it.
 */
package com.robot.td.minirobot.presenter;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseActivity;
import com.robot.td.minirobot.base.BasePresenter;
import com.robot.td.minirobot.ui.fragment.album.AlbumFragmentPhoto;
import com.robot.td.minirobot.ui.fragment.album.AlbumFragmentVideo;
import com.robot.td.minirobot.ui.view.RouletteSelectionView;
import com.robot.td.minirobot.utils.ResUtils;

import java.util.ArrayList;

public class AlbumPresenter extends BasePresenter {
    public ArrayList<String> titles;
    public Fragment currentFragment;
    public BaseActivity activity;
    public CallBack callBack;

    public interface CallBack {
        RouletteSelectionView getRouletteView();
    }

    public AlbumPresenter(BaseActivity activity, CallBack callback) {
        this.activity = activity;
        this.callBack = callback;
    }

    public void setupItems() {
        // The order of the titles sets the indexes: 0 is the photo tab and 1 the video tab,
        // matching the choice in showTab.
        this.titles = new ArrayList<>();
        this.titles.add(ResUtils.getString(R.string.scratch_photo));
        this.titles.add(ResUtils.getString(R.string.scratch_video));
        this.callBack.getRouletteView().addItems(this.titles);
        // Selecting 0 and then showing tab 0 keeps the roulette and the shown fragment in step
        // from the start.
        this.callBack.getRouletteView().setSelect(0);
        this.showTab(0);
    }

    public void setListener() {
        this.callBack.getRouletteView().setOnSelectListener(new RouletteSelectionView.Listener() {
            @Override
            public void onItemClick(RouletteSelectionView.RouletteSelectionItemView rouletteSelectionItemView, int position) {
                // A tap on the item that is already selected does nothing; a tap on any other item
                // moves the selection with the animate flag set to true.
                if (position != AlbumPresenter.this.callBack.getRouletteView().getSelectPositon()) {
                    AlbumPresenter.this.callBack.getRouletteView().selectPosition(position, true);
                }
            }

            @Override
            public void onItemSelected(RouletteSelectionView.RouletteSelectionItemView rouletteSelectionItemView, int position) {
                // Every selection reported by the roulette shows the matching tab.
                selectTab(AlbumPresenter.this, position);
            }
        });
    }

    public void detach() {
        if (this.activity != null) {
            this.activity = null;
        }
    }

    // Reuses the fragment tagged "album<position>" or creates and registers it first
    public final void showTab(int position) {
        this.currentFragment = this.activity.getSupportFragmentManager().findFragmentByTag("album" + position);
        if (this.currentFragment == null) {
            // Only position 1 creates a video fragment; any other value, for example 2, creates a
            // photo fragment under the tag "album2".
            this.currentFragment = position != 1 ? new AlbumFragmentPhoto() : new AlbumFragmentVideo();
            // A new fragment is first added without a container under its tag. It is not pushed to
            // the back stack, so Back leaves the screen instead of removing the shown tab.
            this.activity.getSupportFragmentManager().beginTransaction().add(this.currentFragment, "album" + position).commit();
        }
        // The replace reuses the same tag, so the next lookup for this position finds the fragment
        // again.
        this.activity.getSupportFragmentManager().beginTransaction().replace(R.id.fg_menu, this.currentFragment, "album" + position).commit();
    }

    public boolean onTouch(MotionEvent event) {
        return this.callBack.getRouletteView().onTouchEvent(event);
    }

    public void toggleSelectMode() {
        // The toggle goes to whichever tab was shown last.
        this.refreshFragment(this.currentFragment);
    }

    public void refreshFragment(Fragment fragment) {
        // A fragment of any other type, or null, is ignored.
        if (fragment instanceof AlbumFragmentPhoto) {
            AlbumFragmentPhoto frag = (AlbumFragmentPhoto) fragment;
            frag.toggleSelectMode();
            return;
        }
        if (fragment instanceof AlbumFragmentVideo) {
            AlbumFragmentVideo frag = (AlbumFragmentVideo) fragment;
            frag.toggleSelectMode();
        }
    }

    public static void selectTab(AlbumPresenter presenter, int position) {
        presenter.showTab(position);
    }
}
