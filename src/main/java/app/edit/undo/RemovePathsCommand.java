/*
 * Replays a batch of PathRemoveTask steps through the PathTransformer of the active editor, found
 * through activity.activeEditor, MainFragment and RenderView on every call. If the editor is not a
 * MainFragment, or the render view or transformer is null, the call does nothing.
 */
package app.edit.undo;

import app.bezier.VectorPath;
import app.cutter.view.PathTransformer;
import app.ui.actions.BaseFragment;

import com.pellania.lannotra.MainActivity;
import com.pellania.lannotra.fragments.MainFragment;
import com.pellania.lannotra.vac.RenderView;

import java.util.List;

public final class RemovePathsCommand extends PathAction {
    public final PathRemoveTask[] removeTasks;
    public final List<VectorPath> removedPaths;
    public final MainActivity activity;

    public RemovePathsCommand(MainActivity activity, List<VectorPath> removedPaths, PathRemoveTask[] removePathTasks) {
        // No single target: the paths live in removeTasks and removedPaths, so the base targetPath
        // stays null.
        super(null);
        this.activity = activity;
        this.removedPaths = removedPaths;
        removeTasks = removePathTasks;
    }

    @Override
    public void redo() {
        BaseFragment baseFragment = activity.activeEditor;
        MainFragment fragment = baseFragment instanceof MainFragment ? (MainFragment) baseFragment : null;
        if (fragment != null) {
            RenderView renderView = fragment.getRenderView();
            if (renderView != null) {
                PathTransformer transformer = renderView.getPathTransformer();
                if (transformer != null) {
                    // Within each task, redo restores children from removedPaths before the task's
                    // own redo.
                    for (PathRemoveTask task : removeTasks) {
                        transformer.restoreChildren(removedPaths, task.targetPath);
                        task.redo();
                    }
                }
            }
        }
    }

    @Override
    public void undo() {
        BaseFragment baseFragment = activity.activeEditor;
        MainFragment fragment = baseFragment instanceof MainFragment ? (MainFragment) baseFragment : null;
        if (fragment != null) {
            RenderView renderView = fragment.getRenderView();
            if (renderView != null) {
                PathTransformer transformer = renderView.getPathTransformer();
                if (transformer != null) {
                    // Undo reverses the order inside each task, calling undo before
                    // detachChildren, but still walks the tasks in array order.
                    for (PathRemoveTask task : removeTasks) {
                        task.undo();
                        transformer.detachChildren(task.targetPath);
                    }
                }
            }
        }
    }
}
