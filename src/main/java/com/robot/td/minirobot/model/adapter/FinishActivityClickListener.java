/*
 * Finishes the activity held by the linked ShowPhotoAdapter on click; adapter must be set before
 * the first click.
 */
package com.robot.td.minirobot.model.adapter;

import android.view.View;

public class FinishActivityClickListener implements View.OnClickListener {
    public ShowPhotoAdapter adapter;

    @Override
    public void onClick(View v) {
        ShowPhotoAdapter.getActivity(adapter).finish();
    }
}
