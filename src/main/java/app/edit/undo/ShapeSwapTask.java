/*
 * Reversible replacement of the shape being edited. redo makes newShape the editor's current path
 * and undo brings back oldShape. Neither direction changes the shapes themselves. If the active
 * editor is not a MainFragment, both methods do nothing.
 */
package app.edit.undo;

import app.bezier.VectorPath;

import com.pellania.lannotra.MainActivity;
import com.pellania.lannotra.fragments.MainFragment;

public final class ShapeSwapTask extends PathAction {
    public final VectorPath oldShape;
    public final VectorPath newShape;
    public final MainActivity activity;

    public ShapeSwapTask(MainActivity activity, VectorPath oldShape, VectorPath newShape) {
        // No target path is passed to the base class, because both shapes are stored on this task.
        super(null);
        this.activity = activity;
        this.oldShape = oldShape;
        this.newShape = newShape;
    }

    @Override
    public void redo() {
        MainFragment fragment = this.activity.activeEditor instanceof MainFragment ?
                (MainFragment)this.activity.activeEditor : null;

        if (fragment != null)
            fragment.setCurrentPath(this.newShape, false, false);
    }

    @Override
    public void undo() {
        MainFragment fragment = this.activity.activeEditor instanceof MainFragment ?
                (MainFragment) this.activity.activeEditor : null;

        if (fragment != null)
            fragment.setCurrentPath(this.oldShape, false, false);
    }
}
