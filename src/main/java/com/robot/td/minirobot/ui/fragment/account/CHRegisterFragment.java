/*
 * Collects the account, password, confirmation and nickname, and registers the account only after
 * that account has passed code verification. On a register click, the two passwords must match
 * first; if the account field is still editable, CHPhoneVerifyActivity is launched with IsVerify
 * set. When that screen returns requestCode as its result, onActivityResult locks the field and
 * clicks register again, and this time the details are posted to registerUrl. The lock on the
 * account field is the only record of verification, and a failed registration unlocks it so the
 * next attempt verifies again.
 */
package com.robot.td.minirobot.ui.fragment.account;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.activity.account.CHPhoneVerifyActivity;
import com.robot.td.minirobot.utils.DialogUtils;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.SpUtils;
import com.robot.td.minirobot.utils.Utils;
import com.robot.td.minirobot.utils.http.CHBaseCallback;
import com.robot.td.minirobot.utils.http.CHOkHttpHelper;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 账号注册
 * <p>
 * CHRegisterFragment
 */
public class CHRegisterFragment extends CHPhoneFormatFragment {
    @Bind(R.id.passwordEditText)
    public EditText _passwordEditText;
    @Bind(R.id.confirmEditText)
    public EditText _confirmEditText;
    @Bind(R.id.nickNameEditText)
    public EditText _nickNameEditText;
    @Bind(R.id.regBtn)
    public TextView _regBtn;
    @Bind(R.id.loginBtn)
    public TextView _loginBtn;

    public CHRegisterFragment() {
        layoutId = R.layout.ch_fragment_register;
    }

    /**
     * Shared by the password, confirmation and nickname fields so that any edit recomputes the
     * register button state.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            onInputChanged();
        }
    };

    @Override
    public void initData() {
        super.initData();
        _passwordEditText.addTextChangedListener(textWatcher);
        _confirmEditText.addTextChangedListener(textWatcher);
        _nickNameEditText.addTextChangedListener(textWatcher);
        _regBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //输入密码与确认密码 匹配判断
                if (!_passwordEditText.getText().toString().equals(_confirmEditText.getText().toString())) {
                    DialogUtils.showMessageDialog(activity, ResUtils.getString(R.string.PasswordInconsistent));
                    return;
                }

                // An editable field means the account is not verified yet; the password match
                // above runs before both branches, including the automatic second click.
                if (_accountEditText.isFocusable()) {
                    Intent intent = new Intent(activity, CHPhoneVerifyActivity.class);
                    intent.putExtra("PhoneNum", _accountEditText.getText().toString());
                    // IsVerify makes the verify screen finish with result requestCode once the
                    // code passes, instead of binding.
                    intent.putExtra("IsVerify", true);
                    startActivityForResult(intent, CHPhoneVerifyFragment.requestCode);
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("accesstoken", CHOkHttpHelper.encodedKeyValue);
                    map.put("LoginName", _accountEditText.getText().toString());
                    // The account goes out as LoginName and also as Email or MobilePhoneNo, chosen
                    // by the "IsEmail" preference.
                    if (SpUtils.getBooleanValue("IsEmail"))
                        map.put("Email", _accountEditText.getText().toString());
                    else
                        map.put("MobilePhoneNo", _accountEditText.getText().toString());
                    map.put("LoginPassword", _passwordEditText.getText().toString());
                    map.put("AccountName", _nickNameEditText.getText().toString());
                    String url = CHOkHttpHelper.registerUrl;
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
                                    activity.finish();
                                    Utils.showToast(R.string.RegisterSucceed);
                                } else {
                                    // Unlocking the field means the next register click must pass
                                    // verification again.
                                    showErrorDialog(ResUtils.getString(R.string.Registration_Failed));
                                    _accountEditText.setCursorVisible(true);
                                    _accountEditText.setFocusable(true);
                                    _accountEditText.setFocusableInTouchMode(true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showErrorDialog(ResUtils.getString(R.string.Registration_Failed));
                                _accountEditText.setCursorVisible(true);
                                _accountEditText.setFocusable(true);
                                _accountEditText.setFocusableInTouchMode(true);
                            }
                        }
                    });
                }
            }
        });
        _loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
    }

    @Override
    public void createView() {
        super.createView();
        //设置UI
        _passwordEditText.setBackgroundResource(R.drawable.border_edu);
        _confirmEditText.setBackgroundResource(R.drawable.border_edu);
        _nickNameEditText.setBackgroundResource(R.drawable.border_edu);
        _loginBtn.setTextColor(ResUtils.getColor(R.color.EducationBotColor));
        _regBtn.setBackgroundResource(R.drawable.ch_btn_edu_bg);

        // Starts disabled until onInputChanged sees complete input.
        _regBtn.setEnabled(false);
        _regBtn.setAlpha(0.5F);
    }

    @Override
    public void onInputChanged() {
        // Both password fields need at least six characters and the nickname needs one: a
        // five-character password such as "abc12" keeps the button disabled.
        if (isInputValid() && _passwordEditText.length() >= 6 && _confirmEditText.length() >= 6 && _nickNameEditText.length() > 0) {
            _regBtn.setEnabled(true);
            _regBtn.setAlpha(1.0F);
        } else {
            _regBtn.setEnabled(false);
            _regBtn.setAlpha(0.5F);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the verify screen's setResult(requestCode) matches here; a cancelled screen returns
        // a different code and leaves the field editable.
        if (resultCode == CHPhoneVerifyFragment.requestCode) {
            _accountEditText.setCursorVisible(false);
            _accountEditText.setFocusable(false);
            _accountEditText.setFocusableInTouchMode(false);
            // The simulated click reruns the register handler, which now takes the posting branch
            // because the field is locked.
            _regBtn.performClick();
        }
    }
}
