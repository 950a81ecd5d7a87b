package app.ui.actions;

import app.bezier.TextShape;
import app.layouts.MainBinding;
import com.pellania.lannotra.fragments.MainFragment;
import com.pellania.lannotra.views.Ruler;

import kotlin.jvm.internal.Intrinsics;

/**
 * Writes the ruler value as the stroke width of one fixed text shape, then redraws and marks the
 * document changed.
 */
public final class StrokeWidthSliderListener implements Ruler.OnValueChangeListener {
    public final MainFragment fragment;

    public final TextShape target;

    public StrokeWidthSliderListener(MainFragment mainFragment, TextShape textShape) {
        this.fragment = mainFragment;
        this.target = textShape;
    }

    @Override
    public void onValueChanged(int value) {
        // No scaling or clamping here. The range is whatever the ruler allows.
        // TextShape draws the outline with text.textSize.
        this.target.text.textSize = value;
        MainBinding binding = fragment.binding;
        Intrinsics.checkNotNull(binding);
        binding.renderView.invalidate();
        fragment.getMainActivity().markDirty(true);
    }
}
