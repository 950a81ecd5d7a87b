/*
 * Handles color picker changes. Only user-made changes are acted on: the color is first echoed as
 * hex text into the input, then applied to the selection with the given purpose and apply-all
 * flag.
 */
package app.ui.actions;

import app.layouts.MainBinding;
import app.util.AppUtils;
import com.pellania.lannotra.fragments.MainFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ColorChangedCallback extends Lambda<Unit> implements Function4<Integer, Integer, Boolean, Boolean, Unit> {
    public final MainFragment fragment;

    public ColorChangedCallback(MainFragment mainFragment) {
        super(4);
        this.fragment = mainFragment;
    }

    @Override
    public final Unit invoke(Integer color, Integer purpose, Boolean applyAll, Boolean fromUser) {
        // Programmatic changes fall through and return Unit with nothing updated.
        if (fromUser) {
            MainBinding binding = this.fragment.binding;
            Intrinsics.checkNotNull(binding);
            binding.hexInput.setText(AppUtils.formatHexColor(color));
            this.fragment.applyToSelection(purpose, color, applyAll);
        }
        return Unit.INSTANCE;
    }
}
