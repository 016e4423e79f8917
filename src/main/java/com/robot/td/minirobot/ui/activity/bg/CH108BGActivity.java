/*
 * Base screen for the 108-style layouts: the constructor chooses the layout, initWindow inflates
 * it, finds the back, question and title views and sets their images and title colour, and
 * initData wires the buttons. Back finishes the activity through goBack, which subclasses can
 * override, and the question button opens the photo viewer. initData uses views found in
 * initWindow, so initWindow must run first.
 */
package com.robot.td.minirobot.ui.activity.bg;

import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseActivity;
import com.robot.td.minirobot.ui.activity.album.ShowPhotoActivity;
import com.robot.td.minirobot.ui.view.FontTextView;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.ResUtils;

public class CH108BGActivity extends BaseActivity {
    public SimpleDraweeView backButton;
    public SimpleDraweeView questionButton;
    public FontTextView titleView;

    public int layoutId;

    /**
     * Subclasses pass their own layout through the other constructor; this one uses the base
     * layout.
     */
    public CH108BGActivity() {
        this(R.layout.ch_108_activity_bg_base);
    }

    public CH108BGActivity(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initData() {
        super.initData();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        questionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhotoViewer();
            }
        });
    }

    @Override
    public void initWindow() {
        super.initWindow();
        setContentView(layoutId);
        backButton = findViewById(R.id.iv_back);
        questionButton = findViewById(R.id.iv_question);
        titleView = findViewById(R.id.tv_title_top);
        titleView.setTextColor(ResUtils.getColor(R.color.modelName));
        ConstraintLayout buttonLayout = findViewById(R.id.btnLayout);

        View backgroundImage = findViewById(R.id.imageBG2);
        // The second background image is hidden but keeps its space.
        backgroundImage.setVisibility(View.INVISIBLE);

        if (questionButton != null) {
            questionButton.setActualImageResource(R.drawable.question_mark_edu);
        }
        if (backButton != null) {
            backButton.setActualImageResource(R.drawable.back108);
        }
    }

    public void goBack() {
        finish();
    }

    /**
     * Sends the first or second id list depending on Global.isNotHomeMenu; selecting index 0
     * rather than -1 makes ShowPhotoActivity open at page 0 and close on the next page change.
     */
    public void openPhotoViewer() {
        Intent intent = new Intent(this, ShowPhotoActivity.class);
        intent.putIntegerArrayListExtra("show_photo_data", Global.isNotHomeMenu() ? firstIdList : secondIdList);
        intent.putExtra("show_photo_select", 0);
        startActivity(intent);
    }

}
