package app.edit.undo;

import app.bezier.VectorPath;

/**
 * Redo writes newWidth into relativeStrokeWidth and undo writes oldWidth back. Nothing else changes.
 */
public final class ChangeZOrderCommand extends PathAction {
    public final float newWidth;
    public final float oldWidth;

    public ChangeZOrderCommand(VectorPath path, float oldWidth, float newWidth) {
        super(path);
        this.oldWidth = oldWidth;
        this.newWidth = newWidth;
    }

    @Override
    public void redo() {
        targetPath.relativeStrokeWidth = newWidth;
    }

    @Override
    public void undo() {
        targetPath.relativeStrokeWidth = oldWidth;
    }
}
