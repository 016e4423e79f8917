/*
 * Lists saved programs from the database in a scanning recycler view and rebuilds the list on
 * every resume. Tapping the centred item opens WebBlockActivity on that program. An item's button
 * asks for confirmation before deleting that program's mode and shortcuts by name. selectMode is
 * shared state: toggleSelection flips it and marks every item, and loadPrograms applies it to each
 * item it rebuilds, so the marking survives reloads.
 */
package com.robot.td.minirobot.ui.fragment.scratch;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.CHBaseScanRecyclerViewFragment;
import com.robot.td.minirobot.model.adapter.CHModelAdapter;
import com.robot.td.minirobot.model.bean.ModelBean;
import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.model.db.bean.ModeBean;
import com.robot.td.minirobot.ui.activity.scratch.WebBlockActivity;
import com.robot.td.minirobot.utils.BitmapUtils;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.Utils;

import java.util.ArrayList;

public class ScratchFragmentProgram extends CHBaseScanRecyclerViewFragment<CHModelAdapter> {
	/**
	 * The selected flag given to each listed item; it starts false.
	 */
	private boolean selectMode;
	private ArrayList<ModelBean> modelList = new ArrayList<ModelBean>();

	@Override
	public void initViews() {
		super.initViews();
		adapter = new CHModelAdapter(getActivity(),modelList,R.layout.ch_model_itemview,layoutManager);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void initData() {
		super.initData();
		// deleteListener is a field initialiser, so it already exists when initData hands it to
		// the adapter.
		adapter.setBtnClickListener(deleteListener);
	}

	private CHModelAdapter.BtnOnClickListener deleteListener = new CHModelAdapter.BtnOnClickListener() {
		@Override
		public void onButtonClick(final int position) {
			// The title is the mode name, used both in the dialog title and as the key for both
			// deletions.
			String modelName = modelList.get(position).getTitle();
			// The dialog is not cancellable, so it closes only through Cancel, which does nothing
			// else, or Confirm.
			new AlertDialog.Builder(activity)
					.setCancelable(false)
					.setTitle(ResUtils.getString(R.string.delete_mode) + modelName)
					.setNegativeButton(ResUtils.getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					})
					.setPositiveButton(ResUtils.getString(R.string.confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The database rows are removed first, then the list entry at the
							// position captured when the button was tapped.
							DBUtils3_0.deleteModeByName(modelName);
							DBUtils3_0.deleteShortcutsByName(modelName);
							modelList.remove(position);
							adapter.notifyDataSetChanged();
							Utils.showToast(R.string.delete_success);
							if(modelList.size() == 0) selectMode = !selectMode;
						}
					})
					.show();
		}
	};

	public void toggleSelection() {
		// With nothing listed, this only shows a toast and leaves selectMode unchanged.
		if(modelList.size() == 0) {
			Utils.showToast(R.string.Non_Default_Model);
			return;
		}
		selectMode = !selectMode;
		for(int i = 0;i < modelList.size();i++) {
			ModelBean mode = modelList.get(i);
			mode.setSelected(selectMode);
		}
		adapter.notifyDataSetChanged();
	}

	private void clearModels() {
		modelList.clear();
	}

	/**
	 * The saved programs: the modes in the database that hold a program (WebBlockActivity saves
	 * them), each shown with its icon string or icon.
	 */
	private void loadPrograms() {
		// Emptied first so each resume rebuilds the list instead of appending to it.
		clearModels();
		for (ModeBean modeBean : DBUtils3_0.getAllModes()) {
			if (modeBean.getProgram() == null) continue;
			// A stored icon string takes priority and is turned into a bitmap. Otherwise the icon
			// resource is used, or 0 when none is stored. Every item gets category 4.
			ModelBean item = modeBean.getIconStr() != null
					? new ModelBean(BitmapUtils.stringToBitmap(modeBean.getIconStr()), modeBean.getName(), 4)
					: new ModelBean(modeBean.getIcon() != null ? modeBean.getIcon() : 0, modeBean.getName(), 4);
			item.setSelected(selectMode);
			modelList.add(item);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * The centred program was tapped: the editor opens it by name from the database.
	 */
	@Override
	public void onItemSelected(int position) {
		Intent intent = new Intent(activity, WebBlockActivity.class);
		intent.putExtra("program_name", modelList.get(position).getTitle());
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on every resume, so a program saved or deleted elsewhere shows.
		loadPrograms();
	}
}
