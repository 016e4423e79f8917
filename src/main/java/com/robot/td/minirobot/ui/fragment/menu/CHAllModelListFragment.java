/*
 * Shows the robot model catalogue as groups of models: one group per entry of the JSON given to
 * newInstance, plus, when control is supported, a leading group 0 that is rebuilt from the local
 * mode database on each resume. The current group appears in two RecyclerViews. One is the base
 * class's carousel, whose selection (setSelectedItem) sets selectedIndex and enables the action
 * buttons supplied by the parent. The other is a five-column grid opened with changeBtn, where a
 * tap scrolls the carousel to that item and switches back. The buttons and the carousel's tap
 * dialog lead to control, programming, build-detail and share screens. Build detail first checks
 * that the 2D or 3D resource is downloaded and current; if not, it asks for confirmation, storage
 * permission and a usable network, then shows a progress dialog. modelGroups, currentGroup and
 * selectedIndex are shared by every handler, and the button views and slider menu are set only by
 * the nine-argument newInstance.
 */
package com.robot.td.minirobot.ui.fragment.menu;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.CHBaseAdapter;
import com.robot.td.minirobot.base.CHBaseScanRecyclerViewFragment;
import com.robot.td.minirobot.model.adapter.CHModelAdapter;
import com.robot.td.minirobot.model.bean.ModelBean;
import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.model.db.bean.ModeBean;
import com.robot.td.minirobot.model.db.bean.ShortcutBean;
import com.robot.td.minirobot.threejs.CHThreejsActivity;
import com.robot.td.minirobot.ui.activity.control.ControlActivity;
import com.robot.td.minirobot.ui.activity.control.edit.EditModelActivity;
import com.robot.td.minirobot.ui.activity.control.edit.SelectModeIconActivity;
import com.robot.td.minirobot.ui.activity.scratch.WebBlockActivity;
import com.robot.td.minirobot.ui.activity.tutorial.ConstructDetailActivity;
import com.robot.td.minirobot.ui.view.CHShowOptionBtnDialog;
import com.robot.td.minirobot.ui.view.CHShowTwoOptionDialog;
import com.robot.td.minirobot.ui.view.CHSimpleDraweeView;
import com.robot.td.minirobot.utils.BitmapUtils;
import com.robot.td.minirobot.utils.CalculateUtils;
import com.robot.td.minirobot.utils.DialogUtils;
import com.robot.td.minirobot.utils.DownLoadUtils;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.NetUtils;
import com.robot.td.minirobot.utils.RVItemDecoration;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.SpUtils;
import com.robot.td.minirobot.utils.Utils;
import com.robot.td.minirobot.widget.player.CHJzvdStdShowShareButton;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部模型列表页面
 */
public class CHAllModelListFragment extends CHBaseScanRecyclerViewFragment<CHModelAdapter> {

    public RecyclerView listRecyclerView;
    public CHModelAdapter listAdapter;

