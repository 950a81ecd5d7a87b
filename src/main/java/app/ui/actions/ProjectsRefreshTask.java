/*
 * Acts as a no-argument function, with kind choosing the body: kind 0 clears
 * MainActivity.saveChanges and then runs a captured Function0, and kind 1 flags a new-project
 * request on the fragment's activity and relaunches it at home.
 */
package app.ui.actions;

import com.pellania.lannotra.MainActivity;
import com.pellania.lannotra.fragments.MyProjectsFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ProjectsRefreshTask extends Lambda<Unit> implements Function0<Unit> {
    public final int kind;
    /**
     * Holds a Function0 for kind 0 and a MyProjectsFragment for kind 1.
     */
    public final Object captured;

    public ProjectsRefreshTask(int kind, Object captured) {
        super(0);
        this.kind = kind;
        this.captured = captured;
    }

    @Override
    public final Unit invoke() {
        Unit result = Unit.INSTANCE;
        // kind selects which of the shared lambda bodies runs
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                throw null;
            }
            ((MyProjectsFragment) this.captured).getMainActivity().newProjectRequested = true;
            ((MyProjectsFragment) this.captured).getMainActivity().relaunchAtHome();
            return result;
        }
        // Cleared before the captured function runs, so that function already sees false.
        MainActivity.saveChanges = false;
        ((Function0) this.captured).invoke();
        return result;
    }
}
