/*
 * Verifies a phone number or email address with a one-time code, then returns a login response,
 * reports success to the caller, binds a new account address, or moves on to changing the
 * password. The "IsEmail" preference picks the channel: email codes are sent and checked through
 * HTTP posts, while phone codes go through SMSSDK, whose results arrive later in smsEventHandler.
 * initViews reads the intent extras into isLogin, isVerify, changePassword and phoneNum, and those
 * flags decide where sendRequest and onVerificationPassed lead once a code passes. Whether the
 * account field is focusable also serves as state: locked means an existing address is being
 * verified, editable means a new one is being bound. One countdown Timer, shared by the get-code
 * listener, onAccountTextChanged and onDestroy, blocks resending while it runs.
 */
package com.robot.td.minirobot.ui.fragment.account;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.activity.account.CHUpdatePasswordActivity;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.SpUtils;
import com.robot.td.minirobot.utils.Utils;
import com.robot.td.minirobot.utils.http.CHBaseCallback;
import com.robot.td.minirobot.utils.http.CHOkHttpHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电话号码验证和绑定
 */
public class CHPhoneVerifyFragment extends CHPhoneFormatFragment {
    @Bind(R.id.verifyCodeEditText)
    public EditText _verifyCodeEditText;
    @Bind(R.id.getVerifyBtn)
    public TextView _getVerifyBtn;
    @Bind(R.id.confirmBtn)
    public TextView _confirmBtn;

    public TextView titleView;

    /**
     * CHRegisterFragment passes this as its request code and then compares the returned result
     * code against it, while this class passes it to setResult as a result code, so both sides
     * depend on the same value.
     */
    public static int requestCode = 100;
    /**
     * Seconds left before another code may be requested; set to 60 on each request, and when a
     * tick finds it at zero or below the countdown ends.
     */
    public int countdownSeconds;
    /**
     * Non-null only while a countdown runs; onAccountTextChanged checks this to leave the get
     * button disabled until the countdown finishes.
     */
    public Timer countdownTimer;

    /**
     * changePassword, isVerify, isLogin and phoneNum are filled from the intent extras in
     * initViews and read after a code passes.
     */
    public boolean changePassword;
    public boolean isVerify;

    public boolean isLogin;
    public String phoneNum;

    public CHPhoneVerifyFragment() {
        layoutId = R.layout.ch_fragment_phone_verify;
    }

