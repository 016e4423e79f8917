package com.robot.td.minirobot.ui.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

/**
 * A SimpleDraweeView that also takes its image as a string: a URL, or a local file path.
 */
public class CHSimpleDraweeView extends SimpleDraweeView {
    public CHSimpleDraweeView(Context context) {
        super(context);
    }

    public CHSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrlStr(String url) {
        if (url == null) {
            setImageURI((Uri) null);
        } else if (url.startsWith("/")) {
            setImageURI(Uri.fromFile(new File(url)));
        } else {
            setImageURI(Uri.parse(url));
        }
    }
}
