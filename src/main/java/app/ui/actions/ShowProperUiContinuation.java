/*
 * Coroutine body that resets the canvas display: it stops render view animations, sets the aspect
 * ratio from the shared VectorPath canvas size, refreshes the canvas and then hides it. create
 * builds a fresh instance bound to the same fragment for each run. invokeSuspend does the work
 * after rethrowing a failed resume result. The fragment's binding must be non-null or the checks
 * throw.
 */
package app.ui.actions;

import app.bezier.VectorPath;
import app.layouts.MainBinding;
import com.pellania.lannotra.fragments.MainFragment;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(c = "com.pellania.lannotra.fragments.MainFragment$showProperUi$2$1", f = "MainFragment.kt", l = {}, m = "invokeSuspend")
public final class ShowProperUiContinuation extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final MainFragment owner;

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        // invoke runs the same steps directly instead of going through create and invokeSuspend;
        // its result value is Unit, so throwOnFailure does not throw here.
        Unit unit = Unit.INSTANCE;
        Intrinsics.checkNotNullParameter(continuation, "completion");
        MainFragment owner = this.owner;
        continuation.getContext();
        ResultKt.throwOnFailure(unit);
        MainBinding binding = owner.binding;
        Intrinsics.checkNotNull(binding);
        binding.renderView.stopAnimations();
        MainBinding binding2 = owner.binding;
        Intrinsics.checkNotNull(binding2);
        // Canvas width and height are static fields, read when this line runs.
        binding2.renderView.updateAspectRatio(VectorPath.canvasWidth, VectorPath.canvasHeight);
        owner.refreshCanvas(false);
        owner.setCanvasVisible(false);
        return unit;
    }

    public ShowProperUiContinuation(MainFragment mainFragment, Continuation continuation) {
        super(2, continuation);
        this.owner = mainFragment;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        Intrinsics.checkNotNullParameter(completion, "completion");
        // The new instance shares owner and takes the given completion; the cast changes only the
        // declared type.
        return (Continuation<Unit>) (Continuation) new ShowProperUiContinuation(this.owner, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        MainBinding binding = this.owner.binding;
        Intrinsics.checkNotNull(binding);
        binding.renderView.stopAnimations();
        MainBinding binding2 = this.owner.binding;
        Intrinsics.checkNotNull(binding2);
        binding2.renderView.updateAspectRatio(VectorPath.canvasWidth, VectorPath.canvasHeight);
        this.owner.refreshCanvas(false);
        this.owner.setCanvasVisible(false);
        return Unit.INSTANCE;
    }
}
