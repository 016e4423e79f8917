/*
 * Menu entry view inflated from ch_menu_view, with its title view looked up once in the
 * constructor. setScale switches between two looks: a theme background with a bold gray title when
 * true, and a clear background with a normal menu-colored title when false.
 */
package com.robot.td.minirobot.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.utils.ResUtils;

public class CHMenulItemView extends CHItemView {
	public View rootView;
	public TextView titleView;
	public CHMenulItemView(Context context) {
		this(context, null);
	}

	public CHMenulItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CHMenulItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		rootView = LayoutInflater.from(context).inflate(R.layout.ch_menu_view,this,true);
		titleView = rootView.findViewById(R.id.title);
	}

	@Override
	public void setScale(boolean scale) {
		super.setScale(scale);

		// All three styles are set on both branches, so repeated calls move cleanly between the
		// two looks.
		rootView.setBackgroundColor(ResUtils.getColor(scale ? R.color.theme : R.color.clear ));
		titleView.setTextColor(ResUtils.getColor(scale ? R.color.font_gray : R.color.menuTextColor));
		titleView.setTypeface(Typeface.defaultFromStyle(scale ? Typeface.BOLD : Typeface.NORMAL));

	}
}
