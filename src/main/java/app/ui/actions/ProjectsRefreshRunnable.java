/*
 * Runnable whose run reapplies the current filter to the fragment's projects list through
 * MyProjectsFragment.applyFilter.
 */
package app.ui.actions;

import com.pellania.lannotra.fragments.MyProjectsFragment;

public final class ProjectsRefreshRunnable implements Runnable {
    public final MyProjectsFragment fragment;

    public ProjectsRefreshRunnable(MyProjectsFragment myProjectsFragment) {
        this.fragment = myProjectsFragment;
    }

    @Override
    public final void run() {
        MyProjectsFragment.applyFilter(this.fragment);
    }
}
