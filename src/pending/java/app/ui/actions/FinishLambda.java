package app.ui.actions;

import com.pellania.lannotra.fragments.MainFragment;

public final class FinishLambda extends m.j.b.e implements m.j.a.a<m.e> {
    public final MainFragment fragment;

    public FinishLambda(MainFragment mainFragment) {
        super(0);
        this.fragment = mainFragment;
    }

    @Override
    public m.e a() {
        // G0 is called with "ars" and false before finish(), while the activity is still running.
        d.d.b.b.a.G0(this.fragment.getMainActivity(), "ars", false);
        this.fragment.getMainActivity().finish();
        return m.e.a;
    }
}
