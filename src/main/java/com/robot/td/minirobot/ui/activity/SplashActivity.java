/*
 * Shows the launch screen and asks for the user agreement on first use. It then opens the next
 * screen once the short wait has passed and the application reports its data as loaded. Navigation
 * is tried from two sides: showLoadTipAndNavigate makes the load tip visible after the wait or the
 * agreement, and the application's onDataReady callback calls navigateNext. Only the call that
 * finds both the visible tip and allLoaded goes on. The agreement and privacy links open their
 * pages in one reused full-screen web view dialog. onDestroy cancels the pending wait and detaches
 * the data callback.
 */
package com.robot.td.minirobot.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mob.MobSDK;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseActivity;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.ui.activity.setting.CHFirstExternalActivity;
import com.robot.td.minirobot.ui.activity.setting.CHKitsSelectActivity;
import com.robot.td.minirobot.ui.activity.statistics.CHGenderSelectActivity;
import com.robot.td.minirobot.utils.DialogUtils;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.SpUtils;
import com.robot.td.minirobot.utils.Utils;

public class SplashActivity extends BaseActivity {

    /**
     * Thread CPU time at the start of the wait, read by delayThenNavigate; it is set only when the
     * agreement was already accepted.
     */
    public long startTime;
    /**
     * adWebView and adDialog are created together on the first showAd call, reused afterwards and
     * cleared in onDestroy.
     */
    public WebView adWebView;
    public Dialog adDialog;
    /**
     * Made visible by showLoadTipAndNavigate; its visibility is what tells navigateNext that the
     * wait is over.
     */
    public ConstraintLayout loadTipLayout;

