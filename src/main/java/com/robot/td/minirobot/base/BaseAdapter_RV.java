/*
 * Adapts a list to a RecyclerView. onCreateViewHolder passes the shared context and item list to
 * the subclass's createViewHolder. onBindViewHolder has the holder fill itself from its item, then
 * routes a tap on the whole row to the optional item listener.
 */
package com.robot.td.minirobot.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter whose subclasses build a BaseHolder_RV per view type; the holder fills
 * itself in bindData.
 */
public abstract class BaseAdapter_RV<T> extends RecyclerView.Adapter<BaseHolder_RV<T>> {

    public Context context;
    /**
     * The items, kept as given (not copied).
     */
    public List<T> itemGroup;
    public OnItemClickListener itemClickListener;

    public BaseAdapter_RV(Context context, List<T> itemGroup) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount and get never meet null.
        this.itemGroup = itemGroup != null ? itemGroup : new ArrayList<T>();
    }

    public abstract BaseHolder_RV<T> createViewHolder(Context context, List<T> itemGroup, ViewGroup parent, int viewType);

    @Override
    public BaseHolder_RV<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(context, itemGroup, parent, viewType);
    }

    @Override
    public void onBindViewHolder(final BaseHolder_RV<T> holder, int position) {
        holder.bindData(itemGroup.get(position), position);
        final int boundPosition = position;
        // A new listener is set on every bind, replacing the one left by the holder's previous
        // item; the listener field is read at tap time, so setOnItemClickListener works after
        // binding too.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The current adapter position is preferred because items may have moved since
                    // this bind; NO_POSITION, while the holder is being removed, falls back to the
                    // bound position.
                    int position = holder.getAdapterPosition();
                    itemClickListener.onItemClick(v, position != RecyclerView.NO_POSITION ? position : boundPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemGroup.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
