package app.ui.actions;

import app.bezier.VectorPath;
import app.ui.bindings.MainBinding;
import com.pellania.lannotra.fragments.MainFragment;

import m.j.b.d_2;

public final class ViewportSizeLambda extends m.j.b.e implements m.j.a.d_2<Float, Float, Integer, m.e> {
    public final MainFragment fragment;

    public ViewportSizeLambda(MainFragment mainFragment) {
        super(3);
        this.fragment = mainFragment;
    }

    @Override
    public m.e c(Float f, Float f2, Integer num) {
        float floatValue = f.floatValue();
        float floatValue2 = f2.floatValue();
        int intValue = num.intValue();
        // The static canvas size and the stored values are truncated to int, so 1079.9 becomes
        // 1079. updateAspectRatio still receives the unrounded floats.
        VectorPath.canvasWidth = (int) floatValue;
        VectorPath.canvasHeight = (int) floatValue2;
        MainBinding mainBinding = this.fragment.binding;
        d_2.c(mainBinding);
        mainBinding.renderView.updateAspectRatio(floatValue, floatValue2);
        d.d.b.b.a.I0(this.fragment.getMainActivity(), "vpw", (int) floatValue);
        d.d.b.b.a.I0(this.fragment.getMainActivity(), "vph", (int) floatValue2);
        return m.e.a;
    }
}
