/*
 * Lists the .avi files of the app video directory in a grid and hands a tapped one to an external
 * player. It follows the same prepare, createView, initViews, initData order as the photo page.
 * albumBeans is the single list the adapter reads, and loadVideos refills it in place on each
 * resume and select-mode toggle.
 */
package com.robot.td.minirobot.ui.fragment.album;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseFragment;
import com.robot.td.minirobot.model.adapter.AlbumAdapter;
import com.robot.td.minirobot.model.bean.AlbumBean;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.LogUtils;
import com.robot.td.minirobot.utils.RVItemDecoration;
import com.robot.td.minirobot.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * 视频页面
 */
public class AlbumFragmentVideo extends BaseFragment {
    public RecyclerView recyclerView;

    public AlbumAdapter adapter;
    public int spanCount;
    public boolean selectMode = false;
    public ArrayList<AlbumBean> albumBeans;

    public AlbumFragmentVideo() {
    }

    /**
     * The column count is kept in the arguments bundle so a recreated fragment reads the same
     * value in prepare.
     */
    public static AlbumFragmentVideo newInstance(int spanCount){
        AlbumFragmentVideo fragment = new AlbumFragmentVideo();
        Bundle args = new Bundle();
        args.putInt("spanCount",spanCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initViews() {
        super.initViews();
        albumBeans = new ArrayList<>();
        adapter = new AlbumAdapter(activity, albumBeans,this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, spanCount));
        //设置分割线
        recyclerView.addItemDecoration(new RVItemDecoration());

        loadVideos();
    }

    @Override
    public void initData() {
        super.initData();
        adapter.setOnItemClickListener((view, position) -> {
            // A file:// uri may not leave the app from Android 7; the app's FileProvider hands it on.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", new File(albumBeans.get(position).getPath()));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/*");
            // Grants the chosen player read access to this one content uri; without it the player
            // cannot open the file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                LogUtils.error("出错了，可能没有默认的播放器！");
            }
        });
    }

    @Override
    public void prepare() {
        super.prepare();
        // Missing arguments give a two-column grid.
        if (getArguments() != null){
            spanCount = getArguments().getInt("spanCount");
        }else {
            spanCount = 2;
        }
    }

    @Override
    public void createView() {
        super.createView();
        rootView = Utils.inflate(R.layout.fragment_recyclerview);
        recyclerView = rootView.findViewById(R.id.recyclerView);
    }

    public void toggleSelectMode() {
        selectMode = !selectMode;
        // Before initViews the list and adapter are still null, so only the flag flips.
        if (albumBeans != null && adapter != null) {
            loadVideos();
        }
    }

    public void loadVideos() {
        // listFiles returns null for a missing or unreadable directory, leaving the grid empty
        // after the clear.
        albumBeans.clear();
        File file = Global.getVideoDir();
        File[] videos = file.listFiles();
        if (videos != null)
            for (int i = 0; i < videos.length; i++) {
                String path = videos[i].getAbsolutePath();
                // Only a lowercase .avi suffix passes, so clip.AVI and .mp4 files are not shown.
                // Video beans get type 1.
                if (path == null || !(path.endsWith(".avi"))) {
                    continue;
                }
                AlbumBean bean = new AlbumBean(path, 1);
                // Select mode marks every bean selected at load time.
                bean.setSelected(selectMode);
                albumBeans.add(bean);
            }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on resume picks up video files added or removed while the fragment was not in
        // front.
        loadVideos();
    }
}
