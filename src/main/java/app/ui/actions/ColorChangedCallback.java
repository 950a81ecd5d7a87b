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
        int i = color.intValue();
        int i2 = purpose.intValue();
        boolean z = applyAll;
        // Only user changes update the hex field and the selection. Other changes are dropped.
        if (fromUser) {
            MainBinding binding = this.fragment.binding;
            Intrinsics.checkNotNull(binding);
            binding.hexInput.setText(AppUtils.formatHexColor(i));
            this.fragment.applyToSelection(i2, i, z);
        }
        return Unit.INSTANCE;
    }
}
