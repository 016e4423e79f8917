/*
 * Phone verification screen that hands its own title view to the fragment instead of setting a
 * title here, and finishes itself when a password-changed broadcast is sent locally. The receiver
 * is registered and unregistered through the same LocalBroadcastManager instance.
 */
package com.robot.td.minirobot.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.robot.td.minirobot.ui.activity.bg.CHBGFrameLayoutActivity;
import com.robot.td.minirobot.ui.fragment.account.CHPhoneVerifyFragment;
import com.robot.td.minirobot.ui.fragment.account.CHUpdatePasswordFragment;

public class CHPhoneVerifyActivity extends CHBGFrameLayoutActivity {

    /**
     * Closes this screen on a local ACTION_PASSWORD_CHANGED broadcast. It stays registered from
     * initListeners until onDestroy.
     */
    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onDestroy() {
        // Unregisters the same receiver object registered in initListeners; nulling the field
        // afterwards drops the last reference to it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        finishReceiver = null;
        super.onDestroy();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver,new IntentFilter(CHUpdatePasswordFragment.ACTION_PASSWORD_CHANGED));
    }

    @Override
    public void initWindow() {
        super.initWindow();
        CHPhoneVerifyFragment mainFragment = new CHPhoneVerifyFragment();
        // The fragment receives titleView before it is installed so it can set the title text
        // itself, since this screen sets none.
        mainFragment.titleView=titleView;
        setMainFragment(mainFragment);
    }
}
