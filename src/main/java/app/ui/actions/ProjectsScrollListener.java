/*
 * Forwards each RecyclerView scroll state change to the projects fragment through setScrolling,
 * reducing the three scroll states to one boolean.
 */
package app.ui.actions;

import androidx.recyclerview.widget.RecyclerView;

import com.pellania.lannotra.fragments.MyProjectsFragment;

import kotlin.jvm.internal.Intrinsics;

public final class ProjectsScrollListener extends RecyclerView.OnScrollListener {
    public final MyProjectsFragment fragment;

    public ProjectsScrollListener(MyProjectsFragment myProjectsFragment) {
        this.fragment = myProjectsFragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        // Any state other than idle marks the fragment as scrolling.
        this.fragment.setScrolling(newState != RecyclerView.SCROLL_STATE_IDLE);
    }
}
