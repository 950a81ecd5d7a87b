package app.ui.actions;

import com.pellania.lannotra.MainActivity;
import com.pellania.lannotra.fragments.MyProjectsFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ProjectsRefreshTask extends Lambda<Unit> implements Function0<Unit> {
    public final int label;
    public final Object captured;

    public ProjectsRefreshTask(int label, Object captured) {
        super(0);
        this.label = label;
        this.captured = captured;
    }

    @Override
    public final Unit invoke() {
        Unit result = Unit.INSTANCE;
        // label selects which of the shared lambda bodies runs
        int label = this.label;
        if (label != 0) {
            if (label != 1) {
                // Only labels 0 and 1 are valid; any other value throws a NullPointerException.
                throw null;
            }
            ((MyProjectsFragment) this.captured).getMainActivity().hasChanges = true;
            ((MyProjectsFragment) this.captured).getMainActivity().relaunchAtHome();
            return result;
        }
        // Cleared before the captured callback runs, so it already sees saveChanges as false.
        MainActivity.saveChanges = false;
        ((Function0) this.captured).invoke();
        return result;
    }
}
