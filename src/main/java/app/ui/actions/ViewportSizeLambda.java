/*
 * Applies a new canvas size. Width and height, truncated to ints, go into VectorPath's static
 * canvas dimensions and into the "vpw" and "vph" preferences. The render view's aspect ratio is
 * updated from the unrounded floats.
 */
package app.ui.actions;

import app.bezier.VectorPath;
import app.layouts.MainBinding;
import app.util.AppUtils;
import com.pellania.lannotra.fragments.MainFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ViewportSizeLambda extends Lambda<Unit> implements Function3<Float, Float, Integer, Unit> {
    public final MainFragment fragment;

    public ViewportSizeLambda(MainFragment mainFragment) {
        super(3);
        this.fragment = mainFragment;
    }

    @Override
    public Unit invoke(Float width, Float height, Integer num) {
        float widthValue = width.floatValue();
        float heightValue = height.floatValue();
        int intValue = num.intValue();
        // The int cast truncates toward zero, so 1079.9 becomes 1079 here and in the saved
        // preference, while updateAspectRatio still receives 1079.9.
        VectorPath.canvasWidth = (int) widthValue;
        VectorPath.canvasHeight = (int) heightValue;
        MainBinding mainBinding = this.fragment.binding;
        Intrinsics.checkNotNull(mainBinding);
        // The binding must exist at this point. Otherwise the check above throws before any
        // preference is saved, although the static VectorPath sizes have already changed.
        mainBinding.renderView.updateAspectRatio(widthValue, heightValue);
        AppUtils.putIntPref(this.fragment.getMainActivity(), "vpw", (int) widthValue);
        AppUtils.putIntPref(this.fragment.getMainActivity(), "vph", (int) heightValue);
        return Unit.INSTANCE;
    }
}
