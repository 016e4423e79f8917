/*
 * Shows the tutorial videos in a two-column grid, with a single album entry added in initViews. A
 * listener on the list releases the playing video when its item scrolls out of view, unless that
 * player is in full screen. initViews uses mRecyclerView, so createView must bind the layout
 * before it runs.
 */
package com.robot.td.minirobot.ui.fragment.tutorial;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.jzvd.Jzvd;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseFragment;
import com.robot.td.minirobot.model.adapter.CHVideoAdapter;
import com.robot.td.minirobot.model.bean.AlbumBean;
import com.robot.td.minirobot.utils.RVItemDecoration;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.Utils;

import java.util.ArrayList;

public class CHMovieSetupListFragment extends BaseFragment {

    @Bind(R.id.recyclerView)
    public RecyclerView mRecyclerView;

    /**
     * Items are appended on each initViews call, so a second call would list the entry twice.
     */
    public ArrayList<AlbumBean> albums = new ArrayList<>();
    public CHVideoAdapter adapter;

    @Override
    public void initViews() {
        super.initViews();

        albums.add(new AlbumBean("http://media.example/video/intro.mp4", ResUtils.getString(R.string.Introduce)));

        adapter = new CHVideoAdapter(getActivity(), albums, R.layout.ch_video_itemview);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // The decoration is given the same column count of 2 as the layout manager.
        mRecyclerView.addItemDecoration(new RVItemDecoration(2));
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // 正在播放的视频被移出列表且未全屏时，释放播放器
                Jzvd videoPlayer = view.findViewById(R.id.videoPlayer);
                if (videoPlayer != null) {
                    // Only the item whose data source contains the current player's URL causes a
                    // release, so scrolling away other items leaves playback running.
                    if (Jzvd.CURRENT_JZVD != null && videoPlayer.jzDataSource.containsTheUrl(Jzvd.CURRENT_JZVD.jzDataSource.getCurrentUrl())) {
                        // A full-screen player is kept, because it is no longer shown inside the
                        // detached item.
                        if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN) {
                            Jzvd.releaseAllVideos();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void createView() {
        super.createView();
        rootView = Utils.inflate(R.layout.fragment_recyclerview);
        ButterKnife.bind(this, rootView);
    }
}
