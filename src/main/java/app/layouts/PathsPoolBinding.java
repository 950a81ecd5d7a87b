/*
 * Holds a FrameLayout screen's grid RecyclerView and loading ProgressBar. rootView is a public
 * field here, and it and mainLayout are both FrameLayouts, so their order in the constructor
 * matters.
 */
package app.layouts;

import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

public final class PathsPoolBinding {

    public final FrameLayout rootView;

    public final RecyclerView grid;

    public final ProgressBar loadingProgress;

    public final FrameLayout mainLayout;

    public PathsPoolBinding(FrameLayout rootView, RecyclerView grid, ProgressBar loadingProgress, FrameLayout mainLayout) {
        this.rootView = rootView;
        this.grid = grid;
        this.loadingProgress = loadingProgress;
        this.mainLayout = mainLayout;
    }

}
