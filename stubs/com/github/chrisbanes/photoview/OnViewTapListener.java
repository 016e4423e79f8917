// Stand-in for PhotoView's OnViewTapListener (com.github.chrisbanes:PhotoView, served by no Maven
// registry the build uses): told of a confirmed single tap anywhere on the PhotoView.
package com.github.chrisbanes.photoview;

import android.view.View;

public interface OnViewTapListener {

    /** x and y are the tap's coordinates in the view. */
    void onViewTap(View view, float x, float y);
}
