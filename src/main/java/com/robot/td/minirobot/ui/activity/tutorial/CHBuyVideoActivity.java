/*
 * Opens the order details screen for a video purchase and closes it once a payment succeeds. The
 * screen hosts a CHBuyVideoFragment at full width. From initData until onDestroy it listens for
 * the "PAY_SUCCEED" broadcast. CHTeachingVideoActivity listens for the same action and reloads its
 * list at that point.
 */
package com.robot.td.minirobot.ui.activity.tutorial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.activity.bg.CHBGFrameLayoutActivity;
import com.robot.td.minirobot.ui.fragment.tutorial.CHBuyVideoFragment;
import com.robot.td.minirobot.utils.ResUtils;

public class CHBuyVideoActivity extends CHBGFrameLayoutActivity{
    @Override
    public void initWindow() {
        super.initWindow();

        CHBuyVideoFragment buyFragment = new CHBuyVideoFragment();

        setFullWidthFragment(buyFragment);

        titleView.setText(ResUtils.getString(R.string.Order_Details));
    }

    @Override
    public void initData() {
        super.initData();

        IntentFilter filter = new IntentFilter();
        filter.addAction("PAY_SUCCEED");
        registerReceiver(payReceiver,filter);
    }

    /**
     * Any "PAY_SUCCEED" broadcast closes the screen, whatever extras the intent carries.
     */
    public BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This undoes the registration made in initData, so the receiver does not outlive the
        // activity.
        unregisterReceiver(payReceiver);
        payReceiver = null;
    }
}
