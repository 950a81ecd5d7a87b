/*
 * Suspend body behind BlurMaskRenderer.clearAndDrawMask that replaces the whole contents of
 * maskBitmap with tempBitmap. It clears the mask canvas to full transparency, then draws
 * tempBitmap at the origin with the renderer's shared paint. Whatever mask filter or transfer mode
 * that paint currently holds therefore also shapes the copy.
 */
package app.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(c = "com.pellania.lannotra.MyGraphics$drawAcuMaskInDynMask$2", f = "MyGraphics.kt", l = {}, m = "invokeSuspend")
public final class ClearAndDrawMaskCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {

    // Builds a fresh instance bound to completion, then runs its body at once with Unit as the
    // resume value.
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        Continuation<Unit> completion = (Continuation) continuation;
        Intrinsics.checkNotNullParameter(completion, "completion");
        return ((ClearAndDrawMaskCoroutine) (Object) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
    }

    // Any failure result passed in is rethrown before drawing.
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        Canvas canvas = renderer.maskCanvas;
        Intrinsics.checkNotNull(canvas);
        // Clearing first matters: drawing tempBitmap alone would blend with the old mask wherever
        // tempBitmap is partly transparent, instead of replacing it.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas = renderer.maskCanvas;
        Intrinsics.checkNotNull(canvas);
        Bitmap bitmap = renderer.tempBitmap;
        Intrinsics.checkNotNull(bitmap);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, renderer.paint);
        return Unit.INSTANCE;
    }
    public ClearAndDrawMaskCoroutine(BlurMaskRenderer renderer, Continuation continuation) {
        super(2, continuation);
        this.renderer = renderer;
    }

    // Each completion gets its own body bound to the same renderer.
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        Intrinsics.checkNotNullParameter(completion, "completion");
        return (Continuation<Unit>) (Continuation) new ClearAndDrawMaskCoroutine(renderer, completion);
    }

    public final BlurMaskRenderer renderer;
}
