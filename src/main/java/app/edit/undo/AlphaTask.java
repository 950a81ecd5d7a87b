package app.edit.undo;

import app.bezier.VectorPath;

/**
 * Reversible opacity change that writes either the old or the new value straight into the path's
 * opacity field, with no rebuild or detach.
 */
public final class AlphaTask extends PathAction {
    public final int newAlpha;
    public final int oldAlpha;

    public AlphaTask(VectorPath vectorPath, int oldAlpha, int newAlpha) {
        super(vectorPath);
        this.oldAlpha = oldAlpha;
        this.newAlpha = newAlpha;
    }

    @Override
    public void redo() {
        assert this.targetPath != null;
        this.targetPath.opacity = this.newAlpha;
    }

    @Override
    public void undo() {
        assert this.targetPath != null;
        this.targetPath.opacity = this.oldAlpha;
    }
}
