/*
 * Album screen with a roulette selection menu; item setup, listeners, touch handling and the edit
 * button's select mode are all handed to AlbumPresenter, which receives this activity as both
 * context and callback. initWindow binds the views and creates the presenter, so initViews,
 * initData and onTouchEvent depend on it having run first.
 */
package com.robot.td.minirobot.ui.activity.album;

import android.view.MotionEvent;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.presenter.AlbumPresenter;
import com.robot.td.minirobot.ui.activity.bg.CHBGSlideMenuFrameLayoutActivity;
import com.robot.td.minirobot.ui.view.RouletteSelectionView;

public class AlbumActivity extends CHBGSlideMenuFrameLayoutActivity implements AlbumPresenter.CallBack {

    public AlbumPresenter presenter;

    @Bind(R.id.rsv_menu)
    public RouletteSelectionView mRsvSettings;

    @Override
    public RouletteSelectionView getRouletteView() {
        return mRsvSettings;
    }

    @Override
    public void initViews() {
        presenter.setupItems();
    }

    @Override
    public void initData() {
        super.initData();
        presenter.setListener();
    }

    @Override
    public void initWindow() {
        super.initWindow();
        titleView.setText(R.string.album);
        ButterKnife.bind(this);
        presenter = new AlbumPresenter(this, this);
        editButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the presenter created in initWindow, then releases the ButterKnife binding made
        // there.
        presenter.detach();
        ButterKnife.unbind(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Whether the event is consumed is decided entirely by the presenter.
        return presenter.onTouch(event);
    }

    @OnClick(R.id.iv_edit)
    public void onViewClicked(View view) {
        presenter.toggleSelectMode();
    }
}
