package app.ui.actions;

import app.bezier.VectorPath;
import app.media.databinding.MainBinding;
import app.util.AppUtils;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body that resets the canvas controller, sizes the canvas to the shared path canvas
 * size, refreshes it, then hides it.
 */
@DebugMetadata(c = "com.pellania.lannotra.fragments.MainFragment$showProperUi$2$1", f = "MainFragment.kt", l = {}, m = "invokeSuspend")
public final class ShowProperUiContinuation extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final ProperUiOwner owner;

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        Unit unit = Unit.INSTANCE;
        Intrinsics.checkNotNullParameter(continuation, "completion");
        ProperUiOwner owner = this.owner;
        continuation.getContext();
        AppUtils.throwOnFailure(unit);
        MainBinding binding = owner.this$0.binding;
        // The binding must still exist when this runs. The check throws otherwise.
        Intrinsics.checkNotNull(binding);
        // Order is reset, size, refresh, then visibility.
        binding.renderView.getCanvasController().reset();
        MainBinding binding2 = owner.this$0.binding;
        Intrinsics.checkNotNull(binding2);
        binding2.renderView.setCanvasSize(VectorPath.canvasWidth, VectorPath.canvasHeight);
        owner.this$0.refreshCanvas(false);
        owner.this$0.setCanvasVisible(false);
        return unit;
    }

    public ShowProperUiContinuation(ProperUiOwner properUiOwner, Continuation continuation) {
        super(2, continuation);
        this.owner = properUiOwner;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> completion) {
        Intrinsics.checkNotNullParameter(completion, "completion");
        // Each start gets a fresh instance bound to the same owner.
        return new ShowProperUiContinuation(this.owner, completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows a failed resume result before any view is touched.
        AppUtils.throwOnFailure(obj);
        MainBinding binding = this.owner.this$0.binding;
        Intrinsics.checkNotNull(binding);
        binding.renderView.getCanvasController().reset();
        MainBinding binding2 = this.owner.this$0.binding;
        Intrinsics.checkNotNull(binding2);
        binding2.renderView.setCanvasSize(VectorPath.canvasWidth, VectorPath.canvasHeight);
        this.owner.this$0.refreshCanvas(false);
        this.owner.this$0.setCanvasVisible(false);
        return Unit.INSTANCE;
    }
}
