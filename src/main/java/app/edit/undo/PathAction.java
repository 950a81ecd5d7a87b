/*
 * Base undo step for one target path; redo and undo do nothing unless overridden.
 */
package app.edit.undo;

import app.bezier.VectorPath;

public class PathAction {

    public VectorPath targetPath;

    public PathAction(VectorPath targetPath) {
       this.targetPath = targetPath;
    }

    /**
     * After this, subclasses that use targetPath would operate on null.
     */
    public void release() {
        targetPath = null;
    }

    public void redo() {

    }

    public void undo() {

    }
}
