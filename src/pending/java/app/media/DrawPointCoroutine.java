package app.media;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.pellania.lannotra.MainActivity;

/**
 * Draws or erases one blurred dot at (x, y) directly on the renderer's maskCanvas.
 */
@m.g.j.a.e(c = "com.pellania.lannotra.MyGraphics$drawPointInDynPath$2", f = "MyGraphics.kt", l = {}, m = "invokeSuspend")
public final class DrawPointCoroutine extends m.g.j.a.h implements m.j.a.c<j.a.u, m.g.d_2<? super m.e>, Object> {

    public final Object e(Object obj, Object obj2) {
        m.g.d_2<m.e> completion = (m.g.d_2) obj2;
        return ((DrawPointCoroutine) (Object) a(obj, completion)).f(m.e.a);
    }

    public final Object f(Object obj) {
        d.d.b.b.a.Y0(obj);
        BlurMaskRenderer blurOwner = renderer;
        float f = radius;
        MainActivity.Companion companion = MainActivity.Companion;
        // The blur scale comes from MainActivity.defaultScale rather than from a path.
        blurOwner.updateBlur(f, MainActivity.defaultScale);
        renderer.paint.setMaskFilter(renderer.blurFilter);
        // radius is used as the stroke width, so the dot's diameter equals radius.
        renderer.paint.setStrokeWidth(radius);
        renderer.paint.setStrokeCap(Paint.Cap.ROUND);
        renderer.paint.setAntiAlias(true);
        BlurMaskRenderer marginOwner = renderer;
        float clipMargin = marginOwner.clipMargin(radius, marginOwner.blurRadius);
        RectF rectF = renderer.clipBounds;
        float f2 = (float) x;
        float f3 = (float) y;
        // Square clip centred on the point: radius 20 at scale 1 gives blurRadius 10 and margin
        // 20, a 40 px box.
        rectF.set(f2 - clipMargin, f3 - clipMargin, f2 + clipMargin, f3 + clipMargin);
        Canvas canvas = renderer.maskCanvas;
        m.j.b.d_2.c(canvas);
        canvas.save();
        canvas = renderer.maskCanvas;
        m.j.b.d_2.c(canvas);
        canvas.clipRect(renderer.clipBounds);
        if (erase) {
            Paint paint = renderer.paint;
            BlurMaskRenderer modeOwner = renderer;
            PorterDuffXfermode clearMode = modeOwner.clearMode;
            if (clearMode != null) {
                // CLEAR zeroes alpha under the dot; the xfermode is reset afterwards since the
                // paint is shared.
                paint.setXfermode(clearMode);
                canvas = renderer.maskCanvas;
                m.j.b.d_2.c(canvas);
                canvas.drawPoint((float) x, (float) y, renderer.paint);
                renderer.paint.setXfermode(null);
            } else {
                m.j.b.d_2.j("clearMode");
                throw null;
            }
        } else {
            renderer.paint.setARGB(255, 0, 0, 0);
            canvas = renderer.maskCanvas;
            m.j.b.d_2.c(canvas);
            canvas.drawPoint((float) x, (float) y, renderer.paint);
        }
        // Removing the filter before restore keeps later users of the paint unblurred.
        renderer.paint.setMaskFilter(null);
        canvas = renderer.maskCanvas;
        m.j.b.d_2.c(canvas);
        canvas.restore();
        return m.e.a;
    }
    public DrawPointCoroutine(BlurMaskRenderer renderer, float radius, int x, int y, boolean erase, m.g.d_2 continuation) {
        super(2, continuation);
        this.renderer = renderer;
        this.radius = radius;
        this.x = x;
        this.y = y;
        this.erase = erase;
    }

    public final m.g.d_2<m.e> a(Object obj, m.g.d_2<?> completion) {
        m.j.b.d_2.e(completion, "completion");
        return (m.g.d_2<m.e>) (m.g.d_2) new DrawPointCoroutine(renderer, radius, x, y, erase, completion);
    }

    public final BlurMaskRenderer renderer;
    public final float radius;
    public final int x;
    public final int y;
    public final boolean erase;
}
