/*
 * Clears the static MainActivity.saveChanges flag and then opens the project at the stored list
 * position, unlike PostOpenProjectLambda, which saves first.
 */
package app.ui.actions;

import com.pellania.lannotra.MainActivity;
import com.pellania.lannotra.fragments.MyProjectsFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ResetAndOpenLambda extends Lambda<Unit> implements Function0<Unit> {
    public final MyProjectsFragment fragment;
    public final int position;

    public ResetAndOpenLambda(MyProjectsFragment myProjectsFragment, int position) {
        super(0);
        this.fragment = myProjectsFragment;
        this.position = position;
    }

    @Override
    public Unit invoke() {
        // The flag is static and shared, so it has to be cleared before openProject runs for that
        // call to see the new value.
        MainActivity.saveChanges = false;
        this.fragment.openProject(this.position);
        return Unit.INSTANCE;
    }
}
