/*
 * Item view for one kit that shows the kit's specification models in a horizontal list. loadKit
 * finds the kit in the application's models and shows the matching entry from specificationLists.
 * Taps on an entry are passed, together with the current kit code, to an optional OnItemClick.
 * setScale swaps the background between two drawables.
 */
package com.robot.td.minirobot.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.CHBaseAdapter;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.model.adapter.CHSecondKitsAdapter;
import com.robot.td.minirobot.model.bean.ModelBean;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.RVItemDecoration;

import java.util.ArrayList;

public class CHKitsItemView extends CHItemView {
	public View rootView;
	public interface OnItemClick{
		void onItemClick(ModelBean model, String kitCode);
	}

	public CHSecondKitsAdapter adapter;
	public ArrayList<ModelBean> models = new ArrayList<>();
	public RecyclerView recyclerView;
	public OnItemClick itemClickListener;

	public String kitCode;
	public CHKitsItemView(Context context) {
		this(context, null);
	}
	public CHKitsItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public CHKitsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		rootView = LayoutInflater.from(context).inflate(R.layout.ch_kit_view,this,true);
		TextView modelIndex = rootView.findViewById(R.id.modelIndex);
		recyclerView = rootView.findViewById(R.id.recyclerView);
		// The icon width is a fraction of the screen's long side: 1920 px gives 1920 × 0.8 × 2/7 ×
		// 0.9 ≈ 394.97, which the cast cuts to 394.
		int itemIconW = (int) (Global.getRealLongSide() * 0.8 * 2.0 / 7.0 * 0.9);
		adapter = new CHSecondKitsAdapter(context,models, R.layout.ch_showmodel_itemview,itemIconW);
		// adapterListener is a field initializer, so it has already run when this constructor body
		// starts and is not null here.
		adapter.setOnItemClickListener(adapterListener);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
		// The last two spacings are 1% of the long side, which is 19 px on a 1920 px screen.
		recyclerView.addItemDecoration(new RVItemDecoration(0,0,(int)(Global.getRealLongSide() * 0.01),(int)(Global.getRealLongSide() * 0.01)));
	}

	public CHBaseAdapter.OnItemClickListener adapterListener = new CHBaseAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(View view, int position) {
			super.onItemClick(view, position);
			if (itemClickListener != null) {
				// position is looked up in models, the list given to the adapter, so this relies
				// on the adapter keeping that list in step with what it shows. kitCode is the one
				// set by the last loadKit, or null before any call.
				itemClickListener.onItemClick(models.get(position), kitCode);
			}
		}
	};

	public void loadKit(String kit) {
		this.kitCode = kit;
		MyApplication application = MyApplication.getInstance();
		int index = application.indexOfModelById(kit, application.models);
		// specificationLists must run parallel to application.models, holding each kit's list at
		// the same index as the kit.
		ArrayList<ModelBean> specificationList = application.specificationLists.get(index);
		adapter.replaceItems(specificationList);
	}

	public void setOnItemClick(OnItemClick listener) {
		itemClickListener = listener;
	}

	@Override
	public void setScale(boolean scale) {
		super.setScale(scale);
		rootView.setBackgroundResource(scale ? R.drawable.bg_kits : R.drawable.model_icon0);
	}
}
