/*
 * Copies views out of the age screen's layout into its public fields and clears them again. bind
 * looks up each required view by id through the Finder, casts it to the field's type and stores it
 * on the target. unbind sets the same eleven fields back to null. The activity reaches bind
 * through ButterKnife.bind in initViews and reaches unbind through ButterKnife.unbind in
 * onDestroy, so the fields hold views only between those two calls.
 */
package com.robot.td.minirobot.ui.activity.statistics;

import butterknife.ButterKnife;

import com.robot.td.minirobot.R;

public class CHAgeSelectActivity$$ViewBinder<T extends CHAgeSelectActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails if the id is not in the source, and the quoted field description
        // names the field in that error; castView then casts the view to the field's type.
        target.mAgeBtn1 = finder.castView(finder.findRequiredView(source, R.id.ageBtn1, "field 'mAgeBtn1'"), R.id.ageBtn1, "field 'mAgeBtn1'");
        target.mAgeBtn2 = finder.castView(finder.findRequiredView(source, R.id.ageBtn2, "field 'mAgeBtn2'"), R.id.ageBtn2, "field 'mAgeBtn2'");
        target.mAgeBtn3 = finder.castView(finder.findRequiredView(source, R.id.ageBtn3, "field 'mAgeBtn3'"), R.id.ageBtn3, "field 'mAgeBtn3'");
        target.mAgeIcon1 = finder.castView(finder.findRequiredView(source, R.id.ageIcon1, "field 'mAgeIcon1'"), R.id.ageIcon1, "field 'mAgeIcon1'");
        target.mAgeNum1 = finder.castView(finder.findRequiredView(source, R.id.ageNum1, "field 'mAgeNum1'"), R.id.ageNum1, "field 'mAgeNum1'");
        target.mAgeIcon2 = finder.castView(finder.findRequiredView(source, R.id.ageIcon2, "field 'mAgeIcon2'"), R.id.ageIcon2, "field 'mAgeIcon2'");
        target.mAgeNum2 = finder.castView(finder.findRequiredView(source, R.id.ageNum2, "field 'mAgeNum2'"), R.id.ageNum2, "field 'mAgeNum2'");
        target.mAgeIcon3 = finder.castView(finder.findRequiredView(source, R.id.ageIcon3, "field 'mAgeIcon3'"), R.id.ageIcon3, "field 'mAgeIcon3'");
        target.mAgeNum3 = finder.castView(finder.findRequiredView(source, R.id.ageNum3, "field 'mAgeNum3'"), R.id.ageNum3, "field 'mAgeNum3'");
        target.mPreBtn = finder.castView(finder.findRequiredView(source, R.id.preBtn, "field 'mPreBtn'"), R.id.preBtn, "field 'mPreBtn'");
        target.mNextBtn = finder.castView(finder.findRequiredView(source, R.id.nextBtn, "field 'mNextBtn'"), R.id.nextBtn, "field 'mNextBtn'");
    }

    @Override
    public void unbind(T target) {
        // Nulling each field drops the references to the destroyed screen's views.
        target.mAgeBtn1 = null;
        target.mAgeBtn2 = null;
        target.mAgeBtn3 = null;
        target.mAgeIcon1 = null;
        target.mAgeNum1 = null;
        target.mAgeIcon2 = null;
        target.mAgeNum2 = null;
        target.mAgeIcon3 = null;
        target.mAgeNum3 = null;
        target.mPreBtn = null;
        target.mNextBtn = null;
    }
}
