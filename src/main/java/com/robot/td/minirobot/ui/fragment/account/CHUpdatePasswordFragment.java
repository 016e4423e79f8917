/*
 * Sets a new password for the signed-in user and then sends the user back to log in. Both fields
 * are watched, and the confirm button is enabled once each has at least six characters; a click
 * checks that they match and posts AccountId and LoginPassword to updatePasswordUrl. On success
 * the stored user id is cleared, then, depending on Global.getAppVariant(), the app either
 * restarts at SplashActivity or sends a local ACTION_PASSWORD_CHANGED broadcast and opens
 * CHLoginActivity. This fragment inflates its own layout and binds ButterKnife in createView, and
 * unbinds in onDestroy.
 */
package com.robot.td.minirobot.ui.fragment.account;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseFragment;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.ui.activity.SplashActivity;
import com.robot.td.minirobot.ui.activity.account.CHLoginActivity;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.SpUtils;
import com.robot.td.minirobot.utils.Utils;
import com.robot.td.minirobot.utils.http.CHBaseCallback;
import com.robot.td.minirobot.utils.http.CHOkHttpHelper;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 重置密码
 * <p>
 * CHUpdatePasswordFragment
 */
public class CHUpdatePasswordFragment extends BaseFragment {
    @Bind(R.id.passwordEditText)
    public EditText _passwordEditText;
    @Bind(R.id.confirmEditText)
    public EditText _confirmEditText;
    @Bind(R.id.confirmBtn)
    public TextView _confirmBtn;
    /**
     * Local broadcast action sent only on the branch that does not restart; receivers must
     * register with LocalBroadcastManager to see it.
     */
    public static String ACTION_PASSWORD_CHANGED = "Password_Update_Succeed";
    @Override
    public void initData() {
        super.initData();
        _confirmEditText.addTextChangedListener(textWatcher);
        _passwordEditText.addTextChangedListener(textWatcher);
        _confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!_passwordEditText.getText().toString().equals(_confirmEditText.getText().toString())){
                    showErrorDialog(ResUtils.getString(R.string.PasswordInconsistent));
                    return;
                }

                HashMap<String, String> map = new HashMap<>();
                map.put("accesstoken", CHOkHttpHelper.encodedKeyValue);
                map.put("AccountId", Global.getUserId());
                map.put("LoginPassword",_passwordEditText.getText().toString());
                String url = CHOkHttpHelper.updatePasswordUrl;
                CHOkHttpHelper.getInstance().postRequest(url, map, new CHBaseCallback() {
                    @Override
                    public void onFailure(IOException e) {
                        showErrorDialog(null);
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject resultObject = new JSONObject(result);
                            if(resultObject.getBoolean("success")){
                                // The user id is cleared before either branch, so the restarted
                                // app or the login screen starts without the old session.
                                Global.clearUserId();

                                // The restart path is taken for every variant value except 4, 2
                                // and 6.
                                boolean restartApp = Global.getAppVariant() != 4 && Global.getAppVariant() != 2 && Global.getAppVariant() != 6;
                                if (restartApp) {
                                    // Before restarting, the "AppKitType" preference is removed
                                    // and the tracked activity list is emptied.
                                    SpUtils.removeKey("AppKitType");
                                    MyApplication.getInstance().activityList.clear();
                                    Intent restartIntent = new Intent(activity,SplashActivity.class);
                                    // NEW_TASK with CLEAR_TASK starts the splash screen in a fresh
                                    // task; the process is then killed so nothing from the old
                                    // process stays in memory.
                                    restartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(restartIntent);
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                    System.exit(0);
                                } else {
                                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(ACTION_PASSWORD_CHANGED));
                                    startActivity(new Intent(activity, CHLoginActivity.class));
                                    activity.finish();
                                }
                                Utils.showToast(R.string.PasswordUpdateSucceed);
                            } else {
                                // A server refusal shows the generic error dialog; unlike the
                                // other account screens, the errcode is not read.
                                showErrorDialog(null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showErrorDialog(null);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void createView() {
        super.createView();
        // The fields are null until ButterKnife binds them to this inflated view, so the styling
        // below must come after the bind.
        rootView =  Utils.inflate(R.layout.ch_fragment_password_update);
        ButterKnife.bind(this,rootView);
        _passwordEditText.setBackgroundResource(R.drawable.border_edu);
        _confirmEditText.setBackgroundResource(R.drawable.border_edu);
        _confirmBtn.setBackgroundResource(R.drawable.ch_btn_edu_bg);
        // Starts disabled until updateConfirmButton sees both fields at full length.
        _confirmBtn.setEnabled(false);
        _confirmBtn.setAlpha(0.5F);
    }

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateConfirmButton();
        }
    };

    public final void updateConfirmButton() {
        // Only length is checked here: six and five characters keep the button disabled, and
        // whether the two match is checked only on click.
        if (_passwordEditText.length() >= 6 && _confirmEditText.length() >= 6) {
            _confirmBtn.setEnabled(true);
            _confirmBtn.setAlpha(1.0F);
        } else {
            _confirmBtn.setEnabled(false);
            _confirmBtn.setAlpha(0.5F);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding releases the view references taken in createView.
        ButterKnife.unbind(this);
    }
}
