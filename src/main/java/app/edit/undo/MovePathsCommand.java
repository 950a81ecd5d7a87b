/*
 * Shifts a path by a stored offset and then shifts each of its children by the same offset. When
 * the path is a CompoundPath, its first and second paths are rebuilt with fixed arguments and
 * detached between those two steps. Undo runs the same sequence with both offsets negated, so redo
 * and undo mirror each other step for step.
 */
package app.edit.undo;

import app.bezier.CompoundPath;
import app.bezier.VectorPath;

public final class MovePathsCommand extends PathAction {

    /**
     * Offset applied by redo; undo applies its negation.
     */
    public final float deltaX;
    public final float deltaY;

    public MovePathsCommand(VectorPath targetPath, float x, float y) {
        super(targetPath);
        deltaX = x;
        deltaY = y;
    }

    @Override
    public void redo() {
        VectorPath.translate(targetPath, deltaX, deltaY, false, 4, null);
        // The rebuild and detach of first and second happen after the parent moves and before any
        // child moves.
        if (targetPath instanceof CompoundPath) {
            VectorPath.applyPathWithDefaults(targetPath.first, null, false, false, 7, null);
            VectorPath.applyPathWithDefaults(targetPath.second, null, false, false, 7, null);
            targetPath.first.detach();
            targetPath.second.detach();
        }
        // Children get their own translate call with the same offset as the parent.
        for (VectorPath p : targetPath.children) {
            VectorPath.translate(p, deltaX, deltaY, false, 4, null);
        }
    }

    @Override
    public void undo() {
        // Both deltas are negated, e.g. (5, -3) becomes (-5, 3).
        VectorPath.translate(targetPath, -deltaX, -deltaY, false, 4, null);
        if (targetPath instanceof CompoundPath) {
            VectorPath.applyPathWithDefaults(targetPath.first, null, false, false, 7, null);
            VectorPath.applyPathWithDefaults(targetPath.second, null, false, false, 7, null);
            targetPath.first.detach();
            targetPath.second.detach();
        }
        for (VectorPath p : targetPath.children) {
            VectorPath.translate(p, -deltaX, -deltaY, false, 4, null);
        }
    }
}
