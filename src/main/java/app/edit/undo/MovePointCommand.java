/*
 * Writes one point of a path and rebuilds the path from its point data. Both PointF fields start
 * at (0,0), and nothing in this class changes their coordinates, so redo and undo write whatever
 * values the fields hold at call time.
 */
package app.edit.undo;

import android.graphics.PointF;

import app.bezier.VectorPath;

public final class MovePointCommand extends PathAction {

    public final int pointIndex;
    public final PointF originalPoint;
    public final PointF targetPoint;

    public MovePointCommand(VectorPath targetPath, int pointIndex) {
        super(targetPath);
        this.pointIndex = pointIndex;
        originalPoint = new PointF();
        targetPoint = new PointF();
    }

    @Override
    public void redo() {
        targetPath.setPointCopy(pointIndex, targetPoint);
        // The path is detached before applyPath, which rebuilds it from the same path data and
        // clockwise flag.
        targetPath.detach();
        targetPath.applyPath(targetPath.path, true, targetPath.clockwise);
    }

    @Override
    public void undo() {
        targetPath.setPointCopy(pointIndex, originalPoint);
        targetPath.detach();
        targetPath.applyPath(targetPath.path, true, targetPath.clockwise);
    }
}