    public final void showAgreementDialog() {
        View child = getLayoutInflater().inflate(R.layout.ch_dialog_protocol,null);
        child.findViewById(R.id.userAgreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Variant 1 loads a page bundled in the app assets, while variants 3, 5 and 4 and
                // the default case each load their own remote page.
                if (Global.getAppVariant() == 1) {
                    showAd("file:///android_asset/User_Agreement.html");
                } else if (Global.getAppVariant() == 3) {
                    showAd("http://www.vendor-site.example/static/exam-app/user_agreement.html");
                } else if (Global.getAppVariant() == 5) {
                    showAd("http://files.vendor-cloud.example/res/Protocol/learn-app/user_agreement.html");
                } else if (Global.getAppVariant() == 4) {
                    showAd("http://files.vendor-cloud.example/res/Protocol/partner-app/user_agreement.html");
                } else {
                    showAd("http://www.vendor-site.example/static/master-app/user_agreement.html");
                }
            }
        });
        child.findViewById(R.id.privacyPolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same choice by variant as the agreement link, here for the privacy page.
                if (Global.getAppVariant() == 1) {
                    showAd("file:///android_asset/Privacy_Policy.html");
                } else if (Global.getAppVariant() == 3) {
                    showAd("http://www.vendor-site.example/static/exam-app/privacy_policy.html");
                } else if (Global.getAppVariant() == 5) {
                    showAd("http://files.vendor-cloud.example/res/Protocol/learn-app/privacy_policy.html");
                } else if (Global.getAppVariant() == 4) {
                    showAd("http://files.vendor-cloud.example/res/Protocol/partner-app/privacy_policy.html");
                } else {
                    showAd("http://www.vendor-site.example/static/master-app/privacy_policy.html");
                }
            }
        });
        // The dialog cannot be cancelled, so the user must agree or refuse before the splash
        // continues.
        new AlertDialog.Builder(this)
                .setTitle(R.string.UserAgreement_PrivacyPolicy)
                .setMessage(R.string.ProtocolTip)
                .setView(child)
                .setPositiveButton(R.string.Agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Storing the flag makes later launches skip this dialog and use the timed
                        // wait, while this path navigates without any wait.
                        SpUtils.putBoolean("UserAgreement_PrivacyPolicy",true);
                        showLoadTipAndNavigate();
                        MobSDK.submitPolicyGrantResult(true, null);
                    }
                })
                .setNegativeButton(R.string.Refuse, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Refusing ends the whole process, not just this screen.
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                })
                .setCancelable(false)
                .create().show();
    }

    public final void showAd(String url) {
        // The first call builds the dialog, and its callback stores the dialog and web view that
        // the lines below use. Later calls only load the new url into the same view.
        if (adDialog == null) {
            DialogUtils.showFullScreenDialog(this, new DialogUtils.CallBack() {
                @Override
                public void onDialogCreated(final Dialog dialog, ViewGroup viewGroup) {
                    LayoutInflater inflater = LayoutInflater.from(SplashActivity.this);
                    View child = inflater.inflate(R.layout.ch_show_ad, viewGroup);
                    ImageView back = child.findViewById(R.id.back);
                    back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    adWebView = child.findViewById(R.id.webView);
                    // The back image is the only way to close the dialog, since it cannot be
                    // cancelled.
                    dialog.setCancelable(false);
                    adDialog = dialog;
                }
            });
        }
        adWebView.loadUrl(url);
        adDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adWebView = null;
        adDialog = null;
        // A wait still pending opens no screen after the splash has gone.
        Utils.getHandler().removeCallbacksAndMessages(this);
        // Dropping the callback keeps later data-load events from reaching this finished screen.
        MyApplication.getInstance().setDataLoadCallback(null);
    }

    @Override
    public void initData() {
        // Shown at once in case the application already fell back before this screen registered
        // its callback.
        showNoInternetTip();
        MyApplication.getInstance().setDataLoadCallback(new MyApplication.DataLoadCallBack() {
            @Override
            public void onDataLoadFailed() {
                // On failure the tip is checked again and shows only if fallbackTriggered is set
                // by then.
                showNoInternetTip();
            }

            @Override
            public void onDataReady() {
                navigateNext();
            }
        });
        // Until the agreement is stored, the dialog takes the place of the timed wait.
        if (!SpUtils.getBoolean("UserAgreement_PrivacyPolicy",false)) {
            showAgreementDialog();
            return;
        }
        startTime = SystemClock.currentThreadTimeMillis();
        delayThenNavigate();
    }

    @Override
    public void initWindow() {
        setContentView(R.layout.activity_splash);
        SimpleDraweeView bgImage = findViewById(R.id.bgImageView);
        loadTipLayout = findViewById(R.id.loadTip);
        // Only one logo is made visible: variants 2, 1 and 4 each have their own, and all other
        // variants share the last one.
        if (Global.getAppVariant() == 2){
            findViewById(R.id.overseasLogo).setVisibility(View.VISIBLE);
        } else if (Global.getAppVariant() == 1) {
            findViewById(R.id.hostLogo).setVisibility(View.VISIBLE);
        } else if (Global.getAppVariant() == 4) {
            findViewById(R.id.makerzoidLogo).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ralretroLogo).setVisibility(View.VISIBLE);
        }
    }

    public final void delayThenNavigate() {
        long curTime = SystemClock.currentThreadTimeMillis();
        // The remaining wait is 2000 ms minus the thread time used since startTime. For example,
        // startTime 100 and curTime 400 give 1700, scheduled 1700 ms ahead on the uptime clock; at
        // curTime 2100 or later it navigates at once.
        long diff = 2000 + startTime - curTime;
        if (diff > 0) {
            // Posted with this screen as its token, so onDestroy can remove it.
            Utils.getHandler().postAtTime(new Runnable() {
                @Override
                public void run() {
                    showLoadTipAndNavigate();
                }
            }, this, SystemClock.uptimeMillis() + diff);
        } else {
            showLoadTipAndNavigate();
        }
    }

    public final void navigateNext() {
        MyApplication app = MyApplication.getInstance();
        // Both conditions are needed because this is reached from the end of the wait and from
        // onDataReady, in either order. The first call to arrive finds one condition missing and
        // does nothing.
        if (loadTipLayout.getVisibility() == View.VISIBLE && app.allLoaded) {
            Intent newIntent = null;
            // Checks run in order: a missing gender and age upload comes first, then a stored kit
            // type opens the main menu, and otherwise a first-setup screen opens.
            if (!SpUtils.getBoolean("Is_Upload_Gender_Age",false)) {
                newIntent = new Intent(SplashActivity.this,CHGenderSelectActivity.class);
            } else if (SpUtils.getString("AppKitType","").length() > 0) {
                newIntent = new Intent(SplashActivity.this,CHAllMenuActivity.class);
            } else {
                // Variants 4, 2 and 6 go to the external-only first screen, and the others go to
                // kit selection; both are told to hide their back button.
                boolean onlySupportExternal = (Global.getAppVariant() == 4 || Global.getAppVariant() == 2 || Global.getAppVariant() == 6);
                if (onlySupportExternal) {
                    newIntent = new Intent(SplashActivity.this,CHFirstExternalActivity.class);
                } else {
                    newIntent = new Intent(SplashActivity.this,CHKitsSelectActivity.class);
                }
                newIntent.putExtra("IsHideBack",true);
            }
            startActivity(newIntent);
            // Finishing removes the splash from the back stack.
            finish();
        }
    }

    public final void showLoadTipAndNavigate() {
        loadTipLayout.setVisibility(View.VISIBLE);
        navigateNext();
    }

    public void showNoInternetTip() {
        MyApplication app = MyApplication.getInstance();
        // The message dialog appears only when the application's fallback flag is set; otherwise
        // nothing happens.
        if (app.fallbackTriggered) {
            DialogUtils.showMessageDialog(this, ResUtils.getString(R.string.CheckInternet));
        }
    }
}
