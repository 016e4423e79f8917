/*
 * Common base for item views that gives subclasses a setScale hook. Here it does nothing, and
 * CHKitsItemView and CHMenulItemView override it to restyle themselves.
 */
package com.robot.td.minirobot.ui.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

public class CHItemView extends ConstraintLayout {
	public CHItemView(Context context) {
		this(context,null);
	}

	public CHItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CHItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	public void setScale(boolean scale) {

	}
}
