/*
 * Rotates a path by angle around pivot, then rotates each child the same way and detaches it. Undo
 * runs the same loop with the angle negated, e.g. 30 becomes -30. The pivot PointF is kept by
 * reference.
 */
package app.edit.undo;

import android.graphics.PointF;

import app.bezier.VectorPath;

public final class RotatePathsCommand extends PathAction {
    public final float angle;
    public final PointF pivot;
    public final boolean relative;

    public RotatePathsCommand(VectorPath path, float angle, PointF pivot, boolean relative) {
        super(path);
        this.angle = angle;
        this.pivot = pivot;
        this.relative = relative;
    }

    @Override
    public void redo() {
        targetPath.rotate(angle, pivot, relative, true, true);
        for (VectorPath p : targetPath.children) {
            p.rotate(angle, pivot, relative, true, true);
            // Only the children are detached here; targetPath itself is not.
            p.detach();
        }
    }

    @Override
    public void undo() {
        targetPath.rotate(-angle, pivot, relative, true, true);
        for (VectorPath p : targetPath.children) {
            p.rotate(-angle, pivot, relative, true, true);
            p.detach();
        }
    }
}
