/*
 * Zero-argument action that ends the editing state by calling setEditingState(false) on the main
 * fragment.
 */
package app.ui.actions;

import com.pellania.lannotra.fragments.MainFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DismissPanelAction extends Lambda<Unit> implements Function0<Unit> {
    public final MainFragment fragment;

    public DismissPanelAction(MainFragment mainFragment) {
        super(0);
        this.fragment = mainFragment;
    }

    @Override
    public final Unit invoke() {
        this.fragment.setEditingState(false);
        return Unit.INSTANCE;
    }
}
