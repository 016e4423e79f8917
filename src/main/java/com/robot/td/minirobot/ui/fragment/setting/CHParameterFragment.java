/*
 * Settings screen for several stored preferences: a debug switch, a Bluetooth scan-range slider
 * and a colour-theme picker, plus links that open a user agreement or privacy policy in a
 * full-screen WebView dialog. createView inflates the layout, binds the views and wires the theme
 * tiles. initViews and initData then load stored values into the widgets and attach listeners, so
 * both depend on createView having bound the views first. Choices are saved through SpUtils under
 * string keys, and a theme change also sends a local "Theme_Color" broadcast. The agreement dialog
 * and its WebView are built once and reused until onDestroy releases them.
 */
package com.robot.td.minirobot.ui.fragment.setting;

import android.app.Dialog;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseFragment;
import com.robot.td.minirobot.utils.DialogUtils;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.SpUtils;
import com.robot.td.minirobot.utils.Utils;

import java.util.ArrayList;

public class CHParameterFragment extends BaseFragment {
    @Bind(R.id.debugBtn)
    public Switch debugBtn;
    @Bind(R.id.slider)
    public AppCompatSeekBar slider;
    @Bind(R.id.version)
    public TextView version;
    @Bind(R.id.bleRange)
    public TextView bleRange;
    @Bind(R.id.educationOption)
    public ConstraintLayout educationOption;
    @Bind(R.id.theme0)
    public SimpleDraweeView theme0;
    @Bind(R.id.theme1)
    public SimpleDraweeView theme1;
    @Bind(R.id.theme2)
    public SimpleDraweeView theme2;
    @Bind(R.id.theme3)
    public SimpleDraweeView theme3;
    @Bind(R.id.theme4)
    public SimpleDraweeView theme4;
    @Bind(R.id.theme5)
    public SimpleDraweeView theme5;
    @Bind(R.id.theme6)
    public SimpleDraweeView theme6;
    @Bind(R.id.userAgreement)
    public TextView mUserAgreement;
    @Bind(R.id.privacyPolicy)
    public TextView mPrivacyPolicy;

    /**
     * Tile currently showing the selected mark. It stays null until the first refreshTheme, which
     * is how refreshTheme tells the initial pass apart from a user change.
     */
    public SimpleDraweeView selectedTheme;
    /**
     * The WebView and its dialog are set together in showAgreement's dialog callback and cleared
     * together in onDestroy, so a non-null dialog means webView is usable.
     */
    public WebView webView;
    public Dialog dialog;
    /**
     * Holds the tiles in order theme0 to theme6, so a tile's position here is the theme index
     * stored under Theme_Color.
     */
    public ArrayList<SimpleDraweeView> themeViews = new ArrayList<>();

