/*
 * Suspend body behind BlurMaskRenderer.drawPoint that draws or erases one blurred round dot
 * directly on maskCanvas at integer pixel coordinates. It sizes the blur from the dot's radius and
 * MainActivity.brushBlur through updateBlur, then clips maskCanvas to the square the blurred dot
 * can reach. Inside that clip it either paints opaque alpha or clears with the CLEAR transfer
 * mode, and it resets the shared paint settings afterwards.
 */
package app.media;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.pellania.lannotra.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(c = "com.pellania.lannotra.MyGraphics$drawPointInDynPath$2", f = "MyGraphics.kt", l = {}, m = "invokeSuspend")
public final class DrawPointCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {

    // Builds a bound instance and runs the body at once; the body never suspends, so Unit comes
    // back directly.
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        Continuation<Unit> completion = (Continuation) continuation;
        return ((DrawPointCoroutine) (Object) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // The blur scale comes from MainActivity.brushBlur rather than from a path.
        renderer.updateBlur(radius, MainActivity.brushBlur);
        renderer.paint.setMaskFilter(renderer.blurFilter);
        // radius serves as the stroke width, so with a round cap the dot's diameter equals radius.
        renderer.paint.setStrokeWidth(radius);
        renderer.paint.setStrokeCap(Paint.Cap.ROUND);
        renderer.paint.setAntiAlias(true);
        // With radius 10 and brushBlur 2, blurRadius is 10 and the margin is 15, so the clip spans
        // x-15..x+15 and y-15..y+15.
        float clipMargin = renderer.clipMargin(radius, renderer.blurRadius);
        RectF clip = renderer.clipBounds;
        float px = (float) x;
        float py = (float) y;
        clip.set(px - clipMargin, py - clipMargin, px + clipMargin, py + clipMargin);
        Canvas canvas = renderer.maskCanvas;
        Intrinsics.checkNotNull(canvas);
        canvas.save();
        canvas = renderer.maskCanvas;
        Intrinsics.checkNotNull(canvas);
        canvas.clipRect(renderer.clipBounds);
        // Erase swaps in clearMode for this one point, then sets the transfer mode back to none.
        if (erase) {
            Paint paint = renderer.paint;
            PorterDuffXfermode clearMode = renderer.clearMode;
            if (clearMode != null) {
                paint.setXfermode(clearMode);
                canvas = renderer.maskCanvas;
                Intrinsics.checkNotNull(canvas);
                canvas.drawPoint((float) x, (float) y, renderer.paint);
                renderer.paint.setXfermode(null);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("clearMode");
                throw null;
            }
        } else {
            // Alpha 255 marks the dot fully opaque on the alpha-only mask.
            renderer.paint.setARGB(255, 0, 0, 0);
            canvas = renderer.maskCanvas;
            Intrinsics.checkNotNull(canvas);
            canvas.drawPoint((float) x, (float) y, renderer.paint);
        }
        renderer.paint.setMaskFilter(null);
        canvas = renderer.maskCanvas;
        Intrinsics.checkNotNull(canvas);
        // Restoring drops the clip, so the next draw on maskCanvas is not limited to this point's
        // square.
        canvas.restore();
        return Unit.INSTANCE;
    }
    public DrawPointCoroutine(BlurMaskRenderer renderer, float radius, int x, int y, boolean erase, Continuation continuation) {
        super(2, continuation);
        this.renderer = renderer;
        this.radius = radius;
        this.x = x;
        this.y = y;
        this.erase = erase;
    }

    // Copies all five captured values into a body bound to the new completion.
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        Intrinsics.checkNotNullParameter(completion, "completion");
        return (Continuation<Unit>) (Continuation) new DrawPointCoroutine(renderer, radius, x, y, erase, completion);
    }

    public final BlurMaskRenderer renderer;
    public final float radius;
    public final int x;
    public final int y;
    public final boolean erase;
}
