package app.ui.actions;

import com.pellania.lannotra.MainActivity;
import com.pellania.lannotra.fragments.MainFragment;

public final class ResetStateLambda extends m.j.b.e implements m.j.a.a<m.e> {
    public final m.j.a.a callback;
    public final MainFragment fragment;

    public ResetStateLambda(MainFragment mainFragment, m.j.a.a callback) {
        super(0);
        this.fragment = mainFragment;
        this.callback = callback;
    }

    @Override
    public m.e a() {
        // canSave is cleared globally before the async work starts and before the callback runs,
        // so the callback already sees it false.
        MainActivity.canSave = false;
        MainActivity.startAsyncWork$default(this.fragment.getMainActivity(), false, 1);
        this.callback.a();
        return m.e.a;
    }
}
