package com.robot.td.minirobot.ui.activity.statistics;

import com.robot.td.minirobot.utils.SpUtils;
import com.robot.td.minirobot.utils.http.CHBaseCallback;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class Callback extends CHBaseCallback {

    public CHAgeSelectActivity activity;

    @Override
    public void onFailure(IOException e) {
        activity.openAllMenu();
    }

    /**
     * The flag is stored only when "success" is true. The menu opens even when the JSON is
     * malformed, and activity must already be set.
     */
    @Override
    public void onSuccess(String str) {
        try {
            JSONObject json = new JSONObject(str);
            if (json.getBoolean("success")) {
                SpUtils.putBoolean2("Is_Upload_Gender_Age", true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.openAllMenu();
    }
}
