/*
 * Lists the available languages in a scanning recycler view. When one is chosen, it stores that
 * language's code, clears the stored kit type, covers the screen with a "Switching" message and
 * restarts the app from SplashActivity.
 */
package com.robot.td.minirobot.ui.fragment.setting;

import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.CHBaseScanRecyclerViewFragment;
import com.robot.td.minirobot.model.adapter.CHModelAdapter;
import com.robot.td.minirobot.model.bean.ModelBean;
import com.robot.td.minirobot.ui.activity.SplashActivity;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.SpUtils;
import com.robot.td.minirobot.utils.Utils;

import java.util.ArrayList;

public class CHLanguageFragment extends CHBaseScanRecyclerViewFragment<CHModelAdapter> {
	private ArrayList<ModelBean> languageList;

	public CHLanguageFragment() {
		// A capacity of 3 matches the largest number of entries initViews adds.
		languageList = new ArrayList<ModelBean>(3);
	}

	@Override
	public void initViews() {
		super.initViews();
		languageList.add(new ModelBean(R.drawable.icon_lang, "English", 11));
		// When the app variant is 2, only two languages are listed.
		if(Global.getAppVariant() != 2)languageList.add(new ModelBean(R.drawable.icon_lang, "简体中文", 15));
		languageList.add(new ModelBean(R.drawable.icon_lang, "繁體中文", 14));
		adapter = new CHModelAdapter(activity,languageList, R.layout.ch_model_itemview,layoutManager);
		recyclerView.setAdapter(adapter);
		// With three entries the list starts on the middle one; with two it stays on the first.
		if(languageList.size() >= 3) recyclerView.scrollToPosition(1);
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void onItemSelected(int position) {
		super.onItemSelected(position);
		ModelBean language = languageList.get(position);
		// The category picks the stored code: 11 stores 3, 15 stores 1 and 14 stores 2, so
		// choosing "繁體中文" stores 2. Any other category stores nothing but still triggers the
		// restart.
		switch (language.getCategory()) {
			case 11:
				SpUtils.putInt("SuperBot_language",3);
				break;
			case 15:
				SpUtils.putInt("SuperBot_language",1);
				break;
			case 14:
				SpUtils.putInt("SuperBot_language",2);
				break;
		}
		switchLanguage();
	}

	private void switchLanguage() {
		// Without this key, the kit screen falls back to its default kit id after the restart.
		SpUtils.removeKey("AppKitType");
		final TextView textView = new TextView(activity);
		textView.setText(R.string.Switching);
		textView.setTextColor(ResUtils.getColor(R.color.white));
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		textView.setBackgroundColor(ResUtils.getColor(R.color.maskColor));
		// The message is added over the whole content so it stays on screen until the process
		// ends.
		activity.addContentView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

		// Restarts the app from the splash screen so the new language applies
		new Thread() {
			@Override
			public void run() {
				try {
					// The wait runs off the UI thread, which leaves the UI thread free to draw the
					// message before the restart.
					sleep(100);
					Utils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							SpUtils.putBoolean("CHANGE_LANG_TIP",true);
							Intent intent = new Intent(activity, SplashActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
							// The splash activity is started before the current process is killed.
							android.os.Process.killProcess(android.os.Process.myPid());
							System.exit(0);
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
