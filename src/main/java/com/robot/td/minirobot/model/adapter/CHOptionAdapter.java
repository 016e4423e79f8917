/*
 * Shows a list of strings and marks the one at selectedIndex as selected.
 */
package com.robot.td.minirobot.model.adapter;

import android.view.View;
import android.widget.TextView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.CHBaseAdapter;
import com.robot.td.minirobot.base.CHBaseViewHolder;

public class CHOptionAdapter extends CHBaseAdapter<String> {

    public int selectedIndex;

    /**
     * Passes a null context, null data and layout id 0 to the base adapter.
     */
    protected CHOptionAdapter() {
        super(null, null, 0);
    }

    @Override
    public void initItemView(View view) {
    }

    @Override
    public void bindItem(CHBaseViewHolder holder, String item, int position) {
        TextView textView = holder.getTextView(R.id.text_view);
        textView.setText(item);
        // Every other row is set unselected, so recycled rows drop an old highlight; a
        // selectedIndex outside the list highlights nothing.
        textView.setSelected(position == selectedIndex);
    }
}
