/*
 * Folds the tight bounding box of each visited path into four shared float holders, so that
 * running it over many paths leaves their combined min/max rectangle in those holders. One RectF
 * is reused as scratch and overwritten on every call. When usePreview is set, each path's preview
 * is measured instead of the path itself.
 */
package app.bezier;

import android.graphics.RectF;

public final class BoundsAccumulator extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function1<VectorPath, kotlin.Unit> {
    public final boolean usePreview;
    /**
     * Scratch box. After a call it holds only the last path's box, not the union; the union lives
     * in the four holders.
     */
    public final RectF rect;
    public final kotlin.jvm.internal.Ref.FloatRef minX;
    public final kotlin.jvm.internal.Ref.FloatRef minY;
    public final kotlin.jvm.internal.Ref.FloatRef maxX;
    public final kotlin.jvm.internal.Ref.FloatRef maxY;

    public BoundsAccumulator(boolean usePreview, RectF rect, kotlin.jvm.internal.Ref.FloatRef minX, kotlin.jvm.internal.Ref.FloatRef minY, kotlin.jvm.internal.Ref.FloatRef maxX, kotlin.jvm.internal.Ref.FloatRef maxY) {
        super(1);
        this.usePreview = usePreview;
        this.rect = rect;
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    @Override // Function1
    public kotlin.Unit invoke(VectorPath path) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(path, "p");
        // In preview mode every visited path must have a non-null preview, or checkNotNull throws.
        if (this.usePreview) {
            VectorPath preview = path.preview;
            kotlin.jvm.internal.Intrinsics.checkNotNull(preview);
            preview.computeTightBox(this.rect);
        } else {
            path.computeTightBox(this.rect);
        }
        RectF bounds = this.rect;
        float left = bounds.left;
        float top = bounds.top;
        float right = bounds.right;
        float bottom = bounds.bottom;
        kotlin.jvm.internal.Ref.FloatRef minX = this.minX;
        // Strict comparisons mean the holders only ever widen, so the caller's starting values
        // count as part of the result. For example, if minX starts at 0 and every box has left 5,
        // minX stays 0.
        if (left < minX.element) {
            minX.element = left;
        }
        kotlin.jvm.internal.Ref.FloatRef minY = this.minY;
        if (top < minY.element) {
            minY.element = top;
        }
        kotlin.jvm.internal.Ref.FloatRef maxX = this.maxX;
        if (right > maxX.element) {
            maxX.element = right;
        }
        kotlin.jvm.internal.Ref.FloatRef maxY = this.maxY;
        if (bottom > maxY.element) {
            maxY.element = bottom;
        }
        return kotlin.Unit.INSTANCE;
    }
}
