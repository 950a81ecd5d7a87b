/*
 * Deletes one project from the projects list by marking the adapter item at the stored position as
 * selected and then running the fragment's deleteSelectedProjects.
 */
package app.ui.actions;

import app.project.db.ProjectEntity;

import com.pellania.lannotra.fragments.MyProjectsFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DeleteProjectLambda extends Lambda<Unit> implements Function0<Unit> {
    public final MyProjectsFragment fragment;
    public final int position;

    public DeleteProjectLambda(MyProjectsFragment fragment, int position) {
        super(0);
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public Unit invoke() {
        // The item is looked up when the lambda runs, not when it is created, so a list change in
        // between picks whatever sits at that index then.
        ProjectEntity project = this.fragment.getAdapter().getItems().get(this.position);
        project.selected = true;
        MyProjectsFragment.deleteSelectedProjects(this.fragment);
        return Unit.INSTANCE;
    }
}
