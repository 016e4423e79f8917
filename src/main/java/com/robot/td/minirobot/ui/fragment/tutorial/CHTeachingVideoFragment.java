/*
 * Shows the tutorial videos for the tariff named in the host activity's intent, marking each one
 * playable or locked. Each resume posts a tariff-detail request, and on success the returned array
 * is turned into ModelBeans that replace the adapter's items. For a signed-out user, an item is
 * unlocked only when its price is 0. For a signed-in user, a second request fetches the account's
 * assets, and an item is also unlocked when the account holds a matching code that is available.
 * Parse errors are printed and leave the list as it was, while request failures show an error
 * dialog.
 */
package com.robot.td.minirobot.ui.fragment.tutorial;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.CHBaseScanRecyclerViewFragment;
import com.robot.td.minirobot.model.adapter.CHModelAdapter;
import com.robot.td.minirobot.model.bean.ModelBean;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.LogUtils;
import com.robot.td.minirobot.utils.http.CHBaseCallback;
import com.robot.td.minirobot.utils.http.CHOkHttpHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CHTeachingVideoFragment extends CHBaseScanRecyclerViewFragment<CHModelAdapter> {

    /**
     * Backing list handed to the adapter in initViews.
     */
    public ArrayList<ModelBean> models = new ArrayList<>();

    @Override
    public void initData() {
        super.initData();
        // initData dereferences adapter, so it relies on initViews having already created it.
        adapter.setBtnClickListener(new CHModelAdapter.BtnOnClickListener() {
            @Override
            public void onButtonClick(int position) {
            }
        });
    }

    public final void requestTeachingVideos() {
        // Without an intent there is no TariffId to read, so no request is made.
        if (activity.getIntent() == null) {
            return;
        }

        HashMap<String,String> params = new HashMap<>();
        params.put("accesstoken",CHOkHttpHelper.encodedKeyValue);
        params.put("pk_corp","ralretro");
        String tariffId = activity.getIntent().getStringExtra("TariffId");
        // A missing extra is sent as an empty tariffid rather than null.
        params.put("tariffid",tariffId == null ? "" : tariffId);

        CHOkHttpHelper.getInstance().postRequest(CHOkHttpHelper.tariffDetailUrl, params, new CHBaseCallback() {
            @Override
            public void onFailure(IOException e) {
                showErrorDialog((String)null);
            }

            @Override
            public void onResponse(String response) {
                try{
                    LogUtils.info("------" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    // A false success flag ends handling silently and keeps the current items.
                    if(jsonObject.getBoolean("success")){
                        // entity is read as a string and parsed again, so the array is accepted
                        // whether it arrives inline or as a JSON-encoded string.
                        String jsonData = jsonObject.getString("entity");
                        JSONArray jsonArray = new JSONArray(jsonData);
                        // A signed-in user's lock state depends on the account's assets, so that
                        // path continues in loadAccountModels with this array.
                        if (!Global.isLoggedIn()) {
                            ArrayList<ModelBean> _modelBeans = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject _model = jsonArray.getJSONObject(i);
                                String icon = _model.getString("UrlPic");
                                String name = _model.getString("InvName");
                                // getInt throws when nprice0 is missing or not numeric, and the
                                // catch below then drops the whole response, not just this item.
                                int price = _model.getInt("nprice0");
                                boolean free = (price == 0);
                                // 24 marks a playable item, 25 a locked one
                                int resId = free ? 24 : 25;
                                _modelBeans.add(new ModelBean(icon,name,resId,_model));
                            }
                            adapter.replaceItems(_modelBeans);
                            postCenterUpdate();
                        } else {
                            loadAccountModels(jsonArray);
                        }
                    }
                }catch (Exception e){e.printStackTrace();}
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list and its lock states are fetched again each time the
        // fragment returns to the foreground.
        requestTeachingVideos();
    }

    @Override
    public void initViews() {
        super.initViews();
        // The adapter wraps models and the inherited layoutManager, and it must exist before
        // initData registers its button listener.
        adapter = new CHModelAdapter(activity,models, R.layout.ch_model_itemview, layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * teachingVideos is the array from the tariff request and sets the order of the result, while
     * the account array only decides the lock state.
     */
    public final void loadAccountModels(final JSONArray teachingVideos) {
        HashMap<String,String> params = new HashMap<>();
        params.put("accesstoken",CHOkHttpHelper.encodedKeyValue);
        params.put("AccountId", Global.getUserId());
        CHOkHttpHelper.getInstance().postRequest(CHOkHttpHelper.assetRetrieveUrl, params, new CHBaseCallback() {
            @Override
            public void onFailure(IOException e) {
                // If this second request fails, the tariff items fetched earlier are never shown.
                showErrorDialog((String)null);
            }

            @Override
            public void onResponse(String response) {
                try{
                    LogUtils.info("------" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getBoolean("success")){
                        String jsonData = jsonObject.getString("entity");
                        JSONArray jsonArray = new JSONArray(jsonData);
                        ArrayList<ModelBean> _modelBeans = new ArrayList<>();
                        for (int i = 0; i < teachingVideos.length(); i++) {
                            JSONObject _model = teachingVideos.getJSONObject(i);
                            String icon = _model.getString("UrlPic");
                            String name = _model.getString("InvName");
                            int price = _model.getInt("nprice0");
                            boolean isFree = (price == 0);
                            // Linear scan for each video, so the cost grows with the number of
                            // videos times the number of owned assets.
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject accountModel = jsonArray.getJSONObject(j);
                                String accountVideo_code = accountModel.getString("InvCode").trim();
                                String video_code = _model.getString("InvCode").trim();
                                // Codes are compared after trimming, so " A1" matches "A1". An
                                // entry whose IsAvailable is false does not unlock the item, but
                                // the scan goes on, so a later available entry with the same code
                                // still does. Example: a video priced 5 with code A1, plus an
                                // account entry A1 that is available, gives isFree true and resId
                                // 24.
                                if (accountVideo_code.equals(video_code) && accountModel.getBoolean("IsAvailable")) {
                                    isFree = true;
                                    break;
                                }
                            }
                            int resId = isFree ? 24 : 25;
                            _modelBeans.add(new ModelBean(icon,name,resId,_model));
                        }
                        adapter.replaceItems(_modelBeans);
                        postCenterUpdate();
                    }
                }catch (Exception e){e.printStackTrace();}
            }
        });
    }
}
