/*
 * Shows kit models in a two-column grid. A tap saves that kit's settings to preferences, reports
 * the kit name to a server once, and then restarts into the all-menu screen. createView inflates
 * the list, initViews builds the adapter over the shared models list, and initData attaches the
 * click handler to that adapter, so they must run in that order. The kit settings saved on a tap
 * come from the public fields, which keep their empty or false defaults unless assigned
 * beforehand. uploadKitName ends in openAllMenu whether it skips the upload, the request fails or
 * the reply is read.
 */
package com.robot.td.minirobot.ui.fragment.setting;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseFragment;
import com.robot.td.minirobot.base.CHBaseAdapter;
import com.robot.td.minirobot.model.adapter.CHSecondKitsAdapter;
import com.robot.td.minirobot.model.bean.ModelBean;
import com.robot.td.minirobot.ui.activity.CHAllMenuActivity;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.RVItemDecoration;
import com.robot.td.minirobot.utils.SpUtils;
import com.robot.td.minirobot.utils.Utils;
import com.robot.td.minirobot.utils.http.CHBaseCallback;
import com.robot.td.minirobot.utils.http.CHOkHttpHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CHSecondExternalFragment extends BaseFragment {

    public RecyclerView recyclerView;
    public CHSecondKitsAdapter kitsAdapter;
    public String kitType = "";
    public boolean supportControl = false;
    public String backgroundUrl = "";
    public String defaultUrl = "";
    /**
     * The adapter is created over this same list in initViews, and click positions index into it.
     */
    public ArrayList<ModelBean> models = new ArrayList<>();

    @Override
    public void initData() {
        super.initData();
        kitsAdapter.setOnItemClickListener(new CHBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                super.onItemClick(view, position);
                SpUtils.putString("AppKitType", kitType);
                // The kit type just saved is also used as the key under which the chosen model's
                // url is stored.
                SpUtils.putString(kitType, models.get(position).getUrl());
                SpUtils.putBoolean("IsSupportControl", supportControl);
                SpUtils.putString("BackgroundUrl", backgroundUrl);
                // With several models the tapped title is sent as the kit name; with a single
                // model the defaultUrl field is sent instead.
                if (models.size() > 1) {
                    uploadKitName(models.get(position).getTitle());
                } else {
                    uploadKitName(defaultUrl);
                }
            }
        });
    }

    @Override
    public void createView() {
        super.createView();
        rootView = Utils.inflate(R.layout.fragment_recyclerview);
        recyclerView = rootView.findViewById(R.id.recyclerView);
    }

    public final void openAllMenu() {
        Intent intent = new Intent(activity, CHAllMenuActivity.class);
        // NEW_TASK with CLEAR_TASK finishes the activities already in the task, so the all-menu
        // screen becomes the new root and back does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void initViews() {
        super.initViews();
        int parentWidth = 0;
        // parentWidth stays 0 when no arguments were supplied.
        if (getArguments() != null) {
            parentWidth = getArguments().getInt("parentWidth");
        }
        kitsAdapter = new CHSecondKitsAdapter(getActivity(), models,
                R.layout.ch_showmodel_itemview, parentWidth);
        recyclerView.setAdapter(kitsAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // The spacing is 1% of Global.getRealLongSide(); for example, 1920 gives 19.
        recyclerView.addItemDecoration(new RVItemDecoration(0, 0, (int)
                (Global.getRealLongSide() * 0.01), (int) (Global.getRealLongSide() * 0.01)));
    }

    public void uploadKitName(String kitName) {
        Intent intent = activity.getIntent();
        // The upload repeats until a server reply confirms it. Once the flag is set, or when there
        // is no intent to read extras from, the menu opens directly.
        if (SpUtils.getBoolean("Is_Upload_Gender_Age", false) || intent == null) {
            openAllMenu();
            return;
        }
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("accesstoken", CHOkHttpHelper.encodedKeyValue);
        // Gender falls back to 1 and Age to "" when the extra is absent.
        hashMap.put("Gender", "" + intent.getIntExtra("gender", 1));
        hashMap.put("Age", intent.getStringExtra("age") != null ? intent.getStringExtra("age") : "");
        hashMap.put("KitName", kitName);
        CHOkHttpHelper.getInstance().postRequest(
                CHOkHttpHelper.firstSplashUrl, hashMap, new CHBaseCallback() {
                    @Override
                    public void onFailure(IOException e) {
                        openAllMenu();
                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            // Only a reply whose success field is true sets the flag, so a false
                            // reply or an unparsable body leads to another upload on a later call.
                            if (new JSONObject(result).getBoolean("success")) {
                                SpUtils.putBoolean("Is_Upload_Gender_Age", true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached after both a confirmed upload and a caught parse error, so the
                        // user moves on whatever the reply was.
                        openAllMenu();
                    }
                });
    }

}
