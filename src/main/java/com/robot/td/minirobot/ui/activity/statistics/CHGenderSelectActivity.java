/*
 * Shows a boy or girl choice over a fullscreen video and passes the choice on to the age screen.
 * initViews binds the views and posts a task that plays the first model of the first non-empty
 * list in app.videoMap fullscreen. The lifecycle methods pause, resume and release that playback
 * through Jzvd and let the player handle back presses first. Only the selected state of mBoyBtn
 * decides the gender: tapping either button sets the selection and fires the next button, which
 * starts CHAgeSelectActivity with "gender" set to 1 for boy and 0 for girl.
 */
package com.robot.td.minirobot.ui.activity.statistics;

import android.content.Intent;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.jzvd.Jzvd;

import com.facebook.drawee.view.SimpleDraweeView;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.model.bean.ModelBean;
import com.robot.td.minirobot.ui.activity.bg.CHBGActivity;
import com.robot.td.minirobot.widget.player.CHJzvdStdShowShareButton;

import java.util.ArrayList;

import org.json.JSONException;

public class CHGenderSelectActivity extends CHBGActivity {

    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.boyBtn)
    public SimpleDraweeView mBoyBtn;
    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.girlBtn)
    public SimpleDraweeView mGirlBtn;
    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.nextBtn)
    public SimpleDraweeView mNextBtn;

    public CHGenderSelectActivity() {
        super(R.layout.ch_activity_gender_select);
    }

    @Override
    public void onBackPressed() {
        // When Jzvd.backPress() returns true, the back press is consumed and the activity stays.
        if (Jzvd.backPress()) return;
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        // All videos started from this screen are released once it is destroyed.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with goOnPlayOnResume in onResume, so playback pauses and resumes along with the
        // screen.
        Jzvd.goOnPlayOnPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        bleLayout.setVisibility(View.GONE);
        backButton.setVisibility(View.INVISIBLE);
        Jzvd.goOnPlayOnResume();
    }

    @Override
    public void initData() {
        super.initData();
        // Boy is preselected, so gender is 1 until girl is tapped.
        mBoyBtn.setSelected(true);

        titleView.setText(R.string.Gender);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        mBoyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both states are set so only one button is selected; the next button reads
                // mBoyBtn alone.
                v.setSelected(true);
                mGirlBtn.setSelected(false);
                mNextBtn.performClick();
            }
        });

        mGirlBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(true);
                mBoyBtn.setSelected(false);
                mNextBtn.performClick();
            }
        });

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CHGenderSelectActivity.this, CHAgeSelectActivity.class);
                intent.putExtra("gender", mBoyBtn.isSelected() ? 1 : 0);
                // This screen is not finished, so the age screen's back button, which calls
                // finish, returns here.
                startActivity(intent);
            }
        });
    }

    @Override
    public void initViews() {
        super.initViews();
        ButterKnife.bind(this);

        // post puts the player start on the UI thread's queue, so it runs after initViews has
        // returned.
        mBoyBtn.post(new Runnable() {
            @Override
            public void run() {
                MyApplication app = MyApplication.getInstance();

                // Play the first model of the first non-empty video list
                for (ArrayList<ModelBean> list : app.videoMap.values()) {
                    if (list == null || list.size() <= 0) {
                        continue;
                    }
                    ModelBean model = list.get(0);
                    try {
                        // getString throws when "ResourceUrl" is missing; the error is logged and
                        // nothing plays.
                        CHJzvdStdShowShareButton.startFullscreen(CHGenderSelectActivity.this, CHJzvdStdShowShareButton.class,
                                model.getJson().getString("ResourceUrl"), model.getTitle(), true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The loop stops after the first non-empty list even when starting it failed,
                    // so no later list is tried; which list comes first follows the map's
                    // iteration order.
                    break;
                }
            }
        });
    }
}
