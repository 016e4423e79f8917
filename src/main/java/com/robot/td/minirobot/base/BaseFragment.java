package com.robot.td.minirobot.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.utils.DialogUtils;
import com.robot.td.minirobot.utils.ResUtils;

/**
 * Base of the app's fragments. The hooks run in this order: prepare (in onCreate, for arguments),
 * then createView, initViews and initData (in onCreateView). createView must leave the fragment's
 * view in rootView.
 */
public class BaseFragment extends Fragment {

    /**
     * When not 0, createView inflates this layout into rootView and binds it with ButterKnife.
     */
    public int layoutId;
    public View rootView;
    /**
     * The host activity, set on attach.
     */
    public FragmentActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepare();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        createView();
        initViews();
        initData();
        return rootView;
    }

    public void prepare() {
    }

    public void createView() {
        if (layoutId != 0) {
            rootView = LayoutInflater.from(activity).inflate(layoutId, null);
            ButterKnife.bind(this, rootView);
        }
    }

    public void initViews() {
    }

    public void initData() {
    }

    /**
     * A message dialog; null shows the default request-failed text.
     */
    public void showErrorDialog(String message) {
        DialogUtils.showMessageDialog(activity, message != null ? message : ResUtils.getString(R.string.base_request_failed));
    }
}
