/*
 * Shows the user's own info fragment under the mine title and closes itself when a local
 * password-changed broadcast arrives. The receiver is registered in initListeners and unregistered
 * in onDestroy, so it is live only between those two calls.
 */
package com.robot.td.minirobot.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.activity.bg.CHBGFrameLayoutActivity;
import com.robot.td.minirobot.ui.fragment.account.CHMineInfoFragment;
import com.robot.td.minirobot.ui.fragment.account.CHUpdatePasswordFragment;
import com.robot.td.minirobot.utils.ResUtils;

public class CHMineInfoActivity extends CHBGFrameLayoutActivity {
    /**
     * Any broadcast matching the filter simply finishes this screen; the intent's contents are not
     * read.
     */
    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onDestroy() {
        // Unregistering happens before super.onDestroy and the field is then dropped, so no later
        // broadcast reaches the finished screen.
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
        setMainFragment(new CHMineInfoFragment());
        titleView.setText(ResUtils.getString(R.string.mine));
    }
}
