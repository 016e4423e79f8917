/*
 * Shows the videos of the tariff named by the "TariffId" extra, each marked as playable (24) or
 * needing purchase (25). When the menu is ready, loadTariffVideos fetches the tariff's videos. A
 * logged-out user gets the list built directly from that response. For a logged-in user,
 * loadAccountVideos also marks videos the account owns as playable. Both paths fill videoList and
 * the slide menu, bind the current entry, and rerun initExtras to open a video saved under
 * "AppPath". openVideo sends the user to login or purchase, or plays the video. A successful
 * payment or a login result reloads the list.
 */
package com.robot.td.minirobot.ui.activity.tutorial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Nullable;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.model.bean.CHMenuBean;
import com.robot.td.minirobot.model.bean.ModelBean;
import com.robot.td.minirobot.ui.activity.account.CHLoginActivity;
import com.robot.td.minirobot.ui.fragment.tutorial.CHVideoFragment;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.SpUtils;
import com.robot.td.minirobot.utils.Utils;
import com.robot.td.minirobot.utils.http.CHBaseCallback;
import com.robot.td.minirobot.utils.http.CHOkHttpHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CHTeachingVideoActivity extends CHVideoActivity{

    @Override
    public void initExtras(){
        super.initExtras();

        try {
            String path = SpUtils.getStringValue("AppPath");
            // AppPath holds comma-separated fields, and the third is matched against each video's
            // tariff id. The key is removed whether or not a match is found, so a stored path is
            // acted on only once. Until the list has loaded (the run during setup) it is kept for
            // the run that follows the load.
            if (path != null && path.length() > 0 && !videoList.isEmpty()){
                String[] arr = path.split(",");
                for (int i = 0; i < videoList.size(); i++) {
                    ModelBean bean = videoList.get(i);
                    // A video missing this field raises JSONException, which ends the scan and
                    // leaves "AppPath" in place.
                    String tariffId = bean.getJson().getString("cpricetariff_bid");
                    // Only the video's id is trimmed. For example, the path "a,b,T1" gives arr[2]
                    // = "T1", which matches a tariff id of " T1 " but not a third field of " T1".
                    if (tariffId.trim().equals(arr[2])){
                        // The menu is moved to the matching entry first, so the menu and the
                        // opened video agree.
                        sliderFragment.selectItem(i);
                        openVideo(bean);
                        SpUtils.removeKey("AppPath");
                        return;
                    }
                }
                Utils.showToast( R.string.No_Such_Video );
                SpUtils.removeKey("AppPath");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        super.initData();
        IntentFilter filter = new IntentFilter();
        filter.addAction("PAY_SUCCEED");
        registerReceiver(paySucceedReceiver,filter);
    }

    public BroadcastReceiver paySucceedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // After a purchase the list is fetched again, so a video just bought is rebuilt as
            // playable (24).
            loadTariffVideos();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This matches the registration in initData. The field is cleared once it is unregistered.
        unregisterReceiver(paySucceedReceiver);
        paySucceedReceiver = null;
    }

    /**
     * The list goes into the slide menu, which is ready only now.
     */
    @Override
    public void onMenuReady() {
        super.onMenuReady();
        loadTariffVideos();
    }

    @Override
    public void initViews() {
        super.initViews();

        // Tapping a model in the video fragment goes through the same login, purchase or play
        // logic as an entry opened from "AppPath".
        videoFragment.setActionListener(new CHVideoFragment.ActionListener() {
            @Override
            public void onModelClick(ModelBean model) {
                openVideo(model);
            }
        });
    }

    /**
     * Posts the tariff id to the tariff detail URL. A network failure shows the error dialog and
     * leaves the list as it was. With no starting intent, nothing is requested.
     */
    public final void loadTariffVideos(){
        if (getIntent() == null){
            return;
        }

        // Null when the extra is missing; it is then sent empty, since the form body takes no null.
        final String tariffId = getIntent().getStringExtra("TariffId");
        HashMap<String , String> params = new HashMap<>();
        params.put("accesstoken", CHOkHttpHelper.encodedKeyValue);
        params.put("pk_corp", "ralretro");
        params.put("tariffid", tariffId == null ? "" : tariffId);

        CHOkHttpHelper.getInstance().postRequest(CHOkHttpHelper.tariffDetailUrl, params, new CHBaseCallback() {
            @Override
            public void onFailure(IOException e) {
                showErrorDialog(null);
            }

            @Override
            public void onResponse(String str) {
                try{
                    JSONObject json = new JSONObject(str);
                    // If "success" is false, nothing changes. If the response is not valid JSON,
                    // the exception is caught below and only printed.
                    if (json.getBoolean("success")){
                        // "entity" holds the array as a JSON string, so it is parsed a second
                        // time.
                        JSONArray arr = new JSONArray(json.getString("entity"));
                        if (!Global.isLoggedIn()){
                            videoList.clear();
                            ArrayList<CHMenuBean> menuItems = new ArrayList<>();
                            for (int i = 0; i<arr.length(); i++){
                                JSONObject obj = arr.getJSONObject(i);
                                // A video counts as free only when its "nprice0" is exactly 0.
                                boolean isFree = obj.getInt("nprice0")==0;
                                String name = obj.getString("InvName");
                                // 24: playable, 25: must be bought first
                                ModelBean bean = new ModelBean(obj.getString("UrlPic"), name,isFree ? 24 : 25, obj);
                                videoList.add(bean);
                                menuItems.add(new CHMenuBean(name));
                            }
                            sliderFragment.updateMenus(menuItems);
                            // getCurrentPosition can return a negative value, and Math.max maps it
                            // to entry 0. An empty list makes get(0) throw, which is caught below.
                            sliderFragment.postCenterUpdate();
                            videoFragment.bindModel(videoList.get(Math.max(0, sliderFragment.layoutManager.getCurrentPosition())));
                            // As after the account's list: a stored AppPath is matched now.
                            initExtras();

                        }else{
                            // The tariff array is handed on unchanged, and ownership is merged in
                            // after the account's assets arrive.
                            loadAccountVideos(arr);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Fetches the assets of the logged-in user and rebuilds videoList from the tariff array in
     * videos. A video is playable if its price is 0 or the account owns it. The list is cleared
     * only after a successful response, so a failure keeps the previous entries.
     */
    public final void loadAccountVideos(final JSONArray videos){

        HashMap<String , String> params = new HashMap<>();
        params.put("accesstoken", CHOkHttpHelper.encodedKeyValue);
        params.put("AccountId", Global.getUserId());

        CHOkHttpHelper.getInstance().postRequest(CHOkHttpHelper.assetRetrieveUrl, params, new CHBaseCallback() {
            @Override
            public void onFailure(IOException e) {
                showErrorDialog(null);
            }

            @Override
            public void onResponse(String str) {
                try{
                    JSONObject json = new JSONObject(str);
                    if (json.getBoolean("success")){
                        JSONArray arr = new JSONArray(json.getString("entity"));
                        videoList.clear();

                        ArrayList<CHMenuBean> menuItems = new ArrayList<>();
                        for (int i = 0; i< videos.length(); i++){
                            JSONObject obj = videos.getJSONObject(i);
                            boolean isFree = obj.getInt("nprice0")==0;
                            // A video the account already owns is playable as well
                            for (int j = 0; j < arr.length(); j++){
                                JSONObject adm = arr.getJSONObject(j);
                                String code = adm.getString("InvCode");
                                if (obj.getString("InvCode").trim().equals(code.trim()) && adm.getBoolean("IsAvailable")){
                                    isFree = true;
                                    break;
                                }
                            }

                            String name = obj.getString("InvName");
                            ModelBean bean = new ModelBean(obj.getString("UrlPic"), name,isFree ? 24 : 25, obj);
                            videoList.add(bean);
                            menuItems.add(new CHMenuBean(name));
                        }
                        sliderFragment.updateMenus(menuItems);
                        sliderFragment.postCenterUpdate();
                        // As in the logged-out path, the slider's position is clamped to 0 and
                        // initExtras then matches any stored "AppPath".
                        videoFragment.bindModel(videoList.get(Math.max(0, sliderFragment.layoutManager.getCurrentPosition())));
                        initExtras();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Without a login, the login screen opens and the result comes back through onActivityResult.
     * Any category other than 24 opens the purchase screen. Only category 24 plays.
     */
    public final void openVideo(ModelBean model){
        if (!Global.isLoggedIn()){
            Intent intent = new Intent(this, CHLoginActivity.class);
            startActivityForResult(intent , CHLoginActivity.loginRequestCode);
            return;
        }

        if (model.getCategory() != 24){
            Intent i = new Intent(CHTeachingVideoActivity.this, CHBuyVideoActivity.class);
            // The purchase screen receives the video's full JSON and this activity's "TariffId"
            // extra, so the order refers to the same tariff.
            i.putExtra("OrderInfo", model.getJson().toString());
            i.putExtra("TariffId", getIntent().getStringExtra("TariffId"));
            startActivity(i);
        }else{
            try{
                JSONObject json = model.getJson();
                // JSON for a playable video must contain "UrlVideo" and "InvName". If either is
                // missing, nothing plays and the exception is only printed.
                videoFragment.playVideo(json.getString("UrlVideo"), json.getString("InvName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is compared with CHLoginActivity.loginRequestCode. On a match, the list
        // is reloaded so ownership reflects the account now logged in.
        if (resultCode == CHLoginActivity.loginRequestCode){
            loadTariffVideos();
        }
    }

}
