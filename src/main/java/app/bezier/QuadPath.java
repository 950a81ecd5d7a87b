/*
 * Draws a single quadratic Bezier from three stored points (start, control, end) and computes its
 * exact bounding box. setPoints appends the points and then builds the path and the bounds.
 * applyPath traces start to end, or end to start when not clockwise, through the same control
 * point. fillTightBox widens the endpoint box only when the control point lies outside it, by
 * finding for each axis the parameter where the curve turns.
 */
package app.bezier;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import app.util.AppUtils;

/**
 * @brief Stores information and draws Quad Bezier paths.
 */
public final class QuadPath extends VectorPath {

    /**
     * Main constructor.
     */
    public QuadPath() {
        super(2);
    }

    @Override
    public void setPoints(PointF... points) {
        this.points.add(points[0]);
        this.points.add(points[1]);
        this.points.add(points[2]);

        applyPath(path, true, clockwise);
        fillTightBox(bounds);
    }

    @Override
    public void applyPath(Path bezierPath, boolean resetPath, boolean clockwise) {
        if (resetPath) {
            bezierPath.reset();
            if (clockwise) {
                bezierPath.moveTo(points.get(0).x, points.get(0).y);
            } else {
                // The reverse direction starts at the end point; a reversed quadratic keeps the
                // same control point, so the shape is unchanged.
                bezierPath.moveTo(points.get(2).x, points.get(2).y);
            }
        }
        if (clockwise) {
            bezierPath.quadTo(points.get(1).x, points.get(1).y,
                    points.get(2).x, points.get(2).y);
        } else {
            bezierPath.quadTo(points.get(1).x, points.get(1).y,
                    points.get(0).x, points.get(0).y);
        }

        // close() adds a straight line from the last point back to the first.
        if (closed) {
            bezierPath.close();
        }
    }

    @Override
    public VectorPath createEmpty(boolean includeChildren) {
        VectorPath vpath = new QuadPath();
        copyPointsTo(vpath, includeChildren);
        copyTo(vpath);
        vpath.applyPath(vpath.path, true, vpath.clockwise);
        return vpath;
    }

    @Override
    public void fillTightBox(RectF outRectF) {
        PointF start = points.get(0);
        PointF control = points.get(1);
        PointF end = points.get(2);
        PointF min_bounds = AppUtils.minPoint(start, end);
        PointF max_bounds = AppUtils.maxPoint(start, end);

        // If the control point lies inside the endpoint box, the whole curve stays inside it, so
        // the endpoint box is already exact.
        if (control.x < min_bounds.x || control.x > max_bounds.x
                || control.y < min_bounds.y || control.y > max_bounds.y) {
            // t = (start - control) / (start - 2·control + end)
            PointF p1 = AppUtils.minus(start, control);
            PointF values = AppUtils.plus(
                    AppUtils.minus(start, new PointF(control.x * 2.0f, control.y * 2.0f)), end);
            // Example: start (0,0), control (1,2), end (2,0) gives t.y = (0 − 2) / (0 − 4 + 0) =
            // 0.5. On x the denominator is zero, and the resulting infinity (or NaN, when the
            // numerator is zero too) is clamped to 0 below.
            values = new PointF(p1.x / values.x, p1.y / values.y);

            // Clamp t to [0, 1]
            if (values.x < 0.0f || Float.isNaN(values.x)) {
                // An extreme outside [0, 1] lies off the drawn segment, so clamping falls back to
                // an endpoint, which the box already holds.
                values.x = 0.0f;
            } else if (values.x > 1.0f) {
                values.x = 1.0f;
            }
            if (values.y < 0.0f || Float.isNaN(values.y)) {
                values.y = 0.0f;
            } else if (values.y > 1.0f) {
                values.y = 1.0f;
            }
            p1 = values;

            // Curve point at t: (1 - t)²·start + 2·(1 - t)·t·control + t²·end
            PointF complement = AppUtils.minus(new PointF(1.f, 1.f), p1);
            // Each axis uses its own t; continuing the example, t = (0, 0.5) gives x from the
            // start point alone and y = 0.25·0 + 2·0.5·0.5·2 + 0.25·0 = 1.
            values = AppUtils.times(AppUtils.times(complement, complement), start);
            PointF middle = AppUtils.times(AppUtils.times(complement, p1), control);
            middle = new PointF(middle.x * 2.0f, middle.y * 2.0f);
            values = AppUtils.plus(values, middle);
            PointF last = AppUtils.times(AppUtils.times(p1, p1), end);
            values = AppUtils.plus(values, last);

            // The computed point may pair coordinates from different t values, but each coordinate
            // is that axis's extreme, so the union is exact; in the example the box grows to (0,
            // 0)–(2, 1).
            min_bounds.set(AppUtils.minPoint(min_bounds, values));
            max_bounds.set(AppUtils.maxPoint(max_bounds, values));
        }
        outRectF.set(min_bounds.x, min_bounds.y, max_bounds.x, max_bounds.y);
    }
}
