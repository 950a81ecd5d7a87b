/*
 * Draws soft-edged strokes and dots into alpha-only mask bitmaps. It either paints full alpha with
 * a blurred round brush or erases with a clearing transfer mode. Every drawing routine shares the
 * three bitmaps, their canvases, one Paint and one clip rectangle, including the
 * DrawPointCoroutine and ClearAndDrawMaskCoroutine bodies. Each draw first calls updateBlur, then
 * uses clipMargin to build a clip box, so it touches only the area the blurred stroke can reach.
 * The suspend entry points move the drawing onto Dispatchers.Default and return once it is done.
 */
package app.media;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

public final class BlurMaskRenderer {
    public Bitmap maskBitmap;
    public Bitmap pathBitmap;
    public Bitmap tempBitmap;
    /**
     * Shared by every draw. Each draw sets its stroke and mask filter, then clears the mask
     * filter, and after erasing also the transfer mode, before finishing.
     */
    public Paint paint = new Paint();
    public Canvas maskCanvas;
    public Canvas pathCanvas;
    public Canvas tempCanvas;
    /**
     * Null whenever blurRadius is not above zero, for example with a scale of zero or less, which
     * makes draws unblurred.
     */
    public BlurMaskFilter blurFilter;
    public PorterDuffXfermode clearMode;
    /**
     * Values of -1 make the first updateBlur call compute the blur, unless that call passes -1 for
     * both arguments.
     */
    public float lastSize = -1.0f;
    public float lastScale = -1.0f;
    public float blurRadius;
    public RectF clipBounds = new RectF();

