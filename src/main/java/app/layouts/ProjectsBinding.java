/*
 * Binds a project list screen. bind looks up its no-items message and the rv_projects RecyclerView
 * under a ConstraintLayout root and builds the binding, or throws if either view is absent.
 */
package app.layouts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellania.lannotra.R;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public final class ProjectsBinding {

    public final ConstraintLayout mainLayout;

    public final TextView noItemsMessage;

    public final RecyclerView rvProjects;

    public ProjectsBinding(ConstraintLayout rootView, ConstraintLayout mainLayout, TextView noItemsMessage, RecyclerView rvProjects) {
        this.mainLayout = mainLayout;
        this.noItemsMessage = noItemsMessage;
        this.rvProjects = rvProjects;
    }

    public static ProjectsBinding bind(View rootView) {
        // id is reassigned before each lookup, so the exception reports whichever view was missing
        // first; when no_items_message is absent, rv_projects is never looked up.
        int id = R.id.no_items_message;
        TextView noItemsMessage = rootView.findViewById(id);
        if (noItemsMessage != null) {
            id = R.id.rv_projects;
            RecyclerView rvProjects = rootView.findViewById(id);
            if (rvProjects != null) {
                // mainLayout receives the root itself.
                return new ProjectsBinding((ConstraintLayout) rootView, (ConstraintLayout) rootView, noItemsMessage, rvProjects);
            }
        }
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }

}
