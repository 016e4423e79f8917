package com.robot.td.minirobot.ui.fragment.account;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseFragment;
import com.robot.td.minirobot.ui.activity.account.CHPhoneVerifyActivity;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.SpUtils;

/**
 * My info (CHMineInfoActivity): the id of the logged-in account, which is all the app keeps of
 * it, and what can be done with the account:
 * <ul>
 * <li>bind a phone number or an e-mail address: CHPhoneVerifyActivity in its binding form (an
 * empty PhoneNum), with SP "IsEmail" set for the kind;</li>
 * <li>change the password: CHPhoneVerifyActivity with IsChangePassword, which goes on to
 * CHUpdatePasswordActivity once the phone or address is verified;</li>
 * <li>log out: the user id is forgotten and the screen closes.</li>
 * </ul>
 */
public class CHMineInfoFragment extends BaseFragment {
    @Bind(R.id.userIdText)
    public TextView _userIdText;
    @Bind(R.id.bindPhoneBtn)
    public TextView _bindPhoneBtn;
    @Bind(R.id.bindEmailBtn)
    public TextView _bindEmailBtn;
    @Bind(R.id.changePasswordBtn)
    public TextView _changePasswordBtn;
    @Bind(R.id.logoutBtn)
    public TextView _logoutBtn;

    public CHMineInfoFragment() {
        layoutId = R.layout.ch_fragment_mine_info;
    }

    @Override
    public void initViews() {
        super.initViews();
        _userIdText.setText(getString(R.string.MineUserId, Global.getUserId()));
    }

    @Override
    public void initData() {
        super.initData();
        _bindPhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVerify(false, false);
            }
        });
        _bindEmailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVerify(true, false);
            }
        });
        _changePasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVerify(SpUtils.getBooleanValue("IsEmail"), true);
            }
        });
        _logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.clearUserId();
                activity.finish();
            }
        });
    }

    public final void openVerify(boolean email, boolean changePassword) {
        SpUtils.putBoolean("IsEmail", email);
        Intent intent = new Intent(activity, CHPhoneVerifyActivity.class);
        intent.putExtra("PhoneNum", "");
        intent.putExtra("IsChangePassword", changePassword);
        startActivity(intent);
    }
}
