package app.layouts;

import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

public final class PathsPoolBinding {

    public final FrameLayout emptyContainer;

    public final RecyclerView recyclerView;

    public final ProgressBar loadingBar;

    public final FrameLayout container;

    public PathsPoolBinding(FrameLayout emptyContainer, RecyclerView recyclerView, ProgressBar loadingBar, FrameLayout container) {
        this.emptyContainer = emptyContainer;
        this.recyclerView = recyclerView;
        this.loadingBar = loadingBar;
        this.container = container;
    }

}
