/*
 * A card view that looks up its tip, lock, delete and title children once inflation is finished,
 * then changes two of them. setSelectedState shows or hides the delete button, and setScale also
 * switches the title between bold and normal. The child fields stay null until onFinishInflate has
 * run, so both setters need an inflated view.
 */
package com.robot.td.minirobot.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.robot.td.minirobot.R;

/**
 * Model card of the carousels (layout ch_model_itemview). The delete button shows in select
 * mode; the centred card gets a bold title.
 */
public class CHModelItemView extends CHItemView {
    public View tipIcon;
    public View lockIcon;
    public View deleteButton;
    public TextView titleView;

    public CHModelItemView(Context context) {
        this(context, null);
    }

    public CHModelItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CHModelItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children are only reachable after inflation, so they are looked up here rather than
        // in a constructor.
        tipIcon = findViewById(R.id.tipIcon);
        lockIcon = findViewById(R.id.lockIcon);
        deleteButton = findViewById(R.id.iv_delete);
        titleView = findViewById(R.id.tv_model);
    }

    public void setSelectedState(boolean selected) {
        // GONE rather than INVISIBLE, so a hidden delete button takes no layout space.
        deleteButton.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setScale(boolean scale) {
        // The parent's own scale handling runs first, and only the typeface change is added here.
        super.setScale(scale);
        // defaultFromStyle returns the default font family in that style, so any other typeface
        // set on the title is replaced.
        titleView.setTypeface(Typeface.defaultFromStyle(scale ? Typeface.BOLD : Typeface.NORMAL));
    }
}
