/*
 * Fills the fragment's mRecyclerView from the view with id recyclerView in bind, and sets it back
 * to null in unbind so the fragment keeps no view reference afterwards.
 */
package com.robot.td.minirobot.ui.fragment.tutorial;

import android.view.View;

import butterknife.ButterKnife;

import com.robot.td.minirobot.R;

public class CHMovieSetupListFragment$$ViewBinder<T extends com.robot.td.minirobot.ui.fragment.tutorial.CHMovieSetupListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing, and the quoted field description goes into
    // the error message.
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recyclerView, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
