/*
 * Models a straight segment between two points. setPoints stores both, builds the Path and caches
 * the bounds. applyPath draws the segment forward or backward, either starting a new contour or
 * continuing from the current pen position. createEmpty copies the state with the inherited
 * helpers and then rebuilds the copy's Path.
 */
package app.bezier;

import android.graphics.Path;
import android.graphics.PointF;

public final class LineSegment extends VectorPath {
    public LineSegment() {
        super(0);
    }

    @Override // VectorPath
    public void setPoints(PointF... points) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(points, "points");
        // At least two points are required; only indices 0 and 1 are used.
        this.points.add(points[0]);
        this.points.add(points[1]);
        applyPath(path, true, clockwise);
        computeTightBox(this.bounds);
    }

    @Override // VectorPath
    public void applyPath(Path path, boolean startNew, boolean forward) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(path, "bezierPath");
        // Without startNew the caller must already be at the segment's start for the chosen
        // direction.
        if (startNew) {
            path.reset();
            if (forward) {
                path.moveTo(this.points.get(0).x, this.points.get(0).y);
            } else {
                path.moveTo(this.points.get(1).x, this.points.get(1).y);
            }
        }
        if (forward) {
            path.lineTo(this.points.get(1).x, this.points.get(1).y);
        } else {
            path.lineTo(this.points.get(0).x, this.points.get(0).y);
        }
    }

    @Override // VectorPath
    public VectorPath createEmpty(boolean includeChildren) {
        LineSegment lineSegment = new LineSegment();
        copyPointsTo(lineSegment, includeChildren);
        copyTo(lineSegment);
        lineSegment.applyPath(lineSegment.path, true, lineSegment.clockwise);
        return lineSegment;
    }
}
