/*
 * Hosts a block-programming page in an X5 web view and links it to the robot, the speaker, the
 * microphone and code sharing. initWindow binds the views and loads a local HTML page; once
 * loading reaches 100%, the presenter is created 1.5 seconds later. The page calls into the app
 * through BlockInterface, and the app calls back through callJsFunction, for example to open a
 * workspace or fetch code to upload. Audio state (mediaPlayer, mediaRecorder, isPlaying,
 * isRecording) is shared between the page's calls and stopAll. A lock, isWaiting and
 * permissionGranted let a recording request block until the permission callbacks answer.
 */
package com.robot.td.minirobot.ui.activity.scratch;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseActivity;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.presenter.WebBlockPresenter;
import com.robot.td.minirobot.presenter.callback.CHBaiduTtsHandle;
import com.robot.td.minirobot.presenter.service.BluetoothReciverService;
import com.robot.td.minirobot.ui.activity.qrcode.CHQRCodeScanActivity;
import com.robot.td.minirobot.ui.view.NumberPicker;
import com.robot.td.minirobot.ui.view.WaveView;
import com.robot.td.minirobot.utils.BluetoothConnectDialogUtils;
import com.robot.td.minirobot.utils.CalculateUtils;
import com.robot.td.minirobot.utils.DialogUtils;
import com.robot.td.minirobot.utils.DownLoadUtils;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.LogUtils;
import com.robot.td.minirobot.utils.NetUtils;
import com.robot.td.minirobot.utils.PermissionUtils;
import com.robot.td.minirobot.utils.ProgroamUtils;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.Utils;
import com.robot.td.minirobot.utils.share.CHCodeShareClientUtil;
import com.robot.td.minirobot.utils.share.CHCodeShareServerUtil;
import com.robot.td.minirobot.widget.tbs.X5WebView;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CHBlockActivity extends BaseActivity {

    @Bind(R.id.tbsWebView)
    public X5WebView tbsWebView;
    @Bind(R.id.uploadTip)
    public ConstraintLayout uploadTipView;
    @Bind(R.id.uploadTipText)
    public TextView uploadTipText;
    @Bind(R.id.showText)
    public TextView showText;
    @Bind(R.id.showSensorText)
    public TextView showSensorText;
    @Bind(R.id.mask_layout)
    public RelativeLayout mMaskLayout;
    @Bind(R.id.np_web)
    public NumberPicker mNumberPicker;
    @Bind(R.id.number_picker_layout)
    public ConstraintLayout mNumberPickerLayout;
    @Bind(R.id.tv_reciver)
    public TextView mTvReciver;

    /**
     * Player
     */
    public MediaPlayer mediaPlayer;
    /**
     * Recorder
     */
    public MediaRecorder mediaRecorder;
    /**
     * Whether audio is playing
     */
    public boolean isPlaying;
    /**
     * Whether recording is running
     */
    public boolean isRecording;
    /**
     * Main-thread handler, created in initData; the page's callbacks post UI work through it.
     */
    public Handler mainHandler;
    /**
     * Null until 1.5 seconds after the page finishes loading, so onDestroy checks for it before
     * stopping it.
     */
    public WebBlockPresenter webBlockPresenter;
    /**
     * Exists only between onResume and onPause, so speech is available only while the screen is in
     * front.
     */
    public CHBaiduTtsHandle ttsHandle;
    /**
     * Written under lock by onRequestPermissionsResult or onRefuse just before they wake the
     * thread blocked in startRecordingWithPermission.
     */
    public boolean permissionGranted;
    /**
     * Created on first use by showMorePopupMenu and reused afterwards.
     */
    public PopupWindow morePopup;
    public WaveView waveView;
    public HandlerThread handlerThread;

    // Dot matrix command sent over Bluetooth
    public byte[] sendCommand = new byte[]{-1, -2, 7, 1, 4, 0, 0, 0, 0, 0, -3, -4};

    /**
     * playAudio and playRecording only call prepareAsync; playback starts here, once preparation
     * finishes.
     */
    public MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            if (CHBlockActivity.this.mediaPlayer != null) {
                CHBlockActivity.this.mediaPlayer.start();
            }
        }
    };

    /**
     * Not reached while looping is on, so background music keeps isPlaying true until stopPlaying
     * clears it.
     */
    public MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            if (CHBlockActivity.this.mediaPlayer != null) {
                CHBlockActivity.this.mediaPlayer.reset();
                isPlaying = false;
                setButtonsEnabled(true, true, false);
            }
        }
    };
    /**
     * Name of the file in getRecordDir that the page's recording() call plays back.
     */
    public String recorderFileName = "recorderFile.mp4";
    /**
     * Latest workspace XML that the page passed to onSaveCode.
     */
    public String savedCodeXml;
    public ImageView playImage;
    public ImageView stopImage;
    public ImageView recordImage;

    /**
     * Pending prompt from the page; the number picker's confirm button answers it.
     */
    public JsPromptResult jsPromptResult;
    /**
     * True only while a thread is blocked in lock.wait, so stopAll knows whether to wake it.
     */
    public boolean isWaiting;
    /**
     * Monitor for the permission handshake between the waiting thread and the permission
     * callbacks.
     */
    public Object lock = new Object();

    @Override
    public void initWindow() {
        // Views are bound before loadWebPage, because the clients set up there use uploadTipText
        // and uploadTipView.
        setContentView(R.layout.activity_web_block);
        ButterKnife.bind(this);
        loadWebPage();
    }
    /**
     * Configures and loads the web page
     */
    public final void loadWebPage() {
        File root = DownLoadUtils.getInternalFile(this, "scratch_resource");
        File file = new File(root, "scratch_resource/blocks-only.html");
        tbsWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                // Shows load progress as a percentage; 42 becomes "42%".
                uploadTipText.setText(newProgress + "%");
            }

            @Override
            public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
                // The page waits in prompt() until jsPromptResult is confirmed or cancelled.
                jsPromptResult = result;
                showPrompt(message, defaultValue);
                // Returning true tells the web view the prompt is handled here, so no default
                // dialog appears.
                return true;
            }
        });
        tbsWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // Only a fully loaded page (progress 100) triggers the delayed set-up below.
                if (webView.getProgress() == 100) {
                    onPageLoaded();
                    // After 1.5 seconds the presenter is created and the progress overlay is
                    // hidden. Its text is then reset to the upload message so the same overlay can
                    // serve uploadCode.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initPresenter();
                            uploadTipView.setVisibility(View.GONE);
                            uploadTipText.setText(R.string.Program_is_uploading);
                            LogUtils.error("---------onPageFinished");
                        }
                    }, 1500L);
                }
            }
        });
        tbsWebView.loadUrl(Uri.fromFile(file).toString());
    }

    /**
     * The page's prompt(message, defaultValue): a number, picked with the number picker and sent
     * back by bv_np_confirm.
     */
    public void showPrompt(String message, String defaultValue) {
        // A default value such as "7" sets the picker to 7; an empty or non-numeric default falls
        // back to 0.
        try {
            mNumberPicker.setValue(Integer.parseInt(defaultValue));
        } catch (NumberFormatException e) {
            mNumberPicker.setValue(0);
        }
        // The picker and the mask stay up until bv_np_confirm hides them and confirms the prompt.
        Utils.setVisibility(View.VISIBLE, mNumberPickerLayout, mMaskLayout);
    }

    /**
     * Called once the page has finished loading
     */
    public void onPageLoaded() {

    }

    @Override
    public void initData() {
        // The thread's looper is started, but the handler built on it is not kept; the thread is
        // quit in onDestroy.
        handlerThread = new HandlerThread("sub");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        new Handler(looper);
        mainHandler = new Handler();
        // Receives shared code to load into the workspace
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("BROADCAST_ACTION"));
    }

    public void initPresenter() {
        // The presenter gets the receiver text view and the sensor text view to update.
        webBlockPresenter = new WebBlockPresenter(this, mTvReciver, showSensorText);
    }

    @OnClick({R.id.bv_np_confirm, R.id.showText})
    public void onViewClick(final View v) {
        switch (v.getId()) {
            case R.id.bv_np_confirm:
                // The chosen number goes back to the page as a string, for example "12", which
                // ends the page's blocked prompt() call.
                Utils.setVisibility(View.INVISIBLE, mNumberPickerLayout, mMaskLayout);
                int number = mNumberPicker.getValue();
                if (jsPromptResult != null) {
                    jsPromptResult.confirm("" + number);
                }
                break;
            case R.id.showText:
                // Tapping the shown text tells the page to stop all scripts and hides the text.
                Utils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tbsWebView.callJsFunction("window.clickStopAllBtn");
                        showText.setVisibility(View.GONE);
                    }
                });
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order: presenter, recorder, player, thread, receiver, then the view bindings,
        // and last the base class.
        if (webBlockPresenter != null) {
            webBlockPresenter.stop();
        }
        // The player, the recorder and the handler thread end with the screen.
        stopRecording();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        handlerThread.quit();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        // Cleared after unregistering so the same receiver is not unregistered twice.
        messageReceiver = null;
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    /**
     * Stops everything when the back key is pressed
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // stopAll and the mode reset run first, and the key still goes to the base class for its
        // normal back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopAll();
            Global.clearMode();
            Global.clearShortcuts();
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean isPermissionGranted() {
        // Recording needs all three permissions; any one missing returns false.
        if (ContextCompat.checkSelfPermission(Utils.getContext(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(Utils.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(Utils.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    public void requestRecordPermission() {
        // Request code 1 is the code that onRequestPermissionsResult checks before waking the
        // waiting thread.
        PermissionUtils.requestPermissionsWithRationale(
                this,
                new String[]{
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                },
                ResUtils.getString(R.string.request_permission),
                1,
                new PermissionUtils.onDialogClickListener() {
                    @Override
                    public void onAuthorize() {

                    }

                    @Override
                    public void onRefuse() {
                        // Refusing the rationale wakes the waiting thread with permissionGranted
                        // false, so no recording starts.
                        synchronized (lock) {
                            permissionGranted = false;
                            lock.notify();
                            LogUtils.error("\u5524\u9192");
                        }
                    }
                }
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 1) {
            synchronized (lock) {
                // The granted flag is set before notify so the woken thread reads the final
                // answer.
                permissionGranted = PermissionUtils.allGranted(grantResults);
                lock.notify();
                LogUtils.error("\u5524\u9192");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Released on pause and created again in onResume, so say() only speaks while the screen
        // is in front.
        if (ttsHandle != null) {
            ttsHandle.release();
            ttsHandle = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ttsHandle == null) {
            ttsHandle = new CHBaiduTtsHandle(this);
        }
    }

    /**
     * Starts recording; when permissions are missing, requests them and blocks until answered
     */
    public void startRecordingWithPermission(String fileName, boolean enableAmplitudeMonitor) {
        // With permissions already held, recording starts at once without locking.
        if (isPermissionGranted()) {
            startRecording(fileName, enableAmplitudeMonitor);
        } else {
            // The caller must not be the main thread: onRequestPermissionsResult, which wakes this
            // wait, is delivered there.
            requestRecordPermission();
            synchronized (lock) {
                try {
                    LogUtils.error("\u7b49\u5f85\u7684\u7ebf\u7a0b\uff1a" + Thread.currentThread().getName());
                    isWaiting = true;
                    // Three things wake this wait: a granted or denied result, a refused
                    // rationale, or stopAll. After stopAll, permissionGranted keeps its previous
                    // value.
                    lock.wait();
                    isWaiting = false;
                    LogUtils.error("\u88ab\u5524\u9192");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.d("mylog", "waitException:" + e.getMessage());
                }
            }
            if (permissionGranted) {
                startRecording(fileName, enableAmplitudeMonitor);
            }
        }
    }

    /**
     * Loads code sent by local broadcast "BROADCAST_ACTION" under the "MESSAGE" extra, then
     * confirms to the user.
     */
    public BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                loadWorkspace(intent.getStringExtra("MESSAGE"));
                DialogUtils.showMessageDialog(CHBlockActivity.this, ResUtils.getString(R.string.Take_succeed));
            }
        }
    };

    /**
     * Click handler for the three items of the "more" popup; the popup is dismissed after any
     * item.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.item_code:
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        tbsWebView.callJsFunction("window.showBlockCode");
                    }
                });
                break;
            case R.id.item_share:
                DialogUtils.showSelectDialog(
                        this,
                        ResUtils.getString(R.string.share_take),
                        ResUtils.getString(R.string.more_share),
                        ResUtils.getString(R.string.take),
                        new DialogUtils.onSelectCallBack() {
                            @Override
                            public void onSelected(Dialog dialog, boolean isLeft) {
                                // Both share choices need Wi-Fi; on any other network a tip is
                                // shown and nothing else happens.
                                if (NetUtils.getNetState() != NetUtils.NetState.NET_WIFI) {
                                    DialogUtils.showGeneralDialogById(CHBlockActivity.this,R.string.Wifi_tip);
                                    return;
                                }
                                // The left button shares the current blocks. The other button
                                // scans a QR code, which needs camera and storage permission.
                                if (isLeft) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            tbsWebView.callJsFunction("window.shareBlock");
                                        }
                                    });
                                } else {
                                    AndPermission.with(CHBlockActivity.this)
                                            .runtime()
                                            .permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                                            .onGranted(new Action<List<String>>() {
                                                @Override
                                                public void onAction(List<String> data) {
                                                    Intent intent = new Intent(CHBlockActivity.this, CHQRCodeScanActivity.class);
                                                    // The scan result comes back through
                                                    // onActivityResult with the same request code.
                                                    startActivityForResult(intent, CHQRCodeScanActivity.scanRequestCode);
                                                }
                                            })
                                            .onDenied(new Action<List<String>>() {
                                                @Override
                                                public void onAction(List<String> data) {
                                                    Utils.showToast(R.string.no_permission);
                                                }
                                            })
                                            .start();
                                }
                            }
                        }
                );
                break;
            case R.id.item_upload:
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Check the Bluetooth connection again
                        if (!BluetoothReciverService.getInstance(CHBlockActivity.this).connected) {
                            BluetoothConnectDialogUtils.requestBlePermissions(CHBlockActivity.this);
                            return;
                        }
                        // The upload dialog opens only when the robot is connected and the suite
                        // supports upload.
                        if (!MyApplication.getInstance().uploadSupported) {
                            DialogUtils.showMessageDialog(CHBlockActivity.this, ResUtils.getString(R.string.the_suite_does_not_support));
                            return;
                        }
                        DialogUtils.showSelectDialog(
                                CHBlockActivity.this,
                                ResUtils.getString(R.string.upload_the_program_to_SuperBot),
                                ResUtils.getString(R.string.cancel),
                                ResUtils.getString(R.string.ok),
                                new DialogUtils.onSelectCallBack() {
                                    @Override
                                    public void onSelected(Dialog dialog, boolean isLeft) {
                                        // The right button confirms: the upload overlay appears
                                        // and the page is asked for its code, which comes back
                                        // through onUploadBlockCode.
                                        if (!isLeft) {
                                            uploadTipView.setVisibility(View.VISIBLE);
                                            tbsWebView.callJsFunction("window.uploadBlockCode");
                                        }
                                    }
                                }
                        );
                    }
                });
                break;
        }
        morePopup.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CHQRCodeScanActivity.scanRequestCode) {
            if (data != null) {
                String result = data.getStringExtra("QR_CODE");
                // Only codes with the marker prefix are accepted; "RobotMakeStartabc" yields the
                // hash "abc". Any other text shows a tip.
                if (result.startsWith("RobotMakeStart")) {
                    String hashCode = result.substring("RobotMakeStart".length());
                    CHCodeShareClientUtil.showTipDialog(this, hashCode);
                } else {
                    DialogUtils.showGeneralDialogById(this,R.string.scanResultTipText);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Sharing stops on both the sending and the receiving side whenever the screen is no
        // longer visible.
        CHCodeShareServerUtil.stopSharing();
        CHCodeShareClientUtil.stopSharing();
    }

    public class BlockInterface {
        @JavascriptInterface
        public void showScore(final int r, final int b) {
            Utils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Scores use 150sp text and showText() uses 60sp, so the same view serves
                    // both.
                    showText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 150);
                    showText.setText(r + " : " + b);
                    showText.setVisibility(View.VISIBLE);
                }
            });
        }

        @JavascriptInterface
        public void recording(String dummy) {
            // The argument is ignored; the fixed recorder file is played.
            playRecording(recorderFileName);
        }

        @JavascriptInterface
        public void displayText(String text) {
            sendTextBytes(text);
        }

        @JavascriptInterface
        public void displaySymbol(String symbol) {
            sendSymbolCodes(symbol);
        }
        @JavascriptInterface
        public void getMicValue() {
            // Starts a microphone recording only for level sampling; the page reads the level from
            // micValue.
            startMicValue();
        }

        @JavascriptInterface
        public void playGamut(String gamut) {
            String currUri = ProgroamUtils.getScratchGamutUri(CHBlockActivity.this, gamut);
            playAudio(currUri, false);
        }

        @JavascriptInterface
        public void playSound(String str) {
            String currUri = ProgroamUtils.getScratchSoundUri(CHBlockActivity.this, str);
            playAudio(currUri, false);
        }

        @JavascriptInterface
        public void playMovie(String str) {
            // The argument is a key into the application's extras map, and the mapped value is
            // opened as a video URI.
            Uri uri = Uri.parse(MyApplication.getInstance().extras.get(str));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/*");
            try {
                // Without an app that can open the video, the error is logged and nothing is
                // shown.
                startActivity(intent);
            } catch (Exception e) {
                LogUtils.error("\u51fa\u9519\u4e86\uff0c\u53ef\u80fd\u6ca1\u6709\u9ed8\u8ba4\u7684\u64ad\u653e\u5668\uff01");
            }
        }

        @JavascriptInterface
        public void bgmStart(String str) {
            String uri = ProgroamUtils.getScratchMusicUri(CHBlockActivity.this, str);
            // Background music loops until bgmEnd, stopAll or a new sound replaces it.
            playAudio(uri, true);
        }

        @JavascriptInterface
        public void bgmEnd() {
            stopPlaying();
        }

        // Button clicks
        @JavascriptInterface
        public void stopBtnOnClick() {
            stopAll();
        }

        @JavascriptInterface
        public void runBtnOnClick() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Run only checks the connection here and asks for Bluetooth when the robot is
                    // not connected.
                    if (!BluetoothReciverService.getInstance(CHBlockActivity.this).connected) {
                        BluetoothConnectDialogUtils.requestBlePermissions(CHBlockActivity.this);
                    }
                }
            });
        }

        @JavascriptInterface
        public void onSaveCode(String code) {
            savedCodeXml = code;
            LogUtils.info("\u83b7\u5f97\u4fdd\u5b58XML\u6587\u4ef6\uff1a" + savedCodeXml);
        }

        @JavascriptInterface
        public void moreBtnOnClick() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The more button toggles the popup: a second tap closes it.
                    if (morePopup != null && morePopup.isShowing()) {
                        morePopup.dismiss();
                    } else {
                        showMorePopupMenu();
                    }
                }
            });
        }

        @JavascriptInterface
        public void onShareBlock(final String code) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.error("======" + code);
                    // The page's current blocks are handed to the share server dialog.
                    CHCodeShareServerUtil.showShareDialog(CHBlockActivity.this, code);
                }
            });
        }

        @JavascriptInterface
        public void onShowBlockCode(final String code) {
            // Shows the generated code full screen; only the close icon dismisses it, because the
            // dialog is not cancelable.
            DialogUtils.showFullScreenDialog(CHBlockActivity.this, new DialogUtils.CallBack() {
                @Override
                public void onDialogCreated(final Dialog dialog, ViewGroup decorView) {
                    View dialogView = LayoutInflater.from(CHBlockActivity.this)
                            .inflate(R.layout.dialog_show_code, decorView);
                    dialogView.findViewById(R.id.iv_hint_cancle).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    TextView codeView = dialogView.findViewById(R.id.tv_code);
                    codeView.setText(code);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            });
        }

        @JavascriptInterface
        public void onUploadBlockCode(final String code) {
            // uploadCode touches views, so it runs on the main thread.
            Utils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // uploadCode shows a dialog and changes the overlay, so it runs on the main
                    // thread.
                    uploadCode(code);
                }
            });
        }

        @JavascriptInterface
        public void say(String words) {
            // While the screen is paused there is no speech handle, and nothing is said.
            if (ttsHandle != null) {
                ttsHandle.speak(words);
            }
        }
        @JavascriptInterface
        public void showText(String text) {
            // Strip the surrounding quotation marks
            final String str;
            // Only a string wrapped in curly quotes loses them: “hi” becomes hi, while "hi" in
            // straight quotes stays as it is.
            if (text.startsWith("\u201c") && text.endsWith("\u201d")) {
                str = text.substring(1, text.length() - 1);
            } else {
                str = text;
            }
            Utils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 60);
                    showText.setText(str);
                    showText.setVisibility(View.VISIBLE);
                }
            });
        }

        @JavascriptInterface
        public void onControlDataUpdate(byte[] data) {
            if (data != null) {
                // Replaces the application's shared buffer; stopAll later zeroes bytes in
                // whichever array is there. Null is ignored.
                MyApplication.getInstance().sharedCommandBuffer = data;
            }
        }

        @JavascriptInterface
        public void onBack() {
            DialogUtils.showSelectDialog(
                    CHBlockActivity.this,
                    ResUtils.getString(R.string.Quick_Scratch),
                    ResUtils.getString(R.string.cancel),
                    ResUtils.getString(R.string.exit),
                    new DialogUtils.onSelectCallBack() {
                        @Override
                        public void onSelected(Dialog dialog, boolean isLeft) {
                            // The right button exits: everything stops, the screen closes and the
                            // mode and shortcuts are cleared.
                            if (!isLeft) {
                                stopAll();
                                finish();
                                Global.clearMode();
                                Global.clearShortcuts();
                            }
                        }
                    }
            );
        }
    }
    public final void showMorePopupMenu() {
        // Built once; its items use this activity's onClick.
        if (morePopup == null) {
            morePopup = new PopupWindow(this);
            morePopup.setFocusable(true);
            View contentView = LayoutInflater.from(this).inflate(R.layout.popup_window_more, null);
            contentView.findViewById(R.id.item_code).setOnClickListener(this);
            contentView.findViewById(R.id.item_share).setOnClickListener(this);
            contentView.findViewById(R.id.item_upload).setOnClickListener(this);

            morePopup.setContentView(contentView);
            morePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            morePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            morePopup.setTouchable(true);
        }
        // Anchored below showSensorText, shifted right by that view's width and up by 150dp.
        morePopup.showAsDropDown(showSensorText, showSensorText.getWidth(), -CalculateUtils.dp2px(150));
    }

    public void showSaveSuccess() {
        Utils.showToast(R.string.save_success);
    }

    public final void uploadCode(final String code) {
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the size in bytes before checking the limit.
                Utils.showToastText(ResUtils.getString(R.string.codeLength) + code.getBytes().length);
            }
        });
        // Code over 2600 bytes is refused; for example 3000 bytes shows the too-long message and
        // hides the upload overlay.
        if (code.getBytes().length > 2600) {
            DialogUtils.showMessageDialog(this, ResUtils.getString(R.string.You_wrote_a_program_too_long));
            uploadTipView.setVisibility(View.GONE);
            return;
        }
        // The presenter now owns the overlay and hides it when the upload ends.
        webBlockPresenter.setProgram(code, uploadTipView);
    }

    /**
     * Starts recording
     */
    public void startRecording(String fileName, boolean enableAmplitudeMonitor) {
        // initRecorder sets source, format and encoder; the output file must come after that and
        // before prepare.
        initRecorder();
        String path = null;
        try {
            File recordFile = new File(getRecordDir(), fileName);
            // An old file with the same name is deleted, so each recording starts in an empty
            // file.
            if (recordFile.exists()) {
                recordFile.delete();
            }
            // Create the file and get its path
            path = getRecordFile(fileName).getAbsolutePath();
            LogUtils.debug("path:" + path);
            mediaRecorder.setOutputFile(path);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException e) {
            LogUtils.debug("\u5f55\u97f3\u5f02\u5e38:" + e.getMessage());
            e.printStackTrace();
            // The recorder never started: it is released and nothing counts as recording.
            stopRecording();
            return;
        }
        // isRecording turns true only after start succeeds; the volume monitor depends on it.
        isRecording = true;
        if (enableAmplitudeMonitor) {
            startVolumeMonitor();
        }
    }

    public final void startVolumeMonitor() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The loop runs every 100ms while isRecording is true. Once stopRecording clears
                // the flag, the next run zeroes the wave view and stops posting.
                if (isRecording) {
                    // Amplitude is scaled against baseAmplitude, 600. For example, 6000 gives ratio
                    // 10 and 18 * 1 = 18. Anything at or below 600 gives 0.
                    double ratio = (double) mediaRecorder.getMaxAmplitude() / baseAmplitude;
                    double db = 0;
                    if (ratio > 1)
                        db = 18 * Math.log10(ratio);
                    waveView.setVolume((int) db);
                    mainHandler.postDelayed(this, 100);
                } else {
                    if (waveView != null) {
                        waveView.setVolume(0f);
                    }
                }
            }
        });
    }

    /**
     * Stops all activity
     */
    public void stopAll() {
        // A thread blocked on the permission lock is woken from a new thread, so stopAll never
        // waits for the lock itself.
        if (CHBlockActivity.this.isWaiting) {
            final Thread thread = new Thread() {
                @Override
                public void run() {
                    synchronized (lock) {
                        lock.notify();
                    }
                }
            };
            thread.start();
        }
        MyApplication application = MyApplication.getInstance();
        byte[] commandBuffer = application.sharedCommandBuffer;
        // protocolVersion is used as an offset: with 0, bytes 4 to 10 are zeroed; with 1, bytes 5
        // to 11.
        int offset = application.protocolVersion;
        commandBuffer[offset + 10] = 0;
        commandBuffer[offset + 9] = 0;
        commandBuffer[offset + 8] = 0;
        commandBuffer[offset + 7] = 0;
        commandBuffer[offset + 6] = 0;
        commandBuffer[offset + 5] = 0;
        commandBuffer[offset + 4] = 0;
        if (isPlaying) {
            stopPlaying();
        }
        stopRecording();
        // ttsHandle is null between onPause and onResume, so this line needs the screen to be
        // resumed.
        ttsHandle.stopSpeaking();
    }
    @NonNull
    public final File getRecordDir() {
        // Audio directory on the external storage
        File sdCardFile = Environment.getExternalStorageDirectory();
        // Recordings live in SuperBot/recorder on external storage, created on first use.
        File dir = new File(sdCardFile, "SuperBot/recorder");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    @NonNull
    public final File getRecordFile(String recordFileName) {
        // The file is created empty when missing; a failure is logged and the File is still
        // returned.
        File file = new File(getRecordDir(), recordFileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("mylog", e.getMessage());
            }
        }
        return file;
    }

    public void startMicValue() {
        // Only starts when no recorder exists, so repeated calls neither restart recording nor
        // start a second refresh loop.
        if (mediaRecorder == null) {
            startRecordingWithPermission("micValue.mp4", false);
            // Runs after startRecordingWithPermission returns, which may be after waiting for
            // permission; without a recorder no level is sampled.
            refreshVolume();
        }
    }

    /**
     * Plays the recording
     */
    public void playRecording(String recordFileName) {
        try {
            // A missing file shows a toast; other failures, such as an unreadable source, are only
            // printed.
            File file = new File(getRecordDir(), recordFileName);
            String path = file.getAbsolutePath();
            LogUtils.debug("\u51c6\u5907\u64ad\u653e\u7684\uff1a" + path);
            if (file.exists()) {
                initPlayer();
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepareAsync();
                // isPlaying is set at request time, before preparedListener actually starts
                // playback.
                isPlaying = true;
            } else {
                Utils.showToast(R.string.recording_not_exist);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays an audio file
     *
     * @param path
     */
    public void playAudio(String path, boolean isLooping) {
        // Null or empty paths are ignored before the player is touched.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        initPlayer();
        // A missing or unreadable file plays nothing.
        if (!setPlayerSource(path)) {
            return;
        }
        mediaPlayer.setLooping(isLooping);
        mediaPlayer.prepareAsync();
        isPlaying = true;
    }

    public final void initPlayer() {
        if (mediaPlayer == null) {
            LogUtils.debug("\u64ad\u653e\u521d\u59cb\u5316");
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnCompletionListener(completionListener);
        } else {
            // An existing player is stopped and reset so it can take a new source; this cuts off
            // any current sound.
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }

    public final void initRecorder() {
        if (mediaRecorder == null) {
            // Double-checked under the class lock; stopRecording takes the same lock to release
            // it.
            synchronized (MediaRecorder.class) {
                if (mediaRecorder == null) {
                    mediaRecorder = new MediaRecorder();
                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                }
            }
        }

    }

    /**
     * Loads a workspace (XML), Base64-encoding it first when needed
     */
    public void loadWorkspace(String codeData) {
        if (codeData == null || codeData.length() == 0) {
            return;
        }
        // Plain XML is encoded as URL-safe Base64 without line breaks, the form the page's open
        // function is given here; Base64 input passes through unchanged.
        if (!Global.isBase64(codeData)) {
            codeData = Base64.encodeToString(codeData.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
        }
        try {
            LogUtils.error("-----------\u52a0\u8f7d\u5de5\u4f5c\u7a7a\u95f4");
            tbsWebView.callJsFunction("window.FileHelper.Open", codeData);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.debug("\u52a0\u8f7d\u5f02\u5e38\uff1a" + e.getMessage());
        }
    }

    /**
     * Stops recording
     */
    public void stopRecording() {
        // Safe to call with no recorder. stop() throws when recording never started, so each
        // exception is logged and reset and release still run.
        if (mediaRecorder != null) {
            synchronized (MediaRecorder.class) {
                if (mediaRecorder != null) {
                    // Release the MediaRecorder
                    try {
                        mediaRecorder.setOnErrorListener(null);
                        mediaRecorder.setOnInfoListener(null);
                        mediaRecorder.setPreviewDisplay(null);
                        mediaRecorder.stop();
                    } catch (IllegalStateException e) {
                        Log.i("Exception", Log.getStackTraceString(e));
                    } catch (RuntimeException e) {
                        Log.i("Exception", Log.getStackTraceString(e));
                    } catch (Exception e) {
                        Log.i("Exception", Log.getStackTraceString(e));
                    }
                    mediaRecorder.reset();
                    mediaRecorder.release();
                    // Cleared so that a released recorder is never used again
                    mediaRecorder = null;
                    LogUtils.debug("\u5f55\u97f3\u505c\u6b62\uff01");
                    // Clearing isRecording also ends startVolumeMonitor's loop on its next run.
                    isRecording = false;
                }
            }
        }
    }
    /**
     * Sets the enabled state of the play, record and stop buttons
     *
     * @param isPlayEnabled   whether the play button is enabled
     * @param isRecordEnabled whether the record button is enabled
     * @param isStopEnabled   whether the stop button is enabled
     */
    public final void setButtonsEnabled(boolean isPlayEnabled, boolean isRecordEnabled, boolean isStopEnabled) {
        // Each image is optional; a null one is skipped. Disabled ones are shown at half opacity.
        if (playImage != null) {
            playImage.setEnabled(isPlayEnabled);
            playImage.setAlpha(isPlayEnabled ? 1f : 0.5f);
        }
        if (recordImage != null) {
            recordImage.setEnabled(isRecordEnabled);
            recordImage.setAlpha(isRecordEnabled ? 1f : 0.5f);
        }
        if (stopImage != null) {
            stopImage.setEnabled(isStopEnabled);
            stopImage.setAlpha(isStopEnabled ? 1f : 0.5f);
        }
    }

    /**
     * Sets the player source; false when the file cannot be opened
     */
    public final boolean setPlayerSource(String path) {
        // Only IOException maps to false; other exceptions from setDataSource reach the caller.
        try {
            mediaPlayer.setDataSource(path);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Stops playback
     */
    public final void stopPlaying() {
        LogUtils.debug("\u505c\u6b62\u64ad\u653e");
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        // isPlaying is cleared even when there is no player.
        isPlaying = false;
    }

    /**
     * Reposted by refreshVolume every volumeInterval ms while the recorder exists.
     */
    public Runnable volumeRunnable = new Runnable() {
        public void run() {
            refreshVolume();
        }
    };
    /**
     * baseAmplitude is the amplitude counted as 0. volumeInterval is the refreshVolume period in
     * milliseconds.
     */
    public int baseAmplitude = 600;
    public int volumeInterval = 50;
    /**
     * Main-thread handler that paces the refreshVolume loop.
     */
    public final Handler delayHandler = new Handler();

    /**
     * The level is 6 * log10(amplitude / 600), with 0 at or below 600; 6000 gives 6. The loop ends
     * once stopRecording clears mediaRecorder.
     */
    public final void refreshVolume() {
        if (mediaRecorder != null) {
            double ratio = (double) mediaRecorder.getMaxAmplitude() / baseAmplitude;
            double db = 0;
            if (ratio > 1)
                db = 6 * Math.log10(ratio);
            MyApplication.getInstance().micValue = (int) db;
            delayHandler.postDelayed(volumeRunnable, volumeInterval);
        }
    }

    // Sending display commands over Bluetooth

    /**
     * Sends the dot matrix codes of a symbol over Bluetooth
     *
     * @param binStrCodes binary string codes, five bits per row
     */
    public final void sendSymbolCodes(String binStrCodes) {
        // Each group of five characters is reversed and stored as one byte from index 5 on;
        // "1000000001" fills bytes 5 and 6.
        final int index = 5;
        for (int i = 0; i < binStrCodes.length(); i += 5) {
            final String substring = binStrCodes.substring(i, i + 5);
            final String binCode = new StringBuilder(substring).reverse().toString();
            sendCommand[index + i / 5] = CalculateUtils.binaryStringToByte(binCode);
        }
        // The shared sendCommand array is changed in place, so bytes not written by this symbol
        // keep values from earlier ones.
        BluetoothReciverService.getInstance(this).writeData(sendCommand);
    }

    /**
     * Sends the character codes of a text over Bluetooth
     *
     * @param text
     */
    public final void sendTextBytes(String text) {
        ArrayList<Integer> codes = new ArrayList<>();
        for (int i = 0; i < text.length(); i++) {
            // Stops once 13 characters have been kept; skipped characters don't count.
            if (codes.size() >= 13) {// at most 13 characters are sent
                break;
            }
            int code = text.codePointAt(i);
            // Characters from 0x15 to 0x7E are kept and all others are skipped, so "Hé!" sends H
            // and !.
            if (code >= 0x15 && code <= 0x7E) {// displayable character range
                codes.add(code);
            }
        }
        if (codes.size() > 0) {
            // Header, codes, then the two end bytes. "Hi" gives a third byte of 4 and a 9-byte
            // frame: 5 header bytes, 72, 105 and the end pair.
            byte[] sendCommand = new byte[]{-1, -2, (byte) (2 + codes.size()), 1, 8};
            byte[] endCommand = {-3, -4};
            byte[] txtData = new byte[5 + codes.size() + endCommand.length];
            System.arraycopy(sendCommand, 0, txtData, 0, sendCommand.length);
            System.arraycopy(endCommand, 0, txtData, txtData.length - endCommand.length, endCommand.length);
            // Fills the gap between header and end pair with the kept codes in order.
            for (int i = sendCommand.length, k = 0; i < txtData.length - endCommand.length; i++, k++) {
                txtData[i] = (byte) (codes.get(k) & 0xff);
            }
            // Text with no kept characters sends nothing.
            BluetoothReciverService.getInstance(this).writeData(txtData);
        }
    }



}