    /**
     * Recomputes blurRadius and blurFilter only when size or scale differs from the previous call,
     * so repeated draws with the same brush reuse the filter.
     */
    public final void updateBlur(float size, float scale) {
        if (size != lastSize || scale != lastScale) {
            // Half the size, clamped to 1..64, times scale: size 20 and scale 1.5 give 15; size
            // 200 gives 64 times scale; size 1 gives 1 times scale.
            float radius = size / 2.0f;
            if (radius > 64.0f) {
                radius = 64.0f;
            }
            if (radius < 1.0f) {
                radius = 1.0f;
            }
            this.blurRadius = radius * scale;
            this.blurFilter = null;
            if (blurRadius > 0.0f) {
                blurFilter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);
            }
            lastSize = size;
            lastScale = scale;
        }
    }

    /**
     * Clears pathCanvas, then copies maskBitmap onto it. When called under a clip, as
     * drawPathOnMask does, both steps stay inside that clip.
     */
    public final void redrawMask() {
        Canvas canvas = pathCanvas;
        Intrinsics.checkNotNull(canvas);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas = pathCanvas;
        Intrinsics.checkNotNull(canvas);
        Bitmap bitmap = maskBitmap;
        Intrinsics.checkNotNull(bitmap);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
    }

    /**
     * Half the stroke reaches past the path's centre line, and the blur spreads a further radius
     * beyond that; stroke 20 with radius 15 gives 25.
     */
    public final float clipMargin(float strokeWidth, float radius) {
        return (strokeWidth * 0.5f) + radius;
    }

    /**
     * Refreshes the part of pathBitmap around the path from maskBitmap; myPath.bounds must already
     * hold the path's extent.
     */
    public final void drawPathOnMask(MyPath myPath) {
        Intrinsics.checkNotNullParameter(myPath, "myPath");
        updateBlur(myPath.strokeWidth, myPath.blurScale);
        float clipMargin = clipMargin(myPath.strokeWidth, blurRadius);
        RectF clip = clipBounds;
        RectF pathBounds = myPath.bounds;
        // Grows the path bounds by the margin on each side, so bounds 100..200 with margin 25
        // become 75..225.
        clip.set(pathBounds.left - clipMargin, pathBounds.top - clipMargin, pathBounds.right + clipMargin, pathBounds.bottom + clipMargin);
        Canvas canvas = pathCanvas;
        Intrinsics.checkNotNull(canvas);
        canvas.save();
        canvas = pathCanvas;
        Intrinsics.checkNotNull(canvas);
        canvas.clipRect(clipBounds);
        // Runs between save and restore, so the clip applies only to this copy and is dropped
        // afterwards.
        redrawMask();
        canvas = pathCanvas;
        Intrinsics.checkNotNull(canvas);
        canvas.restore();
    }

    /**
     * The canvas argument is the drawing target; DrawPathCoroutine draws the path there on the
     * default dispatcher.
     */
    public final Object drawMyPath(MyPath myPath, Canvas canvas, Continuation<? super Unit> continuation) {
        // Passes the suspension marker up so the caller suspends; otherwise the body has finished
        // and Unit is returned.
        Object outcome = BuildersKt.withContext(Dispatchers.getDefault(), new DrawPathCoroutine(myPath, canvas, null), continuation);
        if (outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return outcome;
        }
        return Unit.INSTANCE;
    }

    /** Suspends while DrawPointCoroutine draws or erases one blurred dot on maskCanvas. */
    public final Object drawPoint(float radius, int x, int y, boolean erase, Continuation<? super Unit> continuation) {
        return BuildersKt.withContext(Dispatchers.getDefault(), new DrawPointCoroutine(this, radius, x, y, erase, null), continuation);
    }

    /** Suspends while ClearAndDrawMaskCoroutine replaces the mask with tempBitmap. */
    public final Object clearAndDrawMask(Continuation<? super Unit> continuation) {
        return BuildersKt.withContext(Dispatchers.getDefault(), new ClearAndDrawMaskCoroutine(this, null), continuation);
    }

    /**
     * Width and height size all three bitmaps, and Bitmap.createBitmap requires both to be
     * positive.
     */
    public BlurMaskRenderer(int maskWidth, int maskHeight) {
        // Initialize the paint
        this.paint.setFilterBitmap(true);
        this.paint.setAntiAlias(true);

        // Initialize the mask Bitmap and Canvas
        this.maskBitmap = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ALPHA_8);
        this.maskCanvas = new Canvas(this.maskBitmap);
        Canvas canvas = this.maskCanvas;
        Intrinsics.checkNotNull(canvas);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas = this.maskCanvas;
        Intrinsics.checkNotNull(canvas);
        // Fills every pixel with alpha 255, so each bitmap starts fully opaque and erasing lowers
        // alpha toward 0.
        canvas.drawARGB(255, 0, 0, 0);

        // Initialize the temp Bitmap and Canvas
        this.tempBitmap = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ALPHA_8);
        this.tempCanvas = new Canvas(this.tempBitmap);
        canvas = this.tempCanvas;
        Intrinsics.checkNotNull(canvas);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas = this.tempCanvas;
        Intrinsics.checkNotNull(canvas);
        canvas.drawARGB(255, 0, 0, 0);

        // Initialize the path Bitmap and Canvas
        this.pathBitmap = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ALPHA_8);
        this.pathCanvas = new Canvas(this.pathBitmap);
        canvas = this.pathCanvas;
        Intrinsics.checkNotNull(canvas);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas = this.pathCanvas;
        Intrinsics.checkNotNull(canvas);
        canvas.drawARGB(255, 0, 0, 0);

        // Initialize the Xfermode
        this.clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    }

    /**
     * Suspend body behind drawMyPath. As an inner class, it reads and updates the enclosing
     * renderer's paint, blur fields and clipBounds.
     */
    @DebugMetadata(c = "com.pellania.lannotra.MyGraphics$drawMyPathInCanvas$2", f = "MyGraphics.kt", l = {}, m = "invokeSuspend")
    public final class DrawPathCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
        public DrawPathCoroutine(MyPath myPath, Canvas canvas, Continuation continuation) {
            super(2, continuation);
            this.myPath = myPath;
            this.canvas = canvas;
        }
        public final Continuation<Unit> create(Object value, Continuation<?> completion) {
            Intrinsics.checkNotNullParameter(completion, "completion");
            return (Continuation<Unit>) (Continuation) new DrawPathCoroutine(myPath, canvas, completion);
        }

        // Builds a bound instance and runs its body straight away; the body never suspends, so it
        // returns Unit.
        public final Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
            Continuation<Unit> completion = (Continuation) continuation;
            Intrinsics.checkNotNullParameter(completion, "completion");
            DrawPathCoroutine coroutine = DrawPathCoroutine.this;
            return ((DrawPathCoroutine) (Object) coroutine.create(scope, completion)).invokeSuspend(Unit.INSTANCE);
        }

        public final Object invokeSuspend(Object result) {
            ResultKt.throwOnFailure(result);
            MyPath path = myPath;
            float strokeWidth = path.strokeWidth;
            updateBlur(strokeWidth, path.blurScale);
            // The mask filter from updateBlur may be null, which gives a hard-edged stroke.
            paint.setMaskFilter(blurFilter);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setAntiAlias(true);
            float clipMargin = clipMargin(strokeWidth, blurRadius);
            RectF clip = clipBounds;
            RectF pathBounds = path.bounds;
            // The same clip box drawPathOnMask computes, limiting the draw to the reach of the
            // blurred stroke.
            clip.set(pathBounds.left - clipMargin, pathBounds.top - clipMargin, pathBounds.right + clipMargin, pathBounds.bottom + clipMargin);
            canvas.save();
            canvas.clipRect(clipBounds);
            if (myPath.erase) {
                Paint paint = BlurMaskRenderer.this.paint;
                PorterDuffXfermode clearMode = BlurMaskRenderer.this.clearMode;
                if (clearMode == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("clearMode");
                    throw null;
                }
                // CLEAR turns every covered pixel transparent, so erase strokes cut holes in the
                // target.
                paint.setXfermode(clearMode);
                float[] points = path.points;
                if (points == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("points");
                    throw null;
                }
                // points holds x,y pairs, and each pair is drawn as one dot.
                canvas.drawPoints(points, paint);
                // Reset so that the next draw with the shared paint does not erase.
                paint.setXfermode(null);
            } else {
                paint.setARGB(255, 0, 0, 0);
                float[] points = path.points;
                if (points == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("points");
                    throw null;
                }
                canvas.drawPoints(points, paint);
            }
            // Cleared so a later use of the shared paint, such as the mask copy in
            // ClearAndDrawMaskCoroutine, is not blurred by this stroke's filter.
            paint.setMaskFilter(null);
            canvas.restore();
            return Unit.INSTANCE;
        }

        Canvas canvas;
        MyPath myPath;
    }
}
