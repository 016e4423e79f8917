/*
 * Kit selection screen: it lists every kit specification, puts the kits the signed-in account owns
 * first, and activates new kits from a typed code or a scanned QR code. Most actions first check
 * for a login and open the login screen if there is none; the login result then reloads the
 * account's kits. loadAccountKits fills the application's shared names list, refreshKitList orders
 * the adapter by it, and openKit stores the chosen kit's settings before uploadKitInfo leads on to
 * the all-kits menu. A looping animation moves a hand image toward the scan button while the
 * button pulses.
 */
package com.robot.td.minirobot.ui.activity.setting;

import android.Manifest;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;

import cn.jzvd.Jzvd;

import com.facebook.drawee.view.SimpleDraweeView;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.CHBaseAdapter;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.model.adapter.CHSecondKitsAdapter;
import com.robot.td.minirobot.model.bean.ModelBean;
import com.robot.td.minirobot.ui.activity.CHAllMenuActivity;
import com.robot.td.minirobot.ui.activity.account.CHLoginActivity;
import com.robot.td.minirobot.ui.activity.bg.CHBGActivity;
import com.robot.td.minirobot.ui.activity.qrcode.CHQRCodeScanActivity;
import com.robot.td.minirobot.ui.view.CHShowVideoTipsDialog;
import com.robot.td.minirobot.utils.DialogUtils;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.RVItemDecoration;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.SpUtils;
import com.robot.td.minirobot.utils.Utils;
import com.robot.td.minirobot.utils.http.CHBaseCallback;
import com.robot.td.minirobot.utils.http.CHOkHttpHelper;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CHKitsSelectActivity extends CHBGActivity {

    @Bind(R.id.kitsRecyclerView)
    public RecyclerView mRecyclerView;
    @Bind(R.id.activeEditText)
    public EditText mActiveEditText;
    @Bind(R.id.scanBtn)
    public SimpleDraweeView mScanBtn;
    @Bind(R.id.handImage)
    public ImageView mHandImage;
    /**
     * Passed to the adapter when it is built; the item click handler reads positions from this
     * list.
     */
    public ArrayList<ModelBean> kits = new ArrayList<>();
    public CHSecondKitsAdapter adapter;
    /**
     * Infinite, so onDestroy has to cancel it.
     */
    public ValueAnimator handAnimator;

    public CHKitsSelectActivity() {
        super(R.layout.ch_activity_kits_select);
    }

    @Override
    public void initWindow() {
        super.initWindow();

        // When there is no login this opens the login screen instead, and onActivityResult loads
        // the kits once login returns.
        if (ensureLoggedIn()) {
            loadAccountKits();
        }

        //提示语言改变
        if (SpUtils.getBoolean("CHANGE_LANG_TIP", false)) {
            DialogUtils.showGeneralDialogById(this, R.string.CHANGE_LANG_TIP);
        }
        SpUtils.putBoolean("CHANGE_LANG_TIP", false);

        startHandAnimation();
    }

    @Override
    public void initViews() {
        super.initViews();

        // Each item is 40% of the screen's short side, e.g. a short side of 1080 gives 432 px.
        int width = (int) (0.4 * Global.getRealShortSide());
        adapter = new CHSecondKitsAdapter(CHKitsSelectActivity.this, kits, R.layout.ch_showmodel_itemview, width);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Spacing is 1% of the long side, e.g. a long side of 1920 gives 19 px after the int cast.
        int split = (int) (Global.getRealLongSide() * 0.01);
        mRecyclerView.addItemDecoration(new RVItemDecoration(0, 0, split, split));

        // Fills the list from data already held in the application, before any network reply
        // arrives.
        refreshKitList();
    }

    @Override
    public void initListeners() {
        super.initListeners();

        // 按保存的启动路径查找对应套件并打开
        String path = SpUtils.getStringValue("AppPath");
        // The saved path is comma separated and field 1 holds the kit url; this uses the adapter
        // that initViews built and filled.
        if (path != null && path.length() > 0) {
            String[] pathArray = path.split(",");
            for (ModelBean bean : adapter.getItems()) {
                if (bean.getUrl().equals(pathArray[1])) {
                    // Passing true means an unowned kit gives a toast and clears AppPath instead
                    // of starting a scan.
                    openKit(bean, true);
                    return;
                }
            }
            Utils.showToast(R.string.No_Such_Kit);
            // Removing the key stops the same lookup failing again on the next start.
            SpUtils.removeKey("AppPath");
        }
    }

    @Override
    public void initData() {
        super.initData();

        adapter.setOnItemClickListener(new CHBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                super.onItemClick(view, position);

                ModelBean bean = kits.get(position);
                openKit(bean, false);
            }
        });

        mScanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
            }
        });

        findViewById(R.id.activeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ensureLoggedIn()) {
                    // An empty code is dropped without a message inside activateKit.
                    activateKit(mActiveEditText.getText().toString());
                }
            }
        });
    }

    /**
     * Returns false and launches login when signed out; callers stop there and rely on the login
     * result to continue.
     */
    public final boolean ensureLoggedIn() {
        if (!Global.isLoggedIn()) {
            Intent intent = new Intent(this, CHLoginActivity.class);
            startActivityForResult(intent, CHLoginActivity.loginRequestCode);
            return false;
        }
        return true;
    }

    /**
     * Replaces the shared names list with the account's ProductSpecificationId values, then
     * reorders the list so those kits come first. A failed request or a reply with success false
     * leaves names unchanged; a JSON error is only logged.
     */
    public final void loadAccountKits() {
        HashMap<String, String> params = new HashMap<>();
        params.put("accesstoken", CHOkHttpHelper.encodedKeyValue);
        CHOkHttpHelper.getInstance().getRequest(CHOkHttpHelper.productActivationUrl + Global.getUserId(), params, new CHBaseCallback() {
            @Override
            public void onFailure(IOException ex) {
                showMessage(null);
            }

            @Override
            public void onResponse(String res) {
                // 拿到当前账号下的列表

                try {
                    JSONObject json = new JSONObject(res);
                    if (json.getBoolean("success")) {
                        JSONArray array = new JSONArray(json.getString("entity"));
                        // Cleared only after the reply parsed and succeeded, so a bad reply never
                        // empties the list.
                        MyApplication.getInstance().names.clear();
                        for (int i = 0; i < array.length(); ++i) {
                            JSONObject obj = array.getJSONObject(i);
                            MyApplication.getInstance().names.add(obj.getString("ProductSpecificationId"));
                        }
                        refreshKitList();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * One cycle maps value 0 to 360 over 2000 ms with a linear interpolator and repeats forever.
     */
    public final void startHandAnimation() {
        handAnimator = ValueAnimator.ofFloat(0, 360);
        handAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                FloatEvaluator evaluator = new FloatEvaluator();
                float scale;
                // First half: the button shrinks from 1 to 0.9 while the hand starts with its
                // right edge on the button's left edge and slides right, e.g. at 180 it has moved
                // a quarter of the button width.
                if (value < 180) {
                    scale = evaluator.evaluate(value / 180, 1, 0.9);
                    mHandImage.setAlpha(1.f);
                    mHandImage.setX(mScanBtn.getX() - mHandImage.getWidth() + value / 360 * (mScanBtn.getWidth() / 2.f));
                } else {
                    // Second half: the button grows back from 0.9 to 1 and the hand fades, e.g. at
                    // value 270 the alpha is 1 - 0.0055555557 × 90 = 0.5, reaching about 0 at 360.
                    scale = evaluator.evaluate(value / 180 - 1, 0.9, 1);
                    mHandImage.setAlpha(1 - 0.0055555557f * (value - 180.f));
                }
                mScanBtn.setScaleX(scale);
                mScanBtn.setScaleY(scale);
            }
        });
        handAnimator.setRepeatCount(ValueAnimator.INFINITE);
        handAnimator.setDuration(2000);
        handAnimator.setInterpolator(new LinearInterpolator());
        handAnimator.start();
    }

    /**
     * Needs a login, then shows the video tips dialog; the camera permission request and the scan
     * screen start only after that dialog closes.
     */
    public final void startScan() {
        if (!ensureLoggedIn()) {
            return;
        }
        CHShowVideoTipsDialog.show(this, new CHShowVideoTipsDialog.CallBack() {
            @Override
            public void onClose() {
                AndPermission.with(CHKitsSelectActivity.this).runtime().permission(Manifest.permission.CAMERA).onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        Intent intent = new Intent(CHKitsSelectActivity.this, CHQRCodeScanActivity.class);
                        // The scanned code comes back through onActivityResult, which passes it to
                        // activateKit.
                        startActivityForResult(intent, CHQRCodeScanActivity.scanRequestCode);
                    }
                }).onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        Utils.showToast(R.string.no_permission);
                    }
                }).start();
            }
        });
    }

    /**
     * Posts the account id and the product code. On success it shows a message and reloads the
     * account kits, so the new kit moves to the front; a success false reply shows the failure
     * message.
     */
    public final void activateKit(String productUniqueId) {
        if (productUniqueId == null || productUniqueId.length() == 0) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("accesstoken", CHOkHttpHelper.encodedKeyValue);
        params.put("AccountId", Global.getUserId());
        params.put("ProductUniqueId", productUniqueId);

        CHOkHttpHelper.getInstance().postRequest(CHOkHttpHelper.productUrl, params, new CHBaseCallback() {
            @Override
            public void onFailure(IOException ex) {
                showMessage(null);
            }

            @Override
            public void onResponse(String res) {
                try {
                    JSONObject json = new JSONObject(res);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        showMessage(ResUtils.getString(R.string.Active_Success));
                        loadAccountKits();
                    } else {
                        showMessage(ResUtils.getString(R.string.Active_Failed));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Pairs application.models and application.specificationLists by index and copies the parent
     * model's url, IsSupportControl flag and BackgroundUrl onto each specification bean. Owned
     * beans are inserted at index 0, so owned kits lead the list in reverse of their input order:
     * owned A then owned B gives B, A, followed by the rest in input order.
     */
    public final void refreshKitList() {
        try {
            ArrayList<ModelBean> sortedList = new ArrayList<>();

            MyApplication application = MyApplication.getInstance();
            boolean logged = Global.isLoggedIn();

            for (int i = 0; i < application.specificationLists.size(); ++i) {
                ModelBean bean = application.models.get(i);

                List<ModelBean> list = application.specificationLists.get(i);
                for (ModelBean subBean : list) {
                    subBean.setText(bean.getUrl());
                    subBean.setChecked(bean.getJson().getBoolean("IsSupportControl"));
                    subBean.setPath(bean.getJson().getString("BackgroundUrl"));

                    // Ownership counts only while logged in, so a signed-out user sees plain input
                    // order.
                    if (logged && application.names.contains(subBean.getUrl())) {
                        sortedList.add(0, subBean);
                    } else {
                        sortedList.add(subBean);
                    }
                }
            }

            adapter.replaceItems(sortedList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An owned kit saves its settings and goes on to uploadKitInfo. An unowned kit from a tap
     * starts the scan flow, and an unowned kit from the saved path shows a toast and clears that
     * path.
     */
    public final void openKit(ModelBean bean, boolean lisIgnoredKit) {
        if (!ensureLoggedIn()) {
            return;
        }

        if (MyApplication.getInstance().names.contains(bean.getUrl())) {
            // getText holds the parent model url set in refreshKitList, so the kit type is stored
            // and then also used as the key for the specification url.
            SpUtils.putString("AppKitType", bean.getText());
            SpUtils.putString(bean.getText(), bean.getUrl());
            SpUtils.putBoolean("IsSupportControl", bean.isChecked());
            SpUtils.putString("BackgroundUrl", bean.getPath());

            uploadKitInfo(bean.getTitle());
        } else if (!lisIgnoredKit) {
            this.startScan();
        } else {
            Utils.showToast(R.string.No_Active);
            SpUtils.removeKey("AppPath");
        }
    }

    /**
     * 上传套件信息
     */
    public void uploadKitInfo(final String kitName) {
        Intent intent = getIntent();
        // The upload is skipped once it has succeeded, or when there is no intent to read gender
        // and age from.
        if (SpUtils.getBoolean("Is_Upload_Gender_Age", false) || intent == null) {
            openAllKitsMenu();
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("accesstoken", CHOkHttpHelper.encodedKeyValue);
        // Gender defaults to 1 and Age to "" when the extra is absent (e.g. the kit switch).
        params.put("Gender", "" + intent.getIntExtra("gender", 1));
        params.put("Age", intent.getStringExtra("age") != null ? intent.getStringExtra("age") : "");
        params.put("KitName", kitName);

        CHOkHttpHelper.getInstance().postRequest(CHOkHttpHelper.firstSplashUrl, params, new CHBaseCallback() {
            @Override
            public void onFailure(IOException ex) {
                openAllKitsMenu();
            }

            @Override
            public void onResponse(String res) {
                try {
                    JSONObject json = new JSONObject(res);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        // The flag is set only on success, so a failed upload is retried the next
                        // time a kit is opened; the menu opens in every case.
                        SpUtils.putBoolean("Is_Upload_Gender_Age", true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                openAllKitsMenu();
            }
        });
    }

    public final void openAllKitsMenu() {
        Intent intent = new Intent(this, CHAllMenuActivity.class);
        // CLEAR_TASK with NEW_TASK removes this screen and the rest of the task, so back cannot
        // return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled scan returns no data and is ignored.
        if (requestCode == CHQRCodeScanActivity.scanRequestCode && data != null) {
            String result = data.getStringExtra("QR_CODE");
            activateKit(result);
        } else if (requestCode == CHLoginActivity.loginRequestCode) {
            // Runs for every result code, including a cancelled login.
            loadAccountKits();
        }
    }

    @Override
    public void onBackPressed() {
        // The video player can consume the back press itself; only when it does not does the
        // activity handle it.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling stops update callbacks that would otherwise keep touching this activity's
        // views after it is destroyed.
        if (handAnimator != null) {
            handAnimator.cancel();
            handAnimator = null;
        }

        Jzvd.releaseAllVideos();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with goOnPlayOnResume in onResume, so playback pauses and resumes with the
        // activity.
        Jzvd.goOnPlayOnPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        bleLayout.setVisibility(View.GONE);
        if (getIntent() != null) {
            if (getIntent().getBooleanExtra("IsHideBack", false)) {
                backButton.setVisibility(View.INVISIBLE);
            }
        }

        Jzvd.goOnPlayOnResume();
    }
}
