/*
 * Shows four practice programs in a four-column grid. The first is always unlocked, and each later
 * one is unlocked by a stored checkpoint flag. createView finds the recycler view, initViews
 * builds the list and the adapter, and initData attaches the click handler, so each step depends
 * on the one before it. Tapping an unlocked entry opens WebBlockActivity with its position, and
 * tapping a locked one shows a toast. The list is rebuilt on every resume so newly unlocked
 * entries appear.
 */
package com.robot.td.minirobot.ui.fragment.scratch;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseFragment;
import com.robot.td.minirobot.base.CHBaseAdapter;
import com.robot.td.minirobot.model.adapter.CHPracticeAdapter;
import com.robot.td.minirobot.model.bean.PracticeBean;
import com.robot.td.minirobot.ui.activity.scratch.WebBlockActivity;
import com.robot.td.minirobot.utils.RVItemDecoration;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.SpUtils;
import com.robot.td.minirobot.utils.Utils;

import java.util.ArrayList;

public class ScratchFragmentPractice extends BaseFragment {
	private RecyclerView recyclerView;
	private CHPracticeAdapter adapter;
	private ArrayList<PracticeBean> practiceList = new ArrayList<PracticeBean>();

	@Override
	public void createView() {
		super.createView();
		rootView = Utils.inflate(R.layout.fragment_recyclerview);
		recyclerView = rootView.findViewById(R.id.recyclerView);
	}

	private void loadPractices() {
		// Cleared first because this runs again on each resume and would otherwise append a second
		// set.
		practiceList.clear();
		// Index 0 is a placeholder so titles[i] lines up with the 1-based loop index.
		int titles[] = {0,R.string.program_1,R.string.program_2,R.string.program_3,R.string.program_4};
		for(int i = 1;i < 5;i++) {
			// For i = 3 the entry is locked unless "practice_checkpoint_3" is stored as true; i =
			// 1 skips the lookup.
			boolean isLock = i == 1 ? false : !SpUtils.getBooleanValue("practice_checkpoint_" + i);
			PracticeBean practiceBean = new PracticeBean("" + i,ResUtils.getString(titles[i]),isLock);
			practiceList.add(practiceBean);
		}
	}

	@Override
	public void initViews() {
		super.initViews();
		loadPractices();
		adapter = new CHPracticeAdapter(getActivity(),practiceList,R.layout.practice_item_view);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),4));
		recyclerView.addItemDecoration(new RVItemDecoration());
	}

	@Override
	public void initData() {
		super.initData();
		adapter.setOnItemClickListener(new CHBaseAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				if(practiceList.get(position).isLocked()) {
					Utils.showToast(R.string.model_not_unlock);
				} else {
					Intent intent = new Intent(activity,WebBlockActivity.class);
					// position is 0-based while the ids start at 1, so practice "2" sends 1.
					intent.putExtra("hint_program",position);
					activity.startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		loadPractices();
		// practiceList is refilled in place, so notifying the existing adapter redraws it.
		adapter.notifyDataSetChanged();
	}
}