    /**
     * Requests a code on the current channel and then starts the resend countdown; the countdown
     * starts as soon as the request goes out, whatever its outcome.
     */
    public View.OnClickListener getVerifyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The email code request reports only failures: on success nothing changes, and
            // otherwise the errcode is turned into a toast message.
            if (SpUtils.getBooleanValue("IsEmail")){
                HashMap<String, String> map = new HashMap<>();
                map.put("accesstoken", CHOkHttpHelper.encodedKeyValue);
                map.put("appname", CHOkHttpHelper.appChannelName);
                map.put("emailaddress", _accountEditText.getText().toString());
                String url = CHOkHttpHelper.sendEmailCodeUrl;
                CHOkHttpHelper.getInstance().postRequest(url, map, new CHBaseCallback() {
                    @Override
                    public void onFailure(IOException e) {
                        showErrorDialog(null);
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject resultObject = new JSONObject(result);
                            if (resultObject.getBoolean("success")) {
                            } else{
                                int errCode = resultObject.getInt("errcode");
                                String errorMsg = CHOkHttpHelper.getInstance().getErrorMessage(activity, errCode);
                                Utils.showToastText(errorMsg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }else {
            // The zone button text loses its plus sign before being passed to SMSSDK, so "+44"
            // becomes "44"; the result of this request arrives in smsEventHandler.
            SMSSDK.getVerificationCode(mZoneBtn.getText().toString().replace("+", ""), _accountEditText.getText().toString());}
            // Removing the listener blocks repeat requests; the final countdown tick puts it back.
            _getVerifyBtn.setOnClickListener(null);
            countdownSeconds = 60;
            // Cancelling an earlier timer keeps two tasks from decrementing the same counter at
            // once.
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
            countdownTimer = new Timer();
            // Delay 0 and period 1000 show 60 at once, then 59 and so on down to 1 after 59
            // seconds; the tick at 60 seconds finds zero and restores the button.
            countdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so the view updates are posted to
                    // the UI thread.
                    Utils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (countdownSeconds <= 0) {
                                _getVerifyBtn.setOnClickListener(getVerifyClickListener);
                                _getVerifyBtn.setText(R.string.Get);
                                countdownTimer.cancel();
                                countdownTimer = null;
                                // Account edits are ignored during the countdown, so the get
                                // button's enabled state is recomputed here from the current
                                // input.
                                onZoneSelected();
                            } else {
                                _getVerifyBtn.setText(String.valueOf(countdownSeconds));
                                countdownSeconds--;
                            }
                        }
                    });
                }
            }, 0, 1000);
        }
    };

    @Override
    public void initData() {
        super.initData();
        _verifyCodeEditText.addTextChangedListener(verifyCodeWatcher);
        _getVerifyBtn.setOnClickListener(getVerifyClickListener);
        // The confirm button checks the code through the same channel that sent it; the email path
        // and phone login post to the server, while the phone verify path submits to SMSSDK.
        _confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Guards an empty code, although onInputChanged already keeps the button disabled
                // until the code has exactly six characters.
                if (_verifyCodeEditText.getText().length() <= 0) {
                    showErrorDialog(ResUtils.getString(R.string.EnterVerifyCode));
                    return;
                }
                HashMap map = new HashMap<>();
                map.put("accesstoken", CHOkHttpHelper.encodedKeyValue);
                map.put("code", _verifyCodeEditText.getText().toString());
                if (SpUtils.getBooleanValue("IsEmail")) {
                    map.put("appname", CHOkHttpHelper.appChannelName);
                    map.put("emailaddress", _accountEditText.getText().toString());
                    // Login and plain verification use different endpoints but share sendRequest,
                    // so the isLogin flag decides the outcome again when the response comes back.
                    String url = isLogin ? CHOkHttpHelper.authenticateEmailUrl : CHOkHttpHelper.verifyEmailCodeUrl;
                    sendRequest(url, map);
                }
                else {
                    String zone = mZoneBtn.getText().toString().replace("+", "");
                    // Phone login is checked by the server at authenticateSmsUrl; phone
                    // verification outside login is checked by SMSSDK and reported as
                    // EVENT_SUBMIT_VERIFICATION_CODE.
                    if (isLogin) {
                        map.put("phone", _accountEditText.getText().toString());
                        map.put("zone", zone);
                        //手机短信验证码登陆添加appkey
                        map.put("appkey","YOUR_SMSSDK_APPKEY");
                        String url = CHOkHttpHelper.authenticateSmsUrl;
                        sendRequest(url, map);
            } else {
                SMSSDK.submitVerificationCode(
                        zone, _accountEditText.getText().toString(), _verifyCodeEditText.getText().toString());
                        }}
            }
        });

        // 短信验证回调
        SMSSDK.registerEventHandler(smsEventHandler);
    }

    @Override
    public void createView() {
        super.createView();
        // 设置UI
        _verifyCodeEditText.setBackgroundResource(R.drawable.border_edu);
        _getVerifyBtn.setTextColor(ResUtils.getColor(R.color.EducationBotColor));
        _confirmBtn.setBackgroundResource(R.drawable.ch_btn_edu_bg);
    }

    @Override
    public void onInputChanged() {
        // Confirm is enabled only for a valid account plus a six-character code; verifyCodeWatcher
        // keeps the code from growing past six.
        if (isInputValid() && _verifyCodeEditText.length() == 6) {
            _confirmBtn.setEnabled(true);
            _confirmBtn.setAlpha(1.0F);
        } else {
            _confirmBtn.setEnabled(false);
            _confirmBtn.setAlpha(0.5F);
        }
    }

    @Override
    public void onZoneSelected() {
        // Enables the get-code button only when the account input passes the parent's isInputValid
        // check.
        if (isInputValid()) {
            _getVerifyBtn.setEnabled(true);
            _getVerifyBtn.setAlpha(1.0F);
        } else {
            _getVerifyBtn.setEnabled(false);
            _getVerifyBtn.setAlpha(0.5F);
        }
    }

    /**
     * Runs after a code passes on either channel. A locked account field means an existing address
     * was verified: with isVerify the caller gets requestCode, with changePassword the password
     * screen opens, and otherwise the field is unlocked and cleared so the user can enter a new
     * address to bind. A field that was already editable means that new address has just been
     * verified, so it is saved to the profile.
     */
    public final void onVerificationPassed() {
        if (!_accountEditText.isFocusable()) {
            if (isVerify) {
                activity.setResult(requestCode);
                activity.finish();
            } else {
                if (!changePassword) {
                    titleView.setText(SpUtils.getBooleanValue("IsEmail") ? R.string.BindingEmail : R.string.BindingPhone);
                    _accountEditText.setCursorVisible(true);
                    _accountEditText.setFocusable(true);
                    _accountEditText.setFocusableInTouchMode(true);
                    _accountEditText.requestFocus();
                    _accountEditText.setText("");
                    _verifyCodeEditText.setText("");
                    // Zeroing the counter makes the next timer tick restore the get button, so the
                    // new address can request a code at once.
                    countdownSeconds = 0;
                } else {
                    Intent intent = new Intent(activity, CHUpdatePasswordActivity.class);
                    startActivity(intent);
                }
            }
        } else {
            // Posts the newly verified address to the current user's profile and then closes the
            // screen or opens the password change.
            HashMap<String, String> map = new HashMap<>();
            map.put("accesstoken", CHOkHttpHelper.encodedKeyValue);
            map.put("AccountId", Global.getUserId());
            // The address is sent as "Email" or as "MobilePhoneNo", following the same preference
            // that chose the channel.
            map.put(SpUtils.getBooleanValue("IsEmail") ? "Email" : "MobilePhoneNo", _accountEditText.getText().toString());
            String url = CHOkHttpHelper.updateProfileUrl;
            CHOkHttpHelper.getInstance().postRequest(url, map, new CHBaseCallback() {
                @Override
                public void onFailure(IOException e) {
                    showErrorDialog(null);
                }

                @Override
                public void onResponse(String result) {
                    try {
                        JSONObject resultObject = new JSONObject(result);
                        if (resultObject.getBoolean("success")) {
                            if (!changePassword) {
                                activity.finish();
                            } else {
                                Intent intent = new Intent(activity, CHUpdatePasswordActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            Utils.showToastText(CHOkHttpHelper.getInstance().getErrorMessage(activity, resultObject.getInt("errcode")));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog(null);
                    }
                }
            });
        }
    }

    /**
     * Posts a code check to the given URL. On success, login returns the raw response and any
     * other mode continues in onVerificationPassed; a server failure shows the errcode message; a
     * parse error is only printed.
     */
    public final void sendRequest(String url, Map<String, String> params) {
        CHOkHttpHelper.getInstance().postRequest(url, params, new CHBaseCallback() {
            @Override
            public void onFailure(IOException e) {
                showErrorDialog(null);
            }

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    if (resultObject.getBoolean("success")) {
                        if (isLogin) {
                            // The response JSON travels back in the activity's own intent as
                            // "JsonData", with requestCode as the result code.
                            activity.getIntent().putExtra("JsonData", result);
                            activity.setResult(requestCode, activity.getIntent());
                            activity.finish();
                        } else {
                            onVerificationPassed();
                        }
                    } else {
                        int errCode = resultObject.getInt("errcode");
                        String errorMsg = CHOkHttpHelper.getInstance().getErrorMessage(activity, errCode);
                        Utils.showToastText(errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public TextWatcher verifyCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // A seventh character is removed from just before the cursor up to the selection end:
            // typing at the end gives a cursor at 7, so delete(6, 7) drops it, and that edit fires
            // this method again at length 6.
            if (editable.length() > 6) {
                editable.delete(_verifyCodeEditText.getSelectionStart() - 1, _verifyCodeEditText.getSelectionEnd());
            } else {
                onInputChanged();
            }
        }
    };

    /**
     * Receives SMSSDK results and moves the work to the UI thread before any views are touched.
     */
    public EventHandler smsEventHandler = new EventHandler() {
        @Override
        public void afterEvent(final int event, final int result, final Object data) {
            Utils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        if (result == SMSSDK.RESULT_COMPLETE) {
                        } else if (result == SMSSDK.RESULT_ERROR) {
                            // On an error, data is treated as a Throwable whose message is JSON
                            // text with a "detail" field; a message that is not JSON is only
                            // printed.
                            String detail = ((Throwable) data).getLocalizedMessage();
                            try {
                                JSONObject jsonObject = new JSONObject(detail);
                                showErrorDialog(jsonObject.getString("detail"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Any other result is shown as data's string form.
                            showErrorDialog(data.toString());
                        }
                    } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        if (result == SMSSDK.RESULT_COMPLETE) {
                            // A passed SMS code continues the same path as a passed email code;
                            // any other result shows a generic code error.
                            onVerificationPassed();
                        } else {
                            Utils.showToast(R.string.VerifyCodeError);
                        }
                    }
                }
            });
        }
    };

    @Override
    public void initViews() {
        super.initViews();
        Intent intent = activity.getIntent();
        // Missing extras default to false, so with no flags set a successful code leads to
        // binding.
        changePassword = intent.getBooleanExtra("IsChangePassword", false);
        isVerify = intent.getBooleanExtra("IsVerify", false);
        phoneNum = intent.getStringExtra("PhoneNum");
        isLogin = intent.getBooleanExtra("IsLogin", false);
        boolean isEmail = SpUtils.getBooleanValue("IsEmail");
        if (isLogin) {
            titleView.setText(R.string.Code_Login);
        } else {
            // A non-empty number locks the account field and titles the screen as verification; an
            // empty one leaves it editable for binding.
            if (phoneNum.length() > 0) {
                _accountEditText.setCursorVisible(false);
                _accountEditText.setFocusable(false);
                _accountEditText.setFocusableInTouchMode(false);
                titleView.setText(isEmail ? R.string.EmailVerify : R.string.PhoneVerify);
            } else {
                titleView.setText(isEmail ? R.string.BindingEmail: R.string.BindingPhone);
            }
            // The change button is hidden in every mode except login.
            mChangeBtn.setVisibility(View.GONE);
        }
        _accountEditText.setText(phoneNum);
        // Sets the starting enabled state of both buttons from the prefilled account text.
        onZoneSelected();
        onInputChanged();
    }

    @Override
    public void onAccountTextChanged(Editable editable) {
        super.onAccountTextChanged(editable);
        // While a countdown runs, account edits do not re-enable the get button.
        if (countdownTimer != null) {
            return;
        }
        onZoneSelected();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 短信验证回调
        SMSSDK.unregisterEventHandler(smsEventHandler);
        // The SMS handler is unregistered first, and the timer is cancelled so no tick touches the
        // views after the fragment is destroyed.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }
}
