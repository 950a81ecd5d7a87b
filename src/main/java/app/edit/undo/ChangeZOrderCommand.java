package app.edit.undo;

import app.bezier.VectorPath;

/**
 * Redo writes newZ into relativeStrokeWidth and undo writes oldZ back. Nothing else changes.
 */
public final class ChangeZOrderCommand extends PathAction {
    public final float newZ;
    public final float oldZ;

    public ChangeZOrderCommand(VectorPath p, float oldZ, float newZ) {
        super(p);
        this.oldZ = oldZ;
        this.newZ = newZ;
    }

    @Override
    public void redo() {
        targetPath.relativeStrokeWidth = newZ;
    }

    @Override
    public void undo() {
        targetPath.relativeStrokeWidth = oldZ;
    }
}
