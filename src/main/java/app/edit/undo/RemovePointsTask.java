/*
 * Reversible step that takes up to count points off the end of a path and puts them back later.
 * undo removes the last points one at a time and stops early if the path runs out. redo re-adds
 * them starting from the end of the saved list, which restores the original order. Example:
 * A,B,C,D with a count of 2 is saved as [D,C], and redo adds C and then D.
 */
package app.edit.undo;

import android.graphics.PointF;

import app.bezier.VectorPath;

import java.util.ArrayList;

public final class RemovePointsTask extends PathAction {
    public final int count;
    public ArrayList<PointF> removedPoints;

    public RemovePointsTask(VectorPath vectorPath, int pointsCount) {
        super(vectorPath);
        this.count = pointsCount;
        this.removedPoints = new ArrayList<>();
    }

    @Override
    public void redo() {
        // Walking the list backwards means the last point removed is the first one added back.
        for (int i = this.removedPoints.size() - 1; i >= 0; i--) {
            PointF addedPoint = this.removedPoints.remove(i);

            assert this.targetPath != null;
            this.targetPath.addPoint(addedPoint);
        }

        assert this.targetPath != null;
        VectorPath.applyPathWithDefaults(this.targetPath, null, false, false, 7, null);

        assert this.targetPath != null;
        this.targetPath.detach();

        this.removedPoints.clear();
    }

    @Override
    public void release() {
        // Drops the path reference and the saved points, so redo and undo must not run after this.
        this.targetPath = null;
        this.removedPoints.clear();
    }

    @Override
    public void undo() {
        int count = this.count;
        while (count > 0) {
            assert this.targetPath != null;

            if (this.targetPath.points.size() > 0) {
                this.removedPoints.add(
                        this.targetPath.points.remove(this.targetPath.points.size() - 1));
                count--;
            } else {
                count = 0;
            }
        }

        assert this.targetPath != null;
        VectorPath.applyPathWithDefaults(this.targetPath, null, false, false, 7, null);

        assert this.targetPath != null;
        this.targetPath.detach();
    }
}
