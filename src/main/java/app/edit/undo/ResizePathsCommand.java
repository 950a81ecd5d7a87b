/*
 * Moves a group of paths between two resize states that share one initialRect. Redo first applies
 * the previous rectangle and rotation through resizePaths, then starts a resize toward the current
 * ones through beginResize, and finally recomputes whether the group can be grouped. Undo runs the
 * same three calls with the two states swapped. The transformer is looked up again on every call,
 * and the step is skipped if the editor, render view or transformer is missing.
 */
package app.edit.undo;

import android.graphics.RectF;

import app.bezier.VectorPath;
import app.cutter.view.PathTransformer;
import app.ui.actions.BaseFragment;

import com.pellania.lannotra.MainActivity;
import com.pellania.lannotra.fragments.MainFragment;
import com.pellania.lannotra.vac.RenderView;

import java.util.List;

public final class ResizePathsCommand extends PathAction {
    /**
     * Stored by reference along with the other rectangles, so later changes to these RectF objects
     * change what redo and undo apply.
     */
    public final RectF initialRect;
    public final RectF previousRect;
    public final RectF currentRect;
    public final float previousRotation;
    public final float currentRotation;
    public final List<VectorPath> paths;
    public final MainActivity activity;

    public ResizePathsCommand(MainActivity activity,
                       List<VectorPath> paths,
                       RectF initialRect,
                       RectF previousRect,
                       RectF currentRect,
                       float previousRotation,
                       float currentRotation) {
        // Works on the paths list, not on the base targetPath, which stays null.
        super(null);
        this.activity = activity;
        this.paths = paths;
        this.initialRect = initialRect;
        this.previousRect = previousRect;
        this.currentRect = currentRect;
        this.previousRotation = previousRotation;
        this.currentRotation = currentRotation;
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
                    // previousRotation always goes with previousRect and currentRotation with
                    // currentRect. Redo starts from previousRect and ends at currentRect.
                    transformer.resizePaths(paths, initialRect, previousRect, previousRotation);
                    transformer.beginResize(paths, initialRect, currentRect, currentRotation);
                    // isGroupable is recalculated after each resize from allSameGroup on the same
                    // list.
                    transformer.isGroupable = transformer.allSameGroup(paths);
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
                    // Mirror of redo: start from currentRect with currentRotation and end at
                    // previousRect with previousRotation.
                    transformer.resizePaths(paths, initialRect, currentRect, currentRotation);
                    transformer.beginResize(paths, initialRect, previousRect, previousRotation);
                    transformer.isGroupable = transformer.allSameGroup(paths);
                }
            }
        }
    }

    @Override
    public void release() {
        // paths is the caller's list, kept without a copy, so clear() empties it for the caller
        // too, and any later redo or undo gets an empty list.
        targetPath = null;
        paths.clear();
    }
}
