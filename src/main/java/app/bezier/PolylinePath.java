/*
 * Draws a chain of straight lines through the stored points, either in stored order or reversed,
 * and closes it only when the closed flag is set. setPoints appends three points and then builds
 * the path and its bounds; createEmpty copies points and state into a new instance before
 * rebuilding.
 */
package app.bezier;

import android.graphics.Path;
import android.graphics.PointF;

/**
 * @brief Stores information and draws Polyline paths.
 */
public final class PolylinePath extends VectorPath {

    /**
     * Main constructor.
     */
    public PolylinePath() {
        super(7);
    }

    @Override
    public void setPoints(PointF... points) {
        // Exactly three points are read from the argument, so fewer throws and any extra are
        // ignored.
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
                // At least one point must be stored when resetPath is true.
                bezierPath.moveTo(points.get(points.size() - 1).x,
                        points.get(points.size() - 1).y);
            }
        }
        if (clockwise) {
            for (int i = 1, length = points.size(); i < length; ++i) {
                bezierPath.lineTo(points.get(i).x, points.get(i).y);
            }
        } else {
            // For example, points P0, P1 and P2 give moveTo P2, then lineTo P1 and P0.
            for (int i = points.size() - 2; i >= 0; --i) { // Don't add first point
                bezierPath.lineTo(points.get(i).x, points.get(i).y);
            }
        }

        // Closing follows the stored closed flag rather than being forced.
        if (closed) {
            bezierPath.close();
        }
    }

    @Override
    public VectorPath createEmpty(boolean includeChildren) {
        VectorPath vpath = new PolylinePath();
        copyPointsTo(vpath, includeChildren);
        copyTo(vpath);
        vpath.applyPath(vpath.path, true, vpath.clockwise);
        return vpath;
    }
}
