package app.ui.actions;

import androidx.recyclerview.widget.RecyclerView;

import com.pellania.lannotra.fragments.MyProjectsFragment;

import m.j.b.d_2;

public final class ProjectsScrollListener extends RecyclerView.q {
    public final MyProjectsFragment fragment;

    public ProjectsScrollListener(MyProjectsFragment myProjectsFragment) {
        this.fragment = myProjectsFragment;
    }

    @Override
    public void a(RecyclerView recyclerView, int i) {
        d_2.e(recyclerView, "recyclerView");
        // Any state value other than 0 marks the fragment as scrolling.
        this.fragment.isScrolling = i != 0;
    }
}
