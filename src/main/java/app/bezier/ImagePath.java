/*
 * Represents a rotatable rectangle that shows a bitmap. Two stored points define the box.
 * applyPath maps the corners of the unit square into the box given by the inherited
 * computeTightBox, rotates them about the midpoint of the two points and traces a closed quad.
 * drawFill fetches the bitmap from MainActivity.bitmapCache (by secondaryId when it is set,
 * otherwise by resourceId), keeps it in a field, then draws it scaled, rotated and mirrored.
 * loadFromStrings reads the image fields after the base fields, and toString appends the same six
 * values in the same order.
 */
package app.bezier;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.pellania.lannotra.MainActivity;

import app.media.BitmapItem;

import app.util.AppUtils;
import app.util.strings.StringUtils;

import java.util.List;
import java.util.Map;

public final class ImagePath extends VectorPath {

    /**
     * Filled lazily by drawFill for resourceId. Once set, it is reused without consulting the map
     * again.
     */
    public Bitmap bitmapCache;

    /**
     * Filled lazily for secondaryId in the same way.
     */
    public Bitmap idBitmapCache;
    /**
     * -1 means no id. A secondaryId other than -1 takes precedence over resourceId when drawing.
     */
    public int resourceId = -1;

    public int secondaryId = -1;

    public int color = Color.WHITE;

    public int alpha = 20;
    public int savedAlpha = 50;
    public int mode;
    public boolean flipped;
    public int savedMode;
    public boolean savedFlip;

    /**
     * Written by applyPath through computeTightBox and read by drawFill, so drawFill uses whatever
     * box the last applyPath produced.
     */
    public final RectF sourceRect = new RectF();

    public final RectF destRect = new RectF();

    /**
     * Unit-square corners in the order (0,0), (1,0), (1,1), (0,1). applyPath walks them in this
     * order.
     */
    public final PointF[] unitPoints;

    public ImagePath() {
        super(5);
        PointF[] corners = new PointF[4];
        for (int i = 0; i < 4; i++) {
            corners[i] = i != 0 ? i != 1 ? i != 2 ? new PointF(0.0f, 1.0f) : new PointF(1.0f, 1.0f) : new PointF(1.0f, 0.0f) : new PointF(0.0f, 0.0f);
        }
        this.unitPoints = corners;
        PointF[] scratch = new PointF[4];
        for (int i = 0; i < 4; i++) {
            scratch[i] = new PointF(0.0f, 0.0f);
        }
        // Inherited scratch array, overwritten with the rotated corners on every applyPath.
        scratchPoints = scratch;
    }