    public CHAllModelListFragment() {
        // The carousel's item-click listener (registered by the base's initData and by
        // showModelGroup): the option dialog for the tapped model
        itemClickListener = new CHBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                super.onItemClick(view, position);
                selectedIndex = position;
                // Indexes modelGroups with the tapped position; this holds because showModelGroup
                // fills the carousel adapter with a copy of exactly this group.
                final ModelBean modelBean = modelGroups.get(currentGroup).get(selectedIndex);
                // && binds tighter than ||, so a model with a subtitle always gets the option
                // dialog; otherwise it needs control support plus either no JSON or a note.
                // Example: an online model with no note and no subtitle skips the dialog and falls
                // through to onDetailClick.
                if (Global.isSupportControl() && (modelBean.hasNoJson() || modelBean.getNote() != null) || modelBean.getSubtitle() != null) {
                    CHShowOptionBtnDialog.showOptionBtnDialog(activity, modelBean, Global.isSupportControl(), new CHShowOptionBtnDialog.OptionBtnClickListener() {
                        @Override
                        public void onControlClick() {
                            // A local mode that is in edit mode (isSelected, set from editMode)
                            // opens the mode editor instead of the control screen.
                            if (modelBean.hasNoJson() && modelBean.isSelected()) {
                                String modelName = modelBean.getTitle();
                                ModeBean mode = DBUtils3_0.queryModeByName(modelName);
                                List<ShortcutBean> shortcuts = DBUtils3_0.queryShortcutsByName(modelName);
                                // Mode and shortcuts are looked up by the model's title and stored
                                // in Global before the editor is started; the extra marks it as
                                // editing an existing mode.
                                Global.setMode(mode);
                                Global.setShortcuts(shortcuts);
                                Intent intent = new Intent(activity, EditModelActivity.class);
                                intent.putExtra("edit_modeling", true);
                                startActivity(intent);
                                // Without this return, onModelAction would also run and open a
                                // second screen.
                                return;
                            }
                            onModelAction(modelBean);
                        }

                        @Override
                        public void onProgramClick() {
                            // Only local modes have database rows to stage in Global; online
                            // models go straight to onModelOpen.
                            if (modelBean.hasNoJson()) {
                                String modelName = modelBean.getTitle();
                                ModeBean mode = DBUtils3_0.queryModeByName(modelName);
                                List<ShortcutBean> shortcuts = DBUtils3_0.queryShortcutsByName(modelName);
                                Global.setMode(mode);
                                Global.setShortcuts(shortcuts);
                            }
                            onModelOpen(modelBean);
                        }

                        @Override
                        public void onBuildClick() {
                            onDetailClick();
                        }

                        @Override
                        public void onShareClick() {
                            CHJzvdStdShowShareButton.showShare(getActivity(), CHJzvdStdShowShareButton.class, modelBean.getSubtitle(), modelBean.getTitle());
                        }
                    });
                    // Returns so that the detail flow below does not also start behind the dialog.
                    return;
                }
                onDetailClick();
            }
        };
    }

    @Override
    public void createView() {
        View root = Utils.inflate(R.layout.ch_fragment_recyclerview_change);
        recyclerView = root.findViewById(R.id.recyclerView);
        listRecyclerView = root.findViewById(R.id.recyclerViewList);
        changeBtn = root.findViewById(R.id.changeBtn);
        rootView = root;
    }

    /**
     * Views owned by the parent screen and injected by the nine-argument newInstance; they stay
     * null with the two-argument factory, yet initData, setSelectedItem and the scroll callbacks
     * use them.
     */
    public ConstraintLayout controlLayout;
    public TextView detailButton;
    public TextView openButton;
    public TextView editButton;
    public TextView shareButton;
    public SimpleDraweeView headerIcon;
    /**
     * Reset to its first item after the mode editor or the icon-based block editor is opened.
     */
    public CHSliderMenuFragment sliderMenu;

    /**
     * Parsed in initViews; it must hold a "Types" array whose entries each hold a "Forms" array.
     */
    public JSONObject jsonData;

    @Bind(R.id.changeBtn)
    public ImageView changeBtn;

    /**
     * One list per catalogue type, with the local group at index 0 when control is supported. The
     * carousel adapter receives a copy, so edits here appear only after showModelGroup runs.
     */
    public ArrayList<ArrayList<ModelBean>> modelGroups = new ArrayList<>();

    public int currentGroup = 0;//当前选中的模型组
    /**
     * Position within the current group; it is written by setSelectedItem and by carousel taps and
     * read by every action handler and download step.
     */
    public int selectedIndex = 0;

    @Override
    public void initData() {
        // listAdapter, used below, is created in initViews, so initViews must have run before this
        // method.
        super.initData();

        changeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches to the grid: the carousel, changeBtn and the action buttons are hidden.
                recyclerView.setVisibility(View.GONE);
                listRecyclerView.setVisibility(View.VISIBLE);
                changeBtn.setVisibility(View.GONE);
                controlLayout.setVisibility(View.GONE);
                // The header icon is hidden only for the local group; INVISIBLE keeps its layout
                // space.
                if (Global.isSupportControl() && currentGroup == 0) {
                    headerIcon.setVisibility(View.INVISIBLE);
                }
            }
        });

        listAdapter.setOnItemClickListener(new CHBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                super.onItemClick(view, position);
                // The grid position equals the carousel position because both adapters are filled
                // from the same group.
                scrollToPositionAndCenter(position);
                recyclerView.setVisibility(View.VISIBLE);
                listRecyclerView.setVisibility(View.GONE);
                changeBtn.setVisibility(View.VISIBLE);
                controlLayout.setVisibility(View.VISIBLE);
                if (Global.isSupportControl() && currentGroup == 0) {
                    headerIcon.setVisibility(View.VISIBLE);
                }
            }
        });

        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDetailClick();
            }
        });

        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModelBean modelBean = modelGroups.get(currentGroup).get(selectedIndex);
                // Models flagged visible open the block editor with no extras; other models stage
                // local-mode data in Global if needed and go through onModelOpen.
                if (modelBean.isVisible()) {
                    Intent intent = new Intent(activity, WebBlockActivity.class);
                    startActivity(intent);
                } else {
                    if (modelBean.hasNoJson()) {
                        String modelName = modelBean.getTitle();
                        ModeBean mode = DBUtils3_0.queryModeByName(modelName);
                        List<ShortcutBean> shortcuts = DBUtils3_0.queryShortcutsByName(modelName);
                        Global.setMode(mode);
                        Global.setShortcuts(shortcuts);
                    }
                    onModelOpen(modelBean);
                }
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModelBean modelBean = modelGroups.get(currentGroup).get(selectedIndex);
                // Visible-flagged models open the icon picker; a local mode in edit mode opens the
                // editor; everything else goes through onModelAction.
                if (modelBean.isVisible()) {
                    Intent intent = new Intent(activity, SelectModeIconActivity.class);
                    startActivity(intent);
                } else {
                    if (modelBean.hasNoJson() && modelBean.isSelected()) {
                        String modelName = modelBean.getTitle();
                        ModeBean mode = DBUtils3_0.queryModeByName(modelName);
                        List<ShortcutBean> shortcuts = DBUtils3_0.queryShortcutsByName(modelName);
                        Global.setMode(mode);
                        Global.setShortcuts(shortcuts);
                        Intent intent = new Intent(activity, EditModelActivity.class);
                        intent.putExtra("edit_modeling", true);
                        startActivity(intent);
                    } else {
                        onModelAction(modelBean);
                    }
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModelBean modelBean = modelGroups.get(currentGroup).get(selectedIndex);
                CHJzvdStdShowShareButton.showShare(getActivity(), CHJzvdStdShowShareButton.class, modelBean.getSubtitle(), modelBean.getTitle());
            }
        });

        // Attaches the delete handler to the adapter the base class built; showModelGroup attaches
        // it again to each replacement adapter.
        adapter.setBtnClickListener(deleteClickListener);
    }

    public final void alignActionButtons(ModelBean model) {
        // Posted so it runs after layout, when getWidth returns measured sizes instead of 0.
        detailButton.post(() -> {
            float gap = CalculateUtils.dp2px(5);
            // Every button is assumed to be as wide as detailButton.
            float btnWidth = detailButton.getWidth();
            ArrayList<TextView> visibleBtns = new ArrayList<>();
            // The order of these calls gives the left-to-right order of the visible buttons.
            collectVisibleView(detailButton, visibleBtns);
            collectVisibleView(openButton, visibleBtns);
            collectVisibleView(editButton, visibleBtns);
            collectVisibleView(shareButton, visibleBtns);
            if (visibleBtns.size() > 0) {
                float groupTotalWidth = visibleBtns.size() * btnWidth;
                float groupTotalGap = (visibleBtns.size() - 1) * gap;
                // Centres the enabled buttons in controlLayout. Example: width 400 px, buttons 80
                // px, gap 10 px, three enabled: 240 + 20 = 260, space 140, startX 70, so the
                // buttons go to x = 70, 160 and 250.
                float space = controlLayout.getWidth() - groupTotalWidth - groupTotalGap;
                float startX = space / 2;
                for (int i = 0; i < visibleBtns.size(); i++) {
                    visibleBtns.get(i).setX(startX + i * (btnWidth + gap));
                }
            }
        });
    }

    public final void collectVisibleView(TextView button, ArrayList<TextView> visibleBtnList) {
        // The enabled flag, set by updateActionButtons, decides visibility; INVISIBLE buttons keep
        // their space but are left out of the positioning.
        if (button.isEnabled()) {
            visibleBtnList.add(button);
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.INVISIBLE);
        }
    }

    public void showModelGroup(int index) {
        // Each group switch builds a fresh carousel adapter over a copy of the group, so the click
        // and delete listeners must be set on it again.
        adapter = new CHModelAdapter(activity, new ArrayList<>(modelGroups.get(index)), R.layout.ch_model_itemview, layoutManager);
        adapter.setBtnClickListener(deleteClickListener);
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        listAdapter.replaceItems(modelGroups.get(index));

        int groupSize = modelGroups.get(index).size();
        // The local group keeps selectedIndex only when it is already the current group (for
        // example after a delete or reload), and otherwise starts at 0. Other groups start near
        // the middle: 5 or more items go to position 2, 3–4 items to 1, 1–2 items to 0, and an
        // empty group does not scroll.
        if (Global.isSupportControl() && index == 0) {
            if (currentGroup == index) {
                scrollToPositionAndCenter(selectedIndex);
            } else {
                scrollToPositionAndCenter(0);
            }
        } else if (groupSize >= 5) {
            scrollToPositionAndCenter(2);
        } else if (groupSize >= 3) {
            scrollToPositionAndCenter(1);
        } else if (groupSize >= 1) {
            scrollToPositionAndCenter(0);
        }

        // The action buttons are shown only while the carousel is shown, and an empty local group
        // hides them.
        if (recyclerView.getVisibility() == View.VISIBLE) {
            if (Global.isSupportControl() && index == 0) {
                controlLayout.setVisibility(groupSize == 0 ? View.GONE : View.VISIBLE);
            } else {
                controlLayout.setVisibility(View.VISIBLE);
            }
        }

        // Updated only after the scroll logic, which compares the new index with the previous
        // group.
        currentGroup = index;
        if (groupSize == 0) {
            // An empty group has no item to select, so every button is disabled here.
            updateActionButtons(null, Global.isSupportControl());
        }
    }

    public void setModelListListener(AllModelListListener listener) {
        modelListListener = listener;
    }

    public interface AllModelListListener {
        /**
         * Called at the end of initViews, once all groups and both adapters exist.
         */
        void onModelsLoaded();
    }

    public AllModelListListener modelListListener;

    /**
     * jsonData is stored on the field rather than in the Bundle; only parentWidth goes into the
     * arguments, where initViews reads it for the grid adapter.
     */
    public static CHAllModelListFragment newInstance(int parentWidth, JSONObject jsonData) {
        CHAllModelListFragment modelListFragment = new CHAllModelListFragment();
        modelListFragment.jsonData = jsonData;
        Bundle args = new Bundle();
        args.putInt("parentWidth", parentWidth);
        modelListFragment.setArguments(args);
        return modelListFragment;
    }

    /**
     * Builds the fragment with the two-argument factory, then injects the parent's views that this
     * class uses but does not inflate.
     */
    public static CHAllModelListFragment newInstance(int parentWidth, JSONObject jsonData, ConstraintLayout controlLayout, TextView detailButton, TextView openButton, TextView editButton, TextView shareButton, SimpleDraweeView headerIcon, CHSliderMenuFragment sliderMenu) {
        CHAllModelListFragment modelListFragment = newInstance(parentWidth, jsonData);
        modelListFragment.controlLayout = controlLayout;
        modelListFragment.detailButton = detailButton;
        modelListFragment.openButton = openButton;
        modelListFragment.editButton = editButton;
        modelListFragment.shareButton = shareButton;
        modelListFragment.headerIcon = headerIcon;
        modelListFragment.sliderMenu = sliderMenu;
        return modelListFragment;
    }

    @Override
    public void onScrollDragging() {
        super.onScrollDragging();
        // Dims the action buttons while the carousel is dragged; setSelectedItem sets the alpha
        // back to 1.
        controlLayout.setAlpha(0.5f);
    }

    @Override
    public void initViews() {
        super.initViews();
        if (Global.isSupportControl()) {
            //预先添加正在使用的模型列表
            currentGroup = 1;
            modelGroups.add(new ArrayList<>());
        }

        //加载在线的模型列表
        try {
            // A JSONException stops all parsing: groups already added stay, and the group being
            // built is dropped, because it is added only after its inner loop finishes.
            JSONArray typesArray = jsonData.getJSONArray("Types");
            for (int i = 0; i < typesArray.length(); i++) {
                JSONObject typeObject = typesArray.getJSONObject(i);
                JSONArray groupArray = typeObject.getJSONArray("Forms");
                ArrayList<ModelBean> group = new ArrayList<>();
                for (int j = 0; j < groupArray.length(); j++) {
                    JSONObject modelObject = groupArray.getJSONObject(j);
                    // getString throws if a key is missing, so every form entry must carry all
                    // nine keys.
                    String imageUrl = modelObject.getString("IconUrl");
                    String modelName = modelObject.getString("Name");
                    String constructTag = modelObject.getString("UpdateTime");
                    String constructName = modelObject.getString("ProductFormId");
                    String video = modelObject.getString("VideoUrl");
                    String manual2dforandroid = modelObject.getString("Manual2dUrl");
                    String control = modelObject.getString("ControlUrl");
                    String scratch = modelObject.getString("ScratchUrl");
                    String manual3dforandroid = modelObject.getString("Manual3dForAndroidUrl");

                    // The raw modelObject is kept alongside the extracted fields.
                    ModelBean modelBean = new ModelBean(imageUrl,
                            modelName,
                            constructTag,
                            constructName,
                            video,
                            manual2dforandroid,
                            control,
                            scratch,
                            manual3dforandroid,
                            modelObject);
                    group.add(modelBean);
                }
                modelGroups.add(group);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A negative spacing makes the carousel items overlap by 16 dp.
        layoutManager.setItemSpace(CalculateUtils.dp2px(-16));
        adapter = new CHModelAdapter(activity, new ArrayList<>(modelGroups.get(currentGroup)), R.layout.ch_model_itemview, layoutManager);
        recyclerView.setAdapter(adapter);

        // The grid adapter receives parentWidth, or 0 when no arguments are set.
        listAdapter = new CHModelAdapter(activity, new ArrayList<>(modelGroups.get(currentGroup)), R.layout.ch_model_itemview, getArguments() != null ? getArguments().getInt("parentWidth") : 0);
        listRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        // Horizontal spacing is 1% of the screen's long side; for example, 1920 px gives 19 px on
        // each side.
        listRecyclerView.addItemDecoration(new RVItemDecoration((int) (Global.getRealLongSide() * 0.01), 0, (int) (Global.getRealLongSide() * 0.01), 0));
        listRecyclerView.setAdapter(listAdapter);

        if (modelListListener != null) {
            modelListListener.onModelsLoaded();
        }
    }

    /**
     * position comes from the carousel's delete button. On confirm, the mode and its shortcuts are
     * deleted from the database by name, the entry is removed, and showModelGroup rebuilds the
     * adapter. When one entry is left, editMode is flipped.
     */
    public CHModelAdapter.BtnOnClickListener deleteClickListener = new CHModelAdapter.BtnOnClickListener() {
        @Override
        public void onButtonClick(final int position) {
            final String modeName = modelGroups.get(currentGroup).get(position).getTitle();
            new android.support.v7.app.AlertDialog.Builder(activity).setCancelable(false).setTitle(ResUtils.getString(R.string.delete_mode) + modeName).setNegativeButton(ResUtils.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).setPositiveButton(ResUtils.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DBUtils3_0.deleteModeByName(modeName);
                    DBUtils3_0.deleteShortcutsByName(modeName);
                    modelGroups.get(currentGroup).remove(position);
                    showModelGroup(currentGroup);
                    Utils.showToast(R.string.delete_success);
                    if (modelGroups.get(currentGroup).size() == 1) {
                        editMode = !editMode;
                    }
                }
            }).show();
        }
    };

    public void toggleEditMode() {
        // Works only on group 0. A size of 1 means only the new-built tile added first by
        // reloadModelList is left, so there is nothing to edit.
        ArrayList<ModelBean> modelGroup = modelGroups.get(0);
        if (modelGroup.size() == 1) {
            Utils.showToast(R.string.Non_Default_Model);
            return;
        }
        editMode = !editMode;
        // Starts at 1 so the new-built tile is never marked selected.
        for (int i = 1; i < modelGroup.size(); i++) {
            modelGroup.get(i).setSelected(editMode);
        }
        adapter.notifyDataSetChanged();

        // postCenterUpdate is called after the data-set change so the base class can update its
        // centre position.
        postCenterUpdate();
    }

    public void openConstructDetail() {
        ModelBean modelBean = modelGroups.get(currentGroup).get(selectedIndex);
        Intent intent = new Intent(activity, ConstructDetailActivity.class);
        // The selected index is passed as well, along with the model's getUrl as the file name; a
        // null note is sent as an empty string.
        intent.putExtra("construct_detail", selectedIndex);
        intent.putExtra("FileName", modelBean.getUrl());
        intent.putExtra("ModelName", modelBean.getTitle());
        intent.putExtra("ControlOption", modelBean.getNote() == null ? "" : modelBean.getNote());
        startActivity(intent);
    }

    public void openThreejsViewer() {
        ModelBean modelBean = modelGroups.get(currentGroup).get(selectedIndex);
        Intent intent = new Intent(activity, CHThreejsActivity.class);
        // The viewer URL is on the local host and built from getUrl with a .zip suffix; it matches
        // the name under which performDownload stores the resource.
        intent.putExtra("ModelUrl", "http://localhost:8080/" + modelBean.getUrl() + ".zip");
        startActivity(intent);
    }

    public final void openWebBlockActivity(ModelBean modelBean) {
        Intent intent = new Intent(activity, WebBlockActivity.class);
        intent.putExtra("program_name", modelBean.getTitle());
        // Online models also pass their default program (getExtra) and its update time; local
        // modes pass only the name.
        if (!modelBean.hasNoJson()) {
            intent.putExtra("DEFAULT_PROGRAM", modelBean.getExtra());
            intent.putExtra("Update_Time", modelBean.getTag());
        }
        activity.startActivity(intent);
    }

    public final void prepareEditModel(ModelBean modelBean) {
        // Needs Global.getMode() to be non-null; it gets the model's description as its icon
        // string before the editor opens.
        Global.getMode().setIconStr(modelBean.getDescription());
        startActivity(new Intent(activity, EditModelActivity.class));
        sliderMenu.selectMenuItem(0);
    }

    public final void openWebBlockWithIcon(ModelBean modelBean) {
        Intent intent = new Intent(activity, WebBlockActivity.class);
        intent.putExtra("program_icon", modelBean.getDescription());
        startActivity(intent);
        sliderMenu.selectMenuItem(0);
    }

    public final void openControlScreen(ModelBean modelBean) {
        Intent intent = new Intent(activity, ControlActivity.class);
        intent.putExtra("model_name", modelBean.getTitle());
        if (!modelBean.hasNoJson()) {
            // Online models pass their default control layout (getNote) and update time; local
            // modes pass only the name.
            intent.putExtra("DEFAULT_MODEL", modelBean.getNote());
            intent.putExtra("Update_Time", modelBean.getTag());
        }
        startActivity(intent);
    }

    public final void reloadModelList() {
        // Rebuilds group 0 in place: the new-built tile first, then one entry per mode stored in
        // the database.
        ArrayList<ModelBean> group = modelGroups.get(0);
        group.clear();
        group.add(new ModelBean(R.drawable.new_built, ResUtils.getString(R.string.new_built), true));
        List<ModeBean> modeList = DBUtils3_0.getAllModes();
        for (int i = 0; i < modeList.size(); i++) {
            ModeBean mode = modeList.get(i);
            String modeName = mode.getName();
            ModelBean modelBean;
            // Icon source: a null icon string uses the mode's own icon, a string starting with
            // "http" is loaded as a URL, and any other string is decoded into a bitmap.
            if (mode.getIconStr() == null) {
                modelBean = new ModelBean(mode.getIcon(), modeName, 3);
            } else if (mode.getIconStr().startsWith("http")) {
                modelBean = new ModelBean(mode.getIconStr(), modeName, 3, null);
            } else {
                modelBean = new ModelBean(BitmapUtils.stringToBitmap(mode.getIconStr()), modeName, 3);
            }
            // Applies the current editMode to the rebuilt entries so the edit state survives a
            // resume.
            modelBean.setSelected(editMode);
            group.add(modelBean);
        }
        // Refreshes the carousel only when group 0 is on screen; otherwise the new list appears
        // the next time showModelGroup(0) runs.
        if (currentGroup == 0) {
            showModelGroup(currentGroup);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so modes created or deleted in the editor screens show up when the
        // user returns.
        if (Global.isSupportControl()) {
            reloadModelList();
        }
    }

    public final void updateActionButtons(ModelBean model, boolean controlEnabled) {
        if (model != null) {
            // Enables all four first, then disables per case. A local mode loses detail and share.
            // An online model loses open and edit when control is unsupported or it has no note,
            // and loses share when it has no subtitle. Example: an online model with a note but no
            // subtitle, with control supported, leaves three buttons to centre.
            enableViews(detailButton, openButton, editButton, shareButton);
            if (model == null || model.hasNoJson()) {
                disableViews(detailButton, shareButton);
            } else {
                if (!controlEnabled) {
                    disableViews(openButton, editButton);
                } else if (model.getNote() == null) {
                    disableViews(openButton, editButton);
                }
                if (model.getSubtitle() == null) {
                    disableViews(shareButton);
                }
            }
        } else {
            // With no model, all four are disabled, so alignActionButtons positions nothing.
            disableViews(detailButton, openButton, editButton, shareButton);
        }
        alignActionButtons(model);
    }

    /**
     * Shared by toggleEditMode, reloadModelList and the delete handler; carousel entries read it
     * through isSelected.
     */
    public boolean editMode = false;

    public final void enableViews(TextView... views) {
        for (TextView view : views) {
            // The enabled flag is what collectVisibleView later uses to show or hide the button;
            // alpha only dims it.
            view.setEnabled(true);
            view.setAlpha(1.0f);
        }
    }

    public final void disableViews(TextView... views) {
        for (TextView view : views) {
            view.setEnabled(false);
            view.setAlpha(0.5f);
        }
    }

    public void onModelAction(ModelBean modelBean) {
        // A local mode opens the control screen directly. An online model with a note asks control
        // (left) or edit (right). An online model without a note goes straight to edit.
        if (modelBean.hasNoJson()) {
            openControlScreen(modelBean);
        } else if (modelBean.getNote() != null) {
            CHShowTwoOptionDialog.showTwoOptionDialog(activity, 1, new CHShowTwoOptionDialog.LeftBtnOrRightBtnClickListener() {
                @Override
                public void onLeftClick() {
                    openControlScreen(modelBean);
                }

                @Override
                public void onRightClick() {
                    prepareEditModel(modelBean);
                }
            });
        } else {
            prepareEditModel(modelBean);
        }
    }

    public void onModelOpen(ModelBean modelBean) {
        // A local mode opens its saved program. An online model with a default program (getExtra)
        // asks default program (left) or icon-only editor (right). Without one it opens the
        // icon-only editor.
        if (modelBean.hasNoJson()) {
            openWebBlockActivity(modelBean);
        } else {
            if (modelBean.getExtra() != null) {
                CHShowTwoOptionDialog.showTwoOptionDialog(activity, 1, new CHShowTwoOptionDialog.LeftBtnOrRightBtnClickListener() {
                    @Override
                    public void onLeftClick() {
                        openWebBlockActivity(modelBean);
                    }

                    @Override
                    public void onRightClick() {
                        openWebBlockWithIcon(modelBean);
                    }
                });
            } else {
                openWebBlockWithIcon(modelBean);
            }
        }
    }

    public void onDetailClick() {
        ModelBean model = modelGroups.get(currentGroup).get(selectedIndex);
        // getIconUrl is the 2D download source and getBrief the 3D one (see performDownload). With
        // both, dialog type 0 chooses 2D (left) or 3D (right); with one, that one opens; with
        // neither, a coming-soon dialog is shown.
        if (model.getIconUrl() != null && model.getBrief() != null) {
            CHShowTwoOptionDialog.showTwoOptionDialog(activity, 0, new CHShowTwoOptionDialog.LeftBtnOrRightBtnClickListener() {
                @Override
                public void onLeftClick() {
                    checkAndOpenModel(model, false);
                }

                @Override
                public void onRightClick() {
                    checkAndOpenModel(model, true);
                }
            });
        } else if (model.getIconUrl() != null) {
            checkAndOpenModel(model, false);
        } else if (model.getBrief() != null) {
            checkAndOpenModel(model, true);
        } else {
            DialogUtils.showGeneralDialogById(activity, R.string.coming_soon);
        }
    }

    public void checkAndOpenModel(ModelBean model, boolean is3d) {
        String constructName = model.getUrl();
        // A missing resource gives a download prompt with no skip option, since there is nothing
        // to open.
        if (!DownLoadUtils.isResourceReady(constructName, is3d)) {
            showDownloadConfirm(R.string.download_construct, false, is3d);
        } else {//假如存在,则判断版本号是否一致,一致直接跳转,不一致的话提示是否更新
            // This key must match the one performDownload writes on success. 2D and 3D versions
            // are tracked separately.
            String savedVersionKey = constructName + (is3d ? "_Version_3d" : "_Version");
            String savedVersion = SpUtils.getStringValue(savedVersionKey);
            // A missing saved version counts as a mismatch. Example: saved version "A" with tag
            // "B" leads to the re-download prompt, and Skip opens the old copy.
            if (savedVersion != null && savedVersion.equals(model.getTag())) {
                if (is3d) {
                    openThreejsViewer();
                } else {
                    openConstructDetail();
                }

            } else {
                showDownloadConfirm(R.string.download_again, true, is3d);
            }
        }
    }

    public final void showDownloadConfirm(int messageRes, final boolean showSkip, final boolean is3d) {
        //下载之前先清掉Fresco缓存
        if (showSkip && !is3d) {
            // Only a 2D re-download clears Fresco's in-memory and disk caches.
            Fresco.getImagePipeline().clearCaches();
        }
        //弹出需要下载的提示框
        new android.app.AlertDialog.Builder(activity).setTitle(messageRes).setCancelable(false).setNegativeButton(showSkip ? R.string.Skip : R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Skip opens the existing resource; Cancel (first download) just closes the
                // dialog.
                if (showSkip) {
                    if (is3d) {
                        openThreejsViewer();
                    } else {
                        openConstructDetail();
                    }
                }
            }
        }).setPositiveButton(R.string.download_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Downloading needs external storage read and write; if either is refused, a toast
                // is shown and nothing is downloaded.
                AndPermission.with(activity).runtime().permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        checkNetworkAndDownload(is3d);
                    }
                }).onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        Utils.showToast(R.string.download_failed_permission_granted);
                    }
                }).start();
            }
        }).show();
    }

    public final void checkNetworkAndDownload(final boolean is3d) {
        NetUtils.NetState netState = NetUtils.getNetState();
        // On Wi-Fi, the download starts unless the Wi-Fi is reported unusable, in which case the
        // user is offered the Wi-Fi settings. On mobile data, the user must confirm. With no
        // network, only Wi-Fi settings are offered.
        if (netState == NetUtils.NetState.NET_WIFI) {
            if (NetUtils.isWifiUnavailable()) {
                new android.app.AlertDialog.Builder(activity).setTitle(R.string.wifi_not_available).setCancelable(false).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.showToast(R.string.wifi_not_available);
                    }
                }).setPositiveButton(R.string.go_to_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NetUtils.openWifiSettings();
                    }
                }).show();
            } else {
                downloadModel(is3d);
            }
        } else if (netState == NetUtils.NetState.NET_MOBILE) {
            new android.app.AlertDialog.Builder(activity).setTitle(R.string.no_wifi).setCancelable(false).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).setPositiveButton(R.string.still_download, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    downloadModel(is3d);
                }
            }).show();
        } else {
            new android.app.AlertDialog.Builder(activity).setTitle(R.string.no_network).setCancelable(false).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).setPositiveButton(R.string.open_the_wifi, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NetUtils.openWifiSettings();
                }
            }).show();
        }
    }

    public final void downloadModel(final boolean is3d) {
        final ModelBean model = modelGroups.get(currentGroup).get(selectedIndex);
        // Any existing copy is deleted first, so a failed download leaves no resource and the next
        // attempt shows the first-download prompt.
        DownLoadUtils.deleteResource(model.getUrl(), is3d);
        DialogUtils.showFullScreenDialog(activity, new DialogUtils.CallBack() {
            @Override
            public void onDialogCreated(Dialog dialog, ViewGroup contentParent) {
                View rootView = LayoutInflater.from(getContext()).inflate(R.layout.ch_build_download, contentParent);
                // performDownload's callbacks use progressBar and downloadDialog, which are
                // assigned only inside this callback.
                progressBar = rootView.findViewById(R.id.progesss1);
                CHSimpleDraweeView simpleDraweeView = rootView.findViewById(R.id.iv_model);
                if (model.getDescription() != null) {
                    simpleDraweeView.setImageUrlStr(model.getDescription());
                }
                downloadDialog = dialog;
                dialog.setCancelable(false);
                dialog.show();
            }
        });
        // Passes the model captured above, so the download is not affected by a later change of
        // selectedIndex.
        performDownload(model, is3d);
    }

    public Dialog downloadDialog;
    public ProgressBar progressBar;

    @Override
    public void setSelectedItem(View selectedItem, int selectedIndex) {
        // Records the selection for the action handlers and refreshes the buttons; an empty group
        // passes null, so all buttons are disabled.
        super.setSelectedItem(selectedItem, selectedIndex);
        this.selectedIndex = selectedIndex;
        controlLayout.setAlpha(1);
        updateActionButtons(modelGroups.get(currentGroup).size() > 0 ? modelGroups.get(currentGroup).get(selectedIndex) : null, Global.isSupportControl());
    }

    public final void performDownload(final ModelBean model, final boolean is3d) {
        final String constructName = model.getUrl();
        final String constructVersion = model.getTag();
        // Downloads from the 3D source (getBrief) or the 2D source (getIconUrl) and stores it
        // under getUrl.
        DownLoadUtils.downloadByHttp(is3d ? model.getBrief() : model.getIconUrl(), constructName, is3d, new DownLoadUtils.CallBackForHTTP() {
            @Override
            public void onSuccess() {
                downloadDialog.dismiss();
                if (is3d) {
                    openThreejsViewer();
                } else {
                    openConstructDetail();
                }
                // The version is saved only on success, so after a failure checkAndOpenModel
                // prompts again.
                SpUtils.putString(constructName + (is3d ? "_Version_3d" : "_Version"), constructVersion);
            }

            @Override
            public void onProgress(int progress) {
                progressBar.setProgress(progress);
            }

            @Override
            public void onError(Exception e) {
                onDownloadFailed();
            }
        });
    }

    public final void onDownloadFailed() {
        // Closes the progress dialog that downloadModel set up.
        downloadDialog.dismiss();
        Utils.showToast(R.string.download_failed);
    }

}
