package com.robot.td.minirobot.ui.view;

import android.content.Context;

/**
 * One digit wheel of the app's NumberPicker.
 */
public class CHNumberPicker extends android.widget.NumberPicker {
    public CHNumberPicker(Context context) {
        super(context);
    }
}
