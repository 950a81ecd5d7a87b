package app.edit.undo;

import android.graphics.RectF;

import app.bezier.VectorPath;
import app.cutter.view.PathTransformer;
import app.ui.actions.BaseFragment;

import com.pellania.lannotra.MainActivity;
import com.pellania.lannotra.fragments.MainFragment;
import com.pellania.lannotra.vac.RenderView;

import java.util.List;

/**
 * Replays a resize of a group of paths between previousRect and currentRect, both applied together
 * with initialRect. It has no effect unless a MainFragment with a render view and PathTransformer
 * is active.
 */
public final class ResizePathsCommand extends PathAction {
    public final RectF initialRect;
    public final RectF previousRect;
    public final RectF currentRect;
    public final float offsetX;
    public final float offsetY;
    public final List<VectorPath> paths;
    public final MainActivity activity;

    public ResizePathsCommand(MainActivity activity,
                       List<VectorPath> paths,
                       RectF initialRect,
                       RectF previousRect,
                       RectF currentRect,
                       float offsetX,
                       float offsetY) {
        super(null);
        this.activity = activity;
        this.paths = paths;
        this.initialRect = initialRect;
        this.previousRect = previousRect;
        this.currentRect = currentRect;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public void redo() {
        BaseFragment baseFragment = activity.activeEditor;
        MainFragment fragment = baseFragment instanceof MainFragment ? (MainFragment) baseFragment : null;
        if (fragment != null) {
            RenderView renderView = fragment.getRenderView();
            if (renderView != null) {
                PathTransformer pt = renderView.getPathTransformer();
                if (pt != null) {
                    // offsetX always goes with previousRect and offsetY with currentRect. Redo
                    // starts from previousRect and ends at currentRect.
                    pt.resizePaths(paths, initialRect, previousRect, offsetX);
                    pt.beginResize(paths, initialRect, currentRect, offsetY);
                    // Groupability is recomputed after every replay, in both directions.
                    pt.isGroupable = pt.allSameGroup(paths);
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
                PathTransformer pt = renderView.getPathTransformer();
                if (pt != null) {
                    // Undo mirrors redo with the two rectangles swapped, and each offset stays
                    // with its own rectangle.
                    pt.resizePaths(paths, initialRect, currentRect, offsetY);
                    pt.beginResize(paths, initialRect, previousRect, offsetX);
                    pt.isGroupable = pt.allSameGroup(paths);
                }
            }
        }
    }

    @Override
    public void release() {
        // This clears the list the caller passed in, not a copy, so that list must not be reused
        // after release.
        targetPath = null;
        paths.clear();
    }
}
