/*
 * Layered button made of an ImageView filling the whole view, with a centered TextView added on
 * top of it. When inflated from XML, the label and image come from the ButtonView styleable
 * attributes. Both can be replaced later through setText and the two setImageView overloads.
 */
package com.robot.td.minirobot.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.robot.td.minirobot.R;

public class ButtonView extends RelativeLayout {
    public final Context context;
    public ImageView imageView;
    public TextView textView;

    public ButtonView(Context context) {
        this(context, null);
    }

    public ButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(attrs);
    }

    public final void initViews(AttributeSet attrs) {
        imageView = new ImageView(context);
        LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The image is added before the text, so the text draws over it.
        addView(imageView, imageParams);
        imageView.setImageResource(R.drawable.edit_bg);
        textView = new TextView(context);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setGravity(Gravity.CENTER);
        addView(textView, textParams);

        // Only the XML path supplies attrs; the one-argument constructor keeps empty text and the
        // edit_bg image.
        if (null != attrs) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ButtonView);
            String text = array.getString(R.styleable.ButtonView_buttonText);
            textView.setText(text);
            // -1 marks an absent buttonImage, which leaves edit_bg in place.
            int resId = array.getResourceId(R.styleable.ButtonView_buttonImage, -1);
            if (resId != -1)
                imageView.setImageResource(resId);
            // The TypedArray must be recycled once its values have been read.
            array.recycle();
        }
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setImageView(int resId) {
        imageView.setImageResource(resId);
    }

    public void setImageView(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

}
