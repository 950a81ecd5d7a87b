/*
 * Builds a rectangle from two stored points. The box derived from those points supplies four
 * corners, which are rotated about the points' midpoint and joined by straight lines into a closed
 * path. setPoints appends the points and then builds the path and the bounds; createEmpty copies
 * points and state into a new instance before rebuilding. The four scratch points are reused on
 * every applyPath call.
 */
package app.bezier;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import app.util.AppUtils;

/**
 * @brief Stores information and draws Rect paths.
 */
public final class RectPath extends VectorPath {

    /**
     * Auxiliary variable.
     */
    private final RectF unrotatedBox = new RectF();

    /**
     * Unit space normalized relative points.
     */
    private final PointF[] unitPoints;

    {
        // Corners in the order top-left, top-right, bottom-right, bottom-left in unit space.
        unitPoints = new PointF[] {
                new PointF(0, 0),
                new PointF(1.0f, 0),
                new PointF(1.0f, 1.0f),
                new PointF(0, 1.0f) };
    }

    /**
     * Main constructor. Init scratchPoints.
     */
    public RectPath() {
        super(3);

        // Sized to match unitPoints, so each corner has a reusable slot.
        scratchPoints = new PointF[unitPoints.length];
        for (int i = 0; i < scratchPoints.length; ++i) {
            scratchPoints[i] = new PointF(0, 0);
        }
    }

    @Override
    public void setPoints(PointF... points) {
        this.points.add(points[0]);
        this.points.add(points[1]);

        applyPath(path, true, clockwise);
        fillTightBox(bounds);
    }

    @Override
    public void applyPath(Path bezierPath, boolean resetPath, boolean clockwise) {
        PointF[] scratch = scratchPoints;
        float halfX = (points.get(1).x + points.get(0).x) / 2;
        float halfY = (points.get(1).y + points.get(0).y) / 2;

        // Fill scratchPoints relative to boundingBox
        computeTightBox(unrotatedBox);

        for (int i = 0, length = unitPoints.length; i < length; ++i) {
            // For example, a box with left 10, top 20, right 110 and bottom 70 gives corners (10,
            // 20), (110, 20), (110, 70) and (10, 70) before rotation about the two points'
            // midpoint.
            scratch[i].x = unrotatedBox.left + (unitPoints[i].x * unrotatedBox.width());
            scratch[i].y = unrotatedBox.top + (unitPoints[i].y * unrotatedBox.height());
            AppUtils.rotatePoint(scratch[i], halfX, halfY, rotation);
        }

        scratch = scratchPoints;
        if (resetPath) {
            bezierPath.reset();

            if (clockwise) {
                bezierPath.moveTo(scratch[0].x, scratch[0].y);
            } else {
                // The reverse walk starts at the last corner and visits corners 2, 1 and 0,
                // tracing the same outline the other way.
                bezierPath.moveTo(scratch[3].x, scratch[3].y);
            }
        }

        if (clockwise) {
            bezierPath.lineTo(scratch[1].x, scratch[1].y);
            bezierPath.lineTo(scratch[2].x, scratch[2].y);
            bezierPath.lineTo(scratch[3].x, scratch[3].y);
        } else {
            bezierPath.lineTo(scratch[2].x, scratch[2].y);
            bezierPath.lineTo(scratch[1].x, scratch[1].y);
            bezierPath.lineTo(scratch[0].x, scratch[0].y);
        }
        // close() supplies the final edge back to the start corner, and the rectangle is always
        // marked closed.
        bezierPath.close();
        closed = true;
    }

    @Override
    public VectorPath createEmpty(boolean includeChildren) {
        VectorPath vpath = new RectPath();
        copyPointsTo(vpath, includeChildren);
        copyTo(vpath);
        vpath.applyPath(vpath.path, true, vpath.clockwise);
        return vpath;
    }
}
