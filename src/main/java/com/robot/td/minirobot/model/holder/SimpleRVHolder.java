/*
 * Shows a list of strings: the root view of the row layout is cast to a TextView, so it must be
 * one, and bindData sets each bound string as its text, ignoring the position.
 */
package com.robot.td.minirobot.model.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.robot.td.minirobot.base.BaseHolder_RV;

import java.util.List;

public class SimpleRVHolder extends BaseHolder_RV<String> {
    public TextView textView;

    public SimpleRVHolder(Context context, List<String> items, int layoutId, ViewGroup parent) {
        super(context, items, layoutId, parent);
    }

    @Override
    public void initItemViews(View convertView) {
        this.textView = (TextView) convertView;
    }

    @Override
    public void bindData(String data, int position) {
        this.textView.setText(data);
    }
}
