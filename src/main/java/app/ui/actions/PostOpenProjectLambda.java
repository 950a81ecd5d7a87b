/*
 * Saves the current project and then opens the project at the stored list position; saveProject
 * receives a SavedToastThenOpenLambda, which shows a toast and does the opening.
 */
package app.ui.actions;

import com.pellania.lannotra.fragments.MyProjectsFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PostOpenProjectLambda extends Lambda<Unit> implements Function0<Unit> {
    public final MyProjectsFragment fragment;
    public final int position;

    public PostOpenProjectLambda(MyProjectsFragment myProjectsFragment, int position) {
        super(0);
        this.fragment = myProjectsFragment;
        this.position = position;
    }

    @Override
    public Unit invoke() {
        this.fragment.getMainActivity().saveProject(new SavedToastThenOpenLambda(this));
        return Unit.INSTANCE;
    }
}
