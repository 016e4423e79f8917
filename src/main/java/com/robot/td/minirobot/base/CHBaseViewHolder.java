package com.robot.td.minirobot.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Holder for CHBaseAdapter items. Child views are looked up by id once and then cached.
 */
public class CHBaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public CHBaseViewHolder(View itemView) {
        super(itemView);
    }

    public View getItemView() {
        return itemView;
    }

    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public TextView getTextView(int id) {
        return (TextView) getView(id);
    }

    /**
     * The view with that id must be a SimpleDraweeView (or a subclass).
     */
    public SimpleDraweeView getDraweeView(int id) {
        return (SimpleDraweeView) getView(id);
    }
}
