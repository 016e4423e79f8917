/*
 * Shows the kits from MyApplication's model list in a vertical scanning list. It starts on the kit
 * whose id is stored under "AppKitType", or on a default id chosen by the app variant. Each time
 * an item is centred, setSelectedItem caches that kit's control flag, background URL, type and
 * name, and notifies the DataListener. Tapping content of the centred kit writes those cached
 * values to preferences, uploads gender, age and a kit name unless that upload already succeeded,
 * and then opens CHAllMenuActivity in a new task. Tapping content of another kit scrolls to that
 * kit.
 */
package com.robot.td.minirobot.ui.fragment.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.CHBaseScanRecyclerViewFragment;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.model.adapter.CHFirstKitsAdapter;
import com.robot.td.minirobot.model.bean.ModelBean;
import com.robot.td.minirobot.ui.activity.CHAllMenuActivity;
import com.robot.td.minirobot.utils.CalculateUtils;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.SpUtils;
import com.robot.td.minirobot.utils.http.CHBaseCallback;
import com.robot.td.minirobot.utils.http.CHOkHttpHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CHFirstExternalFragment extends CHBaseScanRecyclerViewFragment {
	private ArrayList<ModelBean> kitList = new ArrayList<ModelBean>();
	/**
	 * The parent width travels in the arguments; initViews reads it back and uses 0 when there are
	 * no arguments.
	 */
	public static CHFirstExternalFragment newInstance(int width) {
		CHFirstExternalFragment fragment = new CHFirstExternalFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("parentWidth", width);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * These four fields hold the kit last passed to setSelectedItem, and the content click handler
	 * stores them.
	 */
	private boolean supportControl;
	private String backgroundUrl;
	private String kitType;
	private String kitName;
	private DataListener dataListener;

	@Override
	public void initData() {
		super.initData();
		((CHFirstKitsAdapter) adapter).setContentClickListener(new CHFirstKitsAdapter.OnContentItemClick() {
			@Override
			public void onContentItemClick(ModelBean contentBean,String modelId) {
				// A match means the tapped content belongs to the kit that is currently centred.
				if(modelId.equals(kitType)) {
					SpUtils.putString("AppKitType",kitType);
					SpUtils.putString(kitType, contentBean.getUrl());
					SpUtils.putBoolean("IsSupportControl", supportControl);
					SpUtils.putString("BackgroundUrl", backgroundUrl);
					// With several kits, the content's own title is uploaded; with a single kit,
					// the kit's name is.
					if(kitList.size() > 1) {
						uploadKitAndProceed(contentBean.getTitle());
					} else {
						uploadKitAndProceed(kitName);
					}
				} else {
					int position = MyApplication.getInstance().indexOfModelById(modelId,kitList);
					centerOnPosition(position);
				}
			}
		});
	}

	@Override
	public void initViews() {
		kitList.addAll(MyApplication.getInstance().models);
		super.initViews();
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		layoutManager.setItemSpace(CalculateUtils.dp2px(-20));
		int parentWidth = 0;
		if(getArguments() != null) parentWidth = getArguments().getInt("parentWidth");
		adapter = new CHFirstKitsAdapter(activity,kitList,R.layout.ch_kits_item_view,parentWidth);
		recyclerView.setAdapter(adapter);

		// A stored "AppKitType" overrides this default.
		String defaultKitId = "f8aef149-8dd9-4c8e-84e6-1ebeb71d56e1";
		if(Global.getAppVariant() == 1) {
			defaultKitId = "f263f65f-3398-4442-84f8-24f10e74b179";
		}
		String kitId = SpUtils.getString("AppKitType",defaultKitId);
		int position = MyApplication.getInstance().indexOfModelById(kitId,kitList);
		recyclerView.scrollToPosition(position);
		// A listener must be set before initViews to receive these calls. onKitSelected gets false
		// here because the kit was only scrolled to, while setSelectedItem passes true.
		if(dataListener != null) {
			dataListener.onLoaded();
			dataListener.onKitSelected(position,false);
		}
	}

	@Override
	public void setSelectedItem(View selectedItem,int position) {
		super.setSelectedItem(selectedItem,position);
		ModelBean kit = kitList.get(position);
		JSONObject json = kit.getJson();
		// A missing key throws. Without "IsSupportControl" none of the four fields change, and
		// without "BackgroundUrl" only supportControl does; the listener is still called either
		// way.
		try {
			supportControl = json.getBoolean("IsSupportControl");
			backgroundUrl = json.getString("BackgroundUrl");
			kitType = kit.getUrl();
			kitName = kit.getTitle();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(dataListener != null) dataListener.onKitSelected(position,true);
	}

	// Uploads gender, age and the chosen kit once, then opens the main menu.
	public void uploadKitAndProceed(String kitName) {
		Intent intent = activity.getIntent();
		boolean isUploadGenderAge = SpUtils.getBoolean("Is_Upload_Gender_Age",false);
		// The upload is skipped when it has already succeeded once or when there is no launching
		// intent.
		if(isUploadGenderAge || intent == null) {
			openAllMenu();
		} else {
			HashMap<String,String> parameters = new HashMap<>();
			parameters.put("accesstoken",CHOkHttpHelper.encodedKeyValue);
			// Gender defaults to 1 and Age to "" when the extra is missing.
			parameters.put("Gender",intent.getIntExtra("gender",1)+"");
			parameters.put("Age",intent.getStringExtra("age") != null ? intent.getStringExtra("age") : "");
			parameters.put("KitName",kitName);
			// Both callbacks end in openAllMenu, so the menu opens whether the request fails,
			// succeeds or returns bad JSON. The flag is stored only when "success" is true, so a
			// failed upload is tried again next time.
			CHOkHttpHelper.getInstance().postRequest(CHOkHttpHelper.firstSplashUrl,parameters,new CHBaseCallback() {
				@Override
				public void onFailure(IOException e) {
					openAllMenu();
				}
				@Override
				public void onResponse(String json) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						boolean isSuccess = jsonObject.getBoolean("success");
						if(isSuccess) {
							SpUtils.putBoolean("Is_Upload_Gender_Age",true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					openAllMenu();
				}
			});
		}
	}

	private void openAllMenu() {
		Intent intent = new Intent(activity,CHAllMenuActivity.class);
		// NEW_TASK with CLEAR_TASK starts the menu in a fresh task with the previous activities
		// removed.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	public void setDataListener(DataListener dataListener) {
		this.dataListener = dataListener;
	}

	public interface DataListener {
		void onLoaded();
		void onKitSelected(int position,boolean centred);
	}
}
