package app.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;

@m.g.j.a.e(c = "com.pellania.lannotra.MyGraphics$drawAcuMaskInDynMask$2", f = "MyGraphics.kt", l = {}, m = "invokeSuspend")
public final class ClearAndDrawMaskCoroutine extends m.g.j.a.h implements m.j.a.c<j.a.u, m.g.d_2<? super m.e>, Object> {

    // Builds a fresh instance bound to completion, then runs its body at once with m.e.a as the
    // resume value.
    public final Object e(Object obj, Object obj2) {
        m.g.d_2<m.e> completion = (m.g.d_2) obj2;
        m.j.b.d_2.e(completion, "completion");
        return ((ClearAndDrawMaskCoroutine) (Object) a(obj, completion)).f(m.e.a);
    }

    public final Object f(Object obj) {
        d.d.b.b.a.Y0(obj);
        Canvas canvas = renderer.maskCanvas;
        m.j.b.d_2.c(canvas);
        // Clearing first makes the copy below replace the mask rather than blend onto its old
        // alpha.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas = renderer.maskCanvas;
        m.j.b.d_2.c(canvas);
        Bitmap bitmap = renderer.tempBitmap;
        m.j.b.d_2.c(bitmap);
        // Uses the shared renderer paint, so whatever filter or xfermode it holds also applies
        // here.
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, renderer.paint);
        return m.e.a;
    }
    public ClearAndDrawMaskCoroutine(BlurMaskRenderer renderer, m.g.d_2 continuation) {
        super(2, continuation);
        this.renderer = renderer;
    }

    public final m.g.d_2<m.e> a(Object obj, m.g.d_2<?> completion) {
        m.j.b.d_2.e(completion, "completion");
        return (m.g.d_2<m.e>) (m.g.d_2) new ClearAndDrawMaskCoroutine(renderer, completion);
    }

    public final BlurMaskRenderer renderer;
}
