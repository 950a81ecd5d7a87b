/*
 * Builds an ellipse from two stored points. The box derived from those points is filled with
 * thirteen unit-space points, which are rotated about the points' midpoint and joined as four
 * cubic curves into a closed path. setPoints appends the two points and then runs applyPath and
 * fillTightBox in that order. createEmpty copies points and state into a new instance before
 * rebuilding its path. fillTightBox solves the rotated bounds from the ellipse equation rather
 * than from the curve points, and scratchPoints is reused by every applyPath call.
 */
package app.bezier;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import app.util.AppUtils;

/**
 * @brief Stores information and draws Ellipse paths.
 */
public final class EllipsePath extends VectorPath {

    /**
     * Auxiliary variable.
     */
    private final RectF unrotatedBox = new RectF();

    /**
     * Unit space normalized relative points.
     */
    private final PointF[] unitPoints;

    {
        // Entries 0, 3, 6, 9 and 12 are the midpoints of the top, right, bottom, left and again
        // top box edges, and they lie on the curve; the two entries between each pair are that
        // quarter's cubic control points, and the repeated last entry lets the fourth segment end
        // on the start.
        unitPoints = new PointF[] {
                new PointF(0.5f, 0.0f),
                new PointF(0.77614236f, 0.0f),
                new PointF(1.0f, 0.22385761f),
                new PointF(1.0f, 0.50f),
                new PointF(1.0f, 0.77614236f),
                new PointF(0.77614236f, 1.0f),
                new PointF(0.5f, 1.0f),
                new PointF(0.22385761f, 1.0f),
                new PointF(0.0f, 0.77614236f),
                new PointF(0.0f, 0.5f),
                new PointF(0.0f, 0.22385761f),
                new PointF(0.22385761f, 0.0f),
                new PointF(0.5f, 0.0f) };
    }

    /**
     * Main constructor. Init scratchPoints.
     */
    public EllipsePath() {
        super(4);

        // One scratch point per unit point, allocated once so applyPath writes into them instead
        // of allocating on each rebuild.
        scratchPoints = new PointF[unitPoints.length];
        for (int i = 0; i < scratchPoints.length; ++i) {
            scratchPoints[i] = new PointF(0, 0);
        }
    }

    @Override
    public void setPoints(PointF... points) {
        // Points are appended, not replaced, so applyPath and fillTightBox read the first two
        // stored points.
        this.points.add(points[0]);
        this.points.add(points[1]);

        applyPath(path, true, clockwise);
        fillTightBox(bounds);
    }

    @Override
    public void applyPath(Path bezierPath, boolean resetPath, boolean clockwise) {
        PointF[] scratch = scratchPoints;
        // The rotation pivot is the midpoint of the two defining points.
        float halfX = (points.get(1).x + points.get(0).x) / 2;
        float halfY = (points.get(1).y + points.get(0).y) / 2;

        // Fill scratchPoints relative to boundingBox
        computeTightBox(unrotatedBox);

        for (int i = 0, length = unitPoints.length; i < length; ++i) {
            // Maps a unit point into the box and then rotates it; for example, box left 10, top
            // 20, width 100, height 50 turns unit (0.5, 0) into (60, 20) before rotation.
            scratch[i].x = unrotatedBox.left + (unitPoints[i].x * unrotatedBox.width());
            scratch[i].y = unrotatedBox.top + (unitPoints[i].y * unrotatedBox.height());
            AppUtils.rotatePoint(scratch[i], halfX, halfY, rotation);
        }

        scratch = scratchPoints;
        // Without a reset, the four curves are appended from the path's current point, with no
        // moveTo.
        if (resetPath) {
            bezierPath.reset();
            if (clockwise) {
                bezierPath.moveTo(scratch[0].x, scratch[0].y);
            } else {
                // Entry 12 sits where entry 0 does, so the reverse walk starts at the same
                // top-edge point and uses each quarter's control points in swapped order.
                bezierPath.moveTo(scratch[12].x, scratch[12].y);
            }
        }

        if (clockwise) {
            bezierPath.cubicTo(scratch[1].x, scratch[1].y, scratch[2].x, scratch[2].y, scratch[3].x, scratch[3].y);
            bezierPath.cubicTo(scratch[4].x, scratch[4].y, scratch[5].x, scratch[5].y, scratch[6].x, scratch[6].y);
            bezierPath.cubicTo(scratch[7].x, scratch[7].y, scratch[8].x, scratch[8].y, scratch[9].x, scratch[9].y);
            bezierPath.cubicTo(scratch[10].x, scratch[10].y, scratch[11].x, scratch[11].y, scratch[12].x, scratch[12].y);
        } else {
            bezierPath.cubicTo(scratch[11].x, scratch[11].y, scratch[10].x, scratch[10].y, scratch[9].x, scratch[9].y);
            bezierPath.cubicTo(scratch[8].x, scratch[8].y, scratch[7].x, scratch[7].y, scratch[6].x, scratch[6].y);
            bezierPath.cubicTo(scratch[5].x, scratch[5].y, scratch[4].x, scratch[4].y, scratch[3].x, scratch[3].y);
            bezierPath.cubicTo(scratch[2].x, scratch[2].y, scratch[1].x, scratch[1].y, scratch[0].x, scratch[0].y);
        }
        // The ellipse is always closed, and closed becomes true whatever it held before.
        bezierPath.close();
        closed = true;
    }

