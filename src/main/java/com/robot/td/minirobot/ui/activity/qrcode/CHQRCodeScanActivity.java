/*
 * Scans QR codes with the camera through a ZBarView and hands the decoded text back to the calling
 * activity. initWindow inflates the layout, wires the toolbar back action and the flash toggle,
 * and registers the activity as the scanner's delegate. After that, onStart opens the camera and
 * starts detection, onStop releases the camera and onDestroy tears the view down. The view calls
 * back into the delegate methods: a successful scan vibrates, sets the result and closes the
 * screen, and brightness changes swap the hint shown in the scan box.
 */
package com.robot.td.minirobot.ui.activity.qrcode;

import android.content.Intent;
import android.os.Vibrator;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseActivity;
import com.robot.td.minirobot.utils.ResUtils;

public class CHQRCodeScanActivity extends BaseActivity implements QRCodeView.Delegate {
    public static final String TAG = CHQRCodeScanActivity.class.getSimpleName();
    /**
     * Assigned in initWindow; onStart, onStop and onDestroy all dereference it, so initWindow must
     * have run before any of them.
     */
    public ZBarView zbarView;
    public SimpleDraweeView flashBtn;
    /**
     * Passed to setResult as the result code, so the caller receives 111 as resultCode, not as its
     * request code.
     */
    public static int scanRequestCode = 111;

    @Override
    public void onDestroy() {
        zbarView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        zbarView.startCamera();
        zbarView.startSpotAndShowRect();
    }

    @Override
    public void onStop() {
        zbarView.stopCamera();
        super.onStop();
    }

    @Override
    public void initWindow() {
        super.initWindow();
        setContentView(R.layout.ch_activity_qrcode_scan);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        zbarView = findViewById(R.id.zbarview);
        zbarView.setDelegate(this);
        flashBtn=findViewById(R.id.flashBtn);
        flashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state records whether the flash is on: it is flipped first
                // and then read to pick both the icon and the flashlight call.
                flashBtn.setSelected(!flashBtn.isSelected());
                if (flashBtn.isSelected()) {
                    flashBtn.setActualImageResource(R.drawable.flash_on);
                    zbarView.openFlashlight();
                } else {
                    flashBtn.setActualImageResource(R.drawable.flash_off);
                    zbarView.closeFlashlight();
                }
            }
        });
        setTitle("");
    }

    public final void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate();
        Intent data=new Intent();
        data.putExtra("QR_CODE",result);
        setResult(scanRequestCode,data);
        finish();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e(TAG, "打开相机出错");
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        String tipText = zbarView.getScanBoxView().getTipText();
        String ambientBrightnessTip = ResUtils.getString(R.string.lightTipText);
        if (isDark) {
            // The contains checks keep repeated callbacks from rewriting the tip: the dark-light
            // tip is set only if it is not already shown, and the normal QR tip is restored only
            // while the dark-light tip is showing.
            if (!tipText.contains(ambientBrightnessTip)) {
                zbarView.getScanBoxView().setTipText(ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                zbarView.getScanBoxView().setTipText(ResUtils.getString(R.string.qrCodeTipText));
            }
        }

    }


}
