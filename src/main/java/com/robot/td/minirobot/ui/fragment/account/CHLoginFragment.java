/*
 * Login screen that signs a user in with account and password, through WeChat or QQ authorization,
 * or through the phone verification screen. initData wires the buttons: the password, WeChat and
 * QQ buttons first show the location dialog, store the location it returns, then post to the
 * server. On success, handleLoginResult or the third-party callback stores the account id, ends
 * the activity with the login result code and calls uploadLocation with the stored location. A
 * watcher on the password field calls onInputChanged after every edit, which keeps the login
 * button disabled until the input is valid.
 */
package com.robot.td.minirobot.ui.fragment.account;

import android.content.Intent;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.baidu.location.BDLocation;
import com.facebook.drawee.view.SimpleDraweeView;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.activity.account.CHLoginActivity;
import com.robot.td.minirobot.ui.activity.account.CHPhoneVerifyActivity;
import com.robot.td.minirobot.ui.activity.account.CHRegisterActivity;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.LocationUtils;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.Utils;
import com.robot.td.minirobot.utils.http.CHBaseCallback;
import com.robot.td.minirobot.utils.http.CHOkHttpHelper;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用户登陆页面
 */
public class CHLoginFragment extends CHPhoneFormatFragment {

    /**
     * The generated binder fills these fields and sets them back to null on unbind, so they are
     * usable only between those two calls.
     */
    @Bind(R.id.wechatBtn) public SimpleDraweeView wechatBtn;
    @Bind(R.id.qqBtn) public SimpleDraweeView qqBtn;
    @Bind(R.id.loginBtn) public TextView loginBtn;
    @Bind(R.id.regBtn) public TextView regBtn;
    @Bind(R.id.passwordEditText) public EditText _passwordEditText;
    @Bind(R.id.forgotPassword) public TextView _forgotPassword;

    /**
     * Created once in the constructor; initData attaches it only to the password field.
     */
    public TextWatcher textWatcher;
    /**
     * Last location passed back by the location dialog. It stays null until one of the login
     * buttons has been used, and uploadLocation sends nothing while it is null.
     */
    public BDLocation location = null;

