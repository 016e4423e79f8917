/*
 * Lists the .jpg and .png files of the app image directory in a grid and opens a viewer at the
 * tapped photo. prepare reads the column count, createView inflates the recycler view, initViews
 * wires the adapter and grid and loads once, and initData adds the click handler. Each step uses
 * what an earlier one set. albumBeans is the one list the adapter reads, and loadPhotos refills it
 * in place on each resume and select-mode toggle.
 */
package com.robot.td.minirobot.ui.fragment.album;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseFragment;
import com.robot.td.minirobot.model.adapter.AlbumAdapter;
import com.robot.td.minirobot.model.bean.AlbumBean;
import com.robot.td.minirobot.ui.activity.album.ShowPhotoActivity;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.RVItemDecoration;
import com.robot.td.minirobot.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * 照片页面
 */
public class AlbumFragmentPhoto extends BaseFragment {
    public RecyclerView recyclerView;

    public AlbumAdapter adapter;
    public int spanCount;
    public boolean selectMode = false;
    public ArrayList<AlbumBean> albumBeans;

    public AlbumFragmentPhoto() {
    }

    /**
     * The column count travels in the arguments bundle, so it survives the system recreating the
     * fragment.
     */
    public static AlbumFragmentPhoto newInstance(int spanCount){
        AlbumFragmentPhoto fragment = new AlbumFragmentPhoto();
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
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
        //设置分割线
        recyclerView.addItemDecoration(new RVItemDecoration());
        loadPhotos();
    }

    @Override
    public void initData() {
        super.initData();

        adapter.setOnItemClickListener((view, position) -> {
            // The viewer gets every path plus the tapped index. Both come from albumBeans in the
            // same order, so position 3 opens the fourth listed file.
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < albumBeans.size(); i++) {
                list.add(albumBeans.get(i).getPath());
            }
            Intent intent = new Intent(activity, ShowPhotoActivity.class);
            intent.putStringArrayListExtra("show_photo_data", list);
            intent.putExtra("show_photo_select", position);
            activity.startActivity(intent);
        });
    }

    @Override
    public void prepare() {
        super.prepare();
        // Without arguments, for example after the plain constructor, the grid falls back to two
        // columns.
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
        // Toggling before initViews only flips the flag; the next load applies it.
        if (albumBeans != null && adapter != null) {
            loadPhotos();
        }
    }

    public void loadPhotos() {
        // Clears and refills the same list rather than replacing it, because the adapter holds
        // that list object. listFiles gives null for a missing or unreadable directory, which
        // leaves an empty grid.
        albumBeans.clear();
        File file = Global.getImageDir();
        File[] images = file.listFiles();
        if (images != null)
            for (int i = 0; i < images.length; i++) {
                String path = images[i].getAbsolutePath();
                // The suffix test is case-sensitive, so photo.JPG is skipped. Photo beans get type
                // 0, while the video page uses 1.
                if (path == null || !(path.endsWith(".jpg") || path.endsWith(".png"))) {
                    continue;
                }
                AlbumBean bean = new AlbumBean(path, 0);
                // In select mode every bean starts selected; turning the mode off clears every
                // mark on reload.
                bean.setSelected(selectMode);
                albumBeans.add(bean);
            }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadPhotos();
    }
}
