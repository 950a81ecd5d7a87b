package app.ui.actions;

import app.ui.bindings.MainBinding;
import com.pellania.lannotra.MainActivity;
import com.pellania.lannotra.fragments.MainFragment;

import m.j.b.d_2;

public final class PreviewScaleLambda extends m.j.b.e implements m.j.a.a<m.e> {
    public final MainFragment fragment;

    public PreviewScaleLambda(MainFragment mainFragment) {
        super(0);
        this.fragment = mainFragment;
    }

    @Override
    public m.e a() {
        MainBinding mainBinding = this.fragment.binding;
        d_2.c(mainBinding);
        // The static displayScale is read when this runs, so the preview ball gets the scale
        // current at that moment. binding must be non-null by then.
        mainBinding.previewBall.setScaleFactor(MainActivity.displayScale);
        return m.e.a;
    }
}
