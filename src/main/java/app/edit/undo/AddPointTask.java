/*
 * Reversible step that appends one point to the end of a path. undo takes the path's last point
 * off and keeps it, and redo puts that same point back. Both rebuild the path and call detach
 * afterwards. The saved point is cleared once it has been re-added, so a repeated redo does
 * nothing.
 */
package app.edit.undo;

import android.graphics.PointF;

import app.bezier.VectorPath;

public final class AddPointTask extends PathAction {
    public PointF point;

    public AddPointTask(VectorPath vectorPath) {
        super(vectorPath);
    }

    @Override
    public void redo() {
        if (this.point != null) {
            assert this.targetPath != null;
            this.targetPath.points.add(this.point);

            assert this.targetPath != null;
            VectorPath.applyPathWithDefaults(this.targetPath, null, false, false, 7, null);

            assert this.targetPath != null;
            this.targetPath.detach();
            this.point = null;
        }
    }

    @Override
    public void undo() {
        assert this.targetPath != null;
        if (this.targetPath.points.size() > 0) {
            assert this.targetPath != null;
            // The removed point is the one that a later redo adds back.
            this.point = this.targetPath.points.remove(this.targetPath.points.size() - 1);

            assert this.targetPath != null;
            VectorPath.applyPathWithDefaults(this.targetPath, null, false, false, 7, null);

            assert this.targetPath != null;
            this.targetPath.detach();
        }
    }
}