    @Override // VectorPath
    public void setPoints(PointF... points) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(points, "points");
        // Takes exactly two points, read as indices 0 and 1. Their midpoint becomes the rotation
        // pivot.
        this.points.add(points[0]);
        this.points.add(points[1]);
        applyPath(path, true, clockwise);
        computeTightBox(this.bounds);
    }

    @Override // VectorPath
    public void loadFromStrings(List<String> fields) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fields, "gpString");
        super.loadFromStrings(fields);
        // A record with more than 28 fields stores resourceId at index 28; shorter ones store it
        // at index 26. Once more than 29 fields exist, indices 29 to 33 are all read, so such a
        // record needs at least 34 fields.
        this.resourceId = fields.size() > 28 ? Integer.parseInt(fields.get(28)) : Integer.parseInt(fields.get(26));
        if (fields.size() > 29) {
            this.secondaryId = Integer.parseInt(fields.get(29));
            this.color = Integer.parseInt(fields.get(30));
            this.alpha = Integer.parseInt(fields.get(31));
            this.mode = Integer.parseInt(fields.get(32));
            this.flipped = Boolean.parseBoolean(fields.get(33));
        }
    }

    @Override // VectorPath
    public void applyPath(Path path, boolean startNew, boolean forward) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(path, "bezierPath");
        PointF[] corners = this.scratchPoints;
        kotlin.jvm.internal.Intrinsics.checkNotNull(corners);
        // The pivot is the midpoint of the two stored points.
        float centerX = (this.points.get(1).x + this.points.get(0).x) / 2.0f;
        float centerY = (this.points.get(1).y + this.points.get(0).y) / 2.0f;
        computeTightBox(this.sourceRect);
        int length = this.unitPoints.length;
        for (int i = 0; i < length; i++) {
            corners[i].x = (this.sourceRect.width() * this.unitPoints[i].x) + this.sourceRect.left;
            corners[i].y = (this.sourceRect.height() * this.unitPoints[i].y) + this.sourceRect.top;
            // Each box corner is turned about the pivot by this path's rotation.
            AppUtils.rotatePoint(corners[i], centerX, centerY, this.rotation);
        }
        PointF[] rotatedCorners = this.scratchPoints;
        kotlin.jvm.internal.Intrinsics.checkNotNull(rotatedCorners);
        if (startNew) {
            path.reset();
            if (forward) {
                path.moveTo(rotatedCorners[0].x, rotatedCorners[0].y);
            } else {
                path.moveTo(rotatedCorners[3].x, rotatedCorners[3].y);
            }
        }
        if (forward) {
            path.lineTo(rotatedCorners[1].x, rotatedCorners[1].y);
            path.lineTo(rotatedCorners[2].x, rotatedCorners[2].y);
            path.lineTo(rotatedCorners[3].x, rotatedCorners[3].y);
        } else {
            path.lineTo(rotatedCorners[2].x, rotatedCorners[2].y);
            path.lineTo(rotatedCorners[1].x, rotatedCorners[1].y);
            path.lineTo(rotatedCorners[0].x, rotatedCorners[0].y);
        }
        // The image outline is always a closed quad, so closed is forced true whatever it held
        // before.
        path.close();
        this.closed = true;
    }

    public final boolean isDefault() {
        // The mask ignores the color's alpha byte (16777215 is 0xFFFFFF), so any white counts as
        // default, provided alpha is 20, mode is 0 and the image is not flipped.
        return (this.color & 0xffffff) == 16777215 && this.alpha == 20 && this.mode == 0 && !this.flipped;
    }

    public final void saveState() {
        // color is kept in the inherited savedColor field.
        this.savedColor = this.color;
        this.savedAlpha = this.alpha;
        this.savedMode = this.mode;
        this.savedFlip = this.flipped;
    }

    public final boolean sameAs(ImagePath imagePath) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(imagePath, "imagePath");
        // Only the live values are compared; secondaryId and the saved values are not.
        return imagePath.resourceId == this.resourceId && imagePath.color == this.color && imagePath.alpha == this.alpha && imagePath.mode == this.mode && imagePath.flipped == this.flipped;
    }

    @Override // VectorPath
    public VectorPath createEmpty(boolean includeChildren) {
        ImagePath imagePath = new ImagePath();
        copyPointsTo(imagePath, includeChildren);
        copyTo(imagePath);
        imagePath.applyPath(imagePath.path, true, imagePath.clockwise);
        return imagePath;
    }

    @Override // VectorPath
    public void drawFill(Canvas canvas, RectF dstRectF) {
        Bitmap bitmap;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(canvas, "canvas");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dstRectF, "dstRectF");
        // If the id is not yet in the map, drawFill returns without drawing, and the lookup is
        // retried on the next call.
        if (this.secondaryId != -1) {
            if (this.idBitmapCache == null) {
                Map<Integer, BitmapItem> map = MainActivity.bitmapCache;
                if (!map.containsKey(Integer.valueOf(this.secondaryId))) {
                    return;
                }
                Object nonNullValue = StringUtils.getNonNullValue(Integer.valueOf(this.secondaryId), map);
                this.idBitmapCache = ((BitmapItem) nonNullValue).bitmap;
            }
        } else if (this.bitmapCache == null) {
            Map<Integer, BitmapItem> resourceMap = MainActivity.bitmapCache;
            if (!resourceMap.containsKey(Integer.valueOf(this.resourceId))) {
                return;
            }
            Object nonNullValue = StringUtils.getNonNullValue(Integer.valueOf(this.resourceId), resourceMap);
            this.bitmapCache = ((BitmapItem) nonNullValue).bitmap;
        }
        if (this.secondaryId != -1) {
            bitmap = this.idBitmapCache;
        } else {
            bitmap = this.bitmapCache;
        }
        kotlin.jvm.internal.Intrinsics.checkNotNull(bitmap);
        // sourceRect is treated as fractions of the target's shorter side. For example, with
        // source (0.25, 0.5, 0.75, 1) and a 200×100 target at (10, 20), min is 100 and the
        // destination becomes (35, 70, 85, 120).
        float min = Math.min(dstRectF.width(), dstRectF.height());
        RectF destRect = this.destRect;
        float left = dstRectF.left;
        RectF sourceRect = this.sourceRect;
        float scaledLeft = sourceRect.left * min;
        float top = dstRectF.top;
        destRect.set(left + scaledLeft, top + (sourceRect.top * min), left + (sourceRect.right * min), top + (min * sourceRect.bottom));
        canvas.save();
        // The canvas turns by the negative of the path's rotation, converted by
        // AppUtils.toDegrees, about the destination center.
        canvas.rotate(-AppUtils.toDegrees(this.rotation), this.destRect.centerX(), this.destRect.centerY());
        // symmetryMode 1 mirrors horizontally, 2 mirrors vertically and 3 mirrors both ways; any
        // other value leaves the image unmirrored.
        int symmetry = this.symmetryMode;
        float centerX = this.destRect.centerX();
        float centerY = this.destRect.centerY();
        if (symmetry != 1) {
            if (symmetry != 2) {
                if (symmetry == 3) {
                    canvas.scale(-1.0f, -1.0f, centerX, centerY);
                }
            } else {
                canvas.scale(1.0f, -1.0f, centerX, centerY);
            }
        } else {
            canvas.scale(-1.0f, 1.0f, centerX, centerY);
        }
        // The inherited opacity sets the paint alpha here, not the alpha field.
        paint.setAlpha(this.opacity);
        // A null source rectangle draws the whole bitmap stretched into destRect.
        canvas.drawBitmap(bitmap, null, this.destRect, paint);
        // This undoes the rotation and mirroring so later drawing on the canvas is unaffected.
        canvas.restore();
    }

    @Override // VectorPath
    public String toString() {
        return super.toString() + "\n" + this.resourceId + "\n" + this.secondaryId + "\n" + this.color + "\n" + this.alpha + "\n" + this.mode + "\n" + this.flipped;
    }
}
