package unnamed;

import com.pellania.lannotra.MainActivity;
import com.pellania.lannotra.fragments.MyProjectsFragment;

public final class ProjectsRefreshTask extends m.j.b.e implements m.j.a.a<m.e> {
    public final int label;
    public final Object captured;

    public ProjectsRefreshTask(int label, Object captured) {
        super(0);
        this.label = label;
        this.captured = captured;
    }

    @Override
    public final m.e a() {
        m.e result = m.e.a;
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
        ((m.j.a.a) this.captured).a();
        return result;
    }
}
