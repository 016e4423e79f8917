/*
 * Copies the boy, girl and next buttons from the gender screen's layout into its fields in bind,
 * failing on any missing id, and sets the same three fields back to null in unbind.
 */
package com.robot.td.minirobot.ui.activity.statistics;

import butterknife.ButterKnife;

import com.robot.td.minirobot.R;

public class CHGenderSelectActivity$$ViewBinder<T extends CHGenderSelectActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.mBoyBtn = finder.castView(finder.findRequiredView(source, R.id.boyBtn, "field 'mBoyBtn'"), R.id.boyBtn, "field 'mBoyBtn'");
        target.mGirlBtn = finder.castView(finder.findRequiredView(source, R.id.girlBtn, "field 'mGirlBtn'"), R.id.girlBtn, "field 'mGirlBtn'");
        target.mNextBtn = finder.castView(finder.findRequiredView(source, R.id.nextBtn, "field 'mNextBtn'"), R.id.nextBtn, "field 'mNextBtn'");
    }

    @Override
    public void unbind(T target) {
        target.mBoyBtn = null;
        target.mGirlBtn = null;
        target.mNextBtn = null;
    }
}