    @Override
    public VectorPath createEmpty(boolean includeChildren) {
        VectorPath vpath = new EllipsePath();
        // Points and state must be copied before applyPath, which reads the copy's points and
        // rotation.
        copyPointsTo(vpath, includeChildren);
        copyTo(vpath);
        vpath.applyPath(vpath.path, true, vpath.clockwise);
        return vpath;
    }

    @Override
    public void fillTightBox(RectF outRectF) {
        float center_x = (points.get(1).x + points.get(0).x) / 2;
        float center_y = (points.get(1).y + points.get(0).y) / 2;
        // Half sizes come from the unrotated box of the current points.
        computeTightBox(unrotatedBox);
        float halfWidth = unrotatedBox.width() / 2;
        float halfHeight = unrotatedBox.height() / 2;
        float min_x, max_x, min_y, max_y;
        double tx1;
        double tx2;
        double ty1;
        double ty2;
        double atanx, aty;
        // Pi rounded to float precision
        double pi = (float) Math.PI;

        // Curve parameters where the rotated ellipse reaches its x and y extremes; the opposite
        // extreme lies pi further on. With rotation 0, atan2 of (halfHeight, 0) gives pi/2, and the
        // y extent is ±halfHeight; a box of zero size gives 0 and no NaN.
        atanx = Math.atan2(-(halfHeight * Math.sin(rotation)), halfWidth * Math.cos(rotation));
        aty = Math.atan2(halfHeight * Math.cos(rotation), halfWidth * Math.sin(rotation));

        // With a and b the half sizes and θ the rotation in radians, x(t) = a·cosθ·cos t −
        // b·sinθ·sin t has zero slope where tan t = −b·tanθ / a, and y(t) = a·sinθ·cos t +
        // b·cosθ·sin t where tan t = b·cosθ / (a·sinθ); evaluating at t and t + π gives both
        // extremes relative to the centre.
        tx1 = halfWidth * Math.cos(rotation) * Math.cos(atanx) - halfHeight * Math.sin(rotation)
                * Math.sin(atanx);
        tx2 = halfWidth * Math.cos(rotation) * Math.cos(atanx + pi) - halfHeight * Math.sin(
                rotation) * Math.sin(atanx + pi);
        ty1 = halfWidth * Math.sin(rotation) * Math.cos(aty) + halfHeight * Math.cos(rotation)
                * Math.sin(aty);
        ty2 = halfWidth * Math.sin(rotation) * Math.cos(aty + pi) + halfHeight * Math.cos(
                rotation) * Math.sin(aty + pi);
        // min and max are needed because which parameter gives the larger value depends on the
        // rotation; for example, half sizes 50 and 25, rotation 0 and centre (60, 45) give tx =
        // ±50 and ty = ±25, so the box is (10, 20)–(110, 70).
        min_x = (float) (center_x + Math.min(tx1, tx2));
        max_x = (float) (center_x + Math.max(tx1, tx2));
        min_y = (float) (center_y + Math.min(ty1, ty2));
        max_y = (float) (center_y + Math.max(ty1, ty2));

        outRectF.set(min_x, min_y, max_x, max_y);
    }
}
