/*
 * Undo and redo for resizing several inserted paths at once, with an editor as an optional second
 * stage. Each stored insert task is run first, in array order for redo and in reverse order for
 * undo. After that, if the active editor is a MainFragment with a render view and a path
 * transformer, redo repeats the resize on the inserted paths. undo instead asks the transformer to
 * apply its changes. If any link in that chain is missing, only the insert tasks take effect.
 */
package app.edit.undo;

import android.graphics.RectF;

import app.bezier.VectorPath;
import app.cutter.view.PathTransformer;

import com.pellania.lannotra.MainActivity;
import com.pellania.lannotra.fragments.MainFragment;
import com.pellania.lannotra.vac.RenderView;

import java.util.ArrayList;

public final class ResizeTask extends PathAction {
    public final PathInsertTask[] tasks;
    public final RectF iniResizeRect;
    public final RectF currResizeRect;
    public final float rotation;
    public final MainActivity activity;

    public ResizeTask(MainActivity activity, PathInsertTask[] tasks, RectF iniResizeRectF,
                      RectF currResizeRectF, float rotation) {
        // No single target path exists here, because every insert task carries its own.
        super(null);

        this.activity = activity;
        this.tasks = tasks;
        this.iniResizeRect = iniResizeRectF;
        this.currResizeRect = currResizeRectF;
        this.rotation = rotation;
    }

    @Override
    public void redo() {
        for (PathInsertTask task : this.tasks) {
            task.redo();
        }

        MainFragment fragment = this.activity.activeEditor instanceof MainFragment ?
                (MainFragment)this.activity.activeEditor : null;

        if (fragment != null) {
            RenderView renderView = fragment.getRenderView();
            if (renderView != null) {
                PathTransformer transformer = renderView.getPathTransformer();
                if (transformer != null) {
                    // Holds the paths in the same order as tasks, so both the resize and the
                    // grouping check see them in that order.
                    ArrayList<VectorPath> paths = new ArrayList<>();
                    for (PathInsertTask task : this.tasks)
                        paths.add(task.targetPath);

                    // The resize is applied to the paths, and then the same boxes and rotation are
                    // handed to beginResize, so the transformer's resize state matches the shapes
                    // that were just changed.
                    transformer.resizePaths(paths, this.iniResizeRect, this.currResizeRect, this.rotation);

                    transformer.beginResize(paths, this.iniResizeRect, this.currResizeRect, this.rotation);

                    for (PathInsertTask task : this.tasks)
                        transformer.detachChildren(task.targetPath);

                    // Works out again whether the selection can be grouped, based on whether every
                    // resized path shares one group.
                    transformer.isGroupable = transformer.allSameGroup(paths);
                }
            }
        }
    }

    @Override
    public void release() {
        // Clears the target of every insert task as well as this task's own, so none of them can
        // be redone after release.
        this.targetPath = null;
        for (PathInsertTask task : this.tasks)
            task.targetPath = null;
    }

    @Override
    public void undo() {
        // Runs the insert tasks' undo from the last task to the first, which is the reverse of
        // redo's order.
        int i = this.tasks.length - 1;
        if (i >= 0) {
            do {
                this.tasks[i].undo();
            } while (--i >= 0);
        }

        MainFragment fragment = this.activity.activeEditor instanceof MainFragment ?
                (MainFragment)this.activity.activeEditor : null;

        if (fragment != null) {
            RenderView renderView = fragment.getRenderView();
            if (renderView != null) {
                PathTransformer transformer = renderView.getPathTransformer();
                if (transformer != null)
                    transformer.applyChanges(false,
                            0.0F, true, true);
            }
        }
    }
}
