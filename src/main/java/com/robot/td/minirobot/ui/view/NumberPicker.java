/*
 * Combines three digit wheels into one integer picker holding 0 to 500. The wheels for hundreds,
 * tens and ones sit side by side with equal width and do not wrap. Hundreds runs from 0 to 5 and
 * the other two from 0 to 9. Change listeners keep the value at or below 500 by snapping the lower
 * wheels to 0 while hundreds shows 5. getValue and setValue convert between the wheels and a
 * decimal integer.
 */
package com.robot.td.minirobot.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

public class NumberPicker extends LinearLayout {
    public CHNumberPicker hundredsPicker;
    public CHNumberPicker tensPicker;
    public CHNumberPicker onesPicker;
    public Context context;
    public LayoutParams itemParams;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.initPickers();
    }

    public final void initPickers() {
        // Zero width with weight 1, shared by all three wheels, splits the row into equal thirds.
        this.itemParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        this.itemParams.weight = 1.0F;
        this.hundredsPicker = new CHNumberPicker(this.context);
        this.tensPicker = new CHNumberPicker(this.context);
        this.onesPicker = new CHNumberPicker(this.context);
        // Keeps the wheels' text fields from taking focus and opening the keyboard.
        this.hundredsPicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        this.tensPicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        this.onesPicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        this.hundredsPicker.setWrapSelectorWheel(false);
        this.tensPicker.setWrapSelectorWheel(false);
        this.onesPicker.setWrapSelectorWheel(false);
        this.setOrientation(HORIZONTAL);
        this.addView(this.hundredsPicker, this.itemParams);
        this.addView(this.tensPicker, this.itemParams);
        this.addView(this.onesPicker, this.itemParams);
        this.hundredsPicker.setMinValue(0);
        this.tensPicker.setMinValue(0);
        this.onesPicker.setMinValue(0);
        this.hundredsPicker.setMaxValue(5);
        this.tensPicker.setMaxValue(9);
        this.onesPicker.setMaxValue(9);
        // 500 is the largest value: with 5 hundreds the lower digits stay at 0
        this.hundredsPicker.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                // Turning hundreds to 5 clears both lower digits, e.g. 437 becomes 500 rather than
                // 537.
                if (newVal == 5) {
                    NumberPicker.this.tensPicker.setValue(0);
                    NumberPicker.this.onesPicker.setValue(0);
                }

            }
        });
        this.tensPicker.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                // While hundreds is 5, the tens wheel snaps back to 0 after every turn, so 500
                // cannot grow to 510.
                if (NumberPicker.this.hundredsPicker.getValue() == 5) {
                    NumberPicker.this.tensPicker.setValue(0);
                }

            }
        });
        this.onesPicker.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                // The same rule for ones keeps 500 from becoming 501.
                if (NumberPicker.this.hundredsPicker.getValue() == 5) {
                    NumberPicker.this.onesPicker.setValue(0);
                }

            }
        });
    }

    private void setDividerColor(NumberPicker picker) throws IllegalAccessException, NoSuchFieldException {
        Field dividerField = NumberPicker.class.getDeclaredField("mSelectionDivider");
        if (dividerField != null) {
            dividerField.setAccessible(true);
            ColorDrawable divider = new ColorDrawable(Color.RED);
            dividerField.set(picker, divider);
        }

    }

    private void setNumberPickerDivider(CHNumberPicker picker) {
        Field[] fields = NumberPicker.class.getDeclaredFields();
        int count = fields.length;

        for (int index = 0; index < count; ++index) {
            Field field = fields[index];
            if (field.getName().equals("mSelectionDividerHeight")) {
                field.setAccessible(true);

                try {
                    field.set(picker, 1);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }

    }

    private void setPickerMargin(CHNumberPicker picker) {
        LayoutParams params = (LayoutParams) picker.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            params.setMarginStart(0);
            params.setMarginEnd(0);
        }
    }

    public int getValue() {
        int hundreds = this.hundredsPicker.getValue();
        int tens = this.tensPicker.getValue();
        int ones = this.onesPicker.getValue();
        // Reads the wheels as decimal place values, e.g. wheels 3, 4 and 7 give 347.
        return hundreds * 100 + tens * 10 + ones;
    }

    public void setValue(int value) {
        // Splits the value into digits, e.g. 347 gives ones 7, tens 4 and hundreds 3; any digits
        // above the hundreds place are dropped by the % 1000.
        int ones = value % 10;
        int tens = value % 100 / 10;
        int hundreds = value % 1000 / 100;
        this.hundredsPicker.setValue(hundreds);
        this.tensPicker.setValue(tens);
        this.onesPicker.setValue(ones);
    }
}
