package app.ui.actions;

import app.cutter.view.GradientPointsAdapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DeleteLastStopAction extends Lambda implements Function0<Unit> {
    public final GradientPointsAdapter adapter;

    public DeleteLastStopAction(GradientPointsAdapter gradientPointsAdapter) {
        super(0);
        this.adapter = gradientPointsAdapter;
    }

    /**
     * One-shot action: selects the index equal to the point count, then unhooks itself so later
     * adds do not run it.
     */
    @Override
    public final Unit invoke() {
        GradientPointsAdapter gradientPointsAdapter = this.adapter;
        gradientPointsAdapter.selectIndex(gradientPointsAdapter.pointCount);
        this.adapter.onAddFinished = null;
        return Unit.INSTANCE;
    }
}
