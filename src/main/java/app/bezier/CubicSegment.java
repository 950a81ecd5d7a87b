/*
 * Models one cubic Bézier segment as four points: start, two controls and end. setPoints stores
 * them, builds the android Path and caches the tight bounds. applyPath can trace the curve forward
 * or backward and can either start a new contour or continue the current one, so segments can be
 * chained. computeTightBox finds the exact extremes by solving the derivative on each axis rather
 * than boxing the control points. createEmpty makes a copy with the inherited copy helpers and
 * then rebuilds its Path.
 */
package app.bezier;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public final class CubicSegment extends VectorPath {
    public CubicSegment() {
        super(1);
    }

    @Override 
public void setPoints(PointF... points) {
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(points, "points");
    // At least four points must be passed, or indexing throws. They are appended to the list, and
    // the curve code reads only indices 0 to 3.
    this.points.add(points[0]);
    this.points.add(points[1]);
    this.points.add(points[2]);
    this.points.add(points[3]);
    applyPath(path, true, clockwise);
    computeTightBox(this.bounds);
}

    @Override
public void applyPath(Path path, boolean startNew, boolean forward) {
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(path, "bezierPath");
    // Without startNew the curve continues from the Path's current pen position, so the caller
    // must already be at point 0 (forward) or point 3 (backward).
    if (startNew) {
        path.reset();
        if (forward) {
            path.moveTo(this.points.get(0).x, this.points.get(0).y);
        } else {
            path.moveTo(this.points.get(3).x, this.points.get(3).y);
        }
    }
    if (forward) {
        path.cubicTo(this.points.get(1).x, this.points.get(1).y, this.points.get(2).x, this.points.get(2).y, this.points.get(3).x, this.points.get(3).y);
    } else {
        // Reversing also swaps the control order, so the same curve is traced from end to start.
        path.cubicTo(this.points.get(2).x, this.points.get(2).y, this.points.get(1).x, this.points.get(1).y, this.points.get(0).x, this.points.get(0).y);
    }
    if (this.closed) {
        path.close();
    }
}

    @Override
public VectorPath createEmpty(boolean includeChildren) {
    CubicSegment cubicSegment = new CubicSegment();
    copyPointsTo(cubicSegment, includeChildren);
    copyTo(cubicSegment);
    // The copy's Path is rebuilt from its copied points so that it matches them.
    cubicSegment.applyPath(cubicSegment.path, true, cubicSegment.clockwise);
    return cubicSegment;
}

    @Override
public void computeTightBox(RectF outRectF) {
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(outRectF, "outRectF");
    double x0 = this.points.get(0).x;
    double y0 = this.points.get(0).y;
    double x1 = this.points.get(1).x;
    double y1 = this.points.get(1).y;
    double x2 = this.points.get(2).x;
    double y2 = this.points.get(2).y;
    double x3 = this.points.get(3).x;
    double y3 = this.points.get(3).y;
    List<Double> roots = new ArrayList<>();
    List<Double> xs = new ArrayList<>();
    List<Double> ys = new ArrayList<>();
    // Extrema on each axis: roots in (0, 1) of the derivative a*t^2 + b*t + c
    for (int axis = 0; axis < 2; axis++) {
        double p0 = axis == 0 ? x0 : y0;
        double p1 = axis == 0 ? x1 : y1;
        double p2 = axis == 0 ? x2 : y2;
        double p3 = axis == 0 ? x3 : y3;
        // These are the exact coefficients of the cubic's derivative: a = 3(-p0+3p1-3p2+p3), b =
        // 6(p0-2p1+p2), c = 3(p1-p0).
        double b = 6 * p2 + (6 * p0 - 12 * p1);
        double a = 3 * p3 + (9 * p1 + -3 * p0 - 9 * p2);
        double c = 3 * p1 - 3 * p0;
        // Worked case: x values 0, 3, 3, 0 give a = 0, b = -18 and c = 9, so t = 0.5 and x(0.5) =
        // 2.25. The box therefore reaches 2.25, not the control value 3.
        if (Math.abs(a) < 1e-12) {
            // Derivative is linear
            if (!(Math.abs(b) < 1e-12)) {
                double t = -c / b;
                // Only the open interval (0, 1) counts here, because the endpoints are added
                // separately below.
                if (0 < t && t < 1) {
                    roots.add(Double.valueOf(t));
                }
            }
        } else {
            double discriminant = b * b - 4 * c * a;
            // A slightly negative discriminant is treated as a double root; a clearly negative one
            // means this axis has no interior extremum.
            if (discriminant < 0) {
                if (Math.abs(discriminant) < 1e-12) {
                    double t = -b / (2 * a);
                    if (0 < t && t < 1) {
                        roots.add(Double.valueOf(t));
                    }
                }
            } else {
                double sqrt = Math.sqrt(discriminant);
                double minusB = -b;
                double twoA = 2 * a;
                double t1 = (minusB + sqrt) / twoA;
                if (0 < t1 && t1 < 1) {
                    roots.add(Double.valueOf(t1));
                }
                double t2 = (minusB - sqrt) / twoA;
                if (0 < t2 && t2 < 1) {
                    roots.add(Double.valueOf(t2));
                }
            }
        }
    }
    // Evaluate the curve at every extremum
    for (int i = roots.size() - 1; i >= 0; i--) {
        double t = roots.get(i).doubleValue();
        double mt = 1 - t;
        double mt3 = mt * mt * mt;
        double threeMt = 3 * mt;
        // These are the Bernstein weights 3(1-t)^2 t and 3(1-t) t^2; mt3 and t3 are the end
        // weights.
        double weight1 = mt * threeMt * t;
        double weight2 = threeMt * t * t;
        double t3 = t * t * t;
        xs.add(Double.valueOf(t3 * x3 + (weight2 * x2 + (weight1 * x1 + mt3 * x0))));
        ys.add(Double.valueOf(t3 * y3 + (weight2 * y2 + (weight1 * y1 + mt3 * y0))));
    }
    xs.add(Double.valueOf(x0));
    xs.add(Double.valueOf(x3));
    ys.add(Double.valueOf(y0));
    ys.add(Double.valueOf(y3));
    // Each list holds at least the two endpoints, so minOrNull and maxOrNull cannot return null
    // here.
    Double minX = kotlin.collections.CollectionsKt.minOrNull(kotlin.collections.CollectionsKt.toList(xs));
    kotlin.jvm.internal.Intrinsics.checkNotNull(minX);
    float left = (float) minX.doubleValue();
    Double maxX = kotlin.collections.CollectionsKt.maxOrNull(kotlin.collections.CollectionsKt.toList(xs));
    kotlin.jvm.internal.Intrinsics.checkNotNull(maxX);
    float right = (float) maxX.doubleValue();
    Double minY = kotlin.collections.CollectionsKt.minOrNull(kotlin.collections.CollectionsKt.toList(ys));
    kotlin.jvm.internal.Intrinsics.checkNotNull(minY);
    float top = (float) minY.doubleValue();
    Double maxY = kotlin.collections.CollectionsKt.maxOrNull(kotlin.collections.CollectionsKt.toList(ys));
    kotlin.jvm.internal.Intrinsics.checkNotNull(maxY);
    outRectF.set(left, top, right, (float) maxY.doubleValue());
}
}
