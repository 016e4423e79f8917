/*
 * Binds one album photo row: bindData stores the bean, loads the file at its path as the thumbnail
 * and shows or hides the delete button by the bean's selected flag. Selected rows are handed to
 * the adapter as rotating views. A delete tap removes the file behind the row's current adapter
 * position and then asks the owning photo fragment to reload, so the list is rebuilt from disk
 * rather than edited row by row.
 */
package com.robot.td.minirobot.model.holder;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.robot.td.minirobot.base.BaseHolder_RV;
import com.robot.td.minirobot.model.adapter.AlbumAdapter;
import com.robot.td.minirobot.model.bean.AlbumBean;
import com.robot.td.minirobot.ui.fragment.album.AlbumFragmentPhoto;
import com.robot.td.minirobot.ui.view.AlbumPhotoView;

import java.io.File;
import java.util.List;

public class AlbumPhotoHolder extends BaseHolder_RV<AlbumBean> {
    public AlbumPhotoView photoView;
    public AlbumAdapter adapter;
    public AlbumFragmentPhoto fragment;
    /**
     * Set by bindData and null until the first bind, which is why showThumbnail checks it.
     */
    public AlbumBean bean;

    public AlbumPhotoHolder(Context context, List<AlbumBean> items, View view, AlbumAdapter adapter, AlbumFragmentPhoto fragment) {
        super(context, items, view);
        this.adapter = adapter;
        this.fragment = fragment;
    }

    public final void showThumbnail() {
        if (this.bean != null) {
            String path = this.bean.getPath();
            this.photoView.thumbView.setImageURI(Uri.fromFile(new File(path)));
        }
    }

    @Override
    public void initItemViews(View convertView) {
        // The row layout's root must be an AlbumPhotoView, or this cast throws ClassCastException.
        this.photoView = (AlbumPhotoView) convertView;
        this.photoView.setCallBack(new AlbumPhotoView.CallBack() {
            @Override
            public void onDeleteClick(View deleteButton) {
                int position = AlbumPhotoHolder.this.getAdapterPosition();
                // A row being rebound or removed (e.g. during the reload a first tap started)
                // has no position; the tap is then ignored.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The path comes from the shared list at the current position, not from bean.
                String path = AlbumPhotoHolder.this.items.get(position).getPath();
                File file = new File(path);
                // A file that is already gone is skipped, but the fragment still reloads.
                if (file.exists()) {
                    file.delete();
                }
                AlbumPhotoHolder.this.fragment.loadPhotos();
            }
        });
    }

    @Override
    public void bindData(AlbumBean bean, int position) {
        this.bean = bean;
        showThumbnail();
        // Every unselected row that is bound calls stopRotation on the shared adapter.
        if (bean.isSelected()) {
            this.photoView.deleteButton.setVisibility(View.VISIBLE);
            this.adapter.addRotatingView(this.photoView);
        } else {
            this.photoView.deleteButton.setVisibility(View.INVISIBLE);
            this.adapter.stopRotation();
        }
    }
}
