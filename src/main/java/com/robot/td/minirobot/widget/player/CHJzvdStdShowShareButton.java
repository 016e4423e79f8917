package com.robot.td.minirobot.widget.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import cn.jzvd.JzvdStd;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.activity.tutorial.CHDevicesListActivity;

/**
 * A JzvdStd played fullscreen, with a share button in its top bar that opens CHDevicesListActivity
 * to cast the video's url ("url" extra) to a receiver.
 */
public class CHJzvdStdShowShareButton extends JzvdStd {

    /**
     * Read by the next player built: Jzvd.startFullscreenDirectly builds it by reflection through
     * the (Context) constructor, so the choice cannot be passed in.
     */
    private static boolean nextHidesShare;

    // No initializers: init runs inside the super constructor, before they would.
    public View shareButton;
    public boolean hideShare;

    public CHJzvdStdShowShareButton(Context context) {
        super(context);
    }

    public CHJzvdStdShowShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fullscreen and playing, with the share button.
     */
    public static void startFullscreen(Context context, Class _class, String url, String title) {
        startFullscreen(context, _class, url, title, false);
    }

    /**
     * Fullscreen and playing; hideShare leaves the share button out.
     */
    public static void startFullscreen(Context context, Class _class, String url, String title, boolean hideShare) {
        nextHidesShare = hideShare;
        try {
            startFullscreenDirectly(context, _class, url, title);
        } finally {
            nextHidesShare = false;
        }
    }

    /**
     * Plays the video fullscreen with the share button, which casts it.
     */
    public static void showShare(Activity activity, Class _class, String url, String title) {
        startFullscreen(activity, _class, url, title, false);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        hideShare = nextHidesShare;

        // In the top bar, left of the battery and time; the title now ends left of the button.
        shareButton = LayoutInflater.from(context).inflate(R.layout.ch_video_share_button, topContainer, false);
        topContainer.addView(shareButton);
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleTextView.getLayoutParams();
        titleParams.addRule(RelativeLayout.LEFT_OF, R.id.shareButton);
        titleParams.addRule(RelativeLayout.START_OF, R.id.shareButton);
        shareButton.setVisibility(hideShare ? View.GONE : View.VISIBLE);
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    /**
     * Opens the cast device list with the url now playing.
     */
    public void share() {
        if (jzDataSource == null || jzDataSource.getCurrentUrl() == null) {
            return;
        }
        Context context = getContext();
        Intent intent = new Intent(context, CHDevicesListActivity.class);
        intent.putExtra("url", jzDataSource.getCurrentUrl().toString());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