    /**
     * Sets layoutId for this screen and builds the watcher. The watcher acts only in
     * afterTextChanged, so onInputChanged sees the final text.
     */
    public CHLoginFragment() {
        this.layoutId = R.layout.ch_fragment_login;
        this.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onInputChanged();
            }
        };
    }

    @Override
    public void createView() {
        super.createView();
        // Both third-party buttons start hidden but keep their space in the layout. When
        // getAppVariant returns 3, the QQ button is set to GONE, which also removes its space.
        wechatBtn.setVisibility(View.INVISIBLE);
        qqBtn.setVisibility(View.INVISIBLE);
        _passwordEditText.setBackgroundResource(R.drawable.border_edu);
        regBtn.setTextColor(ResUtils.getColor(R.color.EducationBotColor));
        loginBtn.setBackgroundResource(R.drawable.ch_btn_edu_bg);
        // Login starts disabled and half transparent; only onInputChanged enables it.
        loginBtn.setEnabled(false);
        loginBtn.setAlpha(0.5f);
        _forgotPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        _forgotPassword.getPaint().setAntiAlias(true);
        if (Global.getAppVariant() == 3) qqBtn.setVisibility(View.GONE);
    }

    @Override
    public void onInputChanged() {
        // Enables login only when the inherited isInputValid check passes and the password has at
        // least six characters. With a valid account and a five-character password the button
        // stays disabled at alpha 0.5; a sixth character raises it to 1.
        if (isInputValid() && _passwordEditText.length() >= 6) {
            loginBtn.setEnabled(true);
            loginBtn.setAlpha(1f);
        } else {
            loginBtn.setEnabled(false);
            loginBtn.setAlpha(0.5f);
        }
    }

    /**
     * Sends the stored latitude, longitude and city for the current user id, so it must run after
     * Global.setUserId. A null city is sent as an empty string. Both callbacks ignore the outcome,
     * so a failed upload leaves the login unaffected.
     */
    public final void uploadLocation() {
        if (location != null) {
            HashMap params = new HashMap<>();
            params.put("accesstoken", CHOkHttpHelper.encodedKeyValue);
            params.put("AccountId", Global.getUserId());
            params.put("Latitude", "" + location.getLatitude());
            params.put("Longitude", "" + location.getLongitude());
            params.put("Region", location.getCity() != null ? location.getCity() : "");
            CHOkHttpHelper.getInstance().postRequest(CHOkHttpHelper.updatePrivacyUrl, params, new CHBaseCallback() {
                @Override
                public void onFailure(IOException e) {}
                @Override
                public void onResponse(String response) {}
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The phone verification screen returns its login response as a JSON string under
        // "JsonData". Only a result whose resultCode equals CHPhoneVerifyFragment.requestCode and
        // that carries an intent is passed to handleLoginResult.
        if (resultCode == CHPhoneVerifyFragment.requestCode && data != null) {
            handleLoginResult(data.getStringExtra("JsonData"));
        }
    }

    @Override
    public void initData() {
        super.initData();
        this._passwordEditText.addTextChangedListener(textWatcher);
        wechatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WeChat and QQ handlers differ only in the platform name. The location is
                // saved before authorization so that a later successful login can upload it.
                LocationUtils.showLocationLoginDialog(activity, new LocationUtils.LocationAction() {
                    @Override
                    public void onLocated(BDLocation location) {
                        CHLoginFragment.this.location = location;
                        authorizePlatform(Wechat.NAME);
                    }
                });
            }
        });
        qqBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationUtils.showLocationLoginDialog(activity, new LocationUtils.LocationAction() {
                    @Override
                    public void onLocated(BDLocation location) {
                        CHLoginFragment.this.location = location;
                        authorizePlatform(QQ.NAME);
                    }
                });
            }
        });
        regBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, CHRegisterActivity.class));
            }
        });
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationUtils.showLocationLoginDialog(activity, new LocationUtils.LocationAction() {
                    @Override
                    public void onLocated(BDLocation location) {
                        CHLoginFragment.this.location = location;
                        // Password login posts the account and password text as typed. A network
                        // failure shows the generic error dialog, and any server reply goes to
                        // handleLoginResult.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("accesstoken", CHOkHttpHelper.encodedKeyValue);
                        params.put("LoginName", _accountEditText.getText().toString());
                        params.put("LoginPassword", _passwordEditText.getText().toString());
                        CHOkHttpHelper.getInstance().postRequest(CHOkHttpHelper.authenticatePasswordUrl, params, new CHBaseCallback() {
                            @Override
                            public void onFailure(IOException e) {
                                showErrorDialog(null);
                            }

                            @Override
                            public void onResponse(String response) {
                                handleLoginResult(response);
                            }
                        });
                    }
                });
            }
        });
        _forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the typed account as the phone number and marks the screen as a login, so
                // its result comes back through onActivityResult.
                Intent intent = new Intent(activity, CHPhoneVerifyActivity.class);
                intent.putExtra("PhoneNum", _accountEditText.getText().toString());
                intent.putExtra("IsLogin", true);
                startActivityForResult(intent, CHPhoneVerifyFragment.requestCode);
            }
        });
    }

    public final void authorizePlatform(final String platformName) {
        Platform platform = ShareSDK.getPlatform(platformName);
        // SSO is switched on for the checks below and switched back off just before showUser
        // starts the authorization.
        platform.SSOSetting(true);
        // Stops with an error dialog when the platform's client app is not usable.
        if (!platform.isClientValid()) {
            showErrorDialog(ResUtils.getString(R.string.WeChatNoInstall));
            return;
        }
        // Drops any existing authorization before a new one is requested.
        if (platform.isAuthValid()) {
            platform.removeAccount(true);
        }
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onCancel(Platform platform, int i) {
                Utils.showToast(R.string.AuthorizeCancel);
            }
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                HashMap<String, String> params = new HashMap<>();
                params.put("accesstoken", CHOkHttpHelper.encodedKeyValue);
                // The WeChat identity comes from the openid and nickname in the result map; the QQ
                // identity comes from the platform's stored user id and name.
                if (platform.getName().equals(Wechat.NAME)) {
                    params.put("WechatId", hashMap.get("openid").toString());
                    params.put("AccountName", hashMap.get("nickname").toString());
                } else {
                    params.put("Qq", platform.getDb().getUserId());
                    params.put("AccountName", platform.getDb().getUserName());
                }
                CHOkHttpHelper.getInstance().postRequest(CHOkHttpHelper.thirdPartyCreateUrl, params, new CHBaseCallback() {
                    @Override
                    public void onFailure(IOException e) {
                        showErrorDialog(null);
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            JSONObject entity = new JSONObject(json.getString("entity"));
                            // The server's entity is itself a JSON string. A non-empty entity
                            // counts as success and must contain AccountId; an empty entity or any
                            // parse error shows the login-failed dialog.
                            if (entity.length() > 0) {
                                Global.setUserId(entity.getInt("AccountId"));
                                activity.setResult(CHLoginActivity.loginRequestCode);
                                activity.finish();
                                Utils.showToast(R.string.LoginSucceed);
                                uploadLocation();
                            } else {
                                showErrorDialog(ResUtils.getString(R.string.Login_Failed));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showErrorDialog(ResUtils.getString(R.string.Login_Failed));
                        }
                    }
                });
            }
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                showErrorDialog(null);
            }
        });
        platform.SSOSetting(false);
        platform.showUser(null);
    }

    public final void handleLoginResult(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // A reply with success false must carry an errcode, which getErrorMessage turns into
            // the toast text. Missing keys or malformed JSON fall into the catch and show the
            // login-failed dialog.
            boolean success  = json.getBoolean("success");
            if (!success) {
                Utils.showToastText(CHOkHttpHelper.getInstance().getErrorMessage(activity, json.getInt("errcode")));
            } else {
                JSONObject entity = new JSONObject(json.getString("entity"));
                // The user id is saved before finishing and before uploadLocation, which reads it
                // back from Global. The activity result code lets the caller see that the login
                // succeeded.
                Global.setUserId(entity.getInt("AccountId"));
                activity.setResult(CHLoginActivity.loginRequestCode);
                activity.finish();
                Utils.showToast(R.string.LoginSucceed);
                uploadLocation();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showErrorDialog(ResUtils.getString(R.string.Login_Failed));
        }
    }
}
