/*
 * Sets up the process and holds state the screens share. onCreate publishes the static instance,
 * starts Fresco and the database session, asks for a client id, and starts the start-up load.
 * loadKits fills models, specificationLists and videoMap from the kit list, then sends one sub-kit
 * request per kit; pendingKits counts the answers still due, and the last one calls loadDone. Any
 * failed or unparsable answer calls loadFailed instead. Both outcomes go to the DataLoadCallBack
 * if one is set and are also kept in allLoaded and fallbackTriggered.
 */
package com.robot.td.minirobot.base;

import android.app.Activity;
import android.app.Application;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.hpplay.sdk.source.api.LelinkPlayer;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.model.bean.ModelBean;
import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.ui.view.BleImageView;
import com.robot.td.minirobot.utils.CalculateUtils;
import com.robot.td.minirobot.utils.LogUtils;
import com.robot.td.minirobot.utils.SpUtils;
import com.robot.td.minirobot.utils.Utils;
import com.robot.td.minirobot.utils.http.CHBaseCallback;
import com.robot.td.minirobot.utils.http.CHOkHttpHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The start of the process: the database, Fresco, the robot's shared state and the start-up data
 * (kits, their sub-kits and videos) that the splash screen waits for.
 */
public class MyApplication extends Application {
    /**
     * Null until onCreate runs, which is why BaseActivity checks getInstance before using it.
     */
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    public interface DataLoadCallBack {
        void onDataLoadFailed();

        void onDataReady();
    }

    // The robot: protocol 0 sends 13-byte commands, protocol 1 14-byte ones; the data bytes start
    // at protocolVersion + 4.
    public int protocolVersion;
    public boolean uploadSupported;
    /**
     * 13 bytes, the protocol 0 length; commandBuffer below is the 14-byte form.
     */
    public byte[] initCommand = {(byte) 0xFF, (byte) 0xFE, 0x02, 0x07, 0, 0, 0, 0, 0, 0, 0, (byte) 0xFD, (byte) 0xFC};
    public byte[] commandBuffer = {(byte) 0xFF, (byte) 0xFE, 0x02, 0x08, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 0xFD, (byte) 0xFC};
    /**
     * Refers to the initCommand array itself, not a copy, so a write through either name changes
     * both.
     */
    public byte[] sharedCommandBuffer = initCommand;
    public int packetsPerSecond;
    public int headerValue;
    public int primaryStatus;
    public int secondaryStatus;
    public int modeValue;
    public int leftAngle;
    public int rightAngle;
    public int tailAngle;
    public int clipValue;
    public int micValue;
    public int deviceType;
    public int reservedA;
    public int reservedB;
    public int reservedK;
    /**
     * The battery voltage the robot reports, in millivolts, and the 0 to 4 bars shown for it.
     */
    public int batteryVoltage;
    public int displayLevel;

    public Map<String, String> extras = new HashMap<>();
    public String pendingString;
    /**
     * Each BaseActivity adds itself here in onCreate and removes itself in onDestroy.
     */
    public List<Activity> activityList = new ArrayList<>();

    // Start-up data: specificationLists.get(i) holds the sub-kits of models.get(i).
    public ArrayList<ModelBean> models = new ArrayList<>();
    public ArrayList<ArrayList<ModelBean>> specificationLists = new ArrayList<>();
    public Map<String, ArrayList<ModelBean>> videoMap = new HashMap<>();
    public ArrayList<String> names = new ArrayList<>();
    public boolean allLoaded;
    public boolean fallbackTriggered;
    public DataLoadCallBack dataLoadCallBack;
    /**
     * Sub-kit answers still due: set to the kit count, then lowered by one per successful answer.
     */
    public int pendingKits;

