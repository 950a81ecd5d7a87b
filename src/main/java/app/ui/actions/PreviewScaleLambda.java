/*
 * Sets the preview ball's scale factor from the static MainActivity.displayScale, so the preview
 * matches the scale shared across the app.
 */
package app.ui.actions;

import app.layouts.MainBinding;
import com.pellania.lannotra.MainActivity;
import com.pellania.lannotra.fragments.MainFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PreviewScaleLambda extends Lambda<Unit> implements Function0<Unit> {
    public final MainFragment fragment;

    public PreviewScaleLambda(MainFragment mainFragment) {
        super(0);
        this.fragment = mainFragment;
    }

    @Override
    public Unit invoke() {
        MainBinding mainBinding = this.fragment.binding;
        // This needs the fragment's view binding. After the view is destroyed the binding is null
        // and this call throws.
        Intrinsics.checkNotNull(mainBinding);
        mainBinding.previewBall.setScaleFactor(MainActivity.displayScale);
        return Unit.INSTANCE;
    }
}
