/*
 * Shows a list of ModelBean entries through CHModelAdapter in the base class's scanning recycler
 * view, starts scrolled to position 2, and registers a button listener on the adapter when data
 * setup runs.
 */
package com.robot.td.minirobot.ui.fragment.scratch;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.CHBaseScanRecyclerViewFragment;
import com.robot.td.minirobot.model.adapter.CHModelAdapter;
import com.robot.td.minirobot.model.bean.ModelBean;

import java.util.ArrayList;

public class CHBlocklyListOfficialFragment extends CHBaseScanRecyclerViewFragment<CHModelAdapter> {
	private ArrayList<ModelBean> modelList = new ArrayList<ModelBean>();

	@Override
	public void initViews() {
		super.initViews();
		// The adapter gets the base class's layoutManager as well as the list and the item layout.
		adapter = new CHModelAdapter(getActivity(),modelList,R.layout.ch_model_itemview,layoutManager);
		recyclerView.setAdapter(adapter);
		recyclerView.scrollToPosition(2);
	}

	@Override
	public void initData() {
		super.initData();
		adapter.setBtnClickListener(new CHModelAdapter.BtnOnClickListener() {
			@Override
			public void onButtonClick(int position) {
			}
		});
	}
}