    public BleImageView bleImageView;
    public ImageView powerImageView;
    public LelinkPlayer lelinkPlayer;
    public LelinkServiceInfo lelinkServiceInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance works for everything started below and for every activity
        // created later.
        instance = this;
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
        DBUtils3_0.initSession();
        registerClient(CHOkHttpHelper.clientUrl);
        loadKits();
    }

    public void setDataLoadCallback(DataLoadCallBack callBack) {
        dataLoadCallBack = callBack;
    }

    /**
     * The index of the bean whose url is the id, or 0 when there is none.
     */
    public int indexOfModelById(String id, ArrayList<ModelBean> list) {
        // Matches on getUrl, the same value loadSpecifications sends as the kit's id.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUrl() != null && list.get(i).getUrl().equals(id)) {
                return i;
            }
        }
        // A miss falls back to the first entry, as does an empty list, so 0 is returned both for a
        // match at index 0 and for no match.
        return 0;
    }

    /**
     * Asks the server once for a client id for this install, from the backup host when the main one
     * can't be reached.
     */
    public void registerClient(final String url) {
        // A stored ClientId ends the work, so registration succeeds once per install; a failed
        // attempt is tried again on the next start.
        if (SpUtils.getString("ClientId", "").length() > 0) {
            return;
        }
        // The DeviceId is made once and stored, so retries and the backup request send the same
        // id.
        String deviceId = SpUtils.getString("DeviceId", "");
        if (deviceId.length() == 0) {
            deviceId = UUID.randomUUID().toString();
            SpUtils.putString("DeviceId", deviceId);
        }
        Map<String, String> param = new HashMap<>();
        param.put("DeviceId", deviceId);
        CHOkHttpHelper.getInstance().postRequest(url, param, new CHBaseCallback() {
            @Override
            public void onFailure(IOException e) {
                // Only a failure on the main host moves on to the backup host; a failure there
                // stops, so the recursion is at most one level deep.
                if (url.equals(CHOkHttpHelper.clientUrl)) {
                    registerClient(CHOkHttpHelper.backupClientUrl);
                }
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // An answer without success true leaves ClientId unset, so the next start asks
                    // again.
                    if (json.optBoolean("success")) {
                        SpUtils.putString("ClientId", json.getString("entity"));
                    }
                } catch (JSONException e) {
                    LogUtils.error("client: " + e.getMessage());
                }
            }
        });
    }

    /**
     * The kits with their videos, then each kit's sub-kits; ready when the last answer is in.
     */
    public void loadKits() {
        CHOkHttpHelper.getInstance().getRequest(CHOkHttpHelper.productGroupUrl, null, new RowsCallback() {
            @Override
            public void onRows(JSONArray rows) throws JSONException {
                // Old results are cleared before refilling, because the lists are matched by
                // index.
                models.clear();
                specificationLists.clear();
                videoMap.clear();
                // The count is set before any sub-kit request is sent, so the countdown starts
                // from the full number. Example: 3 kits give 3; the answers take it to 2, 1 and 0,
                // and the answer that reaches 0 calls loadDone.
                pendingKits = rows.length();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject kit = rows.getJSONObject(i);
                    String kitId = kit.getString("ProductGroupId");
                    // A row without ProductGroupId or Name throws JSONException, which
                    // RowsCallback turns into loadFailed.
                    models.add(new ModelBean(kit.optString("IconUrl"), kit.getString("Name"), null, kitId, kit));
                    specificationLists.add(new ArrayList<ModelBean>());
                    ArrayList<ModelBean> videos = new ArrayList<>();
                    JSONArray videoRows = kit.optJSONArray("Videos");
                    // A kit with no Videos array gets an empty video list, not a missing one.
                    for (int j = 0; videoRows != null && j < videoRows.length(); j++) {
                        JSONObject video = videoRows.getJSONObject(j);
                        // Category 24 marks a tutorial video as free to play.
                        videos.add(new ModelBean(video.optString("IconUrl"), video.getString("Name"), 24, video));
                    }
                    // Keyed by kit id, so a repeated id keeps only the last kit's videos.
                    videoMap.put(kitId, videos);
                }
                for (int i = 0; i < models.size(); i++) {
                    // Passing the index makes each answer fill the list added for that same kit,
                    // whatever order the answers arrive in.
                    loadSpecifications(i);
                }
                // With no kits no sub-kit request is sent, so readiness is reported here.
                if (pendingKits == 0) {
                    loadDone();
                }
            }
        });
    }

    public void loadSpecifications(final int index) {
        Map<String, String> param = new HashMap<>();
        param.put("productgroupid", models.get(index).getUrl());
        CHOkHttpHelper.getInstance().getRequest(CHOkHttpHelper.productBranchUrl, param, new RowsCallback() {
            @Override
            public void onRows(JSONArray rows) throws JSONException {
                ArrayList<ModelBean> list = specificationLists.get(index);
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject spec = rows.getJSONObject(i);
                    list.add(new ModelBean(spec.optString("IconUrl"), spec.getString("Name"), null, spec.getString("ProductSpecificationId"), spec));
                }
                // A failed sub-kit request never lowers the count, so in that case loadFailed is
                // reported and loadDone is not.
                if (--pendingKits == 0) {
                    loadDone();
                }
            }
        });
    }

    /**
     * A start-up request whose answer is a table: its rows, or the load fails.
     */
    public abstract class RowsCallback extends CHBaseCallback {
        /**
         * Receives the answer's rows array; a JSONException thrown here is also reported through
         * loadFailed.
         */
        public abstract void onRows(JSONArray rows) throws JSONException;

        @Override
        public void onFailure(IOException e) {
            loadFailed(e.getMessage());
        }

        @Override
        public void onSuccess(String response) {
            try {
                // The answer must be a JSON object with a rows array; otherwise the load fails.
                onRows(new JSONObject(response).getJSONArray("rows"));
            } catch (JSONException e) {
                loadFailed(e.getMessage());
            }
        }
    }

    public void loadDone() {
        allLoaded = true;
        if (dataLoadCallBack != null) {
            dataLoadCallBack.onDataReady();
        }
    }

    public void loadFailed(String message) {
        LogUtils.error("start-up data: " + message);
        fallbackTriggered = true;
        if (dataLoadCallBack != null) {
            dataLoadCallBack.onDataLoadFailed();
        }
    }

    public BleImageView getBleImageView() {
        if (bleImageView == null) {
            // Made once, on first use, and then shared.
            bleImageView = new BleImageView(this);
        }
        return bleImageView;
    }

    /**
     * The battery image, shared by every title bar.
     */
    public ImageView getOrCreateImageView() {
        if (powerImageView == null) {
            powerImageView = new ImageView(this);
            powerImageView.setImageResource(R.drawable.power_level);
            // updatePowerImage calls getOrCreateImageView again, but powerImageView is already
            // set, so no second image is made.
            updatePowerImage(displayLevel);
        }
        return powerImageView;
    }

    public void updatePowerImage(int level) {
        // Bars 0 to 4 map to image levels 0 to 10000 in steps of 2500; for example, 2 bars give
        // 5000.
        getOrCreateImageView().setImageLevel(level * 2500);
    }

    /**
     * 6400 mV or less shows no bar, each further 400 mV one more, 8000 mV and up all four.
     */
    public void setBatteryVoltage(int millivolts) {
        batteryVoltage = millivolts;
        // Integer division, then clamped to 0 to 4. For example, 7300 mV gives 900 / 400 = 2 bars,
        // 6000 mV gives -1 and so 0 bars, and 8500 mV gives 5 and so 4 bars.
        displayLevel = Math.max(0, Math.min(4, (millivolts - 6400) / 400));
        // The Runnable reads displayLevel when it runs on the UI thread, so it shows the latest
        // level even if another reading arrived in between.
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updatePowerImage(displayLevel);
            }
        });
    }

    /**
     * The packet as hex bytes, for the debug views.
     */
    public String formatStatus(byte[] data) {
        StringBuilder text = new StringBuilder();
        for (byte b : data) {
            text.append(CalculateUtils.byteToHex(b)).append(' ');
        }
        // trim drops the trailing space; an empty array gives an empty string.
        return text.toString().trim();
    }
}
