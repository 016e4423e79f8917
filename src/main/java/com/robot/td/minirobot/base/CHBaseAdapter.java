package com.robot.td.minirobot.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list, one layout per item. Subclasses size each new item view in
 * initItemView and fill it in bindItem; a tap on an item goes to the OnItemClickListener.
 */
public abstract class CHBaseAdapter<T> extends RecyclerView.Adapter<CHBaseViewHolder> {

    public Context context;
    public List<T> items;
    public int itemLayoutId;
    public OnItemClickListener itemClickListener;

    /**
     * The list is kept, not copied, so changes the caller makes to it show after a notify. A null
     * list stands for an empty one.
     */
    public CHBaseAdapter(Context context, List<T> items, int itemLayoutId) {
        this.context = context;
        this.items = items != null ? items : new ArrayList<T>();
        this.itemLayoutId = itemLayoutId;
    }

    /**
     * Called once per new item view, which already has its layout params.
     */
    public abstract void initItemView(View view);

    public abstract void bindItem(CHBaseViewHolder holder, T item, int position);

    @Override
    public CHBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context inflaterContext = context != null ? context : parent.getContext();
        View view = LayoutInflater.from(inflaterContext).inflate(itemLayoutId, parent, false);
        initItemView(view);
        return new CHBaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CHBaseViewHolder holder, int position) {
        bindItem(holder, items.get(position), position);
        final int boundPosition = position;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    int position = holder.getAdapterPosition();
                    itemClickListener.onItemClick(v, position != RecyclerView.NO_POSITION ? position : boundPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Copies the new items into the adapter's own list (the one given to the constructor), then
     * redraws.
     */
    public void replaceItems(List<T> newItems) {
        if (newItems != items) {
            items.clear();
            if (newItems != null) {
                items.addAll(newItems);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A class rather than an interface: overrides call super.onItemClick, which does nothing.
     */
    public static class OnItemClickListener {
        public void onItemClick(View view, int position) {
        }
    }
}
