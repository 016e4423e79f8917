package com.robot.td.minirobot.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.robot.td.minirobot.R;

/**
 * Model tile of the model grids and kit rows (layout ch_showmodel_itemview). The delete button
 * shows in edit mode.
 */
public class CHShowModelItemView extends FrameLayout {
    public View deleteButton;

    public CHShowModelItemView(Context context) {
        this(context, null);
    }

    public CHShowModelItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        deleteButton = findViewById(R.id.iv_delete);
    }

    public void setSelectedState(boolean selected) {
        deleteButton.setVisibility(selected ? View.VISIBLE : View.GONE);
    }
}
