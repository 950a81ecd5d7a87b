package app.bezier;

import android.graphics.RectF;

/**
 * Run once per path. It grows the four shared holders to the union of every tight box. The caller
 * supplies their starting values, and the box can only grow from them.
 */
public final class BoundsAccumulator extends m.j.b.e implements m.j.a.b<VectorPath, m.e> {
    public final boolean usePreview;
    public final RectF rect;
    public final m.j.b.g minX;
    public final m.j.b.g minY;
    public final m.j.b.g maxX;
    public final m.j.b.g maxY;

    public BoundsAccumulator(boolean usePreview, RectF rect, m.j.b.g minX, m.j.b.g minY, m.j.b.g maxX, m.j.b.g maxY) {
        super(1);
        this.usePreview = usePreview;
        this.rect = rect;
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    @Override // m.j.a.b
    public Object f(Object o) {
        VectorPath path = (VectorPath) o;
        m.j.b.d_2.e(path, "p");
        // In preview mode every path must have a non-null preview.
        if (this.usePreview) {
            VectorPath preview = path.preview;
            m.j.b.d_2.c(preview);
            preview.computeTightBox(this.rect);
        } else {
            path.computeTightBox(this.rect);
        }
        // rect is scratch and is overwritten for each path. Only the holders keep the running
        // union.
        RectF bounds = this.rect;
        float left = bounds.left;
        float top = bounds.top;
        float right = bounds.right;
        float bottom = bounds.bottom;
        m.j.b.g minX = this.minX;
        if (left < minX.e) {
            minX.e = left;
        }
        m.j.b.g minY = this.minY;
        if (top < minY.e) {
            minY.e = top;
        }
        m.j.b.g maxX = this.maxX;
        if (right > maxX.e) {
            maxX.e = right;
        }
        m.j.b.g maxY = this.maxY;
        if (bottom > maxY.e) {
            maxY.e = bottom;
        }
        return m.e.a;
    }
}
