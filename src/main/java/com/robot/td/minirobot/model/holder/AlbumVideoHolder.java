/*
 * Binds one album video row: bindData stores the bean, shows its cover image as the thumbnail and
 * shows or hides the delete button by the bean's selected flag. Selected rows are handed to the
 * adapter as rotating views. A delete tap removes both the video file and its cover file for the
 * row's current adapter position. It then asks the owning video fragment to reload, so the list is
 * rebuilt from disk.
 */
package com.robot.td.minirobot.model.holder;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.robot.td.minirobot.base.BaseHolder_RV;
import com.robot.td.minirobot.model.adapter.AlbumAdapter;
import com.robot.td.minirobot.model.bean.AlbumBean;
import com.robot.td.minirobot.ui.fragment.album.AlbumFragmentVideo;
import com.robot.td.minirobot.ui.view.AlbumVideoView;

import java.io.File;
import java.util.List;

public class AlbumVideoHolder extends BaseHolder_RV<AlbumBean> {
    public AlbumVideoView videoView;
    public AlbumAdapter adapter;
    public AlbumFragmentVideo fragment;
    /**
     * Set by bindData and null until the first bind, which is why showThumbnail checks it.
     */
    public AlbumBean bean;

    public AlbumVideoHolder(Context context, List<AlbumBean> items, View view, AlbumAdapter adapter, AlbumFragmentVideo fragment) {
        super(context, items, view);
        this.adapter = adapter;
        this.fragment = fragment;
    }

    public final void showThumbnail() {
        if (this.bean != null) {
            // The thumbnail is the separate cover image file, not a frame read from the video.
            String coverPath = this.bean.getCoverPath();
            this.videoView.thumbView.setImageURI(Uri.fromFile(new File(coverPath)));
        }
    }

    @Override
    public void initItemViews(View convertView) {
        // The row layout's root must be an AlbumVideoView, or this cast throws ClassCastException.
        this.videoView = (AlbumVideoView) convertView;
        this.videoView.setCallBack(new AlbumVideoView.CallBack() {
            @Override
            public void onDeleteClick(View deleteButton) {
                int position = AlbumVideoHolder.this.getAdapterPosition();
                // A row being rebound or removed (e.g. during the reload a first tap started)
                // has no position; the tap is then ignored.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                String videoPath = AlbumVideoHolder.this.items.get(position).getPath();
                // Both paths are read from the same list entry before either file is deleted.
                String coverPath = AlbumVideoHolder.this.items.get(position).getCoverPath();
                File videoFile = new File(videoPath);
                File coverFile = new File(coverPath);
                // Each file is checked on its own, so a missing video does not stop the cover from
                // being deleted.
                if (videoFile.exists()) {
                    videoFile.delete();
                }
                if (coverFile.exists()) {
                    coverFile.delete();
                }
                // The reload runs even when neither file existed.
                AlbumVideoHolder.this.fragment.loadVideos();
            }
        });
    }

    @Override
    public void bindData(AlbumBean bean, int position) {
        this.bean = bean;
        showThumbnail();
        // Every unselected row that is bound calls stopRotation on the shared adapter.
        if (bean.isSelected()) {
            this.videoView.deleteButton.setVisibility(View.VISIBLE);
            this.adapter.addRotatingView(this.videoView);
        } else {
            this.videoView.deleteButton.setVisibility(View.INVISIBLE);
            this.adapter.stopRotation();
        }
    }
}
