/*
 * Shows the build step images for a downloaded model as a photo sequence. initWindow sets the
 * background and places the title after layout. initViews reads the model name, file name, control
 * option and starting index from the intent. It then lists the model's resource files, sorts them
 * into step order and hands their absolute paths to CHShowPhotoFragment in the imageBG frame. When
 * there is no intent or no files, the fragment gets an empty list.
 */
package com.robot.td.minirobot.ui.activity.tutorial;

import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.activity.bg.CHBGActivity;
import com.robot.td.minirobot.ui.fragment.showphoto.CHShowPhotoFragment;
import com.robot.td.minirobot.utils.CalculateUtils;
import com.robot.td.minirobot.utils.DownLoadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class ConstructDetailActivity extends CHBGActivity{

    /**
     * Stays -1 without an intent; with an intent it defaults to 0 when "construct_detail" is
     * missing.
     */
    public int detailIndex = -1;
    /**
     * Replaced by the "ControlOption" extra, which is null if that extra is missing.
     */
    public String controlOption = "";

    @Override
    public void onResume() {
        super.onResume();
        if (bleLayout.getChildCount() > 0) {
            bleLayout.removeAllViews();
        }
    }

    @Override
    public void initWindow() {
        super.initWindow();

        backgroundImage.setImageResource(R.drawable.build_bg);
        backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);

        // Posted so it runs after layout. Before that, backButton's width is 0 and the title would
        // be placed over the icon.
        titleView.post(new Runnable() {
            public void run() {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                titleView.setGravity(Gravity.CENTER_VERTICAL);
                titleView.setX(backButton.getX() + backButton.getWidth() + CalculateUtils.dp2px(10));
            }
        });
    }

    @Override
    public void initViews() {
        super.initViews();
        ArrayList<String> urls = new ArrayList<>();
        String fileName = null;
        Intent intent = getIntent();
        if (intent != null){
            detailIndex = intent.getIntExtra("construct_detail",0);
            fileName = intent.getStringExtra("FileName");
            controlOption = intent.getStringExtra("ControlOption");

            // The title must be set here, because its text is read below as the fragment's title.
            titleView.setText(intent.getStringExtra("ModelName"));

            File[] files = DownLoadUtils.listResourceFiles(fileName);

            if (files!=null){
                // Shorter names first, equal lengths alphabetically
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2)
                    {
                        String n1 = f1.getName();
                        String n2 = f2.getName();
                        // Sorting by length first keeps numbered steps in numeric order. "2.png"
                        // (5 chars) comes before "10.png" (6 chars), where a plain string compare
                        // would put "10.png" first.
                        int diff = n1.length() - n2.length();
                        if (diff == 0){
                            // For names of equal length, case is ignored: "a.png" comes before
                            // "B.png".
                            diff = n1.compareToIgnoreCase(n2);
                        }
                        return diff;
                    } });

                for (File f : files){
                    urls.add(f.getAbsolutePath());
                }
            }

        }

        // The fragment also receives titleView itself along with fileName and controlOption.
        // fileName is null when there is no intent.
        getSupportFragmentManager().beginTransaction().replace(R.id.imageBG, CHShowPhotoFragment
                .newInstance(urls,
                        detailIndex,
                        0,
                        titleView.getText().toString(),
                        fileName,
                        titleView,
                        controlOption))
                .commit();
    }

}
