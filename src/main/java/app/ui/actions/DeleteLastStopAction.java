package app.ui.actions;

import app.cutter.view.GradientPointsAdapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DeleteLastStopAction extends Lambda<Unit> implements Function0<Unit> {
    public final GradientPointsAdapter adapter;

    public DeleteLastStopAction(GradientPointsAdapter gradientPointsAdapter) {
        super(0);
        this.adapter = gradientPointsAdapter;
    }

    /**
     * One-shot action: rebinds the item at the point count, the "-" chip, which turns active at
     * three points, then unhooks itself so later adds do not run it.
     */
    @Override
    public final Unit invoke() {
        GradientPointsAdapter gradientPointsAdapter = this.adapter;
        gradientPointsAdapter.notifyItemChanged(gradientPointsAdapter.pointCount);
        this.adapter.onAddFinished = null;
        return Unit.INSTANCE;
    }
}
