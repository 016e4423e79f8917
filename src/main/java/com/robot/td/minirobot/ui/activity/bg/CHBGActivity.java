/*
 * Base screen for most CH layouts: the constructor picks the layout, initWindow inflates it, looks
 * up the shared header and footer views and sets their icons and background, and initData wires
 * the buttons and the theme receiver. The app-wide Bluetooth and power status images are moved
 * into this screen's containers on resume and removed on pause, since a view can sit in only one
 * parent. The message button fetches the newest article over HTTP and, if it is published, shows
 * its HTML in a full-screen dialog. The stored Theme_Color value, reapplied on each matching
 * broadcast, selects the background image.
 */
package com.robot.td.minirobot.ui.activity.bg;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseActivity;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.ui.activity.album.ShowPhotoActivity;
import com.robot.td.minirobot.ui.view.FontTextView;
import com.robot.td.minirobot.utils.BluetoothConnectDialogUtils;
import com.robot.td.minirobot.utils.DialogUtils;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.SpUtils;
import com.robot.td.minirobot.utils.Utils;
import com.robot.td.minirobot.utils.http.CHBaseCallback;
import com.robot.td.minirobot.utils.http.CHOkHttpHelper;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CHBGActivity extends BaseActivity {
    public SimpleDraweeView backButton;
    public SimpleDraweeView questionButton;

    /**
     * Holds the app-wide Bluetooth status image while this screen is resumed; tapping it requests
     * Bluetooth permissions.
     */
    public FrameLayout bleLayout;
    public SimpleDraweeView messageButton;
    public FontTextView titleView;

    public ImageView backgroundImage;
    public SimpleDraweeView editButton;
    public SimpleDraweeView addButton;

    public ConstraintLayout buttonLayout;
    public View buttonMask;

    /**
     * Holds the app-wide power status image while this screen is resumed.
     */
    public FrameLayout powerLayout;

    /**
     * Layout inflated in initWindow, fixed by the constructor.
     */
    public int layoutId;

    /**
     * The default constructor uses the base layout.
     */
    public CHBGActivity() {
        this(R.layout.ch_activity_bg_base);
    }

    /**
     * Subclasses pass their own layout, whose ids are looked up in initWindow; the ones used
     * without a null check, such as the Bluetooth and power containers and the back and question
     * buttons, need to exist in it.
     */
    public CHBGActivity(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * @param showEmptyTip whether to show a tip when the latest article is not published
     */
    public void loadNews(boolean showEmptyTip) {
        // Nothing is requested, and no tip is shown, until a client id has been stored.
        if (SpUtils.getString("ClientId", "").length() > 0) {
            HashMap<String, String> mapParameter = new HashMap<>();
            mapParameter.put("type", "news");
            mapParameter.put("offset", "0");
            // Asks for the first page of up to 20 news articles.
            mapParameter.put("limit", "20");

            CHOkHttpHelper.getInstance().getRequest(CHOkHttpHelper.articleDetailsUrl, mapParameter, new CHBaseCallback() {
                @Override
                public void onSuccess(String responseString) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        int total = jsonObject.getInt("total");
                        // Only the first row is checked: a total of 5 with rows[0].IsPublish false
                        // shows the tip when asked for, while a total of 0 shows nothing even when
                        // showEmptyTip is true.
                        if (total > 0) {
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("rows"));
                            JSONObject articleObject = (JSONObject) jsonArray.get(0);
                            boolean IsPublish = articleObject.getBoolean("IsPublish");
                            if (IsPublish) {
                                HashMap<String, String> detailParameter = new HashMap<>();
                                detailParameter.put("articleid", articleObject.getString("ArticleId"));
                                // The second request fetches that article's body for the stored
                                // client id.
                                detailParameter.put("clientid", SpUtils.getString("ClientId", ""));

                                CHOkHttpHelper.getInstance().getRequest(CHOkHttpHelper.articleDetailUrl, detailParameter, new CHBaseCallback() {
                                    @Override
                                    public void onSuccess(String responseString) {
                                        // The dialog's content is built in onDialogCreated, which
                                        // also shows it.
                                        DialogUtils.showFullScreenDialog(CHBGActivity.this, new DialogUtils.CallBack() {
                                            @Override
                                            public void onDialogCreated(Dialog dialog, ViewGroup parent) {
                                                // Inflating into the dialog's parent attaches the
                                                // content, so view is that parent and the lookups
                                                // below search within it.
                                                View view = LayoutInflater.from(CHBGActivity.this).inflate(R.layout.ch_show_ad, parent);
                                                ImageView back = view.findViewById(R.id.back);
                                                back.setImageResource(R.drawable.iv_delete_edu);
                                                back.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                WebView webView = view.findViewById(R.id.webView);
                                                // The response is the article's HTML as a JSON string,
                                                // decoded with its escapes. For example, the raw body
                                                // "<p class=\"x\">a\nb</p>" (with the outer quotes)
                                                // becomes <p class="x">a, a new line and b</p>.
                                                String data = JSON.parseObject(responseString, String.class);
                                                webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
                                                // Back presses and outside touches do not close the
                                                // dialog; only the close icon dismisses it.
                                                dialog.setCancelable(false);
                                                dialog.show();

                                            }
                                        });

                                    }

                                    // A failed detail request is ignored, so the user sees
                                    // nothing.
                                    @Override
                                    public void onFailure(IOException e) {

                                    }
                                });
                            } else if (showEmptyTip) {
                                DialogUtils.showGeneralDialogById(CHBGActivity.this, R.string.No_Message);
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only logged; no dialog appears.
                        e.printStackTrace();
                    }
                }

                // A failed list request is ignored silently.
                @Override
                public void onFailure(IOException e) {

                }
            });


        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        // Pairs with the registration in initData.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(themeReceiver);
    }

    /**
     * Empties both status containers so the shared images are free to be attached by the next
     * screen.
     */
    @Override
    public void onPause() {
        super.onPause();

        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bleLayout.getChildCount() > 0) {
                    bleLayout.removeAllViews();
                }
                if (powerLayout.getChildCount() > 0) {
                    powerLayout.removeAllViews();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView bleImage = MyApplication.getInstance().getBleImageView();
                ViewParent bleParent = bleImage.getParent();
                // addView throws if the image still has a parent, so its previous container is
                // emptied first; only a FrameLayout parent is handled.
                if (bleParent instanceof FrameLayout) {
                    ((FrameLayout) bleParent).removeAllViews();
                }
                bleLayout.addView(bleImage);

                ImageView powerImage = MyApplication.getInstance().getOrCreateImageView();
                ViewParent powerParent = powerImage.getParent();
                if (powerParent instanceof FrameLayout) {
                    ((FrameLayout) powerParent).removeAllViews();
                }
                powerLayout.addView(powerImage);
            }
        });
    }


    @Override
    public void initData() {
        super.initData();
        // Each Theme_Color local broadcast reapplies the background from the stored theme.
        LocalBroadcastManager.getInstance(this).registerReceiver(themeReceiver, new IntentFilter("Theme_Color"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        questionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhotoViewer();
            }
        });

        bleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BluetoothConnectDialogUtils.requestBlePermissions(CHBGActivity.this);
            }
        });

        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMessages();
            }
        });
    }

    @Override
    public void initWindow() {
        super.initWindow();
        setContentView(layoutId);
        // Binds annotated fields before the findViewById lookups; onDestroy unbinds it.
        ButterKnife.bind(this);
        backButton = findViewById(R.id.iv_back);
        questionButton = findViewById(R.id.iv_question);
        bleLayout = findViewById(R.id.bleFrameLayout);
        messageButton = findViewById(R.id.messageBtn);

        titleView = findViewById(R.id.tv_title_top);

        backgroundImage = findViewById(R.id.imageBG2);

        editButton = findViewById(R.id.iv_edit);
        addButton = findViewById(R.id.iv_add);

        buttonLayout = findViewById(R.id.btnLayout);
        buttonMask = findViewById(R.id.btnMask);

        powerLayout = findViewById(R.id.powerFrameLayout);

        // Each icon is set only when the inflated layout contains that button.
        if (messageButton != null) {
            messageButton.setActualImageResource(R.drawable.message_edu);
        }
        if (backButton != null) {
            backButton.setActualImageResource(R.drawable.back_deep);
        }
        if (editButton != null) {
            editButton.setActualImageResource(R.drawable.edit_edu);
        }
        if (addButton != null) {
            addButton.setActualImageResource(R.drawable.add_edu);
        }
        // 当前sdk支持控制时显示 底部图标
        if (!Global.isSupportControl()) {
            // GONE lets the Bluetooth container give up its space, while INVISIBLE keeps the power
            // container's space.
            bleLayout.setVisibility(View.GONE);
            powerLayout.setVisibility(View.INVISIBLE);
        }

        // Runs last because it needs backgroundImage, found above.
        updateBackground();
    }

    /**
     * Back button handler; subclasses override it to change what going back does.
     */
    public void goBack() {
        finish();
    }

    public void checkMessages() {
        // Passing true makes an unpublished latest article show the No_Message tip.
        loadNews(true);
    }

    public void openPhotoViewer() {
        Intent intent = new Intent(this, ShowPhotoActivity.class);
        // Same viewer launch as in CH108BGActivity: index 0 opens page 0 and the viewer closes on
        // the next page change.
        intent.putIntegerArrayListExtra("show_photo_data", Global.isNotHomeMenu() ? firstIdList : secondIdList);
        intent.putExtra("show_photo_select", 0);
        startActivity(intent);
    }

    /**
     * Registered in initData and unregistered in onDestroy; it ignores the intent's contents.
     */
    public BroadcastReceiver themeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateBackground();
        }
    };

    public void updateBackground() {
        // Picks one of seven backgrounds by the stored Theme_Color, default 0: a value of 4 gives
        // bg_4, and a value outside 0 to 6 throws ArrayIndexOutOfBoundsException.
        backgroundImage.setImageResource(new int[]{
                R.drawable.bg_0,
                R.drawable.bg_1,
                R.drawable.bg_2,
                R.drawable.bg_3,
                R.drawable.bg_4,
                R.drawable.bg_5,
                R.drawable.bg_6,
        }[SpUtils.getInt("Theme_Color", 0)]);
    }
}
