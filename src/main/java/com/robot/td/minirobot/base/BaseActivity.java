package com.robot.td.minirobot.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.utils.DialogUtils;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.Utils;

import java.util.ArrayList;

/**
 * Base of every screen. onCreate runs the setup hooks in a fixed order: initWindow (content view
 * and binding), initViews (adapters and view state), initData (listeners and data), initListeners
 * (acting on a stored launch path, which may click what initData wired) and last initExtras. Each
 * hook is empty here, so subclasses override only what they need.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Help photos (resource ids) shown by the title bar's question button: the first list when
     * Global.isNotHomeMenu(), else the second. Both start empty.
     */
    public ArrayList<Integer> firstIdList = new ArrayList<>();
    public ArrayList<Integer> secondIdList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication application = MyApplication.getInstance();
        if (application != null) {
            application.activityList.add(this);
        }
        initWindow();
        initViews();
        initData();
        initListeners();
        initExtras();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication application = MyApplication.getInstance();
        if (application != null) {
            application.activityList.remove(this);
        }
    }

    /**
     * Sets the content view; runs first.
     */
    public void initWindow() {
    }

    public void initViews() {
    }

    public void initData() {
    }

    public void initListeners() {
    }

    /**
     * Runs last in onCreate; subclasses may call it again once their data has arrived.
     */
    public void initExtras() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * A message dialog; null shows the default request-failed text.
     */
    public void showErrorDialog(String message) {
        DialogUtils.showMessageDialog(this, message != null ? message : ResUtils.getString(R.string.base_request_failed));
    }

    /**
     * A toast; null shows the default request-failed text.
     */
    public void showMessage(String message) {
        Utils.showToastText(message != null ? message : ResUtils.getString(R.string.base_request_failed));
    }
}
