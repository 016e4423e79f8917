/*
 * Runs the main menu screen. It picks the current kit's model from saved preferences, shows or
 * hides menu buttons according to model data, app variant and language, and hosts a model list
 * fragment beside a sliding tab menu. On setup it unpacks bundled scratch resources once per app
 * version, asks a server whether a newer version exists, and requests audio and storage
 * permissions one after another. Layout-dependent work is posted so it runs after measuring. Once
 * the fragment reports its models loaded, tabs are built from the model's Types array, and each
 * tab pick tells the fragment which group to show. QR scan results and back presses are also
 * handled here.
 */
package com.robot.td.minirobot.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.jzvd.Jzvd;

import com.facebook.drawee.view.SimpleDraweeView;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.model.bean.CHMenuBean;
import com.robot.td.minirobot.model.bean.ModelBean;
import com.robot.td.minirobot.ui.activity.ai.CHAIActivity;
import com.robot.td.minirobot.ui.activity.bg.CHBGSlideMenuActivity;
import com.robot.td.minirobot.ui.activity.qrcode.CHQRCodeScanActivity;
import com.robot.td.minirobot.ui.activity.scratch.CHBlocklyPracticeActivity;
import com.robot.td.minirobot.ui.activity.setting.CHFirstExternalActivity;
import com.robot.td.minirobot.ui.activity.setting.CHKitsSelectActivity;
import com.robot.td.minirobot.ui.activity.setting.CHSettingActivity;
import com.robot.td.minirobot.ui.activity.tutorial.CHTeachListActivity;
import com.robot.td.minirobot.ui.activity.tutorial.CHTeachingVideoActivity;
import com.robot.td.minirobot.ui.fragment.menu.CHAllModelListFragment;
import com.robot.td.minirobot.ui.view.FontTextView;
import com.robot.td.minirobot.utils.CalculateUtils;
import com.robot.td.minirobot.utils.DialogUtils;
import com.robot.td.minirobot.utils.DownLoadUtils;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.LangUtils;
import com.robot.td.minirobot.utils.PermissionUtils;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.SpUtils;
import com.robot.td.minirobot.utils.Utils;
import com.robot.td.minirobot.utils.http.CHBaseCallback;
import com.robot.td.minirobot.utils.http.CHOkHttpHelper;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CHAllMenuActivity extends CHBGSlideMenuActivity {

    /**
     * Created inside the posted task in initWindow, so it stays null until that task runs. The
     * edit button, tab selection and loadMenuTypes all go through it or through the callback it
     * fires.
     */
    public CHAllModelListFragment modelListFragment;

    /**
     * Set in initWindow from the saved kit id and the model id stored under that kit id. Its JSON
     * supplies TariffId, the Types tabs and the fragment's data.
     */
    public ModelBean currentModel = null;

    @Bind(R.id.qrCodeBtn)
    public SimpleDraweeView mQRCodeBtn;

    @Bind(R.id.courseBtn)
    public ConstraintLayout mCourseBtn;

    @Bind(R.id.teachBtn)
    public ConstraintLayout mTeachBtn;

    @Bind(R.id.teachBtnIcon)
    public SimpleDraweeView teachBtnIcon;

    @Bind(R.id.problemText)
    public FontTextView problemText;

    @Bind(R.id.quickStartBtn)
    public ConstraintLayout mQuickStartBtn;

    @Bind(R.id.aiBtn)
    public ConstraintLayout mAIBtn;

    @Bind(R.id.switchingkitBtn)
    public ConstraintLayout mSwitchingkitBtn;

    @Bind(R.id.menuBG)
    public FrameLayout menuBG;

    @Bind(R.id.operationBG)
    public ConstraintLayout operationBG;

    @Bind(R.id.buildBtn)
    public TextView buildBtn;

    @Bind(R.id.programBtn)
    public TextView programBtn;

    @Bind(R.id.controlBtn)
    public TextView controlBtn;

    @Bind(R.id.videoBtn)
    public TextView videoBtn;

    /**
     * Taken from the current model's TariffId and passed to the course and setting screens. It
     * stays null when the model has no TariffId.
     */
    public String tariffId;

    public CHAllMenuActivity() {
        super(R.layout.ch_activity_all_menu);
    }

    @Override
    public void initViews() {
        super.initViews();
        // The version name is stored under scratch_resource only after a successful unzip. So the
        // raw archive is unpacked on first run and again after every version change, and an unzip
        // that failed is tried again on the next start.
        if (!SpUtils.getString("scratch_resource","").equals(Utils.getVersionName())) {
            DownLoadUtils.unzipFromStream(getApplicationContext(), getResources().openRawResource(R.raw.scratch_resource), "scratch_resource", new DownLoadUtils.UnZipCallBack() {
                @Override
                public void onUnzipped(Boolean executed) {
                    if (executed) {
                        SpUtils.putString("scratch_resource",Utils.getVersionName());
                    }
                }
            });

        }

        fetchAppUpdateInfo();

        loadNews(false);

        // The language-change tip shows at most once, because the flag is cleared right after
        // being read, whether or not it was set.
        if(SpUtils.getBoolean("CHANGE_LANG_TIP",false)){
            DialogUtils.showGeneralDialogById(this, R.string.CHANGE_LANG_TIP);
        }
        SpUtils.putBoolean("CHANGE_LANG_TIP",false);
    }

    @Override
    public void initData() {
        super.initData();

        // Add Listeners
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls into the fragment created in initWindow's posted task, which owns the edit
                // mode state.
                modelListFragment.toggleEditMode();
            }
        });

        mCourseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CHAllMenuActivity.this, CHTeachingVideoActivity.class);
                // The course button is made visible only when tariffId is non-empty, so this extra
                // normally carries a real id.
                intent.putExtra("TariffId", tariffId);
                startActivity(intent);
            }
        });
        mTeachBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CHAllMenuActivity.this, CHTeachListActivity.class);
                startActivity(intent);
            }
        });
        mQuickStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CHAllMenuActivity.this, CHBlocklyPracticeActivity.class);
                startActivity(intent);
            }
        });
        mAIBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CHAllMenuActivity.this, CHAIActivity.class);
                startActivity(intent);
            }
        });
        mSwitchingkitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Variants 2, 4 and 6 go straight to the external-kit screen instead of the kit
                // selector.
                boolean onlySupportExternal = Global.getAppVariant() == 4 || Global.getAppVariant() == 2 || Global.getAppVariant() == 6;

                // Picks the destination from the variant check just above.
                Intent intent = new Intent(CHAllMenuActivity.this, onlySupportExternal ? CHFirstExternalActivity.class : CHKitsSelectActivity.class);
                startActivity(intent);
            }
        });

        // Starts the permission chain at step 1. Every later step is driven by
        // onRequestPermissionsResult or by a step that finds its permission already granted.
        requestPermissionsInSequence();
    }

    @Override
    public void initWindow() {
        super.initWindow();

        MyApplication myApp = MyApplication.getInstance();
        String currentKitId = SpUtils.getString("AppKitType", "");
        // The saved kit id is looked up in the app's model list, and that index selects the kit's
        // list of specification models.
        ArrayList<ModelBean> models = myApp.specificationLists.get(myApp.indexOfModelById(currentKitId, myApp.models));

        // With several models, the model id saved under the kit id picks one of them. With a
        // single model, that model is used without a lookup.
        if (models.size() > 1) {
            currentModel = models.get(myApp.indexOfModelById(SpUtils.getString(currentKitId, ""), models));
        } else {
            currentModel = models.get(0);
        }

        // Posted so it runs after layout. Before that, backButton's Y and height and the frame's
        // width are still 0.
        contentFrameLayout.post(new Runnable() {
            @Override
            public void run() {
                // Twice the back button's Y plus its height gives the top bar height, with equal
                // space above and below the button. For example, Y 20 and height 60 give 100.
                float totalHeight = backButton.getY() * 2 + backButton.getHeight();

                // The frame starts at half the bar height. Its height is the screen height minus
                // the full bar, for example 1080 - 100 = 980.
                contentFrameLayout.setY(totalHeight / 2);
                contentFrameLayout.getLayoutParams().height = (int) (Global.getScreenHeight() - totalHeight);

                // The fragment receives the measured frame width, the model JSON, and the bottom
                // controls, edit button and slider it updates.
                modelListFragment = CHAllModelListFragment.newInstance(contentFrameLayout.getWidth(), currentModel.getJson(), operationBG, buildBtn, programBtn, controlBtn, videoBtn, editButton, sliderFragment);
                modelListFragment.setModelListListener(new CHAllModelListFragment.AllModelListListener() {
                    @Override
                    public void onModelsLoaded() {
                        // Tabs are built only once the fragment has its models, so a tab selection
                        // always has groups to show.
                        loadMenuTypes();
                    }
                });

                // commitAllowingStateLoss lets the transaction go through even if the activity
                // state was already saved by the time the posted task runs.
                getSupportFragmentManager().beginTransaction().replace(R.id.contentFrameLayout, modelListFragment).commitAllowingStateLoss();

                menuBG.getLayoutParams().height = (int) totalHeight;
                menuBG.setVisibility(View.VISIBLE);
                // Places operationBG from screen height H and bar height b as H - 0.08H - (0.2H -
                // b)/2 minus half its own height. With H 1000 and b 100, that is 1000 - 80 - 50 =
                // 870, less half the view's height.
                operationBG.setY((float) (Global.getScreenHeight() - 0.1 * 0.8 * Global.getScreenHeight() - (Global.getScreenHeight() - 0.8 * Global.getScreenHeight() - menuBG.getLayoutParams().height) * 0.5 - operationBG.getHeight() / 2));
            }
        });

        // 设置初始视图
        if (!currentModel.getJson().isNull("TariffId")) {
            // If reading TariffId throws, the exception is printed and the course button keeps its
            // layout visibility.
            try {
                tariffId = currentModel.getJson().getString("TariffId");

                if (tariffId.length() > 0) {
                    mCourseBtn.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The teach button appears only when the kit has at least one video in the app's video
        // map. A missing map entry counts as no videos.
        int videoCount = 0;
        ArrayList<ModelBean> videos = myApp.videoMap.get(currentKitId);
        if (videos != null && videos.size() > 0) {
            videoCount = videos.size();
        }

        if (videoCount > 0) {
            mTeachBtn.setVisibility(View.VISIBLE);
        }

        // Quick start needs both control support and language type 1.
        if(Global.isSupportControl() && LangUtils.getLanguageType() ==1){
            mQuickStartBtn.setVisibility(View.VISIBLE);
        }

        mSwitchingkitBtn.setVisibility(View.VISIBLE);

        // Without control support, the kit button and the message button both shift right by 10
        // dp. This is posted so their laid-out X is known first.
        if (!Global.isSupportControl()) {
            mSwitchingkitBtn.post(new Runnable() {
                @Override
                public void run() {
                    mSwitchingkitBtn.setX(mSwitchingkitBtn.getX() + CalculateUtils.dp2px(10));
                    messageButton.setX(messageButton.getX() + CalculateUtils.dp2px(10));
                }
            });
        }

        // These images and backgrounds are set on every start, whatever the variant.
        backButton.setActualImageResource(R.drawable.setting_edu);
        mCourseBtn.setBackgroundResource(R.drawable.menu_unselect_edu);
        mSwitchingkitBtn.setBackgroundResource(R.drawable.menu_unselect_edu);
        mQRCodeBtn.setActualImageResource(R.drawable.icon_scan_edu);
        // The scan icon is shown only for variant 5.
        if(Global.getAppVariant()==5){
            messageButton.setVisibility(View.VISIBLE);
            messageButton.setActualImageResource(R.drawable.icon_scan_edu);
        }
        // Variants 2 and 4 swap the teach button's icon and text.
        if (Global.getAppVariant() == 2 || Global.getAppVariant() == 4) {
            teachBtnIcon.setImageResource(R.drawable.icon_teach);
            problemText.setText(R.string.menu_course);
        }
    }

    /**
     * Reads rows[0].Version and compares it with the installed version part by part, each dotted
     * part as a number (a missing part counts as 0). Bad JSON, an empty rows array or a part that
     * is not a number is swallowed, and no dialog appears.
     */
    public final void checkForUpdate(String info) {
        try {
            JSONObject jsonObject = new JSONObject(info);
            JSONArray jsonArr = jsonObject.getJSONArray("rows");
            JSONObject firstRow = jsonArr.getJSONObject(0);

            String currentVersion = Utils.getVersionName();
            final String newVersion = firstRow.getString("Version");
            String[] currentParts = currentVersion.split("\\.");
            String[] newParts = newVersion.split("\\.");
            int diff = 0;
            // The loop stops at the first part that differs. For 1.2 against 1.10, part 0 gives 0
            // and part 1 gives 2 - 10 = -8, so an update is offered. For 1.2 against 1.2.0, the
            // extra part counts as 0 and no dialog appears.
            for (int i = 0; diff == 0 && i < Math.max(currentParts.length, newParts.length); i++) {
                diff = (i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0)
                        - (i < newParts.length ? Integer.parseInt(newParts[i]) : 0);
            }
            // A negative diff means the installed version is older than the server's.
            if (diff < 0) {
                DialogUtils.showSelectDialog(CHAllMenuActivity.this, ResUtils.getString(R.string.app_update) + "\n" + currentVersion + " ==> " + newVersion,
                        ResUtils.getString(R.string.cancel), ResUtils.getString(R.string.ok), new DialogUtils.onSelectCallBack() {
                            @Override
                            public void onSelected(Dialog dialog, boolean isLeft) {
                                // Only the right-hand OK button acts; the left cancel choice does
                                // nothing here.
                                if (!isLeft) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));

                                    PackageManager pm = getPackageManager();
                                    // Checks for any activity that can open the store URL, so
                                    // startActivity runs only when at least one exists; otherwise
                                    // a toast explains why nothing opens.
                                    List<ResolveInfo> lists = pm.queryIntentActivities(intent, 0);

                                    if (lists.size() > 0) {
                                        startActivity(intent);
                                    }else{
                                        Utils.showToast(R.string.no_browser);
                                    }
                                }
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by fetchAppUpdateInfo before the request goes out, and read when the user accepts the
     * update dialog.
     */
    public String storeUrl;

    /**
     * Picks the store URL by language, then overrides it and the app name for variants 1 to 3.
     * The app name tells the server which record to return.
     */
    public void fetchAppUpdateInfo() {
        // Language type 2 gets the Play store link; any other type gets the other store link.
        if(LangUtils.getLanguageType()==2){
            storeUrl = "https://play.google.com/store/apps/details?id=com.example.RobotMake";
        }else{
            storeUrl = "https://a.app.qq.com/o/simple.jsp?pkgname=com.example.RobotMake";
        }

        String applicationName = "RobotMake_Android";

        if (Global.getAppVariant() == 1) {
            applicationName = "SuperBot_Android";
            storeUrl = "https://a.app.qq.com/o/simple.jsp?pkgname=com.example.superRobot";
        } else if (Global.getAppVariant() == 2) {
            applicationName = "RobotMake_Overseas_Android";
            storeUrl = "https://play.google.com/store/apps/details?id=com.example.RobotMake_Overseas";
        }else if (Global.getAppVariant() == 3) {
            applicationName = "GradeExamination_Android";
            storeUrl = "https://a.app.qq.com/o/simple.jsp?pkgname=com.example.GradeExamination";
        }

        final HashMap<String, String> params = new HashMap<>();
        // The server picks its version record by this name.
        params.put("appname", applicationName);

        // A timeout on the main URL retries once on the backup URL with the same params. Other
        // failures, and a failed retry, show nothing.
        CHOkHttpHelper.getInstance().getRequest(CHOkHttpHelper.applicationUrl, params, new CHBaseCallback() {
            @Override
            public void onFailure(IOException e) {
                if (e instanceof SocketTimeoutException) {
                    CHOkHttpHelper.getInstance().getRequest(CHOkHttpHelper.backupApplicationUrl, params, new CHBaseCallback() {
                        @Override
                        public void onFailure(IOException e) {
                        }

                        @Override
                        public void onResponse(String response) {
                            checkForUpdate(response);
                        }
                    });
                }
            }

            @Override
            public void onResponse(String response) {
                checkForUpdate(response);
            }
        });
    }

    @Override
    public void goBack() {
        // The back button opens settings and passes tariffId along.
        Intent intent = new Intent(CHAllMenuActivity.this, CHSettingActivity.class);
        intent.putExtra("TariffId", tariffId);
        startActivity(intent);
    }

    @Override
    public void checkMessages() {
        // The message button starts the QR scan once camera permission is granted; if it is
        // denied, only a toast appears.
        AndPermission.with(CHAllMenuActivity.this).runtime().permission(Manifest.permission.CAMERA).onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                // 配置好了权限
                Intent intent = new Intent(CHAllMenuActivity.this, CHQRCodeScanActivity.class);
                // The scan result comes back through onActivityResult.
                startActivityForResult(intent, CHQRCodeScanActivity.scanRequestCode);
            }
        }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                Utils.showToast(R.string.no_permission);
            }
        }).start();
    }

    @Override
    public void updateBackground() {
        super.updateBackground();

        int[] menuBGRes = {R.drawable.bg_menu_0, R.drawable.bg_menu_1, R.drawable.bg_menu_2, R.drawable.bg_menu_3 ,R.drawable.bg_menu_4, R.drawable.bg_menu_5, R.drawable.bg_menu_6};
        // Theme_Color indexes the seven menu backgrounds, so it must stay within 0 to 6. The
        // default 0 picks bg_menu_0.
        menuBG.setBackgroundResource(menuBGRes[SpUtils.getInt("Theme_Color", 0)]);

        // Resource id 0 removes the background of the inherited menu frame.
        mFrameLayoutMenuBG.setBackgroundResource(0);
    }

    /**
     * Builds one tab per entry in the model's Types array. In edu mode a create tab is put first
     * at index 0, which onMenuItemSelected treats as the edit page.
     */
    public final void loadMenuTypes() {
        try {
            JSONArray typesArr = currentModel.getJson().getJSONArray("Types");

            ArrayList<CHMenuBean> menus = new ArrayList<CHMenuBean>();

            for (int i = 0; i < typesArr.length(); i++) {
                JSONObject object = typesArr.getJSONObject(i);
                // Each tab's label is its type's Name, and tab order follows the Types array.
                menus.add(new CHMenuBean(object.getString("Name")));
            }

            if (Global.isSupportControl()) {
                menus.add(0, new CHMenuBean(ResUtils.getString(R.string.menuBottom_create)));
            }

            // The slider gets the new tabs before scrolling, so the position below refers to this
            // list.
            sliderFragment.updateMenus(menus);

            // Picks the middle tab, leaning left when the count is even: 5 tabs give 2, 4 tabs
            // give 1, and 1 tab gives 0.
            int position = (menus.size() / 2) - (menus.size() % 2 == 0 ? 1 : 0);

            // When the list is just the create tab plus one type tab, position 1 selects the type
            // tab instead of the create tab.
            if (Global.isSupportControl() && menus.size() == 2) {
                position = 1;
            }

            sliderFragment.recyclerView.scrollToPosition(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMenuItemSelected(int position) {
        super.onMenuItemSelected(position);

        // The tab position goes to the fragment as the group index, with the create tab included
        // when present.
        modelListFragment.showModelGroup(position);

        // Only the create tab shows the edit button, and only with control support. INVISIBLE
        // keeps the button's space in the layout.
        if(Global.isSupportControl() && position == 0){
            editButton.setVisibility(View.VISIBLE);
        }else{
            editButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Counts the steps of requestPermissionsInSequence: 1 is audio, 2 is storage, and any higher
     * value does nothing.
     */
    public int permissionRequestStep;

    public final void requestPermissionsInSequence() {
        // Below Android M, runtime permissions are not requested and the step counter never moves.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Each call moves one step forward. Because onRequestPermissionsResult calls back in
            // whatever the result, a denied request still moves the chain on.
            permissionRequestStep++;

            switch (permissionRequestStep) {
                case 1:
                    if (!PermissionUtils.hasPermissions(Manifest.permission.RECORD_AUDIO)) {
                        // Request codes 2 and 3 are never read back, since the result handler
                        // ignores its arguments.
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 2);
                    } else {
                        requestPermissionsInSequence();
                    }
                    break;
                case 2:
                    if (!PermissionUtils.hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                    } else {
                        requestPermissionsInSequence();
                    }
                    break;
                default:
                    // Do nothing
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        requestPermissionsInSequence();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the video that onPause paused, then hides the button mask.
        Jzvd.goOnPlayOnResume();
        buttonMask.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == CHQRCodeScanActivity.scanRequestCode) {
            if (data != null) {
                // The scanned QR_CODE text is sent as the key together with the shared access
                // token.
                String qrResult = data.getStringExtra("QR_CODE");

                String url = CHOkHttpHelper.appShortcutUrl;

                HashMap<String, String> params = new HashMap<>();
                params.put("accesstoken", CHOkHttpHelper.encodedKeyValue);
                params.put("key", qrResult);
                CHOkHttpHelper.getInstance().postRequest(url, params, new CHBaseCallback() {
                    @Override
                    public void onFailure(IOException e) {
                        // A network failure shows the error dialog with no message.
                        showErrorDialog(null);
                    }

                    @Override
                    public void onResponse(String info) {
                        try {
                            JSONObject jsonObject = new JSONObject(info);
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                JSONObject jsonEntity = jsonObject.getJSONObject("entity");
                                String jsonPath = jsonEntity.getString("Path");
                                // The returned Path is saved as AppPath, and initListeners then
                                // opens the course or kit screen from it.
                                SpUtils.putString("AppPath", jsonPath);
                                initListeners();
                            } else {
                                // On a server-reported failure, errcode is turned into a message
                                // shown as a toast.
                                int errorCode = jsonObject.getInt("errcode");
                                Utils.showToastText(CHOkHttpHelper.getInstance().getErrorMessage(CHAllMenuActivity.this, errorCode));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();

        // AppPath stays saved after use, so it is read again on each later call.
        String appPath = SpUtils.getStringValue("AppPath");

        if (appPath != null && appPath.length() > 0) {
            String[] appPaths = appPath.split(",");

            // 这里进行判断，该二维码路径与当前客户套件是否一致，若一致则，直接跳转到教程界面，否则，跳到切换套件界面
            String currentKit = SpUtils.getString("AppKitType", "");
            final String currentModelId = SpUtils.getString(currentKit, "");

            // A match opens the course screen through the course button's listener. Otherwise the
            // kit button's listener runs, so the same variant rules choose the screen.
            if (appPaths[1].equals(currentModelId)) {
                mCourseBtn.performClick();
            } else {
                mSwitchingkitBtn.performClick();
            }
        }
    }

    /**
     * Until this time a second back press exits: the first press time plus 1500 ms.
     */
    public long backPressDeadline;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A playing video takes the back press first and leaves the exit timer untouched.
            if (Jzvd.backPress()) {
                return true;
            } else {
                long currentTime = System.currentTimeMillis();
                // backPressDeadline starts at 0, so the first press is always past it. A second
                // press within 1500 ms, for example 1000 ms later, finishes the screen.
                if (currentTime > backPressDeadline) {
                    backPressDeadline = currentTime + 1500;
                    Utils.showToast(R.string.press_the_exit_again);
                } else {
                    // Broadcasts FinishUnityActivity before finishing, so any receiver for that
                    // action can close too.
                    sendBroadcast(new Intent("FinishUnityActivity"));
                    finish();
                }
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases all video players when the screen is destroyed.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses playback, which onResume continues.
        Jzvd.goOnPlayOnPause();
    }
}
