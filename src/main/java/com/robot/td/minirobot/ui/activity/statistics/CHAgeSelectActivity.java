/*
 * Lets the user pick one of three age ranges, then either continues the setup flow or, when a kit
 * is already stored, uploads the answers and opens the main menu. initViews binds the views and
 * swaps in the girl pictures when the incoming "gender" extra is 0. initData tags each range
 * button with its age label and preselects the first one. initData and initListeners use views
 * that exist only after initViews has bound them. A tap on a range moves the selection and fires
 * the next button at once, and that button checks the "AppKitType" preference to choose between
 * uploadGenderAge and starting the next setup screen.
 */
package com.robot.td.minirobot.ui.activity.statistics;

import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.model.bean.ModelBean;
import com.robot.td.minirobot.ui.activity.CHAllMenuActivity;
import com.robot.td.minirobot.ui.activity.bg.CHBGActivity;
import com.robot.td.minirobot.ui.activity.setting.CHFirstExternalActivity;
import com.robot.td.minirobot.ui.activity.setting.CHKitsSelectActivity;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.SpUtils;
import com.robot.td.minirobot.utils.http.CHBaseCallback;
import com.robot.td.minirobot.utils.http.CHOkHttpHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CHAgeSelectActivity extends CHBGActivity {

    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.ageBtn1)
    public ConstraintLayout mAgeBtn1;
    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.ageBtn2)
    public ConstraintLayout mAgeBtn2;
    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.ageBtn3)
    public ConstraintLayout mAgeBtn3;
    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.ageIcon1)
    public SimpleDraweeView mAgeIcon1;
    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.ageNum1)
    public SimpleDraweeView mAgeNum1;
    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.ageIcon2)
    public SimpleDraweeView mAgeIcon2;
    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.ageNum2)
    public SimpleDraweeView mAgeNum2;
    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.ageIcon3)
    public SimpleDraweeView mAgeIcon3;
    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.ageNum3)
    public SimpleDraweeView mAgeNum3;
    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.preBtn)
    public SimpleDraweeView mPreBtn;
    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.nextBtn)
    public SimpleDraweeView mNextBtn;

    /**
     * Range button now marked selected; its tag is the age string that is sent onwards. It is
     * first set in initData, and onClick reads it, so initData has to run before any range is
     * tapped.
     */
    public ConstraintLayout selectedBtn;

    public CHAgeSelectActivity() {
        super(R.layout.ch_activity_age_select);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The old button is cleared before the new one is set, so only one range shows as
        // selected; tapping the current button clears it and selects it again.
        selectedBtn.setSelected(false);
        selectedBtn = (ConstraintLayout) v;
        selectedBtn.setSelected(true);
        // performClick runs the next button's listener right away, so choosing a range moves on
        // with no separate confirm step.
        mNextBtn.performClick();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        bleLayout.setVisibility(View.GONE);
        // INVISIBLE keeps the back button's space in the layout, unlike GONE used for bleLayout.
        backButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initData() {
        super.initData();

        // These tags become the "age" extra and the "Age" upload parameter, e.g. the middle button
        // sends "4~7".
        mAgeBtn1.setTag("1~3");
        mAgeBtn2.setTag("4~7");
        mAgeBtn3.setTag("8+");

        mAgeBtn1.setSelected(true);
        selectedBtn = mAgeBtn1;

        titleView.setText(R.string.Age);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        mAgeBtn1.setOnClickListener(this);
        mAgeBtn2.setOnClickListener(this);
        mAgeBtn3.setOnClickListener(this);

        mPreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A kit was chosen before and only the upload is missing (the splash sends such a
                // user here again): the choices are sent and the main menu opens.
                if (SpUtils.getString("AppKitType", "").length() > 0) {
                    uploadGenderAge();
                    return;
                }
                // Kit selection is the default next screen; only variants 4, 2 and 6 go to
                // CHFirstExternalActivity instead.
                Class clazz = CHKitsSelectActivity.class;

                int curVariant = Global.getAppVariant();
                if (curVariant == 4 ||
                        curVariant == 2 ||
                        curVariant == 6) {
                    clazz = CHFirstExternalActivity.class;
                }

                Intent intent = new Intent(CHAgeSelectActivity.this, clazz);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("IsHideBack", true);
                // The age is read from the tag of the selected button at click time.
                intent.putExtra("age", selectedBtn.getTag().toString());
                // Gender is forwarded unchanged, as 1 when the extra is missing.
                if (getIntent() != null)
                    intent.putExtra("gender", getIntent().getIntExtra("gender", 1));

                startActivity(intent);
                // Finishing removes the age screen, so back from the next screen does not return
                // here.
                finish();
            }
        });
    }

    @Override
    public void initViews() {
        super.initViews();
        ButterKnife.bind(this);
        // 处理女孩UI切换
        if (getIntent() != null && getIntent().getIntExtra("gender", 1) == 0) {
            mAgeIcon1.setActualImageResource(R.drawable.girl_icon_1);
            mAgeNum1.setActualImageResource(R.drawable.girl_age_1);

            mAgeIcon2.setActualImageResource(R.drawable.girl_icon_2);
            mAgeNum2.setActualImageResource(R.drawable.girl_age_2);

            mAgeIcon3.setActualImageResource(R.drawable.girl_icon_3);
            mAgeNum3.setActualImageResource(R.drawable.girl_age_3);
        }
    }

    /**
     * Sends gender, age and the stored kit's name (firstSplashUrl). The flag is stored only when
     * "success" is true; the menu opens on failure, on success and on malformed JSON.
     */
    public final void uploadGenderAge() {
        String kitType = SpUtils.getString("AppKitType", "");
        String kitName = kitType;
        MyApplication app = MyApplication.getInstance();
        // kitName starts as the stored kit value and is replaced only when both lookups land below
        // their list's size.
        int index = app.indexOfModelById(kitType, app.models);
        if (index < app.specificationLists.size()) {
            ArrayList<ModelBean> kits = app.specificationLists.get(index);
            // The preference key is the kit value itself; e.g. if "AppKitType" holds K and key K
            // holds S, the title of the entry with id S in K's list is sent.
            int sub = app.indexOfModelById(SpUtils.getString(kitType, ""), kits);
            if (sub < kits.size()) kitName = kits.get(sub).getTitle();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("accesstoken", CHOkHttpHelper.encodedKeyValue);
        // Gender is sent as the string "0" or "1", with 1 when the extra is missing.
        params.put("Gender", "" + getIntent().getIntExtra("gender", 1));
        params.put("Age", selectedBtn.getTag().toString());
        params.put("KitName", kitName);
        CHOkHttpHelper.getInstance().postRequest(CHOkHttpHelper.firstSplashUrl, params, new CHBaseCallback() {
            @Override
            public void onFailure(IOException e) {
                openAllMenu();
            }

            @Override
            public void onSuccess(String str) {
                try {
                    JSONObject json = new JSONObject(str);
                    // getBoolean also throws when "success" is missing or is not a boolean, and
                    // that case ends in the catch below.
                    if (json.getBoolean("success")) {
                        SpUtils.putBoolean("Is_Upload_Gender_Age", true);
                    }
                } catch (JSONException e) {
                    // The error is only logged; the menu still opens after this.
                    e.printStackTrace();
                }
                openAllMenu();
            }
        });
    }

    /**
     * NEW_TASK with CLEAR_TASK replaces the whole task, so back cannot return to the setup
     * screens. The upload's callback calls this on both failure and success.
     */
    public final void openAllMenu() {
        Intent intent = new Intent(this, CHAllMenuActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