    @Override
    public void initData() {
        super.initData();
        debugBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Runs on every state change, including setChecked calls made after this listener
                // is attached.
                SpUtils.putBoolean("debug_model", isChecked);
                if (isChecked) {
                    Utils.showToast(R.string.debug_open_tip);
                } else {
                    Utils.showToast(R.string.debug_close_tip);
                }
            }
        });

        // Slider progress 0..45 maps to a scan range of -35..-80 dBm
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shows the range live while dragging; for example, progress 20 gives -55dBm.
                bleRange.setText(-(progress + 35) + "dBm");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Saved only when the drag is released, so intermediate values never reach
                // BLE_SCAN_RANGE; progress 45 stores -80.
                SpUtils.putInt("BLE_SCAN_RANGE", -(progress + 35));
            }
        });

        mUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Variant 1 loads a copy packaged in the app's assets, variants 3, 4 and 5 each
                // get their own hosted page, and every other variant falls back to a shared
                // default page.
                if (Global.getAppVariant() == 1) {
                    showAgreement("file:///android_asset/User_Agreement.html");
                } else if (Global.getAppVariant() == 3) {
                    showAgreement("http://docs.example/static/variant-three/user_agreement.html");
                } else if (Global.getAppVariant() == 5) {
                    showAgreement("http://files.example/res/Protocol/variant-five/user_agreement.html");
                } else if (Global.getAppVariant() == 4) {
                    showAgreement("http://files.example/res/Protocol/variant-four/user_agreement.html");
                } else {
                    showAgreement("http://docs.example/static/variant-default/user_agreement.html");
                }
            }
        });
        mPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same variant selection as the user agreement, pointing at the matching privacy
                // policy pages.
                if (Global.getAppVariant() == 1) {
                    showAgreement("file:///android_asset/Privacy_Policy.html");
                } else if (Global.getAppVariant() == 3) {
                    showAgreement("http://docs.example/static/variant-three/privacy_policy.html");
                } else if (Global.getAppVariant() == 5) {
                    showAgreement("http://files.example/res/Protocol/variant-five/privacy_policy.html");
                } else if (Global.getAppVariant() == 4) {
                    showAgreement("http://files.example/res/Protocol/variant-four/privacy_policy.html");
                } else {
                    showAgreement("http://docs.example/static/variant-default/privacy_policy.html");
                }
            }
        });
    }

    @Override
    public void createView() {
        super.createView();
        // Must come before bind, because ButterKnife looks up every annotated view inside this
        // root.
        rootView = Utils.inflate(R.layout.ch_fragment_parameter);
        ButterKnife.bind(this, rootView);
        // The education row is hidden rather than removed, so its bound field stays valid.
        if (!Global.isSupportControl()) {
            educationOption.setVisibility(View.GONE);
        }
        // This local array shadows the themeViews field, which is why the click listener below
        // names the field through CHParameterFragment.this.
        SimpleDraweeView[] themeViews = {theme0, theme1, theme2, theme3, theme4, theme5, theme6};
        for (SimpleDraweeView theme : themeViews) {
            this.themeViews.add(theme);
            theme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // indexOf gives the tapped tile's position (tapping theme3 stores 3), and
                    // refreshTheme then reads that value back.
                    SpUtils.putInt("Theme_Color", CHParameterFragment.this.themeViews.indexOf(v));
                    refreshTheme();
                }
            });
        }

        // Marks the stored theme on first display; selectedTheme is still null here, so no
        // broadcast is sent.
        refreshTheme();
    }

    public final void refreshTheme() {
        int themeIndex = SpUtils.getInt("Theme_Color", 0);
        // The stored index has to be 0 to 6 to match a tile; the default of 0 selects theme0.
        SimpleDraweeView theme = themeViews.get(themeIndex);
        // The old mark is cleared and listeners notified only when a different tile is chosen;
        // tapping the already-selected tile just reapplies the mark.
        if (selectedTheme != null && theme != selectedTheme) {
            selectedTheme.setActualImageResource(0);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("Theme_Color"));
        }
        selectedTheme = theme;
        selectedTheme.setActualImageResource(R.drawable.theme_selected);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        // Closed and released, then cleared so a later showAgreement call builds a fresh dialog
        // and WebView rather than reusing ones tied to this instance.
        if (dialog != null) {
            dialog.dismiss();
            webView.destroy();
        }
        webView = null;
        dialog = null;
    }

    @Override
    public void initViews() {
        super.initViews();
        debugBtn.setChecked(Global.isDebugMode());
        version.setText(Utils.getVersionName());
        slider.setMax(45);
        // Reverses the slider mapping: the default of -45 gives progress 10, and a stored -60
        // gives 25.
        slider.setProgress(-SpUtils.getInt("BLE_SCAN_RANGE", -45) - 35);
        // Shows the stored dBm value directly instead of recomputing it from the progress.
        bleRange.setText(SpUtils.getInt("BLE_SCAN_RANGE", -45) + "dBm");
    }

    public final void showAgreement(String url) {
        // The dialog is built only once; later calls reuse it and just load a new page.
        if (dialog == null) {
            DialogUtils.showFullScreenDialog(activity, new DialogUtils.CallBack() {
                @Override
                public void onDialogCreated(final Dialog dialog, ViewGroup rootView) {
                    // Inflated straight into the dialog's root, so view is that root and the
                    // lookups below search it.
                    View view = LayoutInflater.from(activity).inflate(R.layout.ch_show_ad, rootView);
                    ImageView back = view.findViewById(R.id.back);
                    back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The back image closes the dialog, because setCancelable(false) below
                            // stops the back key and outside taps from doing so; a dismissed
                            // dialog can be shown again later.
                            dialog.dismiss();
                        }
                    });
                    webView = view.findViewById(R.id.webView);
                    dialog.setCancelable(false);
                    // The callback's parameter shadows the field, so the field is named through
                    // CHParameterFragment.this; this assignment is what stops the dialog from
                    // being built again.
                    CHParameterFragment.this.dialog = dialog;
                }
            });
        }
        // Relies on the callback above having run before showFullScreenDialog returned, since
        // webView and dialog are first set there.
        webView.loadUrl(url);
        dialog.show();
    }
}
