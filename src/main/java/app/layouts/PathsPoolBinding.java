package app.layouts;

import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

public final class PathsPoolBinding {

    public final FrameLayout emptyContainer;

    public final RecyclerView grid;

    public final ProgressBar loadingProgress;

    public final FrameLayout mainLayout;

    public PathsPoolBinding(FrameLayout emptyContainer, RecyclerView recyclerView, ProgressBar loadingBar, FrameLayout container) {
        this.emptyContainer = emptyContainer;
        this.grid = recyclerView;
        this.loadingProgress = loadingBar;
        this.mainLayout = container;
    }

}
