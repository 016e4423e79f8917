/*
 * Shows four AI entries in the scanning recycler view. When one is picked, it asks for the runtime
 * permissions that entry needs and, if they are granted, opens its screen. initViews fills
 * modelList and builds the adapter over it. onItemSelected maps the picked position back to an
 * entry by index, so the order of the add calls and the case numbers must stay in step. A denied
 * request only shows a toast.
 */
package com.robot.td.minirobot.ui.fragment.ai;

import android.Manifest;
import android.content.Intent;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.CHBaseScanRecyclerViewFragment;
import com.robot.td.minirobot.model.adapter.CHModelAdapter;
import com.robot.td.minirobot.model.bean.ModelBean;
import com.robot.td.minirobot.ui.activity.ai.CHAIFaceActivity;
import com.robot.td.minirobot.ui.activity.ai.CHAIVoiceActivity;
import com.robot.td.minirobot.ui.activity.scratch.CHAIBlockActivity;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.Utils;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

public class CHAIFragment extends CHBaseScanRecyclerViewFragment<CHModelAdapter> {

    /**
     * Entry order here defines the positions onItemSelected switches on: 0 voice, 1 face, and 2
     * and 3 the same icons with a literal suffix on the label.
     */
    public ArrayList<ModelBean> modelList = new ArrayList<>(6);

    @Override
    public void initViews() {
        super.initViews();
        modelList.add(new ModelBean(R.drawable.icon_voice, ResUtils.getString(R.string.AI_Voice)));
        modelList.add(new ModelBean(R.drawable.icon_face, ResUtils.getString(R.string.AI_Face)));
        modelList.add(new ModelBean(R.drawable.icon_voice, ResUtils.getString(R.string.AI_Voice)+"测试"));
        modelList.add(new ModelBean(R.drawable.icon_face, ResUtils.getString(R.string.AI_Face)+"测试"));
        // The adapter is built after the list is filled and wraps that same list object, so all
        // four entries show without a separate notify. It uses the inherited recyclerView and
        // layoutManager, which is why super.initViews() runs first.
        adapter = new CHModelAdapter(activity, modelList, R.layout.ch_model_itemview,layoutManager);
        // 设置adapter
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemSelected(int position) {
        super.onItemSelected(position);
        // Positions 0 and 1 open the same block activity and differ only in the AI_TYPE extra (0
        // or 1). Positions 2 and 3 open the dedicated voice and face screens. Any other position
        // matches no case and does nothing.
        switch (position){
            case 0:{
                // Audio entries request storage read, storage write and the microphone in one
                // request. The callbacks run only after the user answers, so the screen opens
                // later and only through onGranted.
                List<String> permissionList = new ArrayList<>();
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissionList.add(Manifest.permission.RECORD_AUDIO);
                AndPermission.with(activity).runtime().permission(permissionList.toArray(new String[0])).onGranted(permissions -> {
                    Intent intent = new Intent(activity, CHAIBlockActivity.class);
                    intent.putExtra("AI_TYPE", 0);
                    startActivity(intent);
                }).onDenied(permissions -> Utils.showToast(R.string.no_permission)).start();
            };break;
            case 1:{
                // Face entries need only the camera permission.
                AndPermission.with(activity).runtime().permission(Manifest.permission.CAMERA).onGranted(permissions -> {
                    Intent intent = new Intent(activity, CHAIBlockActivity.class);
                    intent.putExtra("AI_TYPE", 1);
                    startActivity(intent);
                }).onDenied(permissions -> Utils.showToast(R.string.no_permission)).start();
            };break;
            case 2:{
                List<String> permissionList = new ArrayList<>();
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissionList.add(Manifest.permission.RECORD_AUDIO);
                AndPermission.with(activity).runtime().permission(permissionList.toArray(new String[0])).onGranted(permissions -> startActivity(new Intent(activity, CHAIVoiceActivity.class))).onDenied(permissions -> Utils.showToast(R.string.no_permission)).start();
            };break;
            case 3:{
                AndPermission.with(activity).runtime().permission(Manifest.permission.CAMERA).onGranted(permissions -> startActivity(new Intent(activity, CHAIFaceActivity.class))).onDenied(permissions -> Utils.showToast(R.string.no_permission)).start();
            };break;
        }
    }
}
