/*
 * Applies a ruler value to one ImagePath as its mode, re-renders that image through the activity,
 * marks the project dirty and redraws the render view.
 */
package app.ui.actions;

import app.bezier.ImagePath;
import app.layouts.MainBinding;

import com.pellania.lannotra.fragments.MainFragment;
import com.pellania.lannotra.views.Ruler;

import kotlin.jvm.internal.Intrinsics;

public final class RulerValueListener implements Ruler.OnValueChangeListener {
    public final MainFragment fragment;
    public final ImagePath image;

    public RulerValueListener(MainFragment mainFragment, ImagePath imagePath) {
        this.fragment = mainFragment;
        this.image = imagePath;
    }

    @Override
    public void onValueChanged(int value) {
        this.image.mode = value;
        this.fragment.getMainActivity().renderImage(this.image);
        this.fragment.getMainActivity().markDirty(true);
        MainBinding mainBinding = this.fragment.binding;
        // checkNotNull throws if the fragment's binding is null, and by then the mode and the
        // dirty flag have already been changed.
        Intrinsics.checkNotNull(mainBinding);
        mainBinding.renderView.invalidate();
    }
}
