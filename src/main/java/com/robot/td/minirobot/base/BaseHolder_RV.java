package com.robot.td.minirobot.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Holder for BaseAdapter_RV. initItemViews runs from the constructor, before the subclass's own
 * constructor body, so it should only look up views.
 */
public abstract class BaseHolder_RV<T> extends RecyclerView.ViewHolder {

    public Context context;
    /**
     * The adapter's item list.
     */
    public List<T> items;

    public BaseHolder_RV(Context context, List<T> items, View view) {
        super(view);
        this.context = context;
        this.items = items;
        initItemViews(view);
    }

    /**
     * Inflates layoutId into parent's layout params, without attaching it.
     */
    public BaseHolder_RV(Context context, List<T> items, int layoutId, ViewGroup parent) {
        this(context, items, LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    public abstract void initItemViews(View convertView);

    public abstract void bindData(T data, int position);
}
