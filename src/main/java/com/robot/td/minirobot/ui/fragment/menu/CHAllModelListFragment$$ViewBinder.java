/*
 * Butter Knife binder for CHAllModelListFragment: bind looks up the required changeBtn view in
 * source and casts it into the target's field, and unbind clears that field again.
 */
package com.robot.td.minirobot.ui.fragment.menu;

import android.view.View;

import butterknife.ButterKnife;

import com.robot.td.minirobot.R;

public class CHAllModelListFragment$$ViewBinder<T extends CHAllModelListFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.changeBtn, "field 'changeBtn'");
        target.changeBtn = finder.castView(view, R.id.changeBtn, "field 'changeBtn'");
    }

    @Override
    public void unbind(T target) {
        target.changeBtn = null;
    }
}
