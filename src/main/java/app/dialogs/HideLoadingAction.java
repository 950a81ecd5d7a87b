/*
 * Hides the owner dialog's loading progress bar when invoked as a no-argument Kotlin function. It
 * reads owner.binding at call time, so the owner's binding must be set then.
 */
package app.dialogs;

import android.widget.ProgressBar;

import app.layouts.PathsPoolBinding;
import app.util.AppUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class HideLoadingAction extends Lambda<Unit> implements Function0<Unit> {
    public final PathsPoolDialog owner;

    public HideLoadingAction(PathsPoolDialog owner) {
        super(0);
        this.owner = owner;
    }

    @Override
    public Unit invoke() {
        PathsPoolBinding binding = owner.binding;
        ProgressBar progressBar = binding.loadingProgress;
        AppUtils.invisible(progressBar);
        return Unit.INSTANCE;
    }
}
