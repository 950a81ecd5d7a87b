/*
 * Sets the active gradient's type from the checked radio button and redraws the render view.
 */
package app.ui.actions;

import android.widget.RadioGroup;

import app.layouts.MainBinding;
import com.pellania.lannotra.R;
import com.pellania.lannotra.fragments.MainFragment;

import kotlin.jvm.internal.Intrinsics;

public final class ShapeRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final MainFragment fragment;

    public ShapeRadioListener(MainFragment mainFragment) {
        this.fragment = mainFragment;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Linear, radial and sweep map to modes 1, 2 and 3; any other checked id leaves the mode
        // unchanged, but the render view is still invalidated.
        switch (i) {
            case R.id.radio_linear:
                fragment.getMainActivity().getActiveGradient().setMode(1);
                break;
            case R.id.radio_radial:
                fragment.getMainActivity().getActiveGradient().setMode(2);
                break;
            case R.id.radio_sweep:
                fragment.getMainActivity().getActiveGradient().setMode(3);
                break;
        }
        MainBinding binding = fragment.binding;
        Intrinsics.checkNotNull(binding);
        binding.renderView.invalidate();
    }
}
